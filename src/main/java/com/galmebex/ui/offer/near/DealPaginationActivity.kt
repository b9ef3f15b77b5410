/*
 * Shows a paged, pull-to-refresh list of deals whose source is picked by an integer type from the
 * launching intent: bg offers, standard promotions, or a nearby or recommended mix of both.
 * fetchOffers asks the presenter for the next page using the stored Pagination cursors. The
 * presenter answers through the update callbacks, which store the returned cursors, swap the
 * trailing loading row for the new items, and recompute isLastPage. The scroll listener starts a
 * fetch only while neither isLoading nor isLastPage is set, and a refresh resets both cursors and
 * replaces the presenter first.
 */
package com.galmebex.ui.offer.near

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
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
import com.galmebex.ui.base.BaseActivity
import com.galmebex.ui.offer.detail.OfferDetailActivity
import com.galmebex.ui.offer.list.DealAdapter
import com.galmebex.ui.point.PointDetailActivity
import com.galmebex.utils.ControlUtil

class DealPaginationActivity : BaseActivity(), DealPaginationContract.View {

    private lateinit var rvOffer: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var emptyLayout: EmptyStateLayout

    private var dealsAdapter: DealAdapter? = null
    private var presenter: DealPaginationContract.Presenter? = null

    /**
     * Set by startLoading and cleared by stopLoading; while true the scroll listener starts no new
     * page, and the update callbacks treat the adapter's last item as the placeholder to remove.
     */
    private var isLoading = false
    private var isLastPage = false
    /**
     * Both cursors are replaced by each presenter reply and reset to fresh instances on create and
     * on refresh; nearby types send both, single-source types send only their own.
     */
    private lateinit var bgPagination: Pagination
    private lateinit var standardPagination: Pagination
    private var offerType: Int = 0
    private var categoryId = 0
    private var offset = 0

    private var toolbarTitle: String? = null
    private var offerTagIds: List<Int>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deal_list)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)

        // Returning before the view lookups leaves the lateinit views unset, so nothing after this
        // point may run on a closed screen.
        if (!isNetworkConnected) {
            showToastMessage(R.string.no_network)
            finish()
            return
        }

        emptyLayout = findViewById(R.id.empty_layout)
        rvOffer = findViewById<RecyclerView>(R.id.rv_offer).apply {
            ControlUtil.setUpLinearRecyclerView(this)
        }
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)

        intent?.extras?.let {
            offerType = it.getInt(OFFER_LIST_TYPE_KEY, 0)
            categoryId = it.getInt(CATEGORY_ID_KEY, 0)
            // "Offers" is used only when extras exist without a title; with no extras at all the
            // title stays null.
            toolbarTitle = it.getString(TITLE_KEY, "Offers")
            offerTagIds = it.getIntegerArrayList(OFFER_TAG_IDS)
        }
        // Through the activity, so the action bar does not put the app label back after onCreate.
        title = toolbarTitle


        presenter = DealPaginationPresenter(this, dataManager)

        swipeRefreshLayout.setOnRefreshListener {
            if (!isNetworkConnected) {
                showToastMessage(R.string.no_network)
                swipeRefreshing(false)
                return@setOnRefreshListener
            }

            // Clearing the list and both cursors makes the next fetch start again from the first
            // page.
            dealsAdapter?.removeAll()
            bgPagination = Pagination()
            standardPagination = Pagination()
            isLastPage = false
            // A new presenter drops the replies still due to the old one (a next page in flight).
            presenter?.onViewDestroy()
            presenter = DealPaginationPresenter(this, dataManager)
            isLoading = false

            fetchOffers()
        }


        rvOffer.adapter = DealAdapter(recyclerClickListener).apply {
            dealsAdapter = this
        }

        bgPagination = Pagination()
        standardPagination = Pagination()

        rvOffer.addOnScrollListener(mScrollListener)
        // The spinner is shown for the first load; the contract's swipeRefreshing lets the
        // presenter turn it off.
        swipeRefreshing(true)
        fetchOffers()
    }

    override fun onResume() {
        super.onResume()
        // Attaching on each resume also covers a presenter that was swapped in by a refresh.
        presenter?.onViewAttached(this)
    }

    private fun loadMoreItems() {
        startLoading()
        fetchOffers()
    }

    /**
     * A null item is appended as the loading row, and the update callbacks remove the last item,
     * so it must still be last when the reply comes. Example: 10 deals become 11 items, then index
     * 10 is removed and the new page is appended.
     */
    override fun startLoading() {
        isLoading = true
        offset = dealsAdapter?.itemCount ?: 0
        dealsAdapter?.addItem(null)
    }

    override fun stopLoading() {
        isLoading = false
    }

    private fun fetchOffers() {
        // offerType holds either a tab item id or a list-type constant; RECOMMENDED passes 1,
        // while CLOSEST (3), the default 0 and any other value make the plain nearby request.
        when (offerType) {
            R.id.bg_tab_item_id -> presenter?.loadOffers(bgPagination)
            R.id.standard_tab_item_id -> presenter?.loadPromotions(standardPagination)
            RECOMMENDED_OFFER_LIST_TYPE -> presenter?.loadNearbyDeals(categoryId, offerTagIds, bgPagination, standardPagination, 1)
            else -> presenter?.loadNearbyDeals(categoryId, offerTagIds, bgPagination, standardPagination)
        }
    }

    override fun updateNearByDeals(list: MutableList<Any>, bgPagination: Pagination, standardPagination: Pagination) {
        this.bgPagination = bgPagination
        this.standardPagination = standardPagination

        // Adapter changes are posted, so they run on the main thread after the current scroll and
        // layout work.
        rvOffer.post {
            if (isLoading && dealsAdapter != null) {
                dealsAdapter?.removeItemAt((dealsAdapter?.itemCount ?: 1) - 1)
            }

            dealsAdapter?.addAllItem(list)
            // The mixed list ends only when both sources report their last page; if bg is done but
            // standard is not, paging goes on.
            isLastPage = bgPagination.isLastPage && standardPagination.isLastPage
            stopLoading()
            emptyStateVisibility()
        }
    }

    override fun updateOffers(list: MutableList<Any>, pagination: Pagination) {
        this.bgPagination = pagination
        rvOffer.post {
            if (isLoading && dealsAdapter != null) {
                dealsAdapter?.removeItemAt((dealsAdapter?.itemCount ?: 1) - 1)
            }
            dealsAdapter?.addAllItem(list)
            isLastPage = pagination.isLastPage
            stopLoading()
            emptyStateVisibility()
        }
    }

    override fun updatePromotions(list: MutableList<Any>, pagination: Pagination) {
        this.standardPagination = pagination
        rvOffer.post {
            if (isLoading && dealsAdapter != null) {
                dealsAdapter?.removeItemAt((dealsAdapter?.itemCount ?: 1) - 1)
            }
            dealsAdapter?.addAllItem(list)
            isLastPage = pagination.isLastPage
            stopLoading()
            emptyStateVisibility()
        }
    }

    override fun swipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    override fun emptyStateVisibility() {
        // The 100 ms delay lets the posted adapter updates run before the count is read; a pending
        // placeholder counts as an item, so the empty view stays hidden.
        emptyLayout.postDelayed({
            emptyLayout.visibility = if (dealsAdapter != null && dealsAdapter?.itemCount == 0) View.VISIBLE else View.GONE
        }, 100)
    }

    private val mScrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()

            // Load the next page once the end of the list is reached
            if (!isLoading && !isLastPage && visibleItemCount + pastVisibleItems >= totalItemCount && pastVisibleItems >= 0 && totalItemCount >= PER_PAGE_COUNT / 2) {
                loadMoreItems()
            }
        }
    }

    private val recyclerClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
            // Items of any other class are ignored.
            when (obj) {
                is BGOffers.OfferInfo -> {
                    val bundle = Bundle().apply {
                        // A missing id is sent as 0.
                        putInt(OfferDetailActivity.OFFER_ID_KEY, obj.id ?: 0)
                        putInt(OfferDetailActivity.OFFER_TYPE_KEY, R.id.bg_tab_item_id)
                    }
                    navigateTo(OfferDetailActivity::class.java, bundle)
                }
                is StandardOffers.OfferData -> {
                    val bundle = Bundle().apply {
                        putInt(OfferDetailActivity.OFFER_ID_KEY, obj.id ?: 0)
                        putInt(OfferDetailActivity.OFFER_TYPE_KEY, R.id.standard_tab_item_id)
                    }
                    // Standard offers of the points type open the point screen with the same
                    // bundle.
                    if (obj.standardType == EStandardType.POINTS.type) {
                        navigateTo(PointDetailActivity::class.java, bundle)
                    } else {
                        navigateTo(OfferDetailActivity::class.java, bundle)
                    }
                }
            }
        }
    }

    /**
     * Called when the activity is destroyed; notifies the presenter.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }

    companion object {

        /**
         * Here it serves only as the half-page threshold in the scroll listener.
         */
        const val PER_PAGE_COUNT = 10
        @JvmStatic
        val CLOSEST_OFFER_LIST_TYPE = 3
        @JvmStatic
        val RECOMMENDED_OFFER_LIST_TYPE = 4
        @JvmStatic
        val OFFER_LIST_TYPE_KEY = "offer_list_type_key"
        @JvmStatic
        val TITLE_KEY = "title_key"
        @JvmStatic
        val OFFER_TAG_IDS = "offer_tag_ids"
        @JvmStatic
        val CATEGORY_ID_KEY = "category_id_key"
    }

}
