/*
 * Shows brands as swipeable pages, one per category, under a toolbar with a location label, search
 * and filter entry points, and an optional banner ad. Categories come from DealRepository through
 * a main-looper Handler. updateCategories passes them to FeaturedOutletPagerAdapter, which makes
 * one BrandListFragment per category, and initTabLayout then gives each tab a custom
 * icon-and-title view. The selected page index lives in mSelectedTabPosition: it is saved with the
 * instance state and applied again once pages exist. A location change sets refreshNeed, so the
 * next view creation refreshes the pages that already exist.
 */
package com.galmebex.ui.outlet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.facebook.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import com.galmebex.R
import com.galmebex.dao.api.ApiServiceUtil
import com.galmebex.dao.local.DealRepository
import com.galmebex.dao.model.EAdMob
import com.galmebex.dao.model.category.CategoryDetail
import com.galmebex.dao.preferences.AppSettingPreference
import com.galmebex.extension.applyImageColorState
import com.galmebex.extension.getFbAdViewHeight
import com.galmebex.extension.getViewHeight
import com.galmebex.extension.initializeAdV2
import com.galmebex.extension.initializeFbAd
import com.galmebex.extension.navigateTo
import com.galmebex.extension.onBindImage
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.helper.MyLocation
import com.galmebex.network.CacheInterceptor
import com.galmebex.ui.base.BaseDialogFragment
import com.galmebex.ui.base.BaseFragment
import com.galmebex.ui.filter.FilterDialogFragment
import com.galmebex.ui.home.IHomeCallback
import com.galmebex.ui.outlet.list.BrandListFragment
import com.galmebex.ui.outlet.page.BrandPaginationActivity
import com.galmebex.ui.outlet.search.SearchOutletActivity
import com.galmebex.utils.ColorUtil
import com.galmebex.utils.DimensionUtil
import com.galmebex.utils.DrawableUtil

/**
 * A [BaseFragment] subclass.
 * Use the [BrandFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class BrandFragment : BaseFragment(), BrandContract.View {
    /**
     * Set only when the host context implements IHomeCallback; while it is null, the drawer toggle
     * setup is skipped.
     */
    private var iHomeCallback: IHomeCallback? = null
    /**
     * Lives as long as the fragment instance, not the view, so its pages and child fragments are
     * reused when the view is recreated.
     */
    private var mBrandPagerAdapter: FeaturedOutletPagerAdapter? = null
    /**
     * Updated by onPageSelected, written to and read from the saved state, and applied to the
     * pager both in onActivityCreated and after pages are added.
     */
    private var mSelectedTabPosition: Int = 0
    private var mViewPager: ViewPager? = null
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mTabLayout: TabLayout

    /**
     * Stays empty until categories arrive. When it is not empty on a recreated view, tabs are
     * rebuilt without fetching again. Index i here matches page i of the adapter.
     */
    private var mCategories = mutableListOf<CategoryDetail>()
    private var mAdView: AdView? = null
    /**
     * Set only when the AdMob banner fails and the Facebook banner is built instead.
     */
    private var mFbAdView: com.facebook.ads.AdView? = null
    private var presenter: BrandPresenter? = null
    /**
     * Read only when the adapter already exists in onViewCreated, and cleared there after the
     * pages refresh.
     */
    private var refreshNeed = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IHomeCallback) {
            this.iHomeCallback = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The presenter is created once per fragment instance and released in onDestroy.
        if (presenter == null) {
            presenter = BrandPresenter(this@BrandFragment, dataManager)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_brands, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        iHomeCallback?.setupDrawerToggle(
            requireView().findViewById<Toolbar>(R.id.toolbar)
        )
        mViewPager = requireView().findViewById<ViewPager>(R.id.view_pager)
        mProgressBar = requireView().findViewById(R.id.progress_bar)
        // The spinner stays up until initTabLayout hides it, or until a failed category fetch
        // hides it.
        showRefreshing(true)
        val sharedPreferenceManager = dataManager.sharedPreferenceManager
        val textLocationLabel =
            requireView().findViewById<AppCompatTextView>(R.id.text_location_label)
        textLocationLabel.text = sharedPreferenceManager.locationAddress
        val textTitleLabel = requireView().findViewById<AppCompatTextView>(R.id.text_title_label)
        textTitleLabel.text = getString(R.string.label_brands)
        view.findViewById<ViewGroup>(R.id.coordinator_layout)
            .findViewById<View>(R.id.img_filter)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The categories come back through populateFilterCategories. baseActivity!!
                    // throws if the fragment is detached when tapped.
                    presenter?.getCategories(CacheInterceptor(baseActivity!!))
                }
            })
        view.findViewById<ViewGroup>(R.id.coordinator_layout)
            .findViewById<View>(R.id.layout_search)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    startActivity(
                        Intent(
                            baseActivity,
                            SearchOutletActivity::class.java
                        )
                    )
                }
            })

        // A recreated view finds the adapter already holding pages, so a pending location change
        // refreshes those pages instead of building new ones.
        if (mBrandPagerAdapter == null) {
            mBrandPagerAdapter = FeaturedOutletPagerAdapter(childFragmentManager)
        } else if (refreshNeed) {
            mBrandPagerAdapter?.refreshPages()
            refreshNeed = false
        }

        // A fresh ViewPager comes with each view, so the listener is added to the new instance
        // every time.
        mViewPager?.addOnPageChangeListener(onPageChangeListener)
        mViewPager?.adapter = mBrandPagerAdapter

        mTabLayout = requireView().findViewById(R.id.tab_layout)
        // setupWithViewPager builds tabs from the adapter's page titles and rebuilds them when the
        // adapter notifies a change. That is why custom tab views are applied after pages exist.
        mTabLayout.setupWithViewPager(mViewPager)

        initAd()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A restored index is applied here, but on an empty pager it has no effect until
        // updateCategories sets it again.
        if (savedInstanceState != null) {
            mSelectedTabPosition =
                savedInstanceState.getInt(SELECTED_TAB_POSITION, 0)
        }

        if (mCategories.isEmpty()) {
            fetchAllCategory()
        } else {
            initTabLayout()
        }
        mViewPager?.currentItem = mSelectedTabPosition
    }

    /**
     * Runs only when the AD_BRANDS setting is true. On a loaded banner, the footer and container
     * are shown and the pager's bottom margin becomes banner height plus 16dp. For example, a
     * 150px banner at density 3 gives 150 + 48 = 198px.
     */
    private fun initAd() {
        if (AppSettingPreference.getInstance(baseActivity!!).getBoolean(EAdMob.AD_BRANDS.value)) {
            val adLayoutContainer = requireView().findViewById<FrameLayout>(R.id.ad_container)
            val adView = AdView(baseActivity)
            adView.adUnitId = getString(R.string.ad_brand_unit_id)
            adView.initializeAdV2(
                adLayoutContainer,
                onAdLoaded = { success ->
                    if (view == null) return@initializeAdV2
                    if (success) {
                        requireView().findViewById<ConstraintLayout>(R.id.layout_footer)
                            .visibility = View.VISIBLE
                        adLayoutContainer.visibility = View.VISIBLE
                        val adViewHeight = adView.getViewHeight()
                        mViewPager?.let { pager ->
                            val layoutParams =
                                pager.layoutParams as CoordinatorLayout.LayoutParams
                            layoutParams.bottomMargin =
                                adViewHeight + DimensionUtil.dpToPx(pager.context, 16f)
                            pager.layoutParams = layoutParams
                        }
                    } else {
                        // Fall back to a Facebook banner when the AdMob banner fails
                        val fbAdView = com.facebook.ads.AdView(
                            baseActivity, getString(R.string.fb_ad_brand_unit_id),
                            AdSize.BANNER_HEIGHT_50
                        )
                        // Same layout adjustment as the AdMob path, but the height comes from
                        // getFbAdViewHeight.
                        fbAdView.initializeFbAd(adLayoutContainer, onAdLoaded = { success ->
                            if (view == null) return@initializeFbAd
                            if (success) {
                                requireView().findViewById<ConstraintLayout>(R.id.layout_footer)
                                    .visibility = View.VISIBLE
                                adLayoutContainer.visibility = View.VISIBLE

                                val adViewHeight = fbAdView.getFbAdViewHeight()
                                mViewPager?.let { pager ->
                                    val layoutParams =
                                        pager.layoutParams as CoordinatorLayout.LayoutParams
                                    layoutParams.bottomMargin =
                                        adViewHeight + DimensionUtil.dpToPx(pager.context, 16f)
                                    pager.layoutParams = layoutParams
                                }
                            }
                        })
                        // This is kept so onDestroyView can release the fallback banner as well.
                        mFbAdView = fbAdView
                    }
                })
            // Kept so onResume, onPause and onDestroyView can drive the banner's lifecycle.
            mAdView = adView
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SELECTED_TAB_POSITION, mSelectedTabPosition)
    }

    /**
     * The Handler uses the main looper, so receiveMessage runs on the UI thread. On success
     * msg.obj is cast to the category list; otherwise the spinner is hidden and message is shown
     * as a toast.
     */
    private fun fetchAllCategory() {
        DealRepository.getInstance(dataManager).getAllCategoryList(
            Handler(
                Looper.getMainLooper(),
                object : MyHandlerImpl(this@BrandFragment) {
                    override fun receiveMessage(msg: Message) {
                        super.receiveMessage(msg)
                        if (view == null) {
                            return
                        }
                        if (isSuccess) {
                            updateCategories(msg.obj as MutableList<CategoryDetail>)
                        } else {
                            showRefreshing(false)
                            showToastMessage(message)
                        }
                    }
                }
            ))
    }

    /**
     * Any dialog already under "filter-tag" is dismissed first so repeated filter taps do not
     * stack dialogs. The nullable type check also matches null, hence the safe call. The filter
     * callback opens BrandPaginationActivity with the chosen tag ids.
     */
    override fun populateFilterCategories(categoryList: List<CategoryDetail>) {
        val fragmentManager = baseActivity?.supportFragmentManager
        val oldFragmentInstance = fragmentManager?.findFragmentByTag("filter-tag")
        if (oldFragmentInstance is BaseDialogFragment?) {
            oldFragmentInstance?.dismiss()
        }

        val dialogFragment = FilterDialogFragment.newInstance()
        dialogFragment.setFilterTitle("Filter brands by tags")
        dialogFragment.setCategoryDetails(categoryList)
        dialogFragment.setFilterCallback {
            val bundle = Bundle()
            bundle.putString(
                BrandPaginationActivity.TITLE_KEY,
                dialogFragment.getString(R.string.filtered_outlets)
            )
            bundle.putIntegerArrayList(BrandPaginationActivity.OFFER_TAG_IDS,
                it as ArrayList<Int>?
            )
            baseActivity?.navigateTo(BrandPaginationActivity::class.java, bundle)
        }
        // The dialog is shown only when an activity, and so a fragment manager, is available.
        fragmentManager?.let {
            dialogFragment.show(fragmentManager, "filter-tag")
        }
    }

    override fun onResume() {
        super.onResume()
        mAdView?.resume()
        // The presenter is attached again on every resume, pairing with onViewDestroy in
        // onDestroy.
        presenter?.onViewAttached(this@BrandFragment)
    }

    override fun onPause() {
        super.onPause()
        mAdView?.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // initAd builds new banners for each view, so these go with the view; each is null if it
        // was never created.
        mAdView?.destroy()
        mFbAdView?.destroy()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released here rather than per view, matching its creation in onCreate.
        presenter?.onViewDestroy()
    }

    private fun showRefreshing(refreshing: Boolean) {
        // mProgressBar is assigned in onViewCreated. The view check keeps calls made outside a
        // live view from touching it.
        if (view == null) {
            return
        }
        mProgressBar.visibility = if (refreshing) View.VISIBLE else View.GONE
    }

    override fun updateCategories(categories: MutableList<CategoryDetail>) {
        mCategories = categories
        // addPages appends one list fragment per category and notifies the pager, which also
        // rebuilds the tabs.
        mBrandPagerAdapter?.addPages(mCategories)
        initTabLayout()
        // The pager had no pages when onActivityCreated set the restored tab.
        mViewPager?.currentItem = mSelectedTabPosition
    }

    /**
     * Colors come from theme attributes and go into state lists, so the selected tab's text and
     * icon differ from the others. The loop runs over the adapter count, and mCategories[i] lines
     * up with page i because both come from the same list. A tab that is not present yet is
     * skipped.
     */
    private fun initTabLayout() {
        showRefreshing(false)
        val selectedTextColor =
            ColorUtil.getAttributeColor(baseActivity!!, R.attr.tabItemSelectedColor)
        val unselectedTextColor =
            ColorUtil.getAttributeColor(baseActivity!!, R.attr.tabItemUnSelectedColor)
        val selectedIconColor =
            ColorUtil.getAttributeColor(baseActivity!!, R.attr.tabItemIconSelectedColor)
        val unselectedIconColor =
            ColorUtil.getAttributeColor(baseActivity!!, R.attr.tabItemIconUnSelectedColor)
        val layoutInflater =
            baseActivity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With three categories, i takes 0, 1 and 2, and each matching tab gets its own custom
        // view.
        for (i in 0 until (mBrandPagerAdapter?.count ?: 0)) {
            val category = mCategories[i]
            val tab = mTabLayout.getTabAt(i) ?: continue
            val iconUrl = ApiServiceUtil.makeUrl(category.categoryIcon)
            val tabItemView = layoutInflater.inflate(
                R.layout.custom_tab_item_view,
                mTabLayout, false
            )
            val titleTextView = tabItemView.findViewById<TextView>(R.id.text_view_title)
            titleTextView.setTextColor(
                DrawableUtil.getTabTextColorStateList(
                    selectedTextColor, unselectedTextColor
                )
            )
            titleTextView.text = category.name
            val imageView = tabItemView.findViewById<AppCompatImageView>(R.id.image_view_icon)
            imageView.applyImageColorState(selectedIconColor, unselectedIconColor)
            // When makeUrl gives a null or empty URL, the icon is hidden so only the title shows.
            if (iconUrl.isNullOrEmpty().not()) {
                imageView.onBindImage(iconUrl)
            } else {
                imageView.visibility = View.GONE
            }
            tab.customView = tabItemView
        }
    }

    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        // Records the index for saving and refreshes the newly selected list. The cast holds
        // because addPages only ever adds BrandListFragment pages.
        override fun onPageSelected(position: Int) {
            mSelectedTabPosition = position
            (mBrandPagerAdapter?.getItem(position) as BrandListFragment).refreshList()
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    /**
     * The flag is set even without a view, so the next onViewCreated refreshes existing pages. The
     * label is updated right away only when a view exists.
     */
    override fun updateLocation(location: MyLocation) {
        refreshNeed = true
        Log.d("Brands", "####updateLocation - $refreshNeed")
        if (view == null) {
            return
        }
        val textLocationLabel = requireView().findViewById<AppCompatTextView>(R.id.text_location_label)
        textLocationLabel.text = location.locationAddress
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Makes the item_ai menu entry visible while this fragment contributes to the options
        // menu.
        menu.findItem(R.id.item_ai)?.isVisible = true
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed. The page count
     * comes from categoryDetails, and getItem returns the held instances rather than creating new
     * ones.
     */
    class FeaturedOutletPagerAdapter(fragmentManager: FragmentManager) :
        FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private var listFragments = mutableListOf<BrandListFragment>()
        private var categoryDetails: List<CategoryDetail> = mutableListOf<CategoryDetail>()
        override fun getItem(position: Int): Fragment {
            return listFragments[position]
        }

        override fun getCount(): Int {
            return categoryDetails.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return categoryDetails[position].name
        }

        /**
         * Each category becomes a list fragment keyed by its id, with a null id mapped to 0. For
         * example, ids 5 and null give fragments for 5 and 0.
         */
        fun addPages(list: List<CategoryDetail>) {
            categoryDetails = list
            list.forEach {
                listFragments.add(
                    BrandListFragment.newInstance(it.id ?: 0)
                )
            }
            notifyDataSetChanged()
        }

        /**
         * Asks every held list fragment to reload, which is how a location change reaches pages
         * that already exist.
         */
        fun refreshPages() {
            listFragments.forEach {
                it.refreshPage()
            }
        }
    }

    companion object {
        /**
         * Bundle key under which onSaveInstanceState stores the selected page index.
         */
        private const val SELECTED_TAB_POSITION = "selected_tab_position"

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return a new instance of BrandFragment
         */
        fun newInstance(): BrandFragment {
            // Always attaches an empty arguments bundle, so the fragment can be recreated by the
            // system without extra state.
            val fragment = BrandFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
