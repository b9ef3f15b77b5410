/*
 * Shows deals in two levels of tabs: a deal type picked on the SwitchTabLayout and a category
 * picked on the material TabLayout. Each type and category pair gets its own DealListFragment in
 * frame_container, found again by a tag made from both. Categories come from the presenter through
 * updateCategories, which builds the tabs, and selecting a tab attaches the matching child. The
 * presenter also supplies filter categories, which open a dialog leading to a filtered list. The
 * fragment can show a banner ad, and a location change marks the children for a refresh.
 */
package com.galmebex.ui.offer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import com.bumptech.glide.request.RequestOptions
import com.facebook.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import com.galmebex.R
import com.galmebex.custom.SwitchTabLayout
import com.galmebex.custom.TabItem
import com.galmebex.dao.api.ApiServiceUtil
import com.galmebex.dao.model.EAdMob
import com.galmebex.dao.model.category.CategoryDetail
import com.galmebex.dao.preferences.AppSettingPreference
import com.galmebex.extension.applyImageColorState
import com.galmebex.extension.getFbAdViewHeight
import com.galmebex.extension.getViewHeight
import com.galmebex.extension.initializeAdV2
import com.galmebex.extension.initializeFbAd
import com.galmebex.extension.navigateTo
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.helper.MyLocation
import com.galmebex.network.CacheInterceptor
import com.galmebex.ui.base.BaseDialogFragment
import com.galmebex.ui.base.BaseFragment
import com.galmebex.ui.filter.FilterDialogFragment
import com.galmebex.ui.home.IHomeCallback
import com.galmebex.ui.offer.list.DealListFragment
import com.galmebex.ui.offer.near.DealPaginationActivity
import com.galmebex.ui.search.SearchDealActivity
import com.galmebex.utils.ColorUtil
import com.galmebex.utils.DimensionUtil
import com.galmebex.utils.DrawableUtil

/**
 * Works as the presenter's view: the presenter calls updateCategories, populateFilterCategories
 * and updateLocation, and is attached in onResume and released in onDestroyView.
 */
class DealFragment : BaseFragment(), FeaturedOfferContract.View {
    companion object {
        /**
         * One key serves both the arguments and the saved state, so either can supply the deal
         * type.
         */
        const val DEAL_TYPE_ID = "deal_type_id"
        /**
         * Saved-state key for the index of the selected category tab.
         */
        private const val SELECTED_TAB_POSITION = "selected_tab_position"
        private const val TAG = "DealFragment"
        fun newInstance(bundle: Bundle): DealFragment {
            val fragment = DealFragment()
            if (bundle.containsKey(DEAL_TYPE_ID)) {
                // Sets the type early, but onViewCreated reads DEAL_TYPE_ID from the arguments
                // again, so the arguments decide the final value unless saved state holds a pick.
                fragment.mSelectedTabItemId = bundle.getInt(DEAL_TYPE_ID, R.id.bg_tab_item_id)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Created only when it is null, so the same presenter is used again when the view is recreated
     * for this instance.
     */
    private var presenter: FeaturedOfferContract.Presenter? = null
    private var progressBar: ProgressBar? = null
    private lateinit var mTabLayout: TabLayout
    private lateinit var mTextLocation: TextView
    /**
     * Index into both mCategories and the TabLayout tabs; it is updated on each tab selection and
     * read back from saved state in onActivityCreated.
     */
    private var mSelectedTabPosition: Int = 0
    private var mDealTabLayout: SwitchTabLayout? = null
    /**
     * Stays empty until updateCategories runs; while it is empty, the fragment fetches categories
     * instead of building tabs.
     */
    private var mCategories: List<CategoryDetail> = mutableListOf()
    /**
     * -1 means no type is set yet; onViewCreated replaces it with R.id.bg_tab_item_id.
     */
    var mSelectedTabItemId: Int = -1
    /**
     * Filled by onAttachFragment and keyed by child tag, with an untagged child stored under the
     * empty string; it is read only to refresh every child after a location change.
     */
    var fragmentMap: MutableMap<String, DealListFragment> = mutableMapOf()
    private var mLastFragment: DealListFragment? = null
    /**
     * Set by updateLocation and cleared once onActivityCreated has refreshed the children.
     */
    private var refreshNeed: Boolean = false
    private var iHomeCallback: IHomeCallback? = null
    private var mFrameContainer: FrameLayout? = null
    private var mAdView: AdView? = null
    private var mFbAdView: com.facebook.ads.AdView? = null
    /**
     * Runs the delayed child check on the main thread; its pending callbacks are removed in
     * onDestroyView.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Switching the deal type keeps the current category. For example, with categories loaded and
     * position 2 selected, picking type 5 attaches the child tagged "5_" plus the name of category
     * 2. If no categories are loaded yet, the categories for the new type are fetched and
     * updateCategories builds the tabs.
     */
    private var mTabClickListener = object : SwitchTabLayout.ITabClickListener {
        override fun onTabSelected(tabItem: TabItem, isPressed: Boolean): Boolean {
            val tabId = tabItem.tabItemId
            if (mCategories.isNotEmpty()) {
                detachAllFragment()
                attachFragment(tabId, mCategories[mSelectedTabPosition])
            } else {
                presenter?.getAllCategories(tabId,
                    CacheInterceptor(baseActivity!!), baseActivity?.cacheDir!!)
            }
            // Stored so later category tab selections attach children for this type.
            mSelectedTabItemId = tabId
            return true
        }
    }


    /**
     * The host gets the drawer toggle only when it implements IHomeCallback; otherwise the toolbar
     * is left without one.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IHomeCallback) {
            iHomeCallback = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_deals, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = requireView().findViewById(R.id.deal_progress_bar)
        // Stays visible until initTabLayout hides it once categories are present.
        progressBar?.visibility = View.VISIBLE
        mFrameContainer = requireView().findViewById(R.id.frame_container)
        if (presenter == null) {
            presenter = FeaturedOfferPresenter(this, dataManager)
        }

        val toolbar: Toolbar = requireView().findViewById(R.id.toolbar)
        iHomeCallback?.setupDrawerToggle(toolbar)
        var locationLayout = requireView().findViewById<RelativeLayout>(R.id.layout_place_name)
        mTextLocation = locationLayout.findViewById(R.id.text_location_label)
        var locView = locationLayout.findViewById<AppCompatImageView>(R.id.img_place)
        locView.background = DrawableUtil.getOvalShapeDrawable(ColorUtil.getAttributeColor(
            baseActivity!!, R.attr.colorAccent))
        // Starts with the stored address; updateLocation replaces it later.
        val locationAddress = dataManager.sharedPreferenceManager.getLocationAddress()
        mTextLocation.text = locationAddress

        var headerLayout = requireView().findViewById<View>(R.id.layout_loc_header)
        // The presenter answers this request through populateFilterCategories, which opens the
        // filter dialog.
        headerLayout.findViewById<View>(R.id.img_filter)
            .setOnClickListener {
                presenter?.getCategories(CacheInterceptor(baseActivity!!), baseActivity?.cacheDir!!)
            }
        headerLayout.findViewById<View>(R.id.layout_search)
            .setOnClickListener { startActivity(Intent(baseActivity, SearchDealActivity::class.java)) }

        arguments?.let { args ->
            if (args.containsKey(DEAL_TYPE_ID))
                mSelectedTabItemId = args.getInt(DEAL_TYPE_ID, -1)
        }
        // The type the user picked, saved in onSaveInstanceState, outranks the arguments.
        savedInstanceState?.let { mSelectedTabItemId = it.getInt(DEAL_TYPE_ID, mSelectedTabItemId) }
        // Falls back to the default type when neither the arguments nor the saved state gave one.
        if (mSelectedTabItemId == -1)
            mSelectedTabItemId = R.id.bg_tab_item_id
        mDealTabLayout = requireView().findViewById(R.id.offer_tab_layout)

        // mTabLayout must be assigned here, since onActivityCreated and updateCategories both use
        // it.
        mTabLayout = requireView().findViewById(R.id.tab_layout)
    }

    /**
     * This also records children that the framework restores, so they are included in the location
     * refresh.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (childFragment is DealListFragment) {
            fragmentMap[childFragment.tag ?: ""] = childFragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Refreshes children when the view is built again after a location change.
        if (refreshNeed) {
            for (frag in fragmentMap) {
                frag.value.refreshPage()
            }
            refreshNeed = false
        }
        if (savedInstanceState != null) {
            mSelectedTabPosition = savedInstanceState.getInt(SELECTED_TAB_POSITION, 0)
        }
        Log.d(TAG, "####position - $mSelectedTabPosition and ID - $mSelectedTabItemId")
        // mTabClickListener is registered only after this call, so it cannot react to this
        // restoring selection.
        mDealTabLayout?.selectTabItemAt(mSelectedTabItemId , false)
        mDealTabLayout?.setTabClickListener(mTabClickListener)
        // Categories outlive the view, so the tabs are rebuilt at once. After 200 ms the visible
        // child is checked against the expected tag, for example "5_Food" for type 5 and category
        // Food, and swapped if it differs.
        if (mCategories.isNotEmpty()) {
            initTabLayout()
            mHandler.postDelayed({
                var currentFragment = getCurrentFragment()
                if (currentFragment != null && currentFragment.isVisible) {
                    var fragmentTag = currentFragment.tag
                    if (fragmentTag != getFragmentTag(mSelectedTabItemId,
                            mCategories[mSelectedTabPosition])) {
                        detachAllFragment()
                        attachFragment(mSelectedTabItemId, mCategories[mSelectedTabPosition])
                    }
                }
            }, 200)
        } else {
            // With no categories yet, fetch them for the current type; updateCategories then
            // builds the tabs.
            presenter?.getAllCategories(mSelectedTabItemId,
                CacheInterceptor(baseActivity!!), baseActivity?.cacheDir!!)
        }
        // Monitoring the tab changes
        mTabLayout.addOnTabSelectedListener(mTabSelectListener)

        initAd()
    }

    /**
     * Runs only when the deals ad setting is on. An AdMob banner is tried first and a Facebook
     * banner on failure. On success the footer is shown and the list gets a bottom margin of ad
     * height plus 16dp; at density 2, a 100 px ad gives 132 px.
     */
    private fun initAd(){
        if (AppSettingPreference.getInstance(baseActivity!!).getBoolean(EAdMob.AD_DEALS.value)) {
            var adContainer = requireView().findViewById<FrameLayout>(R.id.ad_container)

            AdView(baseActivity!!).also { adView ->
                mAdView = adView
                adView.adUnitId = getString(R.string.ad_deals_unit_id)
                adView.initializeAdV2(adContainer) { isAdLoaded ->
                    view ?: return@initializeAdV2
                    if (isAdLoaded){
                        requireView().findViewById<ConstraintLayout>(R.id.layout_footer).visibility = View.VISIBLE
                        adContainer.visibility = View.VISIBLE

                        // Keep the list clear of the ad's height
                        val adViewHeight = adView.getViewHeight()
                        mFrameContainer?.let { listView ->
                            (listView.layoutParams as CoordinatorLayout.LayoutParams).also { params ->
                                params.bottomMargin = adViewHeight + DimensionUtil.dpToPx(listView.context, 16f)
                                listView.layoutParams = params
                            }
                        }
                    }
                    else{
                        // Fall back to a Facebook banner when the AdMob ad fails
                        mFbAdView = com.facebook.ads.AdView(
                            baseActivity!!, getString(R.string.fb_ad_deals_unit_id), AdSize.BANNER_HEIGHT_50)
                        mFbAdView?.initializeFbAd(adContainer) { isAdLoaded ->
                            view ?: return@initializeFbAd
                            if (isAdLoaded) {
                                requireView().findViewById<ConstraintLayout>(R.id.layout_footer).visibility = View.VISIBLE
                                adContainer.visibility = View.VISIBLE

                                // Keep the list clear of the ad's height
                                val adViewHeight = mFbAdView!!.getFbAdViewHeight()
                                mFrameContainer?.let { listView ->
                                    (listView.layoutParams as CoordinatorLayout.LayoutParams).also { params ->
                                        params.bottomMargin = adViewHeight + DimensionUtil.dpToPx(listView.context, 16f)
                                        listView.layoutParams = params
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves both tab levels so onViewCreated and onActivityCreated can restore them.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SELECTED_TAB_POSITION, mSelectedTabPosition)
        outState.putInt(DEAL_TYPE_ID, mSelectedTabItemId)
    }

    /**
     * Replaces the whole category list and rebuilds the tabs, clearing the old ones first so none
     * are duplicated.
     */
    override fun updateCategories(offerTypeId: Int, categoryDetails: List<CategoryDetail>) {
        mCategories = categoryDetails
        if (mTabLayout.tabCount > 0) {
            mTabLayout.removeAllTabs()
        }
        initTabLayout()
    }

    /**
     * Builds one tab per category and stores the CategoryDetail in the tab tag, which
     * mTabSelectListener casts back. The first added tab is selected automatically by TabLayout,
     * and then the saved position is selected.
     */
    private fun initTabLayout() {
        progressBar?.visibility = View.GONE
        val tabItemColor = ColorUtil.getAttributeColor(requireContext(), R.attr.tabItemSelectedColor)
        val tabItemUnSelectedColor =
            ColorUtil.getAttributeColor(requireContext(), R.attr.tabItemUnSelectedColor)
        val tabItemIconSelectedColor =
            ColorUtil.getAttributeColor(requireContext(), R.attr.tabItemIconSelectedColor)
        val tabItemIconUnSelectedColor =
            ColorUtil.getAttributeColor(requireContext(), R.attr.tabItemIconUnSelectedColor)
        val inflater = baseActivity?.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        for (i in mCategories.indices) {
            var category: CategoryDetail = mCategories[i]
            val tab = mTabLayout.newTab()
            tab.tag = category
            val customView = inflater.inflate(R.layout.custom_tab_item_view, mTabLayout, false)

            val textView = customView.findViewById<TextView>(R.id.text_view)
            val colorStateList =
                DrawableUtil.getTabTextColorStateList(tabItemColor, tabItemUnSelectedColor)
            textView.setTextColor(colorStateList)
            textView.text = category.name

            val iconUrl: String? = ApiServiceUtil.makeUrl(category.categoryIcon)
            val iconImgView = customView.findViewById<ImageView>(R.id.icon_view)
            iconImgView.applyImageColorState(tabItemIconSelectedColor, tabItemIconUnSelectedColor)

            // Tabs with no icon URL hide the icon so only the name shows.
            if (!iconUrl.isNullOrEmpty()) {
                // A single size value in Glide's override means 20 by 20 pixels.
                val requestOptions = RequestOptions().override(20)
                iconImgView.onBindThumbnailImage(iconUrl, requestOptions)
            } else {
                iconImgView.visibility = View.GONE
            }
            tab.customView = customView
            mTabLayout.addTab(tab, i)
        }

        // getTabAt returns null for a position past the end, for example 5 with three categories,
        // and then the automatic first-tab selection stays.
        if (mTabLayout.tabCount > 0) {
            val selectedTab = mTabLayout.getTabAt(mSelectedTabPosition)
            selectedTab?.select()
        }
    }

    /**
     * TabLayout calls onTabUnselected before onTabSelected, so the old child is detached before
     * the new one is attached.
     */
    private val mTabSelectListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            attachFragment(mSelectedTabItemId, tab.tag as CategoryDetail)
            // Read after the selection so the saved index matches the tab now shown.
            mSelectedTabPosition = mTabLayout.selectedTabPosition
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            detachAllFragment()
        }

        override fun onTabReselected(tab: TabLayout.Tab) {

        }
    }

    /**
     * Reuses a child with the same tag by attaching it again, or adds a new one with the category
     * id, or 0 when the id is null. commitNow applies the change at once, so later lookups in
     * frame_container see it.
     */
    private fun attachFragment(tabId: Int, categoryDetail: CategoryDetail) {
        Log.d(TAG, "####attachFragment - $tabId")
        var fragmentTag: String  = getFragmentTag(tabId, categoryDetail)
        var fragment: Fragment? = childFragmentManager.findFragmentByTag(fragmentTag)

        if (fragment == null) {
            fragment = DealListFragment.newInstance(tabId, categoryDetail.id ?: 0)
            childFragmentManager.beginTransaction()
                .add(R.id.frame_container, fragment, fragmentTag)
                .commitNow()
        } else
            childFragmentManager.beginTransaction().attach(fragment).commitNow()
        mLastFragment = fragment as DealListFragment?
    }

    /**
     * Detaches only visible children; detached ones stay in the manager and keep their state for
     * attachFragment.
     */
    private fun detachAllFragment() {
        Log.d(TAG, "####detachAllFragment")
        for (fragment in childFragmentManager.fragments) {
            if (fragment.isVisible) {
                childFragmentManager.beginTransaction().detach(fragment).commitNow()
            }
        }
    }

    private fun getCurrentFragment(): Fragment? {
        return childFragmentManager.findFragmentById(R.id.frame_container)
    }

    /**
     * Type 5 and category "Food" give "5_Food"; two categories with the same name under one type
     * share a tag and so share a child.
     */
    private fun getFragmentTag(tabId: Int, categoryDetail: CategoryDetail): String {
        return String.format("%d_%s", tabId, categoryDetail.name)
    }

    /**
     * Closes any dialog already shown under "filter-tag" so only one is open. Choosing tags opens
     * the closest deals list filtered by the chosen tag ids.
     */
    override fun populateFilterCategories(categoryList: List<CategoryDetail>) {
        val fragmentManager = baseActivity?.supportFragmentManager
        if (fragmentManager != null) {
            val oldFragment = fragmentManager.findFragmentByTag("filter-tag")
            (oldFragment as? BaseDialogFragment)?.dismiss()
        }
        val filterFragment = FilterDialogFragment.newInstance()
        filterFragment.filterCallback = { tagIds ->
            val args = Bundle().apply {
                putInt(DealPaginationActivity.OFFER_LIST_TYPE_KEY,
                    DealPaginationActivity.CLOSEST_OFFER_LIST_TYPE)
                // The title is read through the dialog, so the dialog must still be attached when
                // the callback runs.
                putString(DealPaginationActivity.TITLE_KEY, filterFragment.getString(R.string.filtered_deals))
                putIntegerArrayList(DealPaginationActivity.OFFER_TAG_IDS, tagIds as ArrayList<Int>)
            }
            baseActivity?.navigateTo(DealPaginationActivity::class.java, args)
        }
        filterFragment.filterTitle = "Filter deals by tags"
        filterFragment.categoryDetails = categoryList
        fragmentManager?.let { manager ->
            filterFragment.show(manager, "filter-tag")
        }
    }

    /**
     * Attaches the presenter again on each resume, matching its release in onDestroyView.
     */
    override fun onResume() {
        super.onResume()
        mAdView?.resume()
        presenter?.onViewAttached(this)
    }

    override fun onPause() {
        super.onPause()
        mAdView?.pause()
    }

    /**
     * Destroys both ads, cancels the pending 200 ms child check and clears the tab listener so
     * none of them touch the old view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mAdView?.destroy()
        mFbAdView?.destroy()
        mHandler.removeCallbacksAndMessages(null)
        presenter?.onViewDestroy()
        mDealTabLayout?.setTabClickListener(null)
    }

    /**
     * The children are refreshed the next time onActivityCreated runs, not now. The label is set
     * only while a view exists, since mTextLocation belongs to the view.
     */
    override fun updateLocation(location: MyLocation) {
        refreshNeed = true
        Log.d(TAG, "####updateLocation - $refreshNeed")
        view ?: return
        mTextLocation.text = location.locationAddress
    }

    /**
     * Shows item_ai whenever the menu contains it; a menu without it is left unchanged.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val aiChatItem = menu.findItem(R.id.item_ai)
        aiChatItem?.isVisible = true
    }

}
