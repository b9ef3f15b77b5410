/*
 * Lists trashed hearts with swipe-to-refresh. onViewCreated wires the views, creates the presenter
 * and starts the first fetch. The presenter then calls back to deliver items, toggle the refresh
 * spinner, request an empty-state check or ask for a full reload. A row's options icon opens a
 * popup menu, and Restore or Delete shows a confirmation prompt. Its positive callback sends the
 * matching status string to updateHeartStatus. The presenter is attached again on every resume and
 * released in onDestroy.
 */
package com.galmebex.ui.heart.trash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galmebex.R
import com.galmebex.custom.EmptyStateLayout
import com.galmebex.dao.model.heart.Hearts
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.ui.base.BaseDialogFragment
import com.galmebex.ui.base.BaseFragment
import com.galmebex.ui.offer.PromptDialogFragment
import kotlin.jvm.JvmStatic

class HeartTrashListFragment : BaseFragment(), HeartTrashListContract.View {

    /**
     * This stays null until onViewCreated runs, and every use goes through a safe call.
     */
    internal var presenter: HeartTrashListContract.Presenter? = null

    private lateinit var emptyLayout: EmptyStateLayout
    private lateinit var heartListAdapter: HeartTrashListAdapter
    private lateinit var rvTrash: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {  }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_heart_trash_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        emptyLayout = requireView().findViewById(R.id.empty_layout)
        // The !! throws if the fragment has no base activity at this point.
        heartListAdapter = HeartTrashListAdapter(getBaseActivity()!!, heartTrashItemClickListener)
        rvTrash = requireView().findViewById<RecyclerView>(R.id.rv_trash).apply {
            layoutManager = LinearLayoutManager(baseActivity)
            adapter = heartListAdapter
        }
        swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
            setOnRefreshListener { presenter?.fetchTrashedHearts() }
        }
        // Passing the fragment here makes it the presenter's view, and the first load starts at
        // once.
        presenter = HeartTrashListPresenter(this, this.dataManager).apply { fetchTrashedHearts() }
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }

    private val heartTrashItemClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
            // Clicks on anything that is not a Hearts.Detail are ignored.
            if (obj !is Hearts.Detail) return
            val fragmentManager = baseActivity?.supportFragmentManager ?: return
            // Any dialog already shown under the shared tag is dismissed first, so only one prompt
            // is open at a time.
            if (fragmentManager.findFragmentByTag("dialog-tag") is BaseDialogFragment) {
                (fragmentManager.findFragmentByTag("dialog-tag") as BaseDialogFragment).dismiss()
            }
            // Only the options icon is handled; other view ids do nothing.
            when(view.id) {
                R.id.img_options -> {
                    val optionMenu = PopupMenu(getBaseActivity()!!, view)
                    optionMenu.inflate(R.menu.menu_recycle_bin)
                    optionMenu.setOnMenuItemClickListener { menuItem ->
                        when(menuItem.itemId) {
                            R.id.item_restore -> {
                                val args = Bundle()
                                // An item with a null id is stored as 0. The positive callback
                                // skips any id that is not above zero, so a 0 handed back leads to
                                // no update.
                                args.putInt("id", obj.id ?: 0)
                                args.putString("title", getString(R.string.caption_restore_hearts))
                                args.putString("sub_title", getString(R.string.msg_restore_hearts))
                                // confirm type code for restoring a heart
                                args.putInt("confirm_type", PromptDialogFragment.YES_CONFIRM_TYPE)
                                args.putInt("icon_drawable_id", R.drawable.ic_heart_24dp)
                                val promptDialogFragment = PromptDialogFragment.newInstance(args)
                                promptDialogFragment.setPositiveCallback { dialog, id ->
                                    dialog.dismiss()
                                    // The status string "Restore" is what tells the presenter to
                                    // bring the heart back.
                                    if (id > 0) presenter?.updateHeartStatus(id, "Restore")
                                }
                                promptDialogFragment.show(fragmentManager, "dialog-tag")
                            }
                            R.id.item_delete -> {
                                val args = Bundle()
                                args.putInt("id", obj.id ?: 0)
                                args.putString("title", getString(R.string.caption_delete_hearts))
                                args.putString("sub_title", getString(R.string.msg_delete_hearts))
                                // confirm type code for deleting a heart
                                args.putInt("confirm_type", PromptDialogFragment.DELETE_CONFIRM_TYPE)
                                args.putInt("icon_drawable_id", R.drawable.ic_heart_24dp)
                                val promptDialogFragment = PromptDialogFragment.newInstance(args)
                                promptDialogFragment.setPositiveCallback { dialog, id ->
                                    dialog.dismiss()
                                    // The same path as restore, but with the status "Delete".
                                    if (id > 0) presenter?.updateHeartStatus(id, "Delete")
                                }
                                promptDialogFragment.show(fragmentManager, "dialog-tag")
                            }
                        }
                        // Returning true marks every menu click as handled, even for item ids this
                        // code does not recognise.
                        return@setOnMenuItemClickListener true
                    }
                    optionMenu.show()
                }
            }
        }
    }

    override fun refreshList() {
        // The adapter is cleared first so that the refetched items replace the old rows instead of
        // being added after them.
        heartListAdapter.removeAll()
        presenter?.fetchTrashedHearts()
    }

    override fun onBindTrashedHearts(hearts: List<Hearts.Detail>) {
        // Posting defers the append to the UI thread's queue, and addItems adds to whatever rows
        // are already there.
        rvTrash.post { heartListAdapter.addItems(hearts) }
    }

    override fun setRefreshing(refresh: Boolean) {
        swipeRefreshLayout.isRefreshing = refresh
    }

    override fun emptyStateVisibility(responseCode: Int) {
        // The 400 ms delay lets items posted by onBindTrashedHearts land before itemCount is read.
        // A count of 0 shows the empty layout, and any other count hides it.
        emptyLayout.postDelayed({
            emptyLayout.visibility = if (heartListAdapter.itemCount == 0) View.VISIBLE else View.GONE
        }, 400)
    }

    companion object {
        @JvmStatic
        fun newInstance() = HeartTrashListFragment().apply {
            arguments = Bundle().apply {  }
        }
    }
}
