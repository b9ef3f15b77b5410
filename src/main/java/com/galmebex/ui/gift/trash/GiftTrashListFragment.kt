/*
 * Shows the user's trashed gifts in a list and lets them restore or permanently delete each one
 * through a presenter. onViewCreated wires swipe-to-refresh and the adapter, then creates the
 * presenter and starts the first fetch. The presenter answers through the View methods below:
 * onBindTrashGifts, setRefreshing, emptyStateVisibility and refreshList. Tapping an item's
 * btn_un_trash opens a popup menu, and picking delete or restore shows a PromptDialogFragment. The
 * dialog's positive callback sends an UpdateGiftRequest to presenter.updateGift, with type "bg" or
 * "standard" chosen by the item's class.
 */
package com.galmebex.ui.gift.trash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galmebex.R
import com.galmebex.custom.EmptyStateLayout
import com.galmebex.dao.model.gift.BgGifts
import com.galmebex.dao.model.gift.EGiftAction
import com.galmebex.dao.model.gift.StandardGifts
import com.galmebex.dao.model.gift.UpdateGiftRequest
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.ui.base.BaseDialogFragment
import com.galmebex.ui.base.BaseFragment
import com.galmebex.ui.offer.PromptDialogFragment

class GiftTrashListFragment : BaseFragment(),
    GiftTrashListContract.View{

    /**
     * Stays null until onViewCreated, and every use goes through ?., so callbacks that fire before
     * then, or after it is cleared, do nothing.
     */
    var presenter: GiftTrashListContract.Presenter? = null
    /**
     * Assigned only in onViewCreated, so refreshList, onBindTrashGifts and emptyStateVisibility
     * throw UninitializedPropertyAccessException if they are called before the view exists.
     */
    private lateinit var giftTrashListAdapter: GiftTrashListAdapter
    private lateinit var rvTrash: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private var emptyLayout: EmptyStateLayout? = null

    companion object {
        @JvmStatic
        fun newInstance(): GiftTrashListFragment {
            // Takes no parameters and attaches an empty Bundle as arguments.
            return GiftTrashListFragment().apply {
                arguments = Bundle().apply {}
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_gift_trash_list, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A layout without empty_layout leaves this null, and emptyStateVisibility does nothing.
        emptyLayout = requireView().findViewById(R.id.empty_layout)

        swipeRefreshLayout = requireView().findViewById(R.id.swipe_refresh_layout)


        // A pull gesture only asks for a new fetch, and the spinner state is then set from outside
        // through setRefreshing.
        swipeRefreshLayout.setOnRefreshListener {
            presenter?.fetchTrashGifts()
        }

        // The click listener property is declared lower down, but property initializers run during
        // construction, so it is already non-null here; baseActivity!! throws if the activity
        // reference is null.
        giftTrashListAdapter = GiftTrashListAdapter(baseActivity!!, giftTrashItemClickListener)
        rvTrash = requireView().findViewById(R.id.rv_trash)
        rvTrash.layoutManager = LinearLayoutManager(baseActivity)
        rvTrash.adapter = giftTrashListAdapter


        // init presenter
        presenter = GiftTrashListPresenter(this, dataManager).apply {
            fetchTrashGifts()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onViewCreated, so the
        // presenter is told about this view again after each pause.
        presenter?.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released in onDestroy, not onDestroyView, so it outlives a destroyed
        // view until the fragment itself goes.
        presenter?.onViewDestroy()
    }

    /**
     * The adapter is emptied before fetching because onBindTrashGifts appends, so without the
     * clear the same gifts would be listed twice.
     */
    override fun refreshList() {
        giftTrashListAdapter.removeAll()
        presenter?.fetchTrashGifts()
    }

    override fun onBindTrashGifts(gifts: List<Any>) {
        // post queues addItems on the RecyclerView's UI-thread message queue instead of changing
        // the adapter in the middle of the caller's work.
        rvTrash.post {
            giftTrashListAdapter.addItems(gifts)
        }
    }

    override fun setRefreshing(refresh: Boolean) {
        swipeRefreshLayout.isRefreshing = refresh
    }

    override fun emptyStateVisibility(responseCode: Int) {
        // The 400 ms delay lets an addItems already posted by onBindTrashGifts run before the
        // count is read, so 3 fetched items hide the layout and an empty result shows it.
        emptyLayout?.postDelayed({
            emptyLayout?.visibility =
                if (giftTrashListAdapter.itemCount == 0) View.VISIBLE else View.GONE
        }, 400)
    }

    // popup menu for restoring or deleting trashed gifts
    private val giftTrashItemClickListener: OnRecyclerViewClickListener =
        object : OnRecyclerViewClickListener {
            // Returns at once when there is no activity, and only clicks on btn_un_trash do
            // anything. The item's class then picks the bg or standard listener pair, and any
            // other class gets no menu.
            override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
                val fragmentManager = baseActivity?.supportFragmentManager ?: return

                // Dismiss any dialog that is already open:
                fragmentManager.findFragmentByTag("dialog-tag")?.let {
                    if (it is BaseDialogFragment) it.dismiss()
                }
                when (view.id) {
                    R.id.btn_un_trash -> {
                        val popupMenu: PopupMenu
                        if (obj is BgGifts.Detail) {
                            popupMenu = PopupMenu(baseActivity!!, view)
                            popupMenu.inflate(R.menu.menu_recycle_bin)
                            popupMenu.setOnMenuItemClickListener { item ->
                                when (item.itemId) {
                                    R.id.item_delete -> {
                                        val bundle = Bundle()
                                        // A null id is stored as 0, which every positive listener
                                        // ignores because it acts only when id > 0.
                                        bundle.putInt("id", obj.id ?: 0)
                                        bundle.putString("title",
                                            getString(R.string.caption_delete_gift))
                                        bundle.putString("sub_title",
                                            getString(R.string.msg_delete_gift))
                                        // The delete and restore prompts differ only in their
                                        // strings, confirm_type (DELETE_CONFIRM_TYPE for delete,
                                        // YES_CONFIRM_TYPE for restore) and the positive callback.
                                        bundle.putInt("confirm_type", PromptDialogFragment.DELETE_CONFIRM_TYPE)
                                        bundle.putInt("icon_drawable_id",
                                            R.drawable.ic_card_giftcard_svg)
                                        val promptGiftDialog =
                                            PromptDialogFragment.newInstance(bundle)
                                        // The listener is called with the dialog and an Int, which
                                        // it treats as the gift id to update.
                                        promptGiftDialog.setPositiveCallback(deleteBgGiftListener)
                                        promptGiftDialog.show(fragmentManager, "dialog-tag")
                                    }
                                    R.id.item_restore -> {
                                        val bundle = Bundle()
                                        bundle.putInt("id", obj.id ?: 0)
                                        bundle.putString("title",
                                            getString(R.string.caption_restore_gift))
                                        bundle.putString("sub_title",
                                            getString(R.string.msg_restore_gift))
                                        bundle.putInt("confirm_type", PromptDialogFragment.YES_CONFIRM_TYPE)
                                        bundle.putInt("icon_drawable_id",
                                            R.drawable.ic_card_giftcard_svg)
                                        val recoverGiftDialog =
                                            PromptDialogFragment.newInstance(bundle)
                                        recoverGiftDialog.setPositiveCallback(restoreBgGiftListener)
                                        recoverGiftDialog.show(fragmentManager, "dialog-tag")
                                    }
                                }
                                // Returning true marks the menu click as handled for both entries.
                                true
                            }
                            popupMenu.show()
                        } else if (obj is StandardGifts.Detail) {
                            popupMenu = PopupMenu(baseActivity!!, view)
                            popupMenu.inflate(R.menu.menu_recycle_bin)
                            popupMenu.setOnMenuItemClickListener { item ->
                                when (item.itemId) {
                                    R.id.item_delete -> {
                                        val bundle = Bundle()
                                        bundle.putInt("id", obj.id ?: 0)
                                        bundle.putString("title",
                                            getString(R.string.caption_delete_gift))
                                        bundle.putString("sub_title",
                                            getString(R.string.msg_delete_gift))
                                        bundle.putInt("confirm_type", PromptDialogFragment.DELETE_CONFIRM_TYPE)
                                        bundle.putInt("icon_drawable_id",
                                            R.drawable.ic_card_giftcard_svg)
                                        val promptGiftDialog =
                                            PromptDialogFragment.newInstance(bundle)
                                        promptGiftDialog.setPositiveCallback(deleteStdGiftListener)
                                        promptGiftDialog.show(fragmentManager, "dialog-tag")
                                    }

                                    R.id.item_restore -> {
                                        val bundle = Bundle()
                                        bundle.putInt("id", obj.id ?: 0)
                                        bundle.putString("title",
                                            getString(R.string.caption_restore_gift))
                                        bundle.putString("sub_title",
                                            getString(R.string.msg_restore_gift))
                                        bundle.putInt("confirm_type", PromptDialogFragment.YES_CONFIRM_TYPE)
                                        bundle.putInt("icon_drawable_id",
                                            R.drawable.ic_card_giftcard_svg)
                                        val recoverGiftDialog =
                                            PromptDialogFragment.newInstance(bundle)
                                        recoverGiftDialog.setPositiveCallback(restoreStdGiftListener)
                                        recoverGiftDialog.show(fragmentManager, "dialog-tag")
                                    }
                                }
                                true
                            }
                            popupMenu.show()
                        }
                    }
                }
            }

            // The listener properties live on the anonymous object and are read only when a
            // dialog's positive button fires, after construction has finished. Each one closes the
            // dialog first, then builds a request only for a positive id and does nothing if the
            // presenter is null.
            val deleteBgGiftListener: (DialogFragment, Int) -> Unit = { dialog, id ->
                dialog.dismiss()
                if (id > 0) {
                    presenter?.apply {
                        val updateGiftRequest = UpdateGiftRequest().apply {
                            // Inside the inner apply the request is the closest receiver, so
                            // this.id, type and action set the request's fields, not the
                            // presenter's.
                            this.id = id
                            type = "bg"
                            action = EGiftAction.DELETE.value
                        }
                        // Outside the inner apply, this is the presenter, so the finished request
                        // is passed to presenter.updateGift.
                        this.updateGift(updateGiftRequest)
                    }
                }
            }

            // Same as the delete listener, but with action EGiftAction.RESTORE.value for a "bg"
            // gift.
            val restoreBgGiftListener: (DialogFragment, Int) -> Unit = { dialog, id ->
                dialog.dismiss()
                if (id > 0) {
                    presenter?.apply {
                        val updateGiftRequest = UpdateGiftRequest().apply {
                            this.id = id
                            type = "bg"
                            action = EGiftAction.RESTORE.value
                        }
                        this.updateGift(updateGiftRequest)
                    }
                }
            }

            // Deletes a trashed standard gift. It differs from the bg delete only in type
            // "standard".
            val deleteStdGiftListener: (DialogFragment, Int) -> Unit = { dialog, id ->
                dialog.dismiss()
                if (id > 0) {
                    presenter?.apply {
                        val updateGiftRequest = UpdateGiftRequest().apply {
                            this.id = id
                            type = "standard"
                            action = EGiftAction.DELETE.value
                        }
                        this.updateGift(updateGiftRequest)
                    }
                }
            }

            // Restores a trashed standard gift, with type "standard" and action
            // EGiftAction.RESTORE.value.
            val restoreStdGiftListener: (DialogFragment, Int) -> Unit = { dialog, id ->
                dialog.dismiss()
                if (id > 0) {
                    presenter?.apply {
                        val updateGiftRequest = UpdateGiftRequest().apply {
                            this.id = id
                            type = "standard"
                            action = EGiftAction.RESTORE.value
                        }
                        this.updateGift(updateGiftRequest)
                    }
                }
            }
        }
}
