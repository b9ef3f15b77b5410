/*
 * A profile screen for the signed-in user: it shows a greeting, a score and a profile picture from
 * an asynchronous user-detail fetch, a four-page tab pager, and an optional banner ad.
 * onViewCreated binds views and click handlers. onActivityCreated then starts the fetch, restores
 * the selected tab, builds the pager adapter once, replaces the default tabs with custom views,
 * selects a tab and loads the ad. The field mSelectedTabPosition is shared: the page listener
 * updates it, it is saved to the bundle, and a pending "gift" request resets it. The ad views are
 * kept in fields so lifecycle callbacks can pause, resume and destroy them.
 */
package com.galmebex.ui.user

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import com.galmebex.R
import com.galmebex.custom.TabItem
import com.galmebex.dao.api.ApiServiceUtil
import com.galmebex.dao.local.UserRepository
import com.galmebex.dao.model.EAdMob
import com.galmebex.dao.model.user.UserDetail
import com.galmebex.dao.preferences.AppSettingPreference
import com.galmebex.extension.initializeAdV2
import com.galmebex.extension.initializeFbAd
import com.galmebex.extension.navigateTo
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.extension.setUnderLine
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.ui.base.BaseFragment
import com.galmebex.ui.favorite.list.FavoriteListFragment
import com.galmebex.ui.gift.UserGiftFragment
import com.galmebex.ui.heart.UserHeartFragment
import com.galmebex.ui.home.HomePageActivity
import com.galmebex.ui.home.IHomeCallback
import com.galmebex.ui.user.profile.EditProfileActivity
import com.galmebex.utils.ColorUtil
import com.galmebex.utils.DrawableUtil
import com.galmebex.utils.NetworkUtil
import com.makeramen.roundedimageview.RoundedImageView

class UserFragmentV2 : BaseFragment() {

    /**
     * Set only when the host activity implements IHomeCallback; while it is null, the drawer
     * toggle setup and the "gift" request handling are both skipped.
     */
    private var iHomeCallback: IHomeCallback? = null

    private lateinit var mViewPager: ViewPager
    private lateinit var mTabLayout: TabLayout

    /**
     * onPageSelected writes this, the bundle restores it, and a "gift" request resets it to 0;
     * onActivityCreated applies it to the pager.
     */
    private var mSelectedTabPosition = 0

    /**
     * Kept as a field, so when the view is recreated the same adapter and child fragments are
     * attached to the new pager.
     */
    private var userPagerAdapter: UserPagerAdapter? = null

    private var mUserDetail: UserDetail? = null

    private lateinit var textUserName: TextView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IHomeCallback) {
            iHomeCallback = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onPrepareOptionsMenu is called and can hide the item_ai entry.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        textUserName = requireView().findViewById(R.id.text_user_name)
        mViewPager = requireView().findViewById(R.id.view_pager)
        // The tab is restored from mSelectedTabPosition alone. A position saved by the pager itself
        // would be restored after onActivityCreated and override a "gift" request.
        mViewPager.isSaveEnabled = false
        mTabLayout = requireView().findViewById(R.id.tab_layout)

        // Passes the toolbar to the host, which sets up the drawer toggle; this is skipped when
        // there is no host callback.
        iHomeCallback?.run {
            val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
            setupDrawerToggle(toolbar)
        }

        // The image and the score label share one click action, which opens the same page in a
        // browser.
        requireView().findViewById<AppCompatImageView>(R.id.img_ai).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                NetworkUtil.openChromeBrowser(baseActivity!!, "https://rewards.example/assistant/")
            }

        })

        requireView().findViewById<AppCompatTextView>(R.id.text_score_label).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                NetworkUtil.openChromeBrowser(baseActivity!!, "https://rewards.example/assistant/")
            }

        })

        val btnEditProfile = requireView().findViewById<AppCompatTextView>(R.id.btn_edit_profile)
        btnEditProfile.setUnderLine()
        // View.foreground exists only from API 23, so older devices get no selectable-background
        // feedback on this button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            btnEditProfile.foreground = DrawableUtil.getAttributeDrawable(baseActivity!!, R.attr.selectableItemBackground)
        }
        btnEditProfile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                baseActivity?.run {
                    navigateTo(EditProfileActivity::class.java, requestCode = HomePageActivity.REQUEST_EDIT_PROFILE)
                }
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Started before the pager is built; the result arrives later on the main looper, and the
        // call does nothing for a user who is not logged in.
        getUserDetail()

        // Replaces the default 0 only when a bundle exists; if the key is missing, getInt falls
        // back to 0.
        savedInstanceState?.run {
            mSelectedTabPosition = getInt(SELECTED_TAB_POSITION, 0)
        }

        // The null check stops the child fragments being rebuilt on view recreation. Both lists
        // must stay in the same order, because getPageTitle reads the titles by pager position.
        if (userPagerAdapter == null) {
            userPagerAdapter = UserPagerAdapter(childFragmentManager).apply {
                addFragments(
                    mutableListOf(
                        UserGiftFragment.newInstance(),
                        UserHeartFragment.newInstance(),
                        FavoriteListFragment.newInstance(R.id.fav_brand_tab_item_id),
                        FavoriteListFragment.newInstance(R.id.fav_offer_tab_item_id)
                    ),
                    mutableListOf(
                        TabItem(R.id.gift_tab_item_id, "My Gifts\n& Points", R.drawable.ic_card_giftcard_svg),
                        TabItem(R.id.heart_tab_item_id, "My\nHearts", R.drawable.ic_favorite_black_24dp),
                        TabItem(R.id.fav_brand_tab_item_id, "My Favorite\nBrands", R.drawable.ic_store_mall_directory_twotone_24dp),
                        TabItem(R.id.fav_offer_tab_item_id, "My Favorite\nDeals", R.drawable.ic_offer_twotone_24dp)
                    )
                )
            }
        }
        mViewPager.addOnPageChangeListener(onPageChangeListener)
        mViewPager.adapter = userPagerAdapter
        // setupWithViewPager creates one plain tab per page from getPageTitle; invalidateTabLayout
        // must run after it to swap in the custom tab views.
        mTabLayout.setupWithViewPager(mViewPager)

        invalidateTabLayout()

        // Runs after invalidateTabLayout so a "gift" request that reset the field to 0 takes
        // effect; if the page changes, onPageSelected keeps the field in step.
        mViewPager.currentItem = mSelectedTabPosition

        // The banner is attempted only when this screen's ad flag is true in the app settings; the
        // footer and ad container are made visible only after a banner loads.
        if (AppSettingPreference.getInstance(baseActivity!!).getBoolean(EAdMob.AD_USER.value)) {
            val layoutAdContainer = requireView().findViewById<FrameLayout>(R.id.ad_container)
            AdView(baseActivity as Context).apply {
                adUnitId = getString(R.string.ad_me_unit_id)
                initializeAdV2(layoutAdContainer) { isSuccess ->
                    if (view == null) return@initializeAdV2
                    if (isSuccess) {
                        val layoutFooter = requireView().findViewById<ConstraintLayout>(R.id.layout_footer)
                        layoutFooter.visibility = View.VISIBLE
                        layoutAdContainer.visibility = View.VISIBLE
                    } else {
                        // Fall back to a Facebook banner when the AdMob banner fails to load
                        mFbAdView = com.facebook.ads.AdView(baseActivity as Context, getString(R.string.fb_ad_me_unit_id), com.facebook.ads.AdSize.BANNER_HEIGHT_50).apply {
                            initializeFbAd(layoutAdContainer) { isSuccess ->
                                if (view == null) return@initializeFbAd
                                if (isSuccess) {
                                    val layoutFooter = requireView().findViewById<ConstraintLayout>(R.id.layout_footer)
                                    layoutFooter.visibility = View.VISIBLE
                                    layoutAdContainer.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }
                // Assigned whatever the load result, so onResume, onPause and onDestroyView always
                // reach the AdMob view; the Facebook view is created only when AdMob fails.
                mAdView = this
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The pager's own state saving is disabled, so this key is the only record of the selected
        // tab across recreation.
        outState.putInt(SELECTED_TAB_POSITION, mSelectedTabPosition)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // The safe call skips the step when the menu has no item_ai entry.
        menu.findItem(R.id.item_ai)?.run {
            isVisible = false
        }
    }

    private fun getUserDetail() {
        // When logged out, nothing is fetched and the header keeps its layout defaults.
        if (dataManager.sharedPreferenceManager.isUserLoggedIn) {
            // The handler runs on the main looper, so binding happens on the UI thread; a result
            // that arrives after the view is gone is dropped.
            val handler = Handler(Looper.getMainLooper(), object : MyHandlerImpl(this) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    if (view == null) return
                    if (isSuccess()) {
                        onBindUserDetail(msg.obj as UserDetail)
                    } else {
                        showToastMessage(message)
                    }
                }
            })
            UserRepository.getInstance(dataManager).getUserDetail(handler)
        }
    }

    private fun onBindUserDetail(userDetail: UserDetail) {
        mUserDetail = userDetail
        // A null name part becomes an empty string, so firstName "Sam" with a null lastName gives
        // "Hello Sam " with a trailing space.
        val userName = String.format("Hello %s %s", userDetail.firstName ?: "", userDetail.lastName ?: "")
        textUserName.text = userName

        val textScore = requireView().findViewById<AppCompatTextView>(R.id.text_galmebex_score)
        textScore.text = userDetail.galmebexScore

        val imgProfile = requireView().findViewById<RoundedImageView>(R.id.img_profile)
        // The URL comes from makeUrl applied to profilePic; if loading fails, the img_profile
        // drawable is shown, centre-cropped.
        imgProfile.onBindThumbnailImage(ApiServiceUtil.makeUrl(userDetail.profilePic), RequestOptions().error(R.drawable.img_profile).centerCrop())
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches RESUMED and the
     * other pages stop at STARTED.
     */
    class UserPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private val mFragments = ArrayList<Fragment>()
        val mFragmentTitles = ArrayList<TabItem>()

        /**
         * Appends to the existing lists without clearing them and then notifies the pager. A title
         * list shorter than the fragment list makes getPageTitle throw IndexOutOfBoundsException.
         */
        fun addFragments(list: MutableList<Fragment>, tabItems: MutableList<TabItem>) {
            list.forEach {
                mFragments.add(it)
            }
            tabItems.forEach {
                mFragmentTitles.add(it)
            }
            notifyDataSetChanged()
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitles[position].tabTitle
        }
    }

    /**
     * Gives each tab a custom view with its TabItem as the tag, and hides the divider on the last
     * tab. With 4 titles, totalItem is 4, so indices 0 to 2 show a divider and index 3 does not.
     */
    private fun invalidateTabLayout() {
        val colorTabTextActive = ColorUtil.getAttributeColor(baseActivity!!, R.attr.tabItemSelectedColor)
        val colorTabText = ColorUtil.getAttributeColor(baseActivity!!, R.attr.tabItemUnSelectedColor)

        val inflater = baseActivity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val listTabTitle = userPagerAdapter?.mFragmentTitles
        val totalItem = listTabTitle?.size ?: 0
        listTabTitle?.forEachIndexed { index, it ->
            val tabView = mTabLayout.getTabAt(index)
            tabView?.run {
                tag = it
                val view = inflater.inflate(R.layout.user_tab_item_view, mTabLayout, false)
                view.findViewById<View>(R.id.divider_line).isVisible = index != totalItem - 1
                val textTabTitle = view.findViewById<TextView>(R.id.text_tab_title)
                textTabTitle.text = it.tabTitle
                textTabTitle.setTextColor(DrawableUtil.getTabTextColorStateList(colorTabTextActive, colorTabText))
                customView = view
            }
        }

        // After the tabs are set up, picks the initial selection.
        if (mTabLayout.tabCount > 0) {
            val position = mTabLayout.selectedTabPosition
            // A pending "gift" request opens the first tab once, also over a restored tab, and is
            // then cleared, so it does not override later restores.
            if (iHomeCallback?.navTo == "gift") {
                mTabLayout.getTabAt(0)?.select()
                mSelectedTabPosition = 0
                iHomeCallback?.navTo = null
            } else if (position == -1) {
                mTabLayout.getTabAt(0)?.select()
            }
        }
    }

    /**
     * Only onPageSelected does any work; it records the position so that it can be saved and
     * reapplied.
     */
    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            mSelectedTabPosition = position
        }
    }

    /**
     * The ad views are held in fields so lifecycle calls can reach them. The Facebook view is only
     * destroyed, never paused or resumed.
     */
    private var mAdView: AdView? = null
    private var mFbAdView: com.facebook.ads.AdView? = null

    override fun onResume() {
        super.onResume()

        mAdView?.resume()
    }

    override fun onPause() {
        super.onPause()

        mAdView?.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Runs in onDestroyView because both ad views live in this view's container, while the
        // fragment and its adapter can outlive the view.
        mAdView?.destroy()
        mFbAdView?.destroy()
    }

    /**
     * Lets the host refetch the user detail, for example after profile editing. It returns early
     * when there is no view, because binding relies on requireView.
     */
    fun updateProfile() {
        if (view == null || !isAdded) return
        getUserDetail()
    }

    companion object {
        /**
         * Bundle key for the selected tab position.
         */
        private const val SELECTED_TAB_POSITION = "selected_tab_position"

        const val TAG = "UserFragmentV2"

        @JvmStatic
        fun newInstance(bundle: Bundle = Bundle()) = UserFragmentV2().apply {
            arguments = bundle
        }
    }
}
