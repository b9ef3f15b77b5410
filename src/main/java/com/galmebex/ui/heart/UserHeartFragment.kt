/*
 * Shows the user's hearted offers in a swipe-to-refresh list and hands loading and hiding to a
 * HeartListPresenter, which reports back through the HeartListContract.View callbacks. A fetch
 * ends in onBindHearts, which caches the list and fills the adapter; setRefreshing and
 * emptyStateVisibility then update the spinner and the empty layout. The presenter is created in
 * onCreate, attached in onResume and told in onDestroy, so it must exist before any view callback
 * runs. Row clicks either open a hide prompt that calls updateHeartTrashStatus, or open
 * OfferDetailActivity.
 */
package com.galmebex.ui.heart

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galmebex.R
import com.galmebex.custom.EmptyStateLayout
import com.galmebex.dao.model.heart.Hearts
import com.galmebex.extension.navigateTo
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.ui.base.BaseDialogFragment
import com.galmebex.ui.base.BaseFragment
import com.galmebex.ui.offer.PromptDialogFragment
import com.galmebex.ui.offer.detail.OfferDetailActivity

class UserHeartFragment : BaseFragment(), HeartListContract.View {

    companion object {
        private const val TAG = "UserHeartFragment"

        /**
         * Sets an empty arguments Bundle, so the fragment takes no start-up parameters.
         */
        fun newInstance(): UserHeartFragment {
            val fragment = UserHeartFragment()
            val args = Bundle()

            fragment.arguments = args
            return fragment
        }
    }

    private var emptyLayout: EmptyStateLayout? = null

    internal var presenter: HeartListContract.Presenter? = null
    private lateinit var heartListAdapter: HeartListAdapter
    /**
     * Holds the last list the presenter delivered; it outlives each view, so a rebuilt view can
     * reuse it without fetching again.
     */
    private var mBgHearts: List<Hearts.Detail>? = null
    /**
     * Makes sure only the first visible hint triggers a fetch from setUserVisibleHint.
     */
    private var hasLoadedOnce = false
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Created before any view exists; the view callbacks reach it only through the nullable
        // field.
        presenter = HeartListPresenter(this, dataManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        Log.d(TAG, "####onCreateView")
        return inflater.inflate(R.layout.fragment_user_hearts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG, "####onViewCreated")
        emptyLayout = requireView().findViewById(R.id.empty_layout)
        recyclerView = requireView().findViewById(R.id.rv_hearts)
        swipeRefreshLayout = requireView().findViewById(R.id.swipe_refresh_layout)

        swipeRefreshLayout.setOnRefreshListener {
            presenter?.fetchHearts()
        }

        // A new adapter is built for each view, and baseActivity!! throws if the fragment is not
        // attached to an activity.
        heartListAdapter = HeartListAdapter(baseActivity!!, heartOnItemClickListener)
        recyclerView.adapter = heartListAdapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no cached list it fetches; otherwise it refills the new adapter from mBgHearts and
        // skips the network call.
        if (mBgHearts.isNullOrEmpty()) {
            fetchData()
        } else {
            heartListAdapter.addItems(mBgHearts!!)
            emptyStateVisibility(200)
        }
    }

    private fun fetchData() {
        presenter?.fetchHearts()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Log.d(TAG, "####setUserVisibleHint - $isVisibleToUser")
        // isVisible is false until the fragment is added with a view, so a hint that arrives
        // earlier does not fetch and leaves hasLoadedOnce false.
        if (isVisible && (isVisibleToUser && !hasLoadedOnce)) {
            fetchData()
            hasLoadedOnce = true
        }
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }

    private val heartOnItemClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
            // Clicks whose bound object is not a Hearts.Detail are ignored.
            if (obj !is Hearts.Detail) return

            when (view.id) {
                R.id.img_options -> {
                    val popupMenu = PopupMenu(baseActivity!!, view)
                    popupMenu.inflate(R.menu.menu_hide)

                    popupMenu.setOnMenuItemClickListener { item ->
                        when (item.itemId) {
                            R.id.item_hide -> {
                                // Any dialog already showing under "dialog-tag" is dismissed
                                // first, so only one prompt stays open under that tag.
                                val fragment = baseActivity?.supportFragmentManager?.findFragmentByTag("dialog-tag")
                                if (fragment is BaseDialogFragment) {
                                    fragment.dismiss()
                                }

                                val bgOfferUserHearts = obj.bgOfferUserHearts
                                // Returning false leaves the menu click unconsumed when the entry
                                // has no offers to hide.
                                if (bgOfferUserHearts.isNullOrEmpty()) return@setOnMenuItemClickListener false

                                val bundle = Bundle()
                                // Only the first offer's id is used, and a null bgOfferId is sent
                                // as 0.
                                bundle.putInt("id", bgOfferUserHearts[0].bgOfferId ?: 0)
                                bundle.putString("title", getString(R.string.caption_hide_hearts))
                                bundle.putString("sub_title", getString(R.string.msg_hide_hearts))
                                bundle.putInt("confirm_type", PromptDialogFragment.YES_CONFIRM_TYPE)
                                bundle.putInt("icon_drawable_id", R.drawable.ic_heart_24dp)

                                val promptDialogFragment = PromptDialogFragment.newInstance(bundle)
                                promptDialogFragment.setPositiveCallback { dialog, offerId ->
                                    presenter?.updateHeartTrashStatus(offerId)
                                    dialog.dismiss()
                                }
                                baseActivity?.supportFragmentManager?.let { promptDialogFragment.show(it, "dialog-tag") }
                            }
                        }
                        // Every other handled menu item, including a shown prompt, counts as
                        // consumed.
                        return@setOnMenuItemClickListener true
                    }
                    popupMenu.show()
                }
                R.id.offer_item_view -> {
                    // Navigation is blocked offline; an error dialog is shown instead.
                    if (!isNetworkConnected()) {
                        showErrorDialog(getString(R.string.msg_no_connection))
                        return
                    }

                    val bgOfferUserHearts = obj.bgOfferUserHearts
                    if (bgOfferUserHearts.isNullOrEmpty()) return

                    val bundle = Bundle()
                    bundle.putInt(OfferDetailActivity.OFFER_ID_KEY, bgOfferUserHearts[0].bgOfferId ?: 0)
                    // The tab item id is passed as the offer type that the detail screen reads.
                    bundle.putInt(OfferDetailActivity.OFFER_TYPE_KEY, R.id.bg_tab_item_id)
                    baseActivity?.navigateTo(OfferDetailActivity::class.java, bundle)
                }
            }
        }
    }

    override fun onBindHearts(bgHearts: List<Hearts.Detail>) {
        mBgHearts = bgHearts
        // post queues the add on the view's message queue instead of changing the adapter during
        // the callback.
        recyclerView.post { heartListAdapter.addItems(bgHearts) }
    }

    override fun setRefreshing(refresh: Boolean) {
        swipeRefreshLayout.isRefreshing = refresh
    }

    override fun refreshList() {
        // The adapter is emptied first; the next result arrives through onBindHearts.
        heartListAdapter.removeAll()
        presenter?.fetchHearts()
    }

    override fun emptyStateVisibility(responseCode: Int) {
        // The 200 ms delay lets an addItems already posted by onBindHearts run before itemCount is
        // read. The responseCode is not used. The view null check stops the update once the view
        // is gone. For example, with 0 items the empty layout shows, and with 3 it is hidden.
        emptyLayout?.postDelayed({
            if (view != null) {
                emptyLayout?.visibility = if (heartListAdapter.itemCount == 0) View.VISIBLE else View.GONE
            }
        }, 200)
    }
}
