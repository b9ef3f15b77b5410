/*
 * Shows a paged list of brands for one category id, which comes from the arguments or from saved
 * state under "category_id_key". Each fetch hands mCategoryId and the current pagination to the
 * presenter, and replies arrive in updateCompanies, which replaces the list for a first page and
 * appends otherwise. Scrolling near the end appends a null loading row and requests the next page.
 * isLoading blocks duplicate requests and tells updateCompanies to drop that row.
 * Swipe-to-refresh, onResume and refreshPage all reset pagination before fetching from the start.
 */
package com.galmebex.ui.outlet.list

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.galmebex.R
import com.galmebex.custom.EmptyStateLayout
import com.galmebex.dao.model.Pagination
import com.galmebex.dao.model.company.Companies
import com.galmebex.extension.navigateTo
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.ui.base.BaseFragment
import com.galmebex.ui.home.HomePageActivity
import com.galmebex.ui.outlet.detail.CompanyDetailActivity
import com.galmebex.utils.ControlUtil

class BrandListFragment : BaseFragment(), OutletListContract.View {

    companion object {
        private const val TAG = "BrandListFragment"
        /**
         * The id is stored under the same key that onViewCreated and onSaveInstanceState use.
         */
        fun newInstance(categoryId: Int): BrandListFragment {
            return BrandListFragment().apply {
                arguments = Bundle().apply {
                    putInt("category_id_key", categoryId)
                }
            }
        }
    }

    private var mCategoryId: Int = 0
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private var emptyLayout: EmptyStateLayout? = null
    private var brandListAdapter: BrandListAdapter? = null
    private var presenter: OutletListContract.Presenter? = null
    /**
     * isLoading is true from startLoading until a reply arrives. isLastPage mirrors the last
     * reply's pagination.
     */
    private var isLoading = false
    private var isLastPage = false
    var pagination: Pagination =
        Pagination()
    /**
     * This becomes true once a reply has been shown. onDestroy and refreshPage clear it so that
     * the next onResume reloads from the first page.
     */
    private var refreshed = false
    private var homePageActivity: HomePageActivity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HomePageActivity) homePageActivity = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_brand_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter outlives view recreation and is created only once here.
        if (presenter == null) {
            presenter = BrandListPresenter(this, dataManager)
        }
        // Saved state takes priority over the arguments, and the id falls back to 0 when the key
        // is absent.
        if (savedInstanceState != null) {
            mCategoryId = savedInstanceState.getInt("category_id_key")
        } else {
            arguments?.let {
                mCategoryId = it.getInt("category_id_key", 0)
            }
        }
        recyclerView =
            requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
                ControlUtil.setUpLinearRecyclerView(this, 1, true, false)
            }
        swipeRefreshLayout =
            requireView().findViewById(R.id.swipe_refresh_layout)
        emptyLayout =
            requireView().findViewById(R.id.empty_layout)
        swipeRefreshLayout.setOnRefreshListener {
            if (!isNetworkConnected()) {
                showToastMessage(R.string.no_network)
                swipeRefreshing(false)
                emptyStateVisibility()
                return@setOnRefreshListener
            }
            // The adapter is cleared and paging is reset before fetching, so the first-page reply
            // lands in an empty list. isLoading is cleared so updateCompanies does not strip a
            // last row that removeAll already removed.
            brandListAdapter?.removeAll()
            pagination = Pagination()
            isLastPage = false
            // A new presenter drops the replies still due to the old one (a next page in flight).
            presenter?.onViewDestroy()
            presenter = BrandListPresenter(this, dataManager)
            isLoading = false
            fetchCompanies(true)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter is kept across view recreation and reattached to the new RecyclerView.
        if (brandListAdapter == null) brandListAdapter =
            BrandListAdapter(brandItemClickListener)
        recyclerView.adapter = brandListAdapter
        recyclerView.addOnScrollListener(mScrollListener)
    }

    private val mScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(rv, dx, dy)
            val linearLayoutManager = rv.layoutManager as LinearLayoutManager
            val visibleItemCount: Int = linearLayoutManager.childCount
            val totalItemCount: Int = linearLayoutManager.itemCount
            val firstVisibleItemPosition: Int =
                linearLayoutManager.findFirstVisibleItemPosition()
            // With 10 rows, the first visible at 4 and 6 visible, 6 + 4 >= 10 and the next page
            // loads. Lists under 5 rows never page, and -1, meaning nothing is visible, is
            // excluded.
            if (!isLoading && !isLastPage) {
                if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                    && firstVisibleItemPosition >= 0
                    && totalItemCount >= 5) {
                    loadMoreItems()
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.e(TAG, "onSaveInstanceState $outState")
        outState.putInt("category_id_key", mCategoryId)
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
        // The first resume, or one after a reset, clears the list and reloads. Otherwise it
        // reloads only when the adapter holds at most one row, such as none or a lone loading row.
        if (!refreshed) {
            brandListAdapter?.removeAll()
            pagination = Pagination()
            fetchCompanies(true)
        } else {
            if ((brandListAdapter?.itemCount ?: 0) <= 1) {
                pagination = Pagination()
                fetchCompanies(true)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is detached here and reattached in onResume.
        presenter?.onViewDestroy()
    }

    override fun onDestroy() {
        super.onDestroy()
        refreshed = false
        pagination =
            Pagination()
    }

    override fun updateCompanies(list: List<Companies.Detail>, pagination: Pagination) {
        // Pagination is stored at once so that a following fetch asks for the next page, but the
        // adapter changes are posted to run later on the main thread.
        this.pagination = pagination
        recyclerView.post {
            if (isLoading) {
                // This removes the loading row that startLoading appended, which is always the
                // last row.
                brandListAdapter?.removeItemAt((brandListAdapter?.itemCount ?: 1) - 1)
            }
            if (pagination.isFirstPage) {
                brandListAdapter?.addItems(list)
            } else {
                brandListAdapter?.addAllItem(list)
            }
            isLastPage = pagination.isLastPage
            stopLoading()
            emptyStateVisibility()
            refreshed = true
        }
    }

    private val brandItemClickListener: OnRecyclerViewClickListener =
        object : OnRecyclerViewClickListener {
            override fun onItemViewClick(
                obj: Any,
                parent: ViewGroup?,
                view: View,
                position: Int
            ) {
                // Without a connection an error dialog is shown and no navigation takes place.
                if (!isNetworkConnected()) {
                    showErrorDialog(
                        getString(
                            R.string.msg_no_connection
                        )
                    )
                    return
                }
                if (obj is Companies.Detail) {
                    baseActivity?.navigateTo(
                        CompanyDetailActivity::class.java,
                        Bundle()
                            .apply {
                                // A missing id is sent as 0.
                                putInt("COMPANY_ID_KEY", obj.id ?: 0)
                            })
                }
            }
        }

    private fun loadMoreItems() {
        startLoading()
        fetchCompanies(false)
    }

    private fun startLoading() {
        isLoading = true
        // The null entry makes the adapter show a loading row until updateCompanies removes it.
        brandListAdapter?.addItem(null)
    }

    private fun stopLoading() {
        isLoading = false
    }

    fun refreshList() {
        // Fetches only if no reply has been shown yet, using whatever pagination is current.
        if (refreshed) return
        fetchCompanies(true)
    }

    private fun fetchCompanies(refreshing: Boolean) {
        // Only refreshing fetches show the swipe spinner. The presenter works out which page to
        // load from the pagination passed to it.
        swipeRefreshing(refreshing)
        presenter?.loadCompanies(mCategoryId, pagination)
    }

    override fun swipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    override fun emptyStateVisibility() {
        // The check runs 200 ms later and is skipped once the view is gone. A lone loading row
        // counts as a row, so the empty state stays hidden while it shows.
        emptyLayout?.postDelayed({
            if (view != null) {
                emptyLayout?.visibility =
                    if (brandListAdapter?.itemCount == 0) View.VISIBLE else View.GONE
            }
        }, 200)
    }

    fun refreshPage() {
        refreshed = false
        pagination = Pagination()
        // Without a view the fetch is left to onResume, which reloads because refreshed is now
        // false.
        if (view == null) return
        fetchCompanies(true)
    }
}
