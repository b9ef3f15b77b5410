/*
 * Shows one tab of the user's favorites, either offers or companies, picked by a resource id, in a
 * RecyclerView with pull-to-refresh and an empty-state layout. onCreate builds the presenter, and
 * onViewCreated reads the tab id, attaches the matching adapter and asks the presenter to fetch.
 * The presenter answers through onBindOfferList or onBindBrandList, swipeRefreshing and
 * emptyStateVisibility. The last delivered list is kept in a field so that a rebuilt view can
 * refill its new adapter before the next fetch returns. Tapping an item checks the connection and
 * opens a detail screen for that entry.
 */
package com.galmebex.ui.favorite.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galmebex.R
import com.galmebex.custom.EmptyStateLayout
import com.galmebex.dao.model.EStandardType
import com.galmebex.dao.model.favorite.FavoriteCompanies
import com.galmebex.dao.model.favorite.FavoriteOffers
import com.galmebex.extension.navigateTo
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.ui.base.BaseFragment
import com.galmebex.ui.offer.detail.OfferDetailActivity
import com.galmebex.ui.outlet.detail.CompanyDetailActivity
import com.galmebex.ui.point.PointDetailActivity

class FavoriteListFragment : BaseFragment(), FavoriteListContract.View {
    companion object {
        private const val TYPE_FAVORITE = "type_favorite"

        @JvmStatic
        fun newInstance(@IdRes type: Int) = FavoriteListFragment().apply {
            arguments = Bundle().apply { putInt(TYPE_FAVORITE, type) }
        }

        private val TAG = "My Favorite"
    }

    /**
     * Only the adapter for this fragment's tab is ever created, so the other one stays null and
     * bind calls for it do nothing through the safe call.
     */
    var presenter: FavoriteListContract.Presenter? = null
    var offerListAdapter: FavoriteOfferListAdapter? = null
    var brandListAdapter: FavoriteBrandListAdapter? = null

    private lateinit var rvFav: RecyclerView
    private lateinit var emptyLayout: EmptyStateLayout
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * These hold the last lists from the presenter and outlive the view but are not saved to the
     * instance state bundle.
     */
    private var mFavoriteOffers: List<FavoriteOffers.Detail>? = null
    private var mFavoriteCompanies: List<FavoriteCompanies.Detail>? = null
    /**
     * It stays 0 until onViewCreated reads it from the saved state or the arguments.
     */
    private var tabItemId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One presenter is created per fragment instance, before any view exists, and it uses the
        // dataManager supplied by BaseFragment.
        presenter = FavoriteListPresenter(this, dataManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_favorite_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Saved state takes priority. A saved bundle without the key yields 0 and does not fall
        // back to the arguments.
        val args = savedInstanceState ?: arguments
        tabItemId = args?.getInt(TYPE_FAVORITE, 0) ?: 0
        emptyLayout = view.findViewById(R.id.empty_layout)

        view.findViewById<RecyclerView>(R.id.rv_favorite).let {
            rvFav = it
        }

        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).let {
            swipeRefreshLayout = it
            // When offline, the spinner is stopped at once because no fetch will run to reset it.
            swipeRefreshLayout.setOnRefreshListener {
                if (this.baseActivity?.isNetworkConnected() == true)
                    fetchData()
                else {
                    swipeRefreshLayout.isRefreshing = false
                    this@FavoriteListFragment.showToastMessage(R.string.no_network)
                }
            }
        }

        when (tabItemId) {
            R.id.fav_brand_tab_item_id -> {
                emptyLayout.title = getString(R.string.msg_fav_brand_place_holder)
                brandListAdapter = FavoriteBrandListAdapter(baseActivity!!,
                        brandItemClickListener).also {
                    rvFav.adapter = it
                }
                // This replays a cached list into the freshly created adapter, for when the view
                // is rebuilt while the fragment lives on.
                if (mFavoriteCompanies != null && brandListAdapter != null) {
                    brandListAdapter!!.addItems(mFavoriteCompanies!!)
                }

            }
            R.id.fav_offer_tab_item_id -> {
                emptyLayout.title = getString(R.string.msg_fav_offer_pro_ph)
                offerListAdapter = FavoriteOfferListAdapter(baseActivity!!,
                        offerItemClickListener).also {
                    rvFav.adapter = it
                }

                // Only the offer tab gets the extra top padding, and the other padding values are
                // kept.
                rvFav.setPadding(rvFav.paddingLeft,
                        resources.getDimensionPixelSize(R.dimen.activity_h_h_m),
                        rvFav.paddingRight,
                        rvFav.paddingBottom)

                if (mFavoriteOffers != null && offerListAdapter != null) {
                    offerListAdapter!!.addItems(mFavoriteOffers!!)
                }
            }
        }

        // A fetch runs each time the view is created, even after cached items were replayed.
        fetchData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the two known tab ids are saved, so a restore never picks up any other value.
        if (arrayOf(R.id.fav_offer_tab_item_id, R.id.fav_brand_tab_item_id).contains(tabItemId)) {
            outState.putInt(TYPE_FAVORITE, tabItemId)
        }
    }

    override fun onResume() {
        super.onResume()
        // fetchFavoriteList does nothing unless the presenter reports its view as attached, so the
        // view is attached again on every resume.
        presenter?.onViewAttached(this)
    }

    override fun onStop() {
        super.onStop()
    }

    private fun fetchData() {
        presenter?.fetchFavoriteList(tabItemId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter lets go of the view only when the fragment is destroyed, not on stop.
        presenter?.onViewDestroy()
    }

    override fun onBindOfferList(favoriteOffers: List<FavoriteOffers.Detail>) {
        mFavoriteOffers = favoriteOffers
        // The list is cached before the post, so it is kept even if the view is torn down before
        // the posted add runs.
        rvFav.post {
            offerListAdapter?.addItems(favoriteOffers)
        }
    }

    override fun onBindBrandList(favoriteCompanies: List<FavoriteCompanies.Detail>) {
        mFavoriteCompanies = favoriteCompanies
        rvFav.post {
            brandListAdapter?.addItems(favoriteCompanies)
        }

    }

    override fun swipeRefreshing(refresh: Boolean) {
        swipeRefreshLayout.isRefreshing = refresh
    }

    override fun emptyStateVisibility(responseCode: Int) {
        // After a 200 ms delay the check runs only if the fragment still has a view, and it uses
        // the adapter's item count alone. A null adapter gives null, which is not 0, so the layout
        // is hidden.
        emptyLayout.postDelayed({
            if (view != null) {
                emptyLayout.visibility = if (rvFav.adapter?.itemCount == 0) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }, 200)
    }

    /**
     * A positive bgOfferId wins. For example, bgOfferId 0 and standardOfferId 12 take the standard
     * branch, which opens PointDetailActivity when standardType equals EStandardType.POINTS.type.
     * If neither id is positive, the tap does nothing.
     */
    private val offerItemClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
            if (!isNetworkConnected()) {
                showErrorDialog(getString(R.string.msg_no_connection))
                return
            }
            if (obj !is FavoriteOffers.Detail) return
            val bgOfferId: Int? = obj.bgOfferId
            val standardOfferId: Int? = obj.standardOfferId

            val bundle = Bundle()
            if (bgOfferId != null && bgOfferId > 0) {
                bundle.putInt(OfferDetailActivity.OFFER_ID_KEY, bgOfferId)
                bundle.putInt(OfferDetailActivity.OFFER_TYPE_KEY, R.id.bg_tab_item_id)
                baseActivity?.navigateTo(OfferDetailActivity::class.java, bundle)

            } else if (standardOfferId != null && standardOfferId > 0) {
                bundle.putInt(OfferDetailActivity.OFFER_ID_KEY, standardOfferId)
                bundle.putInt(OfferDetailActivity.OFFER_TYPE_KEY,  R.id.standard_tab_item_id)
                if (obj.standardType == EStandardType.POINTS.type) {
                    baseActivity?.navigateTo(PointDetailActivity::class.java, bundle)
                } else {
                    baseActivity?.navigateTo(OfferDetailActivity::class.java, bundle)
                }
            }
        }
    }

    private val brandItemClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
            if (!isNetworkConnected()) {
                showErrorDialog(getString(R.string.msg_no_connection))
                return
            }
            if (obj !is FavoriteCompanies.Detail) return

            val bundle = Bundle().apply {
                // A null companyId throws here.
                putInt("COMPANY_ID_KEY", obj.companyId!!)
            }
            baseActivity?.navigateTo(CompanyDetailActivity::class.java, bundle)
        }
    }
}
