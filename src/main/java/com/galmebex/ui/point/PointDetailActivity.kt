/*
 * Shows the detail screen for a points or gift offer. The activity reads the offer id, offer type,
 * navigation source and gift data from the launching intent, then starts a PointDetailPresenter
 * fetch. When the presenter calls back into onBindPointDetail, the response fills the photo, tag,
 * branch, brand, description and badge views. The ids read from the intent, the favorite flag and
 * the company id are shared state that the click handlers read later. An optional banner ad is
 * loaded in onCreate, with AdMob tried first and a Facebook banner as the fallback. Because
 * onCreate must find every view and build every adapter before handleIntent runs, the presenter
 * callbacks always have their targets.
 */
package com.galmebex.ui.point

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.facebook.ads.AdSize
import com.google.android.gms.ads.AdView
import com.galmebex.R
import com.galmebex.custom.ActionButton
import com.galmebex.dao.api.makeUrl
import com.galmebex.dao.model.EAdMob
import com.galmebex.dao.model.GiftStatus
import com.galmebex.dao.model.offer.Company
import com.galmebex.dao.model.offer.OfferBranch
import com.galmebex.dao.model.offer.StandardOfferDetail
import com.galmebex.dao.preferences.AppSettingPreference
import com.galmebex.extension.openDialApp
import com.galmebex.extension.openGoogleMaps
import com.galmebex.extension.toast
import com.galmebex.extension.navigateTo
import com.galmebex.extension.initializeAdV2
import com.galmebex.extension.initializeFbAd
import com.galmebex.extension.getFbAdViewHeight
import com.galmebex.extension.getViewHeight
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.extension.onBindImage
import com.galmebex.helper.gallery.GalleryFragment
import com.galmebex.helper.gallery.PhotoDetail
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.ui.base.BaseActivity
import com.galmebex.ui.base.BaseDialogFragment
import com.galmebex.ui.dialog.TermsDialogFragment
import com.galmebex.ui.login.main.LoginActivity
import com.galmebex.ui.offer.detail.BranchListAdapter
import com.galmebex.ui.offer.detail.OfferDetailActivity
import com.galmebex.ui.offer.detail.OfferTagAdapter
import com.galmebex.ui.outlet.detail.CompanyDetailActivity
import com.galmebex.ui.outlet.detail.PhotoAdapter
import com.galmebex.utils.ColorUtil
import com.galmebex.utils.ControlUtil
import com.galmebex.utils.DateTimeUtil
import com.galmebex.utils.DimensionUtil
import com.galmebex.utils.DrawableUtil
import com.galmebex.utils.PhoneUtils
import com.galmebex.utils.ShareImageTask
import com.makeramen.roundedimageview.RoundedImageView

class PointDetailActivity : BaseActivity(), PointDetailContract.View {

    private lateinit var photoAdapter: PhotoAdapter

    private lateinit var offerTagAdapter: OfferTagAdapter

    private lateinit var branchListAdapter: BranchListAdapter

    private lateinit var rvPhotos: RecyclerView

    private lateinit var rvBranch: RecyclerView

    private lateinit var rvTag: RecyclerView

    /**
     * Assigned only at the end of handleIntent, after the id checks and the network check pass, so
     * it exists only once a fetch has been started; onClickFavorite calls it directly.
     */
    private lateinit var presenter: PointDetailContract.Presenter

    private lateinit var itemFav: ActionButton

    private lateinit var itemShare: ActionButton

    private lateinit var groupAction: Group

    private lateinit var groupBrand: Group

    private lateinit var progressBar: ProgressBar

    private lateinit var appToolbar: Toolbar

    private lateinit var textDescription: TextView

    /**
     * Its bottom padding is enlarged by the loaded ad's height so the scrolled content can clear
     * the footer banner.
     */
    internal var nestedScroll: NestedScrollView? = null

    private var mAdView: AdView? = null

    /**
     * Created only when the AdMob banner fails to load, and destroyed together with mAdView in
     * onDestroy.
     */
    internal var mFbAdView: com.facebook.ads.AdView? = null

    /**
     * Mirrors the presenter's last invalidateFavorite value; onClickFavorite posts its negation
     * and asks for confirmation only when it is true.
     */
    private var favorite = false

    /**
     * Last bound response; onClickShare reads the title, short description, brand name and image
     * path from it.
     */
    private var mPromotionDetail: StandardOfferDetail? = null

    /**
     * Offer id and type come from intent extras with 0 as the default, and handleIntent rejects
     * any value that is not positive.
     */
    private var mOfferId = 0

    private var offerTypeId = 0

    /**
     * Filled by onBindCompanyDetail and sent to CompanyDetailActivity from onClickBrand; it stays
     * 0 when the company or its id is null.
     */
    private var companyId = 0

    private var mGiftId = 0

    private var layoutBrand: ViewGroup? = null

    /**
     * Defaults to -1; when it equals R.id.nav_from_my_gifts, the screen switches to gift mode,
     * which hides the actions, lists redemption branches and shows the gift id and gift expiry.
     */
    private var navFrom = -1

    /**
     * Gift expiry string from the intent, read only in gift mode by onBindExpiryDate.
     */
    private var giftValidUntil = ""

    private var mOfferTitle = ""

    private var mBrandName = ""

    /**
     * Overwritten in onCreate with the description view's maxLines from the layout.
     */
    private var maxLines = 5

    /**
     * Opens the full-screen gallery at the tapped photo, passing the adapter's current items and
     * the offer title.
     */
    private val photoItemClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
            if (obj is PhotoDetail) {
                // remove gallery if currently displayed
                val prevFragment = supportFragmentManager.findFragmentByTag("gallery-tag")
                if (prevFragment is BaseDialogFragment) {
                    prevFragment.dismiss()
                }
                val bundle = Bundle()
                bundle.putInt("selected_position", position)
                bundle.putString("brand_name_key", mOfferTitle)
                // The as? cast yields null when the adapter's items are not an ArrayList, and then
                // the gallery receives no image list.
                bundle.putParcelableArrayList("gallery_images", photoAdapter.items as? ArrayList<PhotoDetail>)
                // display gallery using DialogFragment
                val galleryDialog = GalleryFragment.newInstance(bundle)
                galleryDialog.show(supportFragmentManager, "gallery-tag")
            }
        }
    }

    /**
     * Branch rows react to two targets: the logo opens a map app at the branch, and the call icon
     * opens the dialer with the branch phone.
     */
    private val branchClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
            if (obj is OfferBranch) {
                when (view.id) {
                    R.id.img_branch_logo -> {
                        // Builds a geo URI with the coordinates and an encoded location query; for
                        // example, 25.2, 55.3 and "Main St" give geo:25.2,55.3?q=Main%20St.
                        val gmmIntentUri = Uri.parse("geo:${obj.mapLatitude},${obj.mapLongitude}?q=${Uri.encode(obj.branchLocation)}")
                        openGoogleMaps(gmmIntentUri)
                    }
                    R.id.img_call -> {
                        openDialApp(obj.branchPhone)
                    }
                }
            }
        }
    }

    /**
     * Finds all views, wires adapters and click listeners, optionally loads the banner ad, and
     * finally hands control to handleIntent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_color))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_point_detail)
        appToolbar = findViewById(R.id.app_toolbar)
        setUpToolbar(appToolbar)

        val adMobUnitId = getString(R.string.ad_deal_detail_unit_id)
        val fbAdUnitId = getString(R.string.fb_ad_deal_detail_unit_id)

        progressBar = findViewById(R.id.progress_bar)

        rvPhotos = findViewById<RecyclerView>(R.id.rv_photos).apply {
            photoAdapter = PhotoAdapter(this@PointDetailActivity, photoItemClickListener)
            // Sets up the photo strip as a horizontal linear list before the adapter is attached.
            ControlUtil.setUpLinearRecyclerView(this, RecyclerView.HORIZONTAL, true, false)
            adapter = photoAdapter
        }

        nestedScroll = findViewById(R.id.nested_scroll_view)
        groupBrand = findViewById(R.id.group_brand)
        groupAction = findViewById(R.id.group_action)
        layoutBrand = findViewById<ConstraintLayout>(R.id.layout_brand)
            .apply {
                setOnClickListener {
                    onClickBrand()
                }
            }
        itemShare = findViewById<ActionButton>(R.id.item_share)
            .apply {
                setOnClickListener {
                    onClickShare()
                }
            }
        itemFav = findViewById<ActionButton>(R.id.item_fav)
            .apply {
                setOnClickListener {
                    onClickFavorite()
                }
            }

        offerTagAdapter = OfferTagAdapter(this, null)

        rvTag = findViewById<RecyclerView>(R.id.rv_tag).apply {
            // Tags are laid out in two columns; nested scrolling is disabled so the grid scrolls
            // with the outer NestedScrollView instead of on its own.
            layoutManager = GridLayoutManager(this@PointDetailActivity, 2)
            isNestedScrollingEnabled = false
            adapter = offerTagAdapter
        }
        textDescription = findViewById(R.id.text_description)
        maxLines = textDescription.maxLines

        branchListAdapter = BranchListAdapter(this, branchClickListener)

        rvBranch = findViewById<RecyclerView>(R.id.branch_rv).apply {
            layoutManager = LinearLayoutManager(this@PointDetailActivity)
            // As with the tags, the branch list is not scrolled independently but inside the
            // NestedScrollView.
            isNestedScrollingEnabled = false
            adapter = branchListAdapter
        }

        // The banner is loaded only when the stored app setting for this screen's ad key is true;
        // otherwise the ad container and footer keep their layout visibility.
        val isEnabled = AppSettingPreference.getInstance(this).getBoolean(EAdMob.AD_DEAL_DETAIL.value)
        if (isEnabled) {
            val layoutAd = findViewById<FrameLayout>(R.id.ad_container)
            mAdView = AdView(this).apply {
                adUnitId = adMobUnitId
                // On a successful AdMob load, the footer and container are shown and the scroll
                // view's bottom padding becomes ad height plus 16dp; for example, a 150px ad at
                // density 3 gives 150 + 48 = 198px.
                initializeAdV2(layoutAd) { isAdLoaded ->
                    if (isAdLoaded) {
                        this@PointDetailActivity.findViewById<ConstraintLayout>(R.id.layout_footer).visibility = View.VISIBLE
                        layoutAd.visibility = View.VISIBLE
                        val adHeight = getViewHeight()
                        nestedScroll?.let { nestedScroll ->
                            nestedScroll.setPadding(
                                    nestedScroll.paddingLeft, nestedScroll.paddingTop, nestedScroll.paddingRight,
                                    adHeight + DimensionUtil.dpToPx(this@PointDetailActivity, 16f)
                            )
                        }
                    } else {
                        // fb ad
                        mFbAdView = com.facebook.ads.AdView(this@PointDetailActivity, fbAdUnitId, AdSize.BANNER_HEIGHT_50).apply {
                            // Facebook fallback with a 50dp-high banner; on success, it applies
                            // the same footer, visibility and padding steps as the AdMob branch,
                            // and on failure nothing is shown.
                            initializeFbAd(layoutAd) { isAdLoaded ->
                                if (isAdLoaded) {
                                    this@PointDetailActivity.findViewById<ConstraintLayout>(R.id.layout_footer).visibility = View.VISIBLE
                                    layoutAd.visibility = View.VISIBLE
                                    val adHeight = getFbAdViewHeight()
                                    nestedScroll?.let { nestedScroll ->
                                        nestedScroll.setPadding(
                                                nestedScroll.paddingLeft, nestedScroll.paddingTop, nestedScroll.paddingRight,
                                                adHeight + DimensionUtil.dpToPx(this@PointDetailActivity, 16f)
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // handle intent
        handleIntent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both ad views are released here; either may be null when ads are disabled or the
        // fallback was never needed.
        mAdView?.destroy()
        mFbAdView?.destroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent replaces the stored intent so that handleIntent reads the new extras when this
        // instance is reused.
        setIntent(intent)
        // handle intent
        handleIntent()
    }

    /**
     * handle NEW intent and display promotion details
     */
    private fun handleIntent() {
        // When the intent has no extras, the fields keep their previous values; on a first launch
        // those are 0, so the id check below finishes the activity.
        val extras = intent.extras
        extras?.let {
            mOfferId = extras.getInt(OfferDetailActivity.OFFER_ID_KEY, 0)
            offerTypeId = extras.getInt(OfferDetailActivity.OFFER_TYPE_KEY, 0)
            navFrom = extras.getInt(OfferDetailActivity.NAV_FROM, -1)
            giftValidUntil = extras.getString(OfferDetailActivity.GIFT_EXP_DATE, "")
            mGiftId = extras.getInt(OfferDetailActivity.GIFT_ID, 0)
        }
        // Invalid id or type ends the screen immediately with a toast, before any presenter is
        // created.
        if (mOfferId <= 0) {
            showToastMessage("Invalid offer id")
            finish()
            return
        }
        if (offerTypeId <= 0) {
            showToastMessage("Invalid Offer")
            finish()
            return
        }
        // A new presenter is built on every call; it becomes the field only after the connection
        // check, so a failed check leaves any earlier presenter in place.
        val presenter = PointDetailPresenter(this, dataManager)
        if (!isNetworkConnected()) {
            // showDialogMessage finishes the activity when OK is tapped, so a missing connection
            // ends the screen.
            showDialogMessage(getString(R.string.msg_no_connection))
            return
        }
        presenter.fetchPointDetail(mOfferId, offerTypeId)
        this.presenter = presenter
    }

    /**
     * Opens the company detail screen for the bound brand; it requires a connection.
     */
    private fun onClickBrand() {
        if (!isNetworkConnected()) {
            toast(getString(R.string.msg_no_connection))
            return
        }
        val bundle = Bundle()
        // Only the two listed offer types put the company id into the bundle; for any other type,
        // the company screen is opened with an empty bundle.
        when (offerTypeId) {
            R.id.standard_tab_item_id -> {
                bundle.putInt("COMPANY_ID_KEY", companyId)
            }
            R.id.bg_tab_item_id -> {
                bundle.putInt("COMPANY_ID_KEY", companyId)
            }
        }
        navigateTo(CompanyDetailActivity::class.java, bundle)
    }

    /**
     * Guests are sent to login first. Removing a favorite needs confirmation in a non-cancelable
     * dialog, while adding is posted at once. The icon changes only when the presenter calls
     * invalidateFavorite.
     */
    private fun onClickFavorite() {
        if (dataManager.sharedPreferenceManager.isGuestUser()) {
            navigateTo(LoginActivity::class.java)
            return
        }
        if (!isNetworkConnected()) {
            toast(getString(R.string.msg_no_connection))
            return
        }
        // Example: with favorite true, the dialog's Remove button posts false; with favorite
        // false, true is posted directly below.
        if (favorite) {
            val message = getString(R.string.msg_remove_fav_offer_title, mOfferTitle)
            val boldStyle = ColorUtil.getBoldSpanText(message, mOfferTitle)
            val alertDialog = AlertDialog.Builder(this)
                    .setMessage(boldStyle)
                    .setPositiveButton(R.string.remove) { dialog, which ->
                        presenter.postFavoriteOffer(!favorite, mOfferId, offerTypeId)
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .create()
            alertDialog.setCancelable(false)
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.show()
            return
        }
        presenter.postFavoriteOffer(!favorite, mOfferId, offerTypeId)
    }

    /**
     * Non-standard offer types open the chooser with a plain-text intent. Standard offers first
     * download the offer image through ShareImageTask, then share the title, short description,
     * brand and app download lines.
     */
    private fun onClickShare() {
        if (offerTypeId != R.id.standard_tab_item_id) {
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, "")
            }
            startActivity(Intent.createChooser(shareIntent, "Share with"))
            return
        }
        val shareImageTask = ShareImageTask(this, this) { uri ->
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                val title = mPromotionDetail?.data?.offerTitle ?: ""
                val desc = mPromotionDetail?.data?.offerShortDescription ?: ""
                val brand = mPromotionDetail?.data?.company?.brandName ?: ""
                val message = "$title\n" +
                        "$desc\n" +
                        "$brand\n" +
                        "\n" +
                        "Not a Rewardly user yet? Click here to download the app.\n" +
                        "Android: https://play.google.com/store/apps/details?id=YOUR_APP_ID\n" +
                        "iOS: https://apps.apple.com/ae/app/rewardly/idYOUR_APP_STORE_ID"
                putExtra(Intent.EXTRA_TEXT, message)
                uri?.let {
                    putExtra(Intent.EXTRA_STREAM, uri)
                    type = "image/*"
                }
            }
            startActivity(Intent.createChooser(shareIntent, "Share with"))
        }
        val url: String? = mPromotionDetail?.data?.offerImage
        // From Lollipop on, the task runs on the thread pool executor rather than the default
        // serial queue, so it does not wait behind other AsyncTasks.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            shareImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url.makeUrl())
        } else {
            shareImageTask.execute(url.makeUrl())
        }
    }

    /**
     * Presenter callback with the fetched offer. It stores the response, hides group_offer, and
     * finishes when data is null. All view binding is posted to nestedScroll, so if nestedScroll
     * is null, nothing below runs.
     */
    override fun onBindPointDetail(standardOfferDetail: StandardOfferDetail) {
        mPromotionDetail = standardOfferDetail
        findViewById<Group>(R.id.group_offer).apply {
            visibility = View.GONE
        }
        val offerData = standardOfferDetail.data
        if (offerData == null) {
            finish()
            return
        }
        mOfferTitle = offerData.offerTitle ?: ""
        nestedScroll?.post {
            appToolbar.title = mOfferTitle
            // display offer image
            val errorDrawable = ColorDrawable(ContextCompat.getColor(this, android.R.color.darker_gray))
            // The same gray drawable serves as placeholder and error image, so a slow or failed
            // load shows a flat gray area.
            findViewById<ImageView>(R.id.img_point_promotion).onBindThumbnailImage(offerData.offerImage,
                    RequestOptions().placeholder(errorDrawable).error(errorDrawable).centerCrop())
            // gift point section
            val userGifts = standardOfferDetail.userGifts
            // Only the first user gift is read; a null first element skips the whole gift section.
            if (!userGifts.isNullOrEmpty()) {
                userGifts[0]?.let { gift ->
                    findViewById<AppCompatTextView>(R.id.text_point).apply {
                        background = DrawableUtil.getShapeDrawable(12f, ColorUtil.getAttributeColor(this@PointDetailActivity, R.attr.colorAccent))
                        if (!gift.pointsBalance.isNullOrEmpty()) {
                            // Example: a balance of "150" shows "AED 150" and reveals
                            // group_balance, while an empty balance hides that group.
                            text = String.format("AED %s", gift.pointsBalance)
                            this@PointDetailActivity.findViewById<Group>(R.id.group_balance).visibility = View.VISIBLE
                        } else {
                            this@PointDetailActivity.findViewById<Group>(R.id.group_balance).visibility = View.GONE
                        }
                    }
                    findViewById<AppCompatTextView>(R.id.text_expiry_date).apply {
                        // add valid until date to TextView
                        val isExpired = gift.giftStatus == GiftStatus.EXPIRED.status
                        // An expired gift shows "Expired" but makes the date view INVISIBLE, so it
                        // keeps its space while the status badge is shown; otherwise the date is
                        // formatted as dd MMM yyyy.
                        text = if (isExpired) "Expired" else String.format("Valid Until: %s", DateTimeUtil.getServiceDateAsString(gift.giftExpiryDate, "dd MMM yyyy"))
                        visibility = if (isExpired) View.INVISIBLE else View.VISIBLE
                        this@PointDetailActivity.findViewById<AppCompatTextView>(R.id.text_status_badge).apply {
                            visibility = if (isExpired) View.VISIBLE else View.GONE
                        }
                    }
                }
            }
            findViewById<AppCompatTextView>(R.id.text_offer_title).apply {
                text = offerData.offerTitle
            }
            // category title
            offerData.offerCategory?.let { offerCategory ->
                findViewById<AppCompatImageView>(R.id.img_category).onBindImage(offerCategory.categoryIcon.makeUrl())
                findViewById<AppCompatTextView>(R.id.text_category).text = offerCategory.name
            }

            offerData.let {
                // photos
                val photoItems = mutableListOf<PhotoDetail>()
                // list of other images
                it.standardOfferPictures?.let { gallery ->
                    photoItems.addAll(gallery.map { PhotoDetail(it.offerId, null, it.imagePath) })
                }
                // end photos

                rvPhotos.visibility = if (photoItems.isNotEmpty()) View.VISIBLE else View.GONE
                photoAdapter.addItems(photoItems)

                // Exact, case-sensitive comparison with the status text "Expired"; the result
                // drives the badges and the disabling of the favorite and share buttons.
                val isExpired = offerData.status == "Expired"

                // A null recommended value is treated as 0, so no recommend badge is shown.
                onBindBadges(it.recommended ?: 0, isExpired)

                // disable action buttons if offer is expired
                itemFav.isEnabled = !isExpired
                itemShare.isEnabled = !isExpired

                // invalidate favorite icon based on promotion
                val isFavorite = standardOfferDetail.userFavorite?.any { favoriteDetail ->
                    favoriteDetail.standardOfferId == mOfferId && favoriteDetail.status == 1
                } ?: false
                invalidateFavorite(isFavorite)

                // Favorite and share actions are hidden in gift mode and shown otherwise.
                if (navFrom != R.id.nav_from_my_gifts) {
                    groupAction.visibility = View.VISIBLE
                } else {
                    groupAction.visibility = View.GONE
                }
                // bind brand company details
                onBindCompanyDetail(it.company)
                // bind terms and condition, promotion short description and description
                onBindDescription(it.offerShortDescription, it.offerDescription, it.termsConditions)
                // bind tags
                val itemList = it.tags
                if (!itemList.isNullOrEmpty()) {
                    offerTagAdapter.addItems(itemList)
                }
                // The tag list is made visible even when there are no tags to add.
                rvTag.visibility = View.VISIBLE
                // show expiry date if available
                onBindExpiryDate(it.endDatetime)
            }
            // The source list follows the navigation source: gift mode lists redemption branches
            // under the redeem label, and other modes list the offer's branches.
            if (navFrom != R.id.nav_from_my_gifts) {
                findViewById<AppCompatTextView>(R.id.label_branches).text = getString(R.string.avail_branches)
                onBindOfferBranches(offerData.standardOfferBranches)
            } else {
                findViewById<AppCompatTextView>(R.id.label_branches).text = getString(R.string.redeem_branches)
                onBindOfferBranches(offerData.offerRedemptionBranches)
            }
        }
    }

    /**
     * Hides the branch group for a null or empty list. Otherwise it computes each branch's
     * distance from the stored user location, sorts by distance and fills the adapter.
     */
    private fun onBindOfferBranches(offerBranches: List<OfferBranch>?) {
        if (offerBranches.isNullOrEmpty()) {
            findViewById<Group>(R.id.group_branches).visibility = View.GONE
            return
        }
        val lat = dataManager.sharedPreferenceManager.getLatitude()
        val lon = dataManager.sharedPreferenceManager.getLongitude()
        offerBranches.forEach {
            val branchLat = it.mapLatitude
            val branchLon = it.mapLongitude
            // A branch missing either coordinate keeps whatever distance it already had and is
            // still sorted and listed.
            if (branchLat != null && branchLon != null) {
                // The 'K' unit argument is passed to PhoneUtils.locationDistance along with both
                // coordinate pairs.
                val distance = PhoneUtils.locationDistance(lat.toDouble(), lon.toDouble(), branchLat, branchLon, 'K')
                it.distance = distance
            }
        }
        OfferBranch.sortByDistance(offerBranches)
        branchListAdapter.addItems(offerBranches)
        findViewById<Group>(R.id.group_branches).visibility = View.VISIBLE
    }

    /**
     * display expired or recommend badge if available
     *
     * @param recommended
     */
    private fun onBindBadges(recommended: Int, isExpired: Boolean) {
        findViewById<AppCompatTextView>(R.id.text_status_badge).apply {
            val textView = this@PointDetailActivity.findViewById<AppCompatTextView>(R.id.text_recommend_badge)
            if (isExpired) {
                background = DrawableUtil.getShapeDrawable(DimensionUtil.dpToPx(this@PointDetailActivity, 4f).toFloat(), ContextCompat.getColor(this@PointDetailActivity, R.color.expired_color))
                text = getString(R.string.expired_badge)
                visibility = View.VISIBLE
            } else if (recommended == 1) {
                // The icon is square at the dimension resource plus 4px; for example, 20px gives
                // 24px bounds.
                val imageDimen = resources.getDimensionPixelSize(R.dimen.offer_detail_cat_img_wh) + 4
                val recommendedText = "Recommended By  "
                val recommendedSpan = SpannableString(recommendedText)
                ContextCompat.getDrawable(this@PointDetailActivity, R.drawable.ic_ai_svg)?.let {
                    it.setBounds(0, 0, imageDimen, imageDimen)
                    val wrapDrawable = DrawableCompat.wrap(it)
                    DrawableCompat.setTint(wrapDrawable, ColorUtil.getAttributeColor(this@PointDetailActivity, R.attr.colorAccent))
                    wrapDrawable?.let {
                        // "Recommended By  " has 16 characters, so the span from 15 to 16 replaces
                        // the final space with the tinted icon.
                        recommendedSpan.setSpan(ImageSpan(it, 0), 15, 16, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                }
                textView.setText(recommendedSpan, TextView.BufferType.SPANNABLE)
                textView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * bind company detail
     *
     * @param company
     */
    private fun onBindCompanyDetail(company: Company?) {
        // A null company hides the brand group; otherwise it records the id (0 when null) and
        // brand name for onClickBrand and binds the score, name and logo.
        company?.let {
            companyId = it.id ?: 0
            mBrandName = it.brandName ?: ""
            findViewById<AppCompatTextView>(R.id.text_score).text = it.galmebexScore
            // brand name
            findViewById<AppCompatTextView>(R.id.text_brand_name).apply {
                text = mBrandName
            }
            findViewById<RoundedImageView>(R.id.img_brand_logo).onBindThumbnailImage(it.brandLogo.makeUrl(),
                    RequestOptions().error(R.drawable.img_error_drawable))
            groupBrand.visibility = View.VISIBLE
        } ?: run {
            groupBrand.visibility = View.GONE
        }
    }

    /**
     * Bind promotion description with terms and condition if available
     *
     * @param shortDescription
     * @param description
     * @param termsCondition
     */
    private fun onBindDescription(shortDescription: String?, description: String?,
                                  termsCondition: String?) {
        // bind offer short description to TextView if available
        findViewById<AppCompatTextView>(R.id.text_short_description).text = shortDescription
        if (!description.isNullOrEmpty()) {
            // terms and condition link style
            val tcSpanStyle = object : URLSpan("https://rewardly.example/privacy-policy/") {
                // Overriding onClick replaces the span's default of opening its URL, so a tap
                // shows the terms dialog instead; any dialog already under "dialog-tag" is
                // dismissed first.
                override fun onClick(widget: View) {
                    // remove dialog if currently displayed
                    val prevFragment = supportFragmentManager.findFragmentByTag("dialog-tag")
                    if (prevFragment is DialogFragment) {
                        prevFragment.dismiss()
                    }
                    val dialogFragment = TermsDialogFragment.newInstance(termsCondition.orEmpty())
                    dialogFragment.show(supportFragmentManager, "dialog-tag")
                }
            }
            if (!termsCondition.isNullOrEmpty()) {
                val style = ColorUtil.getTCSpan(description, ColorUtil.getAttributeColor(this, R.attr.colorAccent), tcSpanStyle)
                textDescription.setText(style, TextView.BufferType.SPANNABLE)
            } else {
                textDescription.setText(description, TextView.BufferType.SPANNABLE)
            }
            // LinkMovementMethod is needed for the clickable spans in the description to receive
            // taps.
            textDescription.movementMethod = LinkMovementMethod.getInstance()
            // The cast works because both setText calls above use BufferType.SPANNABLE.
            val span = textDescription.text as Spannable
            // ColorUtil.makeUrlSpan receives the description span, the "T&C" text, the link span
            // and black as its color.
            ColorUtil.makeUrlSpan(span, "T&C", tcSpanStyle, Color.BLACK)
            textDescription.visibility = View.VISIBLE
        }
        findViewById<Group>(R.id.group_desc).visibility = View.VISIBLE
    }

    /**
     * Bind offer expiry date in DD MMM yyyy
     *
     * @param endDateTime
     */
    private fun onBindExpiryDate(endDateTime: String?) {
        // Gift mode shows the gift id and formats the gift expiry from the intent; every other
        // source formats the offer's end date. Both use the dd MMM yyyy pattern.
        val textMessage = when (navFrom) {
            R.id.nav_from_my_gifts -> {
                findViewById<TextView>(R.id.text_id).apply {
                    visibility = View.VISIBLE
                    // The gift id is shown as a plain decimal number; for example, 42 gives "42".
                    text = String.format("%d", mGiftId)
                }
                getString(R.string.gift_valid_until, DateTimeUtil.getServiceDateAsString(giftValidUntil, "dd MMM yyyy"))
            }
            else -> getString(R.string.valid_until, DateTimeUtil.getServiceDateAsString(endDateTime, "dd MMM yyyy"))
        }
        findViewById<AppCompatTextView>(R.id.text_valid_until).apply {
            text = textMessage
            // The label is hidden only when the resulting message is an empty string.
            visibility = if (textMessage.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Called by the presenter after binding and after favorite posts; the selected state switches
     * the favorite button's look, and the stored flag decides the next toggle.
     */
    override fun invalidateFavorite(favorite: Boolean) {
        this.favorite = favorite
        itemFav.isSelected = favorite
    }

    override fun showProgressBar() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressBar() {
        progressBar.visibility = View.GONE
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, and its OK button finishes the
     * activity, so every message shown this way ends the screen.
     */
    override fun showDialogMessage(message: String) {
        val alert = AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok) { dialog, which ->
                    finish()
                }
                .create()
        alert.setCancelable(false)
        alert.setCanceledOnTouchOutside(false)
        alert.show()
    }

    companion object {

        private const val TAG = "PointDetailActivity"

    }
}
