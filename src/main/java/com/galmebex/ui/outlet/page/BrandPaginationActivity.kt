/*
 * Shows a category's companies in a RecyclerView, with endless scrolling and pull-to-refresh,
 * through OutletPageListPresenter. onCreate reads the category id, title and offer tag ids from
 * the extras, closes the screen if offline, then wires up the adapter, scroll listener and
 * presenter and fetches the first page. Scrolling near the end adds a null placeholder row and
 * fetches with the stored pagination. updateOutlets removes the placeholder, appends the rows and
 * keeps the reply's Pagination and last-page flag. isLoading and isLastPage decide whether
 * scrolling may start another load.
 */
package com.galmebex.ui.outlet.page

import android.os.Bundle
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.galmebex.R
import com.galmebex.custom.EmptyStateLayout
import com.galmebex.dao.model.Pagination
import com.galmebex.dao.model.company.Companies
import com.galmebex.extension.navigateTo
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.ui.base.BaseActivity
import com.galmebex.ui.outlet.detail.CompanyDetailActivity
import com.galmebex.ui.outlet.list.BrandListAdapter
import com.galmebex.utils.ControlUtil

class BrandPaginationActivity : BaseActivity(), BrandPaginationContract.View {

    /**
     * Stays null when onCreate finishes because it is offline, and it is replaced on each refresh.
     */
    private var presenter: BrandPaginationContract.Presenter? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var emptyLayout: EmptyStateLayout
    private lateinit var rvOutlet: RecyclerView

    private var isLastPage: Boolean = false
    /**
     * True from startLoading until a reply arrives or a refresh, while the null placeholder row
     * sits at the end of the adapter.
     */
    private var isLoading: Boolean = false
    private var toolbarTitle: String? = null
    private var categoryId: Int = 0
    private var offerTagIds: List<Int>? = null

    /**
     * Sent with every fetch, then replaced by the reply's Pagination, or by a new one on refresh.
     */
    private var pagination: Pagination = Pagination()
    private var brandListAdapter: BrandListAdapter? = null

    private val onRecyclerViewClickListener = object : OnRecyclerViewClickListener {

        override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: android.view.View, position: Int) {

            if(obj is Companies.Detail) {

                val bundle = Bundle()
                // A company with no id is opened with id 0.
                bundle.putInt("COMPANY_ID_KEY", obj.id ?: 0)
                navigateTo(CompanyDetailActivity::class.java, bundle)
            }
        }
    }

    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // This cast throws if the RecyclerView uses any other kind of layout manager.
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val visibleItemCount = layoutManager.childCount
            val totalItemCount    = layoutManager.itemCount
            val firstVisibleItemPosition =  layoutManager.findFirstVisibleItemPosition()

            if (!isLoading && !isLastPage) {
                // Example: 10 rows with 4 visible from position 6 gives 4 + 6 >= 10, so a load
                // starts. A list of fewer than 5 rows never pages by scrolling, and position -1
                // (no visible rows) is excluded.
                if (visibleItemCount + firstVisibleItemPosition  >= totalItemCount && firstVisibleItemPosition  >= 0 && totalItemCount >= 5) {
                    loadMoreItems()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_outlet_page_list)

        setUpToolbar(findViewById<Toolbar>(R.id.toolbar))

        //* Find view By Id.
        rvOutlet            = findViewById(R.id.rv_outlet)
        swipeRefreshLayout  = findViewById(R.id.swipe_refresh_layout)
        emptyLayout         = findViewById(R.id.empty_layout)

        ControlUtil.setUpLinearRecyclerView(rvOutlet)

        val bundle = intent.extras
        if(bundle != null) {
            categoryId = bundle.getInt(CATEGORY_ID_KEY, 0)
            // Without extras, categoryId stays 0 and the title stays null. "Brands" is used only
            // when extras exist but carry no title.
            toolbarTitle = bundle.getString(TITLE_KEY, "Brands")
            offerTagIds = bundle.getIntegerArrayList(OFFER_TAG_IDS)
        }

        title = toolbarTitle

        // This returns before the presenter exists, so onResume and onDestroy then find presenter
        // null.
        if (!isNetworkConnected) {
            showToastMessage(R.string.no_network)
            finish()
            return
        }

        brandListAdapter = BrandListAdapter(onRecyclerViewClickListener)
        rvOutlet.setAdapter(brandListAdapter)
        rvOutlet.addOnScrollListener(recyclerViewOnScrollListener)

        presenter = OutletPageListPresenter(view = this, dataManager = dataManager)

        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {

                if(!isNetworkConnected) {
                    showToastMessage(R.string.no_network)
                    swipeRefreshing(false)
                    return
                }

                // A refresh clears rows, takes a new Pagination and drops the loading flag, so
                // paging starts over. A new presenter drops the replies still due to the old one.
                brandListAdapter?.removeAll()
                pagination = Pagination()
                stopLoading()
                presenter?.onViewDestroy()
                presenter = OutletPageListPresenter(view = this@BrandPaginationActivity, dataManager = dataManager)
                fetchOutlets()
            }
        })

        // The spinner shows for the first load, and the presenter turns it off when the reply is
        // handled.
        swipeRefreshing(true)
        fetchOutlets()
    }

    private fun fetchOutlets() {
        presenter?.fetchOutlets(categoryId = categoryId, offerTagIds = offerTagIds, pagination = pagination)
    }

    override fun updateOutlets(list: List<Companies.Detail>, pagination: Pagination) {
        // Kept so the next fetchOutlets call continues from this page.
        this.pagination = pagination
        // The adapter changes run in a posted block, so they happen later on the main thread, not
        // within this call.
        rvOutlet.post {
            // A pending scroll load means the last row is the null placeholder from startLoading.
            // It is removed before the new rows are added. With no adapter, the index falls back
            // to 0 and the call does nothing.
            if (isLoading) {
                brandListAdapter?.removeItemAt((brandListAdapter?.itemCount ?: 1)  - 1)
            }

            brandListAdapter?.addAllItem(list)
            // Once this is true, the scroll listener stops asking for more pages until a refresh.
            isLastPage = pagination.isLastPage

            stopLoading()
            emptyStateVisibility()
        }
    }

    override fun swipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    private fun loadMoreItems() {
        startLoading()
        fetchOutlets()
    }

    override fun startLoading() {
        isLoading = true
        // A null item stands for the loading footer. updateOutlets takes it out again only while
        // isLoading is still true.
        brandListAdapter?.addItem(null)
    }

    override fun stopLoading() {
        isLoading = false
    }

    override fun emptyStateVisibility() {
        // The row count is read 200 ms later, and a pending null placeholder counts as a row.
        emptyLayout.postDelayed( {
            // With no rows, the empty layout is shown over a transparent list. Otherwise it is
            // hidden and the list turns white.
            emptyLayout.visibility = if(brandListAdapter?.itemCount == 0) android.view.View.VISIBLE else  android.view.View.GONE
            rvOutlet.setBackgroundColor(if(brandListAdapter?.itemCount == 0) android.graphics.Color.TRANSPARENT else  android.graphics.Color.WHITE)

        }, 200)
    }

    companion object {
        /**
         * Extras keys that onCreate reads, so a caller must put the category id, title and offer
         * tag ids under these names.
         */
        @JvmStatic
        val TITLE_KEY = "title_key"
        @JvmStatic
        val CATEGORY_ID_KEY = "category_id_key"
        @JvmStatic
        val OFFER_TAG_IDS = "offer_tag_ids"
    }

    override fun onResume() {
        super.onResume()
        // Attaches this view to the presenter again on every resume.
        presenter?.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }
}
