/*
 * Builds a home screen that stacks deal, offer, promotion, sponsor, brand and category sections in
 * one RecyclerView, shows the current location in a header, and optionally shows a banner ad in
 * the footer. The fragment reads the stored address and creates the presenter once in
 * onViewCreated, then attaches a single long-lived HomePageAdapter in onActivityCreated. Each
 * onResume reattaches the view to the presenter and asks for nearby deals unless the held section
 * list has exactly 7 entries. The presenter answers through the HomeContract.View callbacks, and
 * each callback posts a new section to the adapter. Item clicks check connectivity first, then
 * open a detail or list screen with an id bundle.
 */
package com.galmebex.ui.home.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.ads.AdSize
import com.google.android.gms.ads.AdView
import com.galmebex.R
import com.galmebex.dao.model.EAdMob
import com.galmebex.dao.model.EStandardType
import com.galmebex.dao.model.category.CategoryDetail
import com.galmebex.dao.model.company.Companies
import com.galmebex.dao.model.offer.BGOffers
import com.galmebex.dao.model.offer.StandardOffers
import com.galmebex.dao.model.sponsor.SponsorDetail
import com.galmebex.dao.preferences.AppSettingPreference
import com.galmebex.extension.initializeAdV2
import com.galmebex.extension.initializeFbAd
import com.galmebex.extension.navigateTo
import com.galmebex.helper.MyLocation
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.network.CacheInterceptor
import com.galmebex.ui.base.BaseFragment
import com.galmebex.ui.home.ChangeLocationActivity
import com.galmebex.ui.home.HomePageActivity
import com.galmebex.ui.home.IHomeCallback
import com.galmebex.ui.offer.detail.OfferDetailActivity
import com.galmebex.ui.offer.near.DealPaginationActivity
import com.galmebex.ui.outlet.detail.CompanyDetailActivity
import com.galmebex.ui.point.PointDetailActivity
import com.galmebex.ui.search.SearchDealActivity
import com.galmebex.ui.sponsor.SponsorDetailActivity
import com.galmebex.utils.ControlUtil
import com.galmebex.utils.NetworkUtil

/**
 * Acts as the view side of the home contract; the presenter pushes sections and location changes
 * into it, and it forwards user actions and refresh requests back.
 */
class HomeFragment : BaseFragment(), HomeContract.View {

    /**
     * Assigned in onViewCreated, so any method that touches it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView: RecyclerView
    /**
     * Created once and kept across view recreation; it is told about attach and destroy in
     * onResume and onDestroyView.
     */
    private var presenter: HomeContract.Presenter? = null

    /**
     * The AdMob banner; it stays null when the home ad setting is off, so the resume, pause and
     * destroy calls skip it.
     */
    private var mAdView: AdView? = null
    /**
     * Set only after the AdMob banner reports failure, so it is destroyed in onDestroyView only
     * when the fallback was tried.
     */
    var mFbAdView: com.facebook.ads.AdView? = null

    /**
     * Built once in onActivityCreated and reused; when the view is recreated, the new RecyclerView
     * gets this same adapter.
     */
    private var mHomePageAdapter: HomePageAdapter? = null
    /**
     * Stays null if the host does not implement IHomeCallback, and then drawer setup and
     * bottom-menu navigation silently do nothing.
     */
    private var iHomeCallback: IHomeCallback? = null

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Mirrors the sections given to the adapter; its size decides whether onResume fetches again
     * and whether a refresh result is appended.
     */
    private var sections: MutableList<HomeSection<out Any>>? = null

    /**
     * Keeps the host as a callback only when it implements the interface; any other host is
     * ignored.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IHomeCallback) {
            this.iHomeCallback = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * Wires the header, the presenter, pull-to-refresh, the list and the optional ad; the adapter
     * is attached later in onActivityCreated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // Hands the fragment's own toolbar to the host so it can attach the drawer toggle.
        iHomeCallback?.setupDrawerToggle(requireView().findViewById<Toolbar>(R.id.toolbar))

        // Opens location change with a request code, so the result reaches the host activity
        // rather than this fragment.
        requireView().findViewById<AppCompatTextView>(R.id.btn_change).setOnClickListener {
            getBaseActivity()?.navigateTo(ChangeLocationActivity::class.java, requestCode = HomePageActivity.REQUEST_CHANGE_LOCATION)
        }

        requireView().findViewById<View>(R.id.layout_loc_header).findViewById<View>(R.id.layout_search).setOnClickListener {
            startActivity(Intent(getBaseActivity(), SearchDealActivity::class.java))
        }

        // Shows the last saved address right away, before any location update arrives.
        setTextLocation(getDataManager().sharedPreferenceManager.locationAddress)

        // The null check keeps one presenter for the life of the fragment instance, even when the
        // view is destroyed and rebuilt.
        if (presenter == null) {
            presenter = HomePresenter(this, getDataManager(), CacheInterceptor(getBaseActivity()!!),
                    getBaseActivity()!!.cacheDir)
        }

        swipeRefreshLayout = requireView().findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener {
            // When offline, the spinner is turned off by hand, because no fetch will run to end
            // it.
            if (isNetworkConnected()) {
                refreshData()
            } else {
                showErrorDialog(getString(R.string.msg_no_connection))
                swipeRefreshing(false)
            }
        }

        // Places the refresh spinner between 0 and 100 pixels from the top of the list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            swipeRefreshLayout.setProgressViewOffset(false, 0, 100)
        }

        recyclerView = requireView().findViewById(R.id.recycler_view)
        // The boolean is passed through to the shared setup helper unchanged.
        ControlUtil.setUpLinearRecyclerView(recyclerView, true)
        // disable change animations so updated items are not cross-faded
        val itemAnimator = recyclerView.itemAnimator
        if (itemAnimator != null) {
            Log.d("HomeFragment", "####itemAnimator - $itemAnimator")
            // Only the default animator has this flag; any other animator is left as it is.
            if (itemAnimator is DefaultItemAnimator) {
                itemAnimator.supportsChangeAnimations = false
            }
        }

        // The ad is built only when the stored home-ad setting is true; otherwise both ad fields
        // stay null.
        if (AppSettingPreference.getInstance(getBaseActivity()!!).getBoolean(EAdMob.AD_HOME.value)) {
            val adContainer: FrameLayout = requireView().findViewById(R.id.ad_container)
            // The footer and ad container become visible only from a success callback, and each
            // callback returns early once the fragment's view is gone, so a late ad result does
            // not touch a destroyed view.
            val tempAdView = AdView(getBaseActivity()!!).also {
                it.adUnitId = getString(R.string.ad_home_unit_id)
            }
            // fall back to a Facebook banner when the AdMob banner fails to load
            tempAdView.initializeAdV2(adContainer) { success ->
                if (this@HomeFragment.view == null) return@initializeAdV2
                if (success) {
                    requireView().findViewById<ConstraintLayout>(R.id.layout_footer).visibility = View.VISIBLE
                    adContainer.visibility = View.VISIBLE
                } else {
                    // The fallback banner uses a fixed 50-height size and its own unit id string.
                    val fbAdView = com.facebook.ads.AdView(getBaseActivity()!!, getString(R.string.fb_ad_home_unit_id), AdSize.BANNER_HEIGHT_50)
                    fbAdView.initializeFbAd(adContainer) { success ->
                        if (this@HomeFragment.view == null) return@initializeFbAd
                        if (success) {
                            requireView().findViewById<ConstraintLayout>(R.id.layout_footer).visibility = View.VISIBLE
                            adContainer.visibility = View.VISIBLE
                        }
                    }
                    // Stored so onDestroyView can release it, whether or not it has finished
                    // loading.
                    mFbAdView = fbAdView
                }
            }
            // Stored after the load call is started, so resume, pause and destroy can reach the
            // AdMob banner.
            mAdView = tempAdView
        }
    }

    /**
     * Runs after onViewCreated, so recyclerView is already set when the adapter is attached here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The listener fields used below are property initializers, so they are built when the
        // fragment is constructed and are ready before this runs.
        if (mHomePageAdapter == null) {
            mHomePageAdapter = HomePageAdapter(getBaseActivity()!!).also {
                it.setNearByClickListener(mNearByClickListener)
                it.setBgItemClickListener(mBgItemClickListener)
                it.setStandardItemClickListener(mStandardItemClickListener)
                it.setBrandItemClickListener(mBrandItemClickListener)
                it.setCategoryItemClickListener(mCategoryItemClickListener)
                it.setSponsorItemClickListener(mSponsorItemClickListener)
                // Routes "see more" taps by section id: recommended and nearby open list screens,
                // while the offer, promotion and brand tabs switch the host's bottom menu; any
                // other id is ignored.
                it.setActionClickListener(object : HomePageAdapter.IActionClickListener {
                    override fun onActionClicked(sectionId: Int) {
                        when (sectionId) {
                            R.id.recommended_section_id -> onClickSeeMoreRecommended()
                            R.id.bg_tab_item_id -> iHomeCallback?.navigateBottomMenu(sectionId)
                            R.id.nearby_tab_item_id -> onClickSeeMoreNearBy()
                            R.id.standard_tab_item_id -> iHomeCallback?.navigateBottomMenu(sectionId)
                            R.id.brand_tab_item_id -> iHomeCallback?.navigateBottomMenu(sectionId)
                        }
                    }
                })
            }
        }
        // Runs on every view creation, so a rebuilt list shows the sections the adapter already
        // holds.
        recyclerView.adapter = mHomePageAdapter
    }

    /**
     * Nearby items can be either offer type, so the type is checked here; an item of any other
     * type does nothing.
     */
    private val mNearByClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(itemObject: Any, parent: ViewGroup?, view: View, position: Int) {
            if (isNetworkConnected()) {
                if (itemObject is BGOffers.OfferInfo) {
                    val bundle = Bundle()
                    bundle.putInt(OfferDetailActivity.OFFER_ID_KEY, itemObject.id ?: 0)
                    bundle.putInt(OfferDetailActivity.OFFER_TYPE_KEY, R.id.bg_tab_item_id) //bg
                    getBaseActivity()?.navigateTo(OfferDetailActivity::class.java, bundle)
                } else if (itemObject is StandardOffers.OfferData) {
                    val bundle = Bundle()
                    bundle.putInt(OfferDetailActivity.OFFER_ID_KEY, itemObject.id ?: 0)
                    bundle.putInt(OfferDetailActivity.OFFER_TYPE_KEY, R.id.standard_tab_item_id) //standard
                    // Points-type promotions open the point screen; every other standard type
                    // opens the general offer detail with the same bundle.
                    if (itemObject.standardType == EStandardType.POINTS.type) {
                        getBaseActivity()?.navigateTo(PointDetailActivity::class.java, bundle)
                    } else {
                        getBaseActivity()?.navigateTo(OfferDetailActivity::class.java, bundle)
                    }
                }
            } else {
                showErrorDialog(getString(R.string.msg_no_connection))
            }
        }
    }

    /**
     * An offline tap shows the no-connection dialog and does not navigate.
     */
    private val mBgItemClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(itemObject: Any, parent: ViewGroup?, view: View, position: Int) {
            if (isNetworkConnected()) {
                // The adapter must pass only OfferInfo here; any other type throws
                // ClassCastException.
                itemObject as BGOffers.OfferInfo
                val bundle = Bundle()
                bundle.putInt(OfferDetailActivity.OFFER_ID_KEY, itemObject.id ?: 0)
                bundle.putInt(OfferDetailActivity.OFFER_TYPE_KEY, R.id.bg_tab_item_id) //bg
                getBaseActivity()?.navigateTo(OfferDetailActivity::class.java, bundle)
            } else {
                showErrorDialog(getString(R.string.msg_no_connection))
            }
        }
    }

    private val mStandardItemClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(itemObject: Any, parent: ViewGroup?, view: View, position: Int) {
            if (isNetworkConnected()) {
                itemObject as StandardOffers.OfferData
                val bundle = Bundle()
                bundle.putInt(OfferDetailActivity.OFFER_ID_KEY, itemObject.id ?: 0)
                bundle.putInt(OfferDetailActivity.OFFER_TYPE_KEY, R.id.standard_tab_item_id)//Standard
                if (itemObject.standardType == EStandardType.POINTS.type) {
                    getBaseActivity()?.navigateTo(PointDetailActivity::class.java, bundle)
                } else {
                    getBaseActivity()?.navigateTo(OfferDetailActivity::class.java, bundle)
                }
            } else {
                showErrorDialog(getString(R.string.msg_no_connection))
            }
        }
    }

    /**
     * Only Companies.Detail items navigate, and only while the host activity exists.
     */
    private val mBrandItemClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(itemObject: Any, parent: ViewGroup?, view: View, position: Int) {
            if (isNetworkConnected()) {
                if (itemObject is Companies.Detail) {
                    getBaseActivity()?.let {
                        val bundle = Bundle()
                        // The company id is stored under a literal key string, which
                        // CompanyDetailActivity must read under the same key.
                        bundle.putInt("COMPANY_ID_KEY", itemObject.id ?: 0)
                        it.navigateTo(CompanyDetailActivity::class.java, bundle)
                    }
                }
            } else {
                showErrorDialog(getString(R.string.msg_no_connection))
            }
        }
    }

    /**
     * Opens the closest-offer list filtered to the tapped category, with the category name as the
     * title.
     */
    private val mCategoryItemClickListener: OnRecyclerViewClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(itemObject: Any, parent: ViewGroup?, view: View, position: Int) {
            if (isNetworkConnected()) {
                // A non-category item returns without navigating; a missing id is sent as 0.
                val itemObject: CategoryDetail = itemObject as? CategoryDetail ?: return
                val bundle = Bundle()
                bundle.putInt(DealPaginationActivity.OFFER_LIST_TYPE_KEY, DealPaginationActivity.CLOSEST_OFFER_LIST_TYPE)
                bundle.putString(DealPaginationActivity.TITLE_KEY, itemObject.name)
                bundle.putInt(DealPaginationActivity.CATEGORY_ID_KEY, itemObject.id ?: 0)
                getBaseActivity()?.navigateTo(DealPaginationActivity::class.java, bundle)
            } else {
                showErrorDialog(getString(R.string.msg_no_connection))
            }
        }
    }

    /**
     * A sponsor either opens its link in the browser or opens the sponsor detail screen by id.
     */
    private val mSponsorItemClickListener: OnRecyclerViewClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(itemObject: Any, parent: ViewGroup?, view: View, position: Int) {

            if (isNetworkConnected()) {
                val itemObject: SponsorDetail = itemObject as? SponsorDetail ?: return
                // The external link is used only when linkContent is exactly "Yes" and a url is
                // present; otherwise the detail screen opens.
                if (itemObject.linkContent == "Yes" && !itemObject.url.isNullOrEmpty()) {
                    NetworkUtil.openChromeBrowser(getBaseActivity()!!, itemObject.url)
                } else {
                    val bundle = Bundle()
                    bundle.putInt(SponsorDetailActivity.SPONSOR_ID, itemObject.id ?: 0)
                    val intent = Intent(getBaseActivity(), SponsorDetailActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            } else {
                showErrorDialog(getString(R.string.msg_no_connection))
            }
        }
    }

    /**
     * Resumes the ad, reattaches the presenter, restarts the adapter's auto-swipe, then fetches
     * unless 7 sections are already held.
     */
    override fun onResume() {
        super.onResume()

        if (mAdView != null) {
            mAdView!!.resume()
        }

        presenter?.onViewAttached(this)
        mHomePageAdapter?.startSwipe()
        // A null list counts as size 0, so the first resume always fetches; a refresh that cleared
        // the list also leads to a fetch here.
        if ((sections?.size ?: 0) != 7) {
            fetchData()
        }
    }

    /**
     * Stops the adapter's auto-swipe and pauses the AdMob banner, undoing the calls made in
     * onResume.
     */
    override fun onPause() {
        super.onPause()
        mHomePageAdapter?.stopSwipe()
        if (mAdView != null) {
            mAdView!!.pause()
        }
    }

    /**
     * Releases both banners and detaches the presenter; the adapter and presenter are kept for the
     * next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        if (mAdView != null) {
            mAdView!!.destroy()
        }

        if (mFbAdView != null) {
            mFbAdView!!.destroy()
        }
        // Runs after the ad views are destroyed, at the end of view teardown.
        presenter?.onViewDestroy()
    }

    /**
     * Opens the closest-offer list with no category id, titled with the nearby label.
     */
    private fun onClickSeeMoreNearBy() {
        if (isNetworkConnected()) {
            val bundle = Bundle()
            bundle.putInt(DealPaginationActivity.OFFER_LIST_TYPE_KEY, DealPaginationActivity.CLOSEST_OFFER_LIST_TYPE)
            bundle.putString(DealPaginationActivity.TITLE_KEY, getString(R.string.label_nearby_deals))
            getBaseActivity()?.navigateTo(DealPaginationActivity::class.java, bundle)
        } else {
            showErrorDialog(getString(R.string.msg_no_connection))
        }
    }

    /**
     * Same as the nearby handler but requests the recommended list type and title.
     */
    private fun onClickSeeMoreRecommended() {
        if (isNetworkConnected()) {
            val bundle = Bundle()
            bundle.putInt(DealPaginationActivity.OFFER_LIST_TYPE_KEY, DealPaginationActivity.RECOMMENDED_OFFER_LIST_TYPE)
            bundle.putString(DealPaginationActivity.TITLE_KEY, getString(R.string.title_recommended))
            getBaseActivity()?.navigateTo(DealPaginationActivity::class.java, bundle)
        } else {
            showErrorDialog(getString(R.string.msg_no_connection))
        }
    }

    /**
     * Called by the presenter with a new location; with no view it only logs, and otherwise it
     * updates the header and reloads every section.
     */
    override fun updateLocation(myLocation: MyLocation) {
        Log.d("HomeFragment", "####updateLocation - $myLocation")
        if (view == null) return
        Log.d("HomeFragment", "####updateLocationView - ${myLocation.locationAddress}")
        setTextLocation(myLocation.locationAddress)
        refreshData()
    }

    /**
     * Clears the local list and the adapter first, so the sections of the new fetch are not added
     * on top of the old ones.
     */
    private fun refreshData() {
        sections?.clear()
        mHomePageAdapter?.removeAll()
        fetchData()
    }

    /**
     * Only starts the presenter's nearby-deals request; the sections arrive later through the
     * update callbacks.
     */
    private fun fetchData() {
        presenter?.fetchNearbyDeals()
    }

    /**
     * Does nothing once the view is gone, since it reads the header text view from it.
     */
    private fun setTextLocation(locAddress: String?) {
        if (view == null) return
        val text = " You are in $locAddress"
        val spanTxt = SpannableString(text)
        // The prefix " You are in " is 12 characters (space, "You", space, "are", space, "in",
        // space), so the spans start at index 12 and cover only the address; for "Paris" they span
        // indices 12 to 17.
        val start = 12
        // The address is drawn bold, 10% larger and in the app text colour.
        spanTxt.setSpan(StyleSpan(Typeface.BOLD), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanTxt.setSpan(RelativeSizeSpan(1.1f), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val color = ContextCompat.getColor(getBaseActivity()!!, R.color.app_text_color)
        spanTxt.setSpan(ForegroundColorSpan(color), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<AppCompatTextView>(R.id.text_location).setText(spanTxt, TextView.BufferType.SPANNABLE)
    }

    /**
     * Gives the fragment an empty arguments bundle, so later reads of arguments do not return
     * null.
     */
    companion object {
        fun newInstance(): HomeFragment {
            val fragment = HomeFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    /**
     * Needs onViewCreated to have run, because swipeRefreshLayout is lateinit.
     */
    override fun swipeRefreshing(isRefresh: Boolean) {
        swipeRefreshLayout.isRefreshing = isRefresh
    }

    /**
     * With refreshData false, the given list replaces the held one and is handed to the adapter.
     * With refreshData true, it is appended to both unless 7 sections are already held.
     */
    override fun updateHomeDeals(sections: MutableList<HomeSection<out Any>>, refreshData: Boolean) {
        if (refreshData) {
            // When the held list is null, addAll is skipped while the adapter still receives the
            // sections.
            if ((this.sections?.size ?: 0) != 7) {
                this.sections?.addAll(sections)
                mHomePageAdapter?.addAllItem(sections)
            }
        } else {
            this.sections = sections
            mHomePageAdapter?.addItems(sections)
        }
    }

    override fun updateNearbyDeals(deals: List<Any>) {
        // The section is built and added inside a post, so it runs later on the main thread
        // through the view's message queue, not during this call; several of these callbacks add
        // their sections in the order they were posted.
        recyclerView.post {
            val section =
                    HomeSection<Any>(R.id.nearby_tab_item_id, getString(R.string.label_nearby_deals))
            section.setList(deals)
            mHomePageAdapter?.addItem(section)
        }
    }

    override fun updateOffers(offers: List<BGOffers.OfferInfo>) {
        recyclerView.post {
            val section =
                    HomeSection<Any>(R.id.bg_tab_item_id, getString(R.string.label_offers))
            section.setList(offers)
            mHomePageAdapter?.addItem(section)
        }
    }

    override fun updatePromotions(promotions: List<StandardOffers.OfferData>) {
        recyclerView.post {
            val section =
                    HomeSection<StandardOffers.OfferData>(R.id.standard_tab_item_id, getString(R.string.label_promotions))
            section.setList(promotions)
            mHomePageAdapter?.addItem(section)
        }
    }

    override fun updateRecommendedDeals(deals: List<Any>) {
        recyclerView.post {
            val section =
                    HomeSection<Any>(R.id.recommended_section_id, getString(R.string.title_recommended))
            section.setList(deals)
            mHomePageAdapter?.addItem(section)
        }
    }

    override fun updateSponsors(sponsors: List<SponsorDetail>) {
        recyclerView.post {
            val section =
                    HomeSection<SponsorDetail>(R.id.sponsor_section_id, getString(R.string.title_our_sponsors))
            section.setList(sponsors)
            mHomePageAdapter?.addItem(section)
        }
    }

    override fun updateCompanies(companies: List<Companies.Detail>) {
        recyclerView.post {
            val section =
                    HomeSection<Companies.Detail>(R.id.brand_tab_item_id, getString(R.string.brands))
            section.setList(companies)
            mHomePageAdapter?.addItem(section)
        }
    }

    override fun updateCategories(categories: List<CategoryDetail>) {
        recyclerView.post {
            val section =
                    HomeSection<CategoryDetail>(R.id.category_section_id, getString(R.string.categories))
            section.setList(categories)
            mHomePageAdapter?.addItem(section)
        }
    }

    /**
     * Makes the item_ai menu entry visible whenever this fragment's menu is prepared; if the menu
     * has no such item, nothing changes.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val item: MenuItem? = menu.findItem(R.id.item_ai)
        item?.isVisible = true
    }
}
