/*
 * Shows one brand's detail screen. It reads a company id from the launching intent and asks a
 * CompanyDetailPresenter to load the detail. When the presenter calls onBindCompanyDetail, it
 * fills the header pager, logo, name, score, photo strip, description, offer lists and branch
 * list. The follow button first updates the local following flag through invalidateFollowing and
 * then posts the change to the presenter, so the button reacts before any reply arrives. Taps on
 * the list rows open offer, point, gallery, dialer or map screens. An optional AdMob banner, with
 * a Facebook banner as fallback, pushes the scroll view up by its own height, and the lifecycle
 * callbacks start and stop the header auto-scroll and pause, resume and destroy the ads.
 */
package com.galmebex.ui.outlet.detail

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.request.RequestOptions
import com.facebook.ads.AdSize
import com.facebook.ads.AdView as FbAdView
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.AppBarLayout
import com.galmebex.R
import com.galmebex.custom.ActionButton
import com.galmebex.custom.ExpandableTextView
import com.galmebex.custom.autoscrollpager.AutoScrollViewPager
import com.galmebex.dao.api.ApiServiceUtil
import com.galmebex.dao.model.EAdMob
import com.galmebex.dao.model.EStandardType
import com.galmebex.dao.model.company.CompanyBgOffer
import com.galmebex.dao.model.company.CompanyDetail
import com.galmebex.dao.model.company.CompanyStandardOffer
import com.galmebex.dao.model.company.Data
import com.galmebex.dao.model.offer.OfferBranch
import com.galmebex.dao.preferences.AppSettingPreference
import com.galmebex.extension.addOnOffsetListener
import com.galmebex.extension.getFbAdViewHeight
import com.galmebex.extension.getViewHeight
import com.galmebex.extension.initializeAdV2
import com.galmebex.extension.initializeFbAd
import com.galmebex.extension.navigateTo
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.extension.showSnackBarMessage
import com.galmebex.extension.updateHeight
import com.galmebex.helper.gallery.GalleryFragment
import com.galmebex.helper.gallery.HeaderImagePagerAdapter
import com.galmebex.helper.gallery.PhotoDetail
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.ui.base.BaseActivity
import com.galmebex.ui.base.BaseDialogFragment
import com.galmebex.ui.offer.detail.BranchListAdapter
import com.galmebex.ui.offer.detail.OfferDetailActivity
import com.galmebex.ui.login.main.LoginActivity
import com.galmebex.ui.point.PointDetailActivity
import com.galmebex.utils.ColorUtil
import com.galmebex.utils.ControlUtil
import com.galmebex.utils.DimensionUtil
import com.galmebex.utils.ShareImageTask
import com.galmebex.utils.StyleUtil
import com.makeramen.roundedimageview.RoundedImageView
import com.rd.PageIndicatorView

/**
 * Most views are lateinit and are assigned in onCreate only after a valid company id is found.
 * Because onCreate can return before that, onResume and onPause check isInitialized before
 * touching the presenter or the pager.
 */
class CompanyDetailActivity : BaseActivity(), CompanyDetailContract.View {

    private lateinit var layoutCoordinator: CoordinatorLayout
    /**
     * Created only when the brand-detail ad preference is on. It stays null otherwise, so every
     * lifecycle call on it uses a safe call.
     */
    private var mAdView: AdView? = null
    /**
     * Created only when the AdMob banner reports that it is not shown.
     */
    private var mFbAdView: FbAdView? = null
    /**
     * Its bottom margin is widened whenever a banner appears, so the footer does not cover the
     * last content.
     */
    private var mNestedScrollView: NestedScrollView? = null
    private lateinit var progressBar: ProgressBar
    private lateinit var layoutContainer: ViewGroup
    private lateinit var layoutAction: ViewGroup
    private lateinit var itemFav: ActionButton
    private lateinit var imgPager: AutoScrollViewPager
    private lateinit var pageIndicatorView: PageIndicatorView
    private lateinit var textDescription: ExpandableTextView
    private lateinit var photoAdapter: PhotoAdapter
    private lateinit var rvPhotos: RecyclerView
    private lateinit var bgAdapter: CompanyBgAdapter
    private lateinit var rvBg: RecyclerView
    private lateinit var standardAdapter: CompanyStandardAdapter
    private lateinit var rvStandard: RecyclerView
    private lateinit var branchListAdapter: BranchListAdapter
    private lateinit var rvBranch: RecyclerView

    /**
     * Stays 0 when the intent has no extra. onCreate treats any value of 0 or below as missing and
     * stops there.
     */
    private var companyId: Int = 0
    /**
     * Set from userFavorite on bind and by invalidateFollowing. A tap on the follow button asks
     * for confirmation only when this is true.
     */
    private var following: Boolean = false
    /**
     * Replaced in onCreate by the description view's own maxLines value.
     */
    private var maxLines: Int = 5
    /**
     * Kept after binding so the share action and photo taps can read the brand name, description
     * and logo. It is null until the presenter delivers the detail.
     */
    var companyDetail: CompanyDetail? = null
    /**
     * Filled from brandName on bind, or empty when that is null. It is used in the unfollow
     * confirmation text and bolded there.
     */
    private var mBrandName: String = ""

    companion object {
        const val COMPANY_ID_KEY = "COMPANY_ID_KEY"
    }

    /**
     * Assigned only when the network is available during onCreate.
     */
    private lateinit var presenter: CompanyDetailContract.Presenter

    /**
     * Keeps the page indicator on the same page as the header pager.
     */
    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            pageIndicatorView.setSelected(position)
        }
    }

    /**
     * Opens OfferDetailActivity for a tapped background offer. It passes the offer id (0 when
     * null) and the bg tab id as the offer type.
     */
    private val bgItemClickListener: OnRecyclerViewClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
            if (obj is CompanyBgOffer) {

                val bundle = Bundle()
                bundle.putInt(OfferDetailActivity.OFFER_ID_KEY, obj.id ?: 0)
                bundle.putInt(OfferDetailActivity.OFFER_TYPE_KEY, R.id.bg_tab_item_id)
                this@CompanyDetailActivity.navigateTo(OfferDetailActivity::class.java, bundle)
            }
        }
    }

    /**
     * Both branches below share the same bundle, with the standard tab id as the offer type.
     * Offers whose standardType equals POINTS.type open PointDetailActivity, and every other type
     * opens OfferDetailActivity.
     */
    private val standardItemClickListener: OnRecyclerViewClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
            if (obj is CompanyStandardOffer) {

                val bundle = Bundle()
                bundle.putInt(OfferDetailActivity.OFFER_ID_KEY, obj.id ?: 0)
                bundle.putInt(OfferDetailActivity.OFFER_TYPE_KEY, R.id.standard_tab_item_id)
                if (obj.standardType == EStandardType.POINTS.type) {
                    this@CompanyDetailActivity.navigateTo(PointDetailActivity::class.java, bundle)
                } else {
                    this@CompanyDetailActivity.navigateTo(OfferDetailActivity::class.java, bundle)
                }
            }
        }
    }

    /**
     * Opens the gallery dialog at the tapped position. It does nothing until companyDetail.data
     * has been bound.
     */
    private val photoItemClickListener: OnRecyclerViewClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
            if (obj is PhotoDetail) {

                companyDetail?.data?.run {

                    val supportFragmentManager = this@CompanyDetailActivity.supportFragmentManager
                    // A gallery dialog already showing under the same tag is dismissed first, so
                    // repeated taps do not stack dialogs.
                    val fragment = supportFragmentManager.findFragmentByTag("gallery-tag")

                    if (fragment is BaseDialogFragment) {
                        fragment.dismiss()
                    }

                    Bundle().run {
                        putInt("selected_position", position)
                        putString("brand_name_key", brandName)
                        putString("brand_logo_key", brandLogo)
                        // The as? cast yields null when the adapter's items are not an ArrayList,
                        // and the extra is then stored as null.
                        putParcelableArrayList("gallery_images",
                                this@CompanyDetailActivity.photoAdapter.items as? ArrayList<out Parcelable>)
                        GalleryFragment.newInstance(this).show(supportFragmentManager, "gallery-tag")
                    }
                }
            }
        }
    }

    /**
     * A branch row has two tappable views: the call icon opens the dialer and the logo opens a
     * map.
     */
    private val branchItemClickListener: OnRecyclerViewClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
            if (obj is OfferBranch) {
                when (view.id) {
                    R.id.img_call -> {
                        // ACTION_DIAL only pre-fills the dialer and does not place the call. The
                        // resolveActivity check skips starting it when no app can handle the
                        // intent.
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + obj.branchPhone))
                        if (intent.resolveActivity(this@CompanyDetailActivity.packageManager) != null) {
                            this@CompanyDetailActivity.startActivity(intent)
                        }
                    }

                    // For latitude 1.5, longitude 2.5 and location "A B", the built uri is
                    // geo:1.5,2.5?q=A%20B, because Uri.encode turns the space into %20.
                    R.id.img_branch_logo -> {
                        // Create a Uri from an intent string. Use the result to create an Intent.
                        val gmmIntentUri = Uri.parse("geo:" + obj.mapLatitude + "," + obj.mapLongitude + "?q="
                                + Uri.encode(obj.branchLocation))

                        // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
                        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                        // Make the Intent explicit by setting the Google Maps package
                        mapIntent.`package` = "com.google.android.apps.maps"
                        // Attempt to start an activity that can handle the Intent
                        if (mapIntent.resolveActivity(this@CompanyDetailActivity.packageManager) != null) {
                            startActivity(mapIntent)
                        }
                    }
                }
            }
        }
    }

    /**
     * The steps run in this order: check the intent id, bind views, set up ads, set up the follow
     * and share buttons, build the adapters, and start the fetch only when online.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.card_background_color))
        super.onCreate(savedInstanceState)

        StyleUtil.statusBarLightMode(this, false)

        setContentView(R.layout.activity_company_detail)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setUpToolbar(toolbar)

        // A missing extra leaves companyId at 0, which fails the check below. The error dialog's
        // OK button finishes the activity, and the early return leaves every lateinit view
        // unassigned.
        val bundle = this.intent.extras
        if (bundle != null) {
            companyId = bundle.getInt(COMPANY_ID_KEY, 0)
        }

        if (companyId <= 0) {
            showErrorDialog("Brand details not found")
            return
        }

        layoutCoordinator = findViewById(R.id.coordinator_layout)
        mNestedScrollView = findViewById(R.id.nested_scroll_view)
        progressBar = findViewById(R.id.progress_bar)
        layoutContainer = findViewById(R.id.layout_container)

        val appBarLayout: AppBarLayout = findViewById(R.id.app_bar)
        appBarLayout.updateHeight()
        // The status bar light mode is set to the negation of the flag this listener reports for
        // the app bar offset.
        appBarLayout.addOnOffsetListener { offset ->
            StyleUtil.statusBarLightMode(this, !offset)
        }

        val appSettingPreference = AppSettingPreference.getInstance(this)
        // Ads load only when the preference stored under AD_BRAND_DETAIL's value is true.
        if (appSettingPreference.getBoolean(EAdMob.AD_BRAND_DETAIL.value)) {
            mAdView = AdView(this).also { adView ->

                val adContainer: FrameLayout = findViewById(R.id.ad_container)
                adView.adUnitId = getString(R.string.ad_brand_detail_unit_id)
                // The callback reports whether the banner is shown. When it is, the footer and ad
                // container become visible and the scroll view's bottom margin becomes the banner
                // height plus 16 dp. For example, a 100 px banner with 16 dp equal to 32 px at
                // density 2 gives a 132 px margin.
                adView.initializeAdV2(adContainer) { isShow ->
                    if (isShow) {

                        val layoutFooter: ConstraintLayout = findViewById(R.id.layout_footer)
                        layoutFooter.isVisible = true
                        adContainer.isVisible = true

                        val adViewHeight = adView.getViewHeight()
                        mNestedScrollView?.apply {
                            val nestedLayoutParams = layoutParams as CoordinatorLayout.LayoutParams
                            nestedLayoutParams.bottomMargin = adViewHeight + DimensionUtil.dpToPx(this@CompanyDetailActivity, 16f)
                            layoutParams = nestedLayoutParams
                        }
                    } else {

                        // Fall back to a Facebook banner when the AdMob banner is not shown
                        mFbAdView = FbAdView(
                                this,
                                getString(R.string.fb_ad_brand_detail_unit_id),
                                AdSize.BANNER_HEIGHT_50
                        ).also {
                            // Uses the same footer and margin handling as the AdMob path, measured
                            // from the Facebook view's height. Nothing changes when this banner is
                            // not shown either.
                            it.initializeFbAd(adContainer) { isShowAd ->
                                if (isShowAd) {
                                    val layoutFooter: ConstraintLayout = findViewById(R.id.layout_footer)
                                    layoutFooter.isVisible = true
                                    adContainer.isVisible = true

                                    val adViewHeight = it.getFbAdViewHeight()

                                    mNestedScrollView?.apply {
                                        val nestedLayoutParams = layoutParams as CoordinatorLayout.LayoutParams
                                        nestedLayoutParams.bottomMargin = adViewHeight + DimensionUtil.dpToPx(this@CompanyDetailActivity, 16f)
                                        layoutParams = nestedLayoutParams
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        imgPager = findViewById<AutoScrollViewPager>(R.id.img_pager).also {
            it.addOnPageChangeListener(onPageChangeListener)
        }

        pageIndicatorView = findViewById(R.id.page_indicator_view)

        // Selected text uses the theme accent color, and unselected or default text uses black.
        // invalidateFollowing sets isSelected, so the color follows the follow state.
        itemFav = findViewById<ActionButton>(R.id.item_fav).also { button ->
            val states = arrayOf(intArrayOf(android.R.attr.state_selected),
                    intArrayOf(-android.R.attr.state_selected), intArrayOf())
            val colors = intArrayOf(ColorUtil.getAttributeColor(button.context, R.attr.colorAccent),
                    Color.BLACK, Color.BLACK)
            button.setTextColor(ColorStateList(states, colors))
            // The checks run in this order. A guest goes to login, no network shows a snackbar, a
            // brand already followed asks before unfollowing, and otherwise the brand is followed
            // at once.
            button.setOnClickListener {
                if (this.dataManager.sharedPreferenceManager.isGuestUser) {
                    this.navigateTo(LoginActivity::class.java)
                } else if (!isNetworkConnected()) {
                    layoutCoordinator.showSnackBarMessage(getString(R.string.msg_no_connection))
                } else if (following) {

                    val message = getString(R.string.msg_un_follow_brand_title, mBrandName)
                    val alertDialog = AlertDialog.Builder(this@CompanyDetailActivity)
                            .setMessage(ColorUtil.getBoldSpanText(message, mBrandName))
                            .setPositiveButton(R.string.yes) { _, _ ->
                                val isFollow = !following
                                // The button is flipped before the presenter call. No reply from
                                // the post is awaited here.
                                invalidateFollowing(isFollow)
                                presenter.postFollowingCompany(companyId, isFollow)
                            }
                            .setNegativeButton(R.string.cancel, null)
                            .create()

                    alertDialog.apply {
                        // The dialog closes only through its Yes or Cancel buttons.
                        setCancelable(false)
                        setCanceledOnTouchOutside(false)
                        show()
                    }

                } else {
                    val isFollow = !following
                    invalidateFollowing(isFollow)
                    presenter.postFollowingCompany(companyId, isFollow)
                }
            }
        }

        findViewById<ActionButton>(R.id.item_share).setOnClickListener {
            onClickShare()
        }
        layoutAction = findViewById(R.id.layout_action)

        textDescription = findViewById(R.id.text_description)
        // Records the initial line limit set on the description view.
        maxLines = textDescription.maxLines

        photoAdapter = PhotoAdapter(this, photoItemClickListener)
        rvPhotos = findViewById<RecyclerView>(R.id.rv_photos).also { recyclerView ->
            ControlUtil.setUpLinearRecyclerView(recyclerView, RecyclerView.HORIZONTAL, true, false)
            recyclerView.adapter = photoAdapter
        }

        bgAdapter = CompanyBgAdapter(this, bgItemClickListener)
        rvBg = findViewById(R.id.rv_offer)
        // These lists have nested scrolling disabled, so they move with the NestedScrollView
        // instead of scrolling on their own.
        rvBg.setHasFixedSize(true)
        rvBg.layoutManager = LinearLayoutManager(this)
        rvBg.isNestedScrollingEnabled = false
        rvBg.adapter = bgAdapter

        standardAdapter = CompanyStandardAdapter(this, standardItemClickListener)
        rvStandard = findViewById(R.id.rv_promotion)
        rvStandard.setHasFixedSize(true)
        rvStandard.layoutManager = LinearLayoutManager(this)
        rvStandard.isNestedScrollingEnabled = false
        rvStandard.adapter = standardAdapter

        branchListAdapter = BranchListAdapter(this, branchItemClickListener)
        rvBranch = findViewById(R.id.rv_branches)
        rvBranch.layoutManager = LinearLayoutManager(this)
        rvBranch.isNestedScrollingEnabled = false
        rvBranch.adapter = branchListAdapter


        // The presenter is always built, but it is fetched from and stored only when online. When
        // offline, the error dialog shows and its OK button finishes the activity, so the
        // presenter field stays unset.
        CompanyDetailPresenter(this, dataManager).also {
            if (!isNetworkConnected()) {
                showErrorDialog(getString(R.string.msg_no_connection))
            } else {
                it.fetchCompanyDetail(companyId)
                presenter = it
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reattaches the view on each resume. The guard covers the offline and bad-id paths, where
        // the presenter is never assigned.
        if (::presenter.isInitialized) presenter.onViewAttached(this)
        mAdView?.resume()
        // Restarts the header auto-scroll, which is paired with stopAutoScroll in onPause.
        if (::imgPager.isInitialized) imgPager.startAutoScroll()
    }

    /**
     * Called by the presenter with the loaded detail. When data is null it shows a toast and
     * finishes without binding anything.
     */
    override fun onBindCompanyDetail(companyDetail: CompanyDetail) {
        this.companyDetail = companyDetail
        val companyData = companyDetail.data
        if (companyData == null) {
            showToastMessage("Brand details not found")
            finish()
            return
        }

        // The binding is posted to the scroll view's queue, so it runs on the UI thread after
        // pending work. If mNestedScrollView is null, nothing below runs.
        mNestedScrollView?.post {
            // Image
            val logoUrl = ApiServiceUtil.makeUrl(companyData.brandLogo)
            val brandLogoImages = companyData.companyBrandImages?.map {
                PhotoDetail(it.id, null, it.imagePath)
            } ?: listOf()

            // With brand images, the pager gets an adapter, a 3000 ms interval and a 3.0 scroll
            // duration factor, and the indicator count equals the image count. Without them, the
            // pager group is hidden and the logo URL is loaded into the header image instead.
            if (brandLogoImages.isNotEmpty()) {
                HeaderImagePagerAdapter(supportFragmentManager).also {
                    it.setPhotoDetails(brandLogoImages)
                    imgPager.adapter = it
                }
                imgPager.setInterval(3000)
                imgPager.setScrollDurationFactor(3.0)
                imgPager.startAutoScroll()
                pageIndicatorView.count = brandLogoImages.size
                findViewById<Group>(R.id.group_header_img_pager).isVisible = true
            } else {
                findViewById<Group>(R.id.group_header_img_pager).isGone = true
                findViewById<AppCompatImageView>(R.id.img_header_logo).also {
                    val requestOption = RequestOptions().centerInside()
                    it.onBindThumbnailImage(logoUrl, requestOption)
                }
            }

            findViewById<RoundedImageView>(R.id.img_brand_logo).also {
                // The round logo falls back to the error drawable when loading fails.
                val requestOption = RequestOptions().error(R.drawable.img_error_drawable).centerInside()
                it.onBindThumbnailImage(logoUrl, requestOption)
            }

            findViewById<AppCompatTextView>(R.id.text_brand_name).run {
                text = companyData.brandName
            }
            mBrandName = companyData.brandName.orEmpty()

            findViewById<AppCompatTextView>(R.id.text_score).run {
                text = companyData.galmebexScore
            }

            // Photos
            val galleryImages = mutableListOf<PhotoDetail>()
            // Menu&Services
            companyData.companyBrandMenuImages?.run {
                galleryImages.addAll(map {
                    PhotoDetail(it.id, "Menu/Service", it.imagePath)
                })
            }
            // Photos
            companyData.companyBrandImages?.run {
                galleryImages.addAll(map {
                    PhotoDetail(it.id, null, it.imagePath)
                })
            }
            // The strip is hidden when neither image list has entries.
            rvPhotos.isVisible = galleryImages.isNotEmpty()
            photoAdapter.addItems(galleryImages)

            // The brand counts as followed only when some favorite entry has this companyId and
            // status 1. A null favorites list counts as not following.
            following = companyDetail.userFavorite?.any {
                it.companyId == companyId && it.status == 1
            } ?: false
            invalidateFollowing(following)
            // The follow and share bar is revealed only once the follow state is known.
            layoutAction.isVisible = true

            // Description
            val desc = companyData.brandDescription
            textDescription.text = desc
            // The description group is hidden for both null and empty text.
            findViewById<Group>(R.id.group_desc).isVisible = !desc.isNullOrEmpty()

            onBindAvailOffer(companyData)

            companyData.branches?.run {
                onBindBranchList(this)
            }
        }
    }

    /**
     * Each offer group is shown only when its list has items. The placeholder is hidden when at
     * least one list has items. For example, no bg offers and 2 promotions show the promotion
     * group, leave the offer group untouched and hide the placeholder.
     */
    private fun onBindAvailOffer(companyData: Data) {

        val groupOffer: Group = findViewById(R.id.group_offer)
        val groupPromotion: Group = findViewById(R.id.group_promotion)

        val hasBgOffers = !companyData.companyBgOffers.isNullOrEmpty()
        val hasPromotions = !companyData.companyStandardOffers.isNullOrEmpty()

        if (hasBgOffers) {
            updateOffers(companyData.companyBgOffers ?: listOf())
            groupOffer.isVisible = true
        }

        if (hasPromotions) {
            // The !! cannot fail here, because hasPromotions already checked that this list is not
            // null.
            updatePromotions(companyData.companyStandardOffers!!)
            groupPromotion.isVisible = true
        }

        findViewById<Group>(R.id.group_place_holder).isGone = hasBgOffers || hasPromotions

    }

    /**
     * Runs on the group's queue. The branch group is made visible only for a non-empty list.
     */
    private fun onBindBranchList(offerBranches: List<OfferBranch>) {
        val layoutBranches = findViewById<Group>(R.id.group_branches)
        layoutBranches.post {
            branchListAdapter.addItems(offerBranches)
            layoutBranches.isVisible = offerBranches.isNotEmpty()
        }
    }

    /**
     * Rewrites offerImage in place on each offer through makeUrl before handing the list to the
     * adapter. The objects inside companyDetail therefore hold the rewritten value as well.
     */
    private fun updateOffers(offers: List<CompanyBgOffer>) {
        rvBg.post {
            offers.forEach {
                it.offerImage = ApiServiceUtil.makeUrl(it.offerImage)
            }
            bgAdapter.addItems(offers)
        }
    }

    /**
     * Uses the same in-place image rewrite as updateOffers, applied to the standard offers, and
     * posted to their list.
     */
    private fun updatePromotions(promotions: List<CompanyStandardOffer>) {
        rvStandard.post {
            promotions.forEach {
                it.offerImage = ApiServiceUtil.makeUrl(it.offerImage)
            }
            standardAdapter.addItems(promotions)
        }
    }

    private fun onClickShare() {
        val task = ShareImageTask(this, this) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            val desc = "%s\n%s\n\n%s\n%s".format(companyDetail?.data?.brandName ?: "",
                    companyDetail?.data?.brandDescription ?: "",
                    "Not a Pointly user yet?\nClick here to download the app.",
                    "Android: https://play.google.com/store/apps/details?id=com.example.pointly\n" +
                            "iOS: https://apps.apple.com/app/pointly/id0000000000")
            shareIntent.putExtra(Intent.EXTRA_TEXT, desc)
            if (it != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, it)
                shareIntent.type = "image/*"
            }
            startActivity(Intent.createChooser(shareIntent, "Share with"))
        }
        val brandLogo = companyDetail?.data?.brandLogo
        brandLogo.let {
            val brandLink = ApiServiceUtil.makeUrl(it)
            // On API 21 and above the task runs on the thread pool executor, so it does not queue
            // behind other AsyncTasks on the default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, brandLink)
            } else {
                task.execute(brandLink)
            }
        }
    }

    /**
     * Stores the flag, sets the selected state that drives the text color, and swaps the label. It
     * is called on bind, on follow taps, and by the presenter through the contract.
     */
    override fun invalidateFollowing(following: Boolean) {
        this.following = following

        itemFav.isSelected = following
        itemFav.text = if (following) "Following Brand" else "Follow Brand"
    }

    /**
     * The presenter controls this progress indicator through showProgressBar and hideProgressBar.
     */
    override fun showProgressBar() {
        progressBar.isVisible = true
    }

    override fun hideProgressBar() {
        progressBar.isVisible = false
    }

    /**
     * The dialog cannot be cancelled, and OK finishes the activity. It is used for a missing
     * company id and for starting without a network.
     */
    override fun showErrorDialog(message: String) {
        AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok) { _, _ -> finish() }
                .create()
                .apply {
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                    show()
                }
    }

    override fun onPause() {
        super.onPause()
        // Pauses the AdMob banner and stops the header auto-scroll. The pager guard covers an
        // onCreate that returned early.
        mAdView?.pause()
        if (::imgPager.isInitialized) imgPager.stopAutoScroll()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both banners are nullable, so each is destroyed only if it was created.
        mAdView?.destroy()
        mFbAdView?.destroy()
    }

}
