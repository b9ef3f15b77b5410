/*
 * Shows a paged, pull-to-refresh list of deals for one tab (offer type id) and an optional
 * category, fetching pages through an OfferListContract.Presenter and rendering them with
 * DealAdapter. fetchOffers hands the current mPagination to presenter.loadDeals, and the presenter
 * answers through updateDeals with the page items and a new Pagination. That reply replaces
 * mPagination and appends the items to both the adapter and mDeals. The scroll listener asks for
 * the next page near the end of the list, guarded by isLoading and isLastPage. Swipe refresh,
 * refreshPage and onResume reset the pagination and lists before a first-page fetch, and the
 * refreshed flag decides whether onResume reloads.
 */
package com.galmebex.ui.offer.list

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galmebex.R
import com.galmebex.custom.EmptyStateLayout
import com.galmebex.dao.model.EStandardType
import com.galmebex.dao.model.Pagination
import com.galmebex.dao.model.offer.BGOffers
import com.galmebex.dao.model.offer.StandardOffers
import com.galmebex.extension.navigateTo
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.ui.base.BaseFragment
import com.galmebex.ui.home.HomePageActivity
import com.galmebex.ui.offer.detail.OfferDetailActivity
import com.galmebex.ui.point.PointDetailActivity
import com.galmebex.utils.setUpLinearRecyclerView

class DealListFragment : BaseFragment(), OfferListContract.View {
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private var emptyLayout: EmptyStateLayout? = null

    private var dealAdapter: DealAdapter? = null
    private var mHomePageActivity: HomePageActivity? = null

    /**
     * Cursor passed to every loadDeals call and replaced by each reply; a fresh Pagination() is
     * put here wherever the list restarts.
     */
    private var mPagination: Pagination = Pagination()
    /**
     * Mirrors what was appended to the adapter; only its emptiness (in onResume) and its size (in
     * a log) are read.
     */
    private var mDeals: MutableList<Any> = mutableListOf()

    /**
     * True while a next-page request with its null placeholder row is pending, so further scroll
     * events don't issue another request.
     */
    private var isLoading: Boolean = false
    private var isLastPage: Boolean = false

    private var presenter: OfferListContract.Presenter? = null

    private var categoryId: Int = 0
    private var offerTypeId: Int = 0

    /**
     * Set once a page has been delivered; while false, onResume clears and reloads. onDestroy and
     * refreshPage clear it.
     */
    private var refreshed: Boolean = false

    override fun onAttach(context: Context) {
        Log.d(TAG, "####onAttach")
        super.onAttach(context)
        // Stays null when the host activity is any other type.
        if (context is HomePageActivity) {
            mHomePageActivity = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "####onCreate - $tag")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(TAG, "####onCreateView - $tag")
        return inflater.inflate(R.layout.fragment_deal_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter survives view recreation on the same fragment instance; onDestroyView
        // detaches it and onResume reattaches it.
        if (presenter == null) {
            presenter = OfferListPresenter(this, getDataManager())
        }
        // Saved state wins over arguments; both use the keys written by newInstance, and a missing
        // key reads as 0.
        if (savedInstanceState != null) {
            categoryId = savedInstanceState.getInt("category_id_key")
            offerTypeId = savedInstanceState.getInt("offer_type")
        } else {
            arguments?.let {
                categoryId = it.getInt("category_id_key", 0)
                offerTypeId = it.getInt("offer_type")
            }
        }

        emptyLayout = requireView().findViewById(R.id.empty_layout)
        emptyLayout?.apply {
            // offerTypeId holds a tab item id; any other value keeps the layout's own texts.
            when (offerTypeId) {
                R.id.bg_tab_item_id -> {
                    setTitle(getString(R.string.msg_title_no_offer))
                    setSubTitle(getString(R.string.msg_sub_title_no_offer))
                }
                R.id.standard_tab_item_id -> {
                    setTitle(getString(R.string.msg_title_no_promotion))
                    setSubTitle(getString(R.string.msg_sub_title_no_promotion))
                }
                else -> {
                }
            }
        }

        // Recycler View
        val dealRecyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        setUpLinearRecyclerView(dealRecyclerView)
        dealRecyclerView.addOnScrollListener(mScrollListener)
        recyclerView = dealRecyclerView

        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // Offline, only the spinner is stopped and the empty state rechecked, and the current
        // items stay.
        refreshLayout.setOnRefreshListener {
            if (!isNetworkConnected()) {
                showToastMessage(R.string.no_network)
                swipeRefreshing(false)
                emptyStateVisibility()
                return@setOnRefreshListener
            }
            // Everything is reset before the first page is asked for again, so old and new pages
            // never mix.
            mDeals.clear()
            dealAdapter?.removeAll()
            mPagination = Pagination()
            isLastPage = false
            // A new presenter drops the replies still due to the old one (a next page in flight).
            presenter?.onViewDestroy()
            presenter = OfferListPresenter(this, getDataManager())
            // Without this, a next-page request cancelled by the presenter swap would leave
            // isLoading true and block scroll paging for good.
            isLoading = false

            fetchOffers(true)
        }
        swipeRefreshLayout = refreshLayout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.d(TAG, "####onActivityCreated -> $tag -> $dealAdapter")
        // One adapter per fragment instance, reattached to every new RecyclerView.
        if (dealAdapter == null) {
            dealAdapter = DealAdapter(mItemClickListener)
        }
        recyclerView.adapter = dealAdapter
    }

    /**
     * Only the two ids are saved; items and pagination are fetched again rather than restored.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.apply {
            putInt("category_id_key", categoryId)
            putInt("offer_type", offerTypeId)
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "####onResume - $tag")
        presenter?.onViewAttached(this)
        // First resume, or one after refreshPage or onDestroy, starts over. A later resume reloads
        // only when nothing was delivered, such as an empty first page.
        if (!refreshed) {
            dealAdapter?.removeAll()
            mDeals.clear()
            mPagination = Pagination()

            fetchOffers(true)
        } else if (mDeals.isEmpty()) {
            mPagination = Pagination()
            fetchOffers(true)
        }
    }

    /**
     * The refresh flag only drives the swipe spinner, and the page requested comes from
     * mPagination. Load-more passes false because it shows a placeholder row instead.
     */
    private fun fetchOffers(refresh: Boolean = false) {
        swipeRefreshing(refresh)
        presenter?.loadDeals(offerTypeId, categoryId, mPagination)
    }

    private fun loadMoreItems() {
        Log.i(TAG, "####loadMoreItems ${mDeals.size}")
        // isLoading is set before the request goes out so scroll events fired meanwhile are
        // ignored.
        startLoading()
        fetchOffers()
    }

    private fun startLoading() {
        isLoading = true
        // The null item acts as the loading row; updateDeals removes it when the reply arrives.
        dealAdapter?.addItem(null)
    }

    private fun stopLoading() {
        isLoading = false
    }

    override fun updateDeals(
        @IdRes offerTypeId: Int,
        list: MutableList<Any>,
        pagination: Pagination
    ) {
        // The pagination is taken at once, while the list change is posted to run after the
        // current layout or scroll pass.
        mPagination = pagination
        if (isLoading) {
            // Remove the loading item
            dealAdapter?.removeItem(null)
        }
        recyclerView.post {
            // update UI
            if (view == null) return@post
            swipeRefreshing(false)
            dealAdapter?.addAllItem(list)
            mDeals.addAll(list)

            // Once the reply reports the last page, the scroll listener stops requesting more.
            isLastPage = pagination.isLastPage

            stopLoading()

            emptyStateVisibility()
            refreshed = true
        }
    }

    override fun swipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    override fun emptyStateVisibility() {
        // The 200 ms delay lets posted adapter changes land before itemCount is read. With no
        // adapter, null == 0 is false, so the layout is hidden.
        emptyLayout?.postDelayed({
            if (view != null) emptyLayout?.apply {
                visibility = if (dealAdapter?.itemCount == 0) View.VISIBLE else View.GONE
            }
        }, 200)
    }

    /**
     * A click is ignored unless the item's class matches the current tab's model; a null id is
     * sent as 0. Standard offers of the POINTS type open PointDetailActivity instead of
     * OfferDetailActivity.
     */
    private val mItemClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
            if (!isNetworkConnected()) {
                showErrorDialog(getString(R.string.msg_no_connection))
                return
            }
            when (offerTypeId) {
                R.id.bg_tab_item_id -> {
                    if (obj is BGOffers.OfferInfo) {
                        val data = Bundle()
                        data.putInt(OfferDetailActivity.OFFER_ID_KEY, obj.id ?: 0)
                        data.putInt(OfferDetailActivity.OFFER_TYPE_KEY, offerTypeId)
                        baseActivity?.navigateTo(OfferDetailActivity::class.java, data)
                    }
                }
                R.id.standard_tab_item_id -> {
                    if (obj is StandardOffers.OfferData) {
                        val data = Bundle()
                        data.putInt(OfferDetailActivity.OFFER_ID_KEY, obj.id ?: 0)
                        data.putInt(OfferDetailActivity.OFFER_TYPE_KEY, offerTypeId)
                        if (obj.standardType == EStandardType.POINTS.type) {
                            baseActivity?.navigateTo(PointDetailActivity::class.java, data)
                        } else {
                            baseActivity?.navigateTo(OfferDetailActivity::class.java, data)
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d(TAG, "####onDestroyView")
        // Replies still due after this are dropped until onResume reattaches the view.
        presenter?.onViewDestroy()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "####onDestroy")
        refreshed = false
    }

    /**
     * Resets state even without a view or before a resume, so the next onResume performs the
     * reload.
     */
    fun refreshPage() {
        refreshed = false
        mDeals.clear()
        dealAdapter?.removeAll()
        mPagination = Pagination()

        // Without a view or while not resumed, the reset alone is kept and the next onResume
        // loads.
        if (view == null || !isResumed) return
        Log.d(TAG, "####refreshPage $refreshed")
        fetchOffers(true)
    }

    private val mScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(rc: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(rc, dx, dy)
            // Relies on the linear layout manager set by setUpLinearRecyclerView.
            val manager = rc.layoutManager as LinearLayoutManager
            val visibleItemCount = manager.childCount
            val total = manager.itemCount
            val firstVisiblePosition = manager.findFirstVisibleItemPosition()
            if (!isLoading && !isLastPage) {
                // The last row counts as reached when visible rows plus the first visible index
                // cover the total. With 10 items, 4 visible from index 6, 4 + 6 = 10 ≥ 10 loads
                // more. An empty list gives index −1, and lists under 5 rows never page.
                if (visibleItemCount + firstVisiblePosition >= total && firstVisiblePosition >= 0 && total >= 5) {
                    loadMoreItems()
                }
            }
        }
    }

    companion object {
        private const val TAG = "DealListFragment"

        @JvmStatic
        fun newInstance(@IdRes offerTypeId: Int, categoryId: Int): DealListFragment =
            DealListFragment().apply {
                arguments = Bundle().apply {
                    putInt("offer_type", offerTypeId)
                    putInt("category_id_key", categoryId)
                }
            }

        @JvmStatic
        fun newInstance(bundle: Bundle): DealListFragment = DealListFragment().apply {
            arguments = bundle
        }
    }
}
