/*
 * Shows one offer's detail screen for either the "bg" or the "standard" offer kind, reading the
 * offer id and kind from a VIEW deep link or from intent extras. handleIntent checks the id, the
 * kind and the network, then creates an OfferDetailPresenter and asks it to fetch the offer. The
 * presenter answers through the OfferDetailContract.View overrides, which store the detail in
 * mOfferDetail or mPromotionDetail and bind the views in a block posted to the scroll view. The
 * favorite, share, Facebook, e-mail, brand and branch handlers then read that stored state
 * (mOfferId, offerTypeId, companyId, favorite), so they only work as intended after a bind. The
 * presenter exists only when every check passed, so the lifecycle callbacks test whether it is
 * initialized before using it.
 */
package com.galmebex.ui.offer.detail

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.text.style.URLSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmebex.R
import com.galmebex.custom.ActionButton
import com.galmebex.dao.api.ApiServiceUtil
import com.galmebex.dao.model.EAdMob
import com.galmebex.dao.model.offer.BgOfferDetail
import com.galmebex.dao.model.offer.Company
import com.galmebex.dao.model.offer.OfferBranch
import com.galmebex.dao.model.offer.StandardOfferDetail
import com.galmebex.dao.preferences.AppSettingPreference
import com.galmebex.extension.addOnOffsetListener
import com.galmebex.extension.initializeAdV2
import com.galmebex.extension.navigateTo
import com.galmebex.extension.onBindImage
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.extension.openDialApp
import com.galmebex.extension.openGoogleMaps
import com.galmebex.extension.showAlertDialog
import com.galmebex.extension.showSnackBarMessage
import com.galmebex.extension.updateHeight
import com.galmebex.helper.gallery.GalleryFragment
import com.galmebex.helper.gallery.PhotoDetail
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.ui.base.BaseActivity
import com.galmebex.ui.base.BaseDialogFragment
import com.galmebex.ui.dialog.TermsDialogFragment
import com.galmebex.ui.login.main.LoginActivity
import com.galmebex.ui.offer.ConfirmPromptDialogFragment
import com.galmebex.ui.offer.ShareEmailHeartFragment
import com.galmebex.ui.outlet.detail.CompanyDetailActivity
import com.galmebex.ui.outlet.detail.PhotoAdapter
import com.galmebex.utils.ColorUtil
import com.galmebex.utils.ControlUtil
import com.galmebex.utils.DateTimeUtil
import com.galmebex.utils.DimensionUtil
import com.galmebex.utils.DrawableUtil
import com.galmebex.utils.ShareImageTask
import com.galmebex.utils.StyleUtil
import com.makeramen.roundedimageview.RoundedImageView

/**
 * Implements OfferDetailContract.View, so the presenter delivers data and results through the
 * override methods below. Dialogs shown here use the tags "dialog-tag" and "gallery-tag", and each
 * handler dismisses any fragment already under the tag before it shows a new one.
 */
class OfferDetailActivity : BaseActivity(), OfferDetailContract.View {

    /**
     * Assigned only in the final branch of handleIntent, so it stays uninitialized when the id,
     * the type or the network check fails.
     */
    private lateinit var presenter: OfferDetailContract.Presenter

    private lateinit var layoutCoordinator: CoordinatorLayout
    private lateinit var progressBar: ProgressBar

    /**
     * Zero means no valid id; handleIntent rejects any value of zero or below and finishes the
     * activity.
     */
    private var mOfferId: Int = 0
    /**
     * Holds a resource id, R.id.bg_tab_item_id or R.id.standard_tab_item_id, not a server code;
     * onClickShare, onClickShareMail and onClickBrand branch on it.
     */
    private var offerTypeId: Int = 0
    /**
     * Stays -1 unless the extras carry NAV_FROM; compared against R.id.nav_from_my_gifts to switch
     * gift-specific labels, dates and branches.
     */
    internal var navFrom: Int = -1
    /**
     * Read only when navFrom is the my-gifts value: the gift date then replaces the offer's own
     * end date in onBindExpiryDate.
     */
    private var giftValidUntil: String = ""
    private var mGiftId: Int = 0

    /**
     * Set from the fetched detail; used in the remove-favorite prompt and passed to the gallery as
     * its title.
     */
    private var mOfferTitle: String = ""
    private var mBrandName: String = ""

    /**
     * Mirrors itemFav's selected state and changes only through invalidateFavorite;
     * onClickFavorite reads it to decide between adding and removing.
     */
    private var favorite: Boolean = false
    private var following: Boolean = false

    private lateinit var collapsingToolbarLayout: CollapsingToolbarLayout
    internal var nestedScroll: NestedScrollView? = null

    internal lateinit var rvPhotos: RecyclerView
    internal lateinit var photoAdapter: PhotoAdapter

    private lateinit var groupAction: Group
    private lateinit var groupBrand: Group
    private lateinit var layoutBrand: ViewGroup
    private lateinit var itemFacebook: ActionButton
    private lateinit var itemShareMail: ActionButton
    private lateinit var itemShare: ActionButton
    private lateinit var itemFav: ActionButton
    internal lateinit var rvTag: RecyclerView
    internal lateinit var offerTagAdapter: OfferTagAdapter
    private lateinit var textDescription: AppCompatTextView

    private lateinit var rvBranch: RecyclerView
    private lateinit var branchListAdapter: BranchListAdapter
    private var shareDialog: ShareDialog? = null

    /**
     * Only the field that matches the fetched type is filled, and each share handler reads the one
     * that matches offerTypeId.
     */
    private var mOfferDetail: BgOfferDetail? = null
    private var mPromotionDetail: StandardOfferDetail? = null

    /**
     * Replaced on every postPhoto call; onActivityResult forwards results to it so that the
     * Facebook share callback fires.
     */
    private var callbackManager: CallbackManager? = null

    /**
     * Takes the description view's layout-defined line limit in onCreate.
     */
    private var maxLines: Int = 5

    /**
     * Created lazily and only when the AD_DEAL_DETAIL preference flag is on; otherwise it stays
     * null, and the resume, pause and destroy calls on it are skipped. The first access must
     * follow setContentView, because findViewById needs the ad_container view.
     */
    private val mAdView: AdView? by lazy {
        if (AppSettingPreference.getInstance(this).getBoolean(EAdMob.AD_DEAL_DETAIL.value)) {
            val adContainerView = findViewById<FrameLayout>(R.id.ad_container)
            val adView = AdView(this)
            adView.adUnitId = getString(R.string.ad_deal_detail_unit_id)
            adView.initializeAdV2(adContainerView) {
                // Attaches the listener once, even if the initialization callback runs again for
                // the same view.
                if (adView.adListener == null) {
                    adView.adListener = object : AdListener() {

                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            Log.d(TAG, "##Ads: onAdLoaded")
                            // Hides every container child after the first; with three children,
                            // the ones at indices 1 and 2 are set to GONE.
                            if (adContainerView.childCount > 1) {
                                for (i in 1 until adContainerView.childCount) {
                                    adContainerView.getChildAt(i).visibility = View.GONE
                                }
                            }

                        }

                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            super.onAdFailedToLoad(adError)
                            Log.d(TAG, "##Ads: onAdFailedToLoad, ad error = $adError")
                        }
                    }
                }
            }
            adView
        } else {
            null
        }
    }

    internal var mFbAdView: com.facebook.ads.AdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        // The window background color is set before super.onCreate and before the layout is
        // inflated.
        window.decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_color))
        super.onCreate(savedInstanceState)
        // The status bar starts in dark-content-off mode; the offset listener below turns light
        // mode on while the app bar is expanded and off once it collapses.
        StyleUtil.statusBarLightMode(this, false)
        setContentView(R.layout.activity_deal_detail)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)

        collapsingToolbarLayout = findViewById(R.id.toolbar_layout)
        layoutCoordinator = findViewById(R.id.coordinator_layout)
        progressBar = findViewById(R.id.progress_bar)

        val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar)
        appBarLayout.updateHeight()
        appBarLayout.addOnOffsetListener { collapsed ->
            StyleUtil.statusBarLightMode(this, !collapsed)
        }

        nestedScroll = findViewById(R.id.nested_scroll_view)

        photoAdapter = PhotoAdapter(this, photoItemClickListener)
        rvPhotos = findViewById<RecyclerView>(R.id.rv_photos).also {
            ControlUtil.setUpLinearRecyclerView(it, 0, true, false)
            it.adapter = photoAdapter
        }

        groupAction = findViewById(R.id.group_action)
        groupBrand = findViewById(R.id.group_brand)
        layoutBrand = findViewById<ViewGroup>(R.id.layout_brand).also {
            it.setOnClickListener {
                onClickBrand()
            }
        }

        // The Facebook and e-mail buttons start hidden; only onBindActionButtons, on the bg path,
        // can make them visible. Standard offers keep them hidden and disabled.
        itemFacebook = findViewById<ActionButton>(R.id.item_facebook).also {
            it.visibility = View.GONE
        }
        itemShareMail = findViewById<ActionButton>(R.id.item_share_mail).also {
            it.visibility = View.GONE
        }
        itemShare = findViewById<ActionButton>(R.id.item_share).also {
            it.setOnClickListener {
                onClickShare()
            }
        }
        itemFav = findViewById<ActionButton>(R.id.item_fav).also {
            it.setOnClickListener {
                onClickFavorite()
            }
        }

        // A two-column grid with nested scrolling off, so the tags scroll with the outer
        // NestedScrollView rather than on their own.
        offerTagAdapter = OfferTagAdapter(this, null).also { adapter ->
            rvTag = findViewById<RecyclerView>(R.id.rv_tag)
                .also {
                    it.layoutManager = GridLayoutManager(this, 2)
                    it.isNestedScrollingEnabled = false
                    it.adapter = adapter
                }
        }
        textDescription = findViewById(R.id.text_description)
        maxLines = textDescription.maxLines

        branchListAdapter = BranchListAdapter(this, branchClickListener)
        // Nested scrolling is off so that the branch list grows inside the outer scroll view
        // instead of scrolling separately.
        rvBranch = findViewById<RecyclerView>(R.id.branch_rv).also {
            it.layoutManager = LinearLayoutManager(this)
            it.isNestedScrollingEnabled = false
            it.adapter = branchListAdapter
        }

        // Reading the lazy property forces the ad view to be built now, after the layout exists.
        mAdView
        handleIntent()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent must come first, because handleIntent reads this.intent. Each new intent
        // builds a new presenter and fetches the offer again.
        setIntent(intent)
        handleIntent()
    }

    /**
     * Example: a VIEW intent with path /bg/42 yields mOfferId 42 and the bg type, and /std/17
     * yields 17 and the standard type. A last segment that is not a number becomes 0 and is
     * rejected below. On the extras path, a missing extras bundle leaves both fields as they were,
     * which is 0 on first launch.
     */
    private fun handleIntent() {
        val intent = this.intent
        val action = intent.action
        val data = intent.data

        // Deep links carry the offer id in the last path segment; a first segment other than
        // "std" (e.g. "/std/123") selects the bg type.
        if (Intent.ACTION_VIEW == action) {
            data?.lastPathSegment?.also { mOfferId = it.toIntOrNull() ?: 0 }
            data?.path?.also { path ->
                Log.d(TAG, "####path - $path")
                val type = run {
                    when (data.pathSegments.firstOrNull()) {
                        "bg" -> R.id.bg_tab_item_id
                        "std" -> R.id.standard_tab_item_id
                        else -> R.id.bg_tab_item_id
                    }
                }
                offerTypeId = type
            }
        } else {
            intent.extras?.let { bundle ->
                mOfferId = bundle.getInt(OFFER_ID_KEY, 0)
                offerTypeId = bundle.getInt(OFFER_TYPE_KEY, 0)
                navFrom = bundle.getInt(NAV_FROM, -1)
                giftValidUntil = bundle.getString(GIFT_EXP_DATE, "")
                mGiftId = bundle.getInt(GIFT_ID, 0)
            }
        }

        when {
            // The checks run in order: the id is checked before the type, and the network only
            // after both, so an invalid intent always finishes even when offline.
            mOfferId <= 0 -> {
                showToastMessage("Invalid offer id")
                finish()
            }
            offerTypeId <= 0 -> {
                showToastMessage("Invalid Offer")
                finish()
            }
            !isNetworkConnected() -> {
                // showDialogMessage finishes the activity when its OK button is pressed, so going
                // offline here ends the screen without creating a presenter.
                showDialogMessage(getString(R.string.msg_no_connection))
            }
            else -> {
                // The presenter is created and told to fetch the offer at once; its results come
                // back through onBindBgDetail or onBindStandardDetail.
                this.presenter = OfferDetailPresenter(this, getDataManager()).also {
                    it.fetchOfferDetail(mOfferId, offerTypeId)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mAdView?.resume()
        // The presenter is attached again on every resume, including the first one after onCreate,
        // but only if handleIntent created one.
        if (this::presenter.isInitialized) {
            presenter.onViewAttached(this)
        }
    }

    override fun onPause() {
        super.onPause()
        mAdView?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases both ad views before the presenter is told the view is gone.
        mAdView?.destroy()
        mFbAdView?.destroy()
        if (this::presenter.isInitialized) {
            presenter.onViewDestroy()
        }
    }

    // OfferDetailContract.View
    override fun onBindBgDetail(bgOfferDetail: BgOfferDetail) {
        this.mOfferDetail = bgOfferDetail
        when (val data = bgOfferDetail.data) {
            null -> {
                showToastMessage("Offer details not found")
                finish()
            }
            else -> {
                mOfferTitle = data.offerTitle.orEmpty()
                nestedScroll?.post(BgOfferDetailBinder(this, data, bgOfferDetail))
            }
        }
    }

    /**
     * Always hides the offer-only group. Null data finishes the activity without a message;
     * otherwise every view is bound inside a block posted to the scroll view.
     */
    override fun onBindStandardDetail(standardOfferDetail: StandardOfferDetail) {
        this.mPromotionDetail = standardOfferDetail
        val groupOffer = findViewById<Group>(R.id.group_offer)
        groupOffer.visibility = View.GONE
        when (val offerDetail = standardOfferDetail.data) {
            null -> {
                finish()
            }
            else -> {
                mOfferTitle = offerDetail.offerTitle.orEmpty()
                nestedScroll?.post {
                    val dealImageView = findViewById<AppCompatImageView>(R.id.img_deal)
                    dealImageView.onBindThumbnailImage(
                        offerDetail.offerImage,
                        RequestOptions().error(
                            ColorDrawable(ContextCompat.getColor(this, R.color.window_background))
                        )
                    )
                    findViewById<AppCompatTextView>(R.id.text_offer_title).also {
                        it.text = offerDetail.offerTitle
                    }

                    offerDetail.offerCategory?.also { category ->
                        findViewById<AppCompatImageView>(R.id.img_category).also {
                            it.onBindImage(ApiServiceUtil.makeUrl(category.categoryIcon))
                        }
                        findViewById<AppCompatTextView>(R.id.text_category).also {
                            it.text = category.name
                        }
                    }

                    // Each picture becomes a PhotoDetail carrying the offer id and image path; an
                    // empty or missing picture list hides the photo strip.
                    val list = mutableListOf<PhotoDetail>()
                    offerDetail.standardOfferPictures?.also { pictures ->
                        list.addAll(pictures.map { PhotoDetail(it.offerId, null, it.imagePath) })
                    }

                    rvPhotos.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
                    photoAdapter.addItems(list)

                    // The status must equal "Expired" exactly, case included; an expired offer
                    // shows the expired badge and disables the favorite and share buttons.
                    val expired: Boolean = offerDetail.status == "Expired"
                    onBindBadges(offerDetail.recommended ?: 0, expired)

                    // Standard offers never allow Facebook or e-mail sharing, whatever their
                    // status.
                    itemFacebook.isEnabled = false
                    itemShareMail.isEnabled = false
                    itemFav.isEnabled = !expired
                    itemShare.isEnabled = !expired

                    // Favorite is true only if some entry matches this offer id with status 1; a
                    // missing list counts as not favorite.
                    val isFav = standardOfferDetail.userFavorite?.any { fav ->
                        fav.standardOfferId == mOfferId && fav.status == 1
                    } ?: false
                    invalidateFavorite(isFav)

                    // Offers opened from my gifts hide the whole action row.
                    if (navFrom != R.id.nav_from_my_gifts) {
                        groupAction.visibility = View.VISIBLE
                    } else {
                        groupAction.visibility = View.GONE
                    }

                    // Must run before the follow check below, because it sets companyId, which
                    // that check compares against.
                    onBindCompanyDetail(offerDetail.company)

                    val isFollow = standardOfferDetail.userCompany?.any { company ->
                        company.companyId == companyId && company.status == 1
                    } ?: false
                    invalidateBrandFollow(isFollow)

                    onBindDescription(offerDetail.offerShortDescription, offerDetail.offerDescription, offerDetail.termsConditions)
                    // Tags are added only when the list is non-empty, but the tag list is made
                    // visible either way.
                    offerDetail.tags?.also { tags ->
                        if (tags.isNotEmpty())
                            offerTagAdapter.addItems(tags)
                    }
                    rvTag.visibility = View.VISIBLE

                    onBindExpiryDate(offerDetail.endDatetime)

                    // From my gifts, the list shows the redemption branches under a redeem label;
                    // from anywhere else it shows the offer's available branches.
                    when (navFrom) {
                        R.id.nav_from_my_gifts -> {
                            findViewById<AppCompatTextView>(R.id.label_branches).also {
                                it.text = getString(R.string.redeem_branches)
                            }
                            onBindOfferBranches(offerDetail.offerRedemptionBranches)
                        }
                        else -> {
                            findViewById<AppCompatTextView>(R.id.label_branches).also {
                                it.text = getString(R.string.avail_branches)
                            }
                            onBindOfferBranches(offerDetail.standardOfferBranches)
                        }
                    }
                }
            }
        }
    }

    /**
     * From my gifts, it shows the gift id and formats the gift date passed in the intent;
     * otherwise it formats the offer's end date. Both use the "dd MMM yyyy" pattern, and the label
     * is hidden only when the resulting string is empty.
     */
    internal fun onBindExpiryDate(endDatetime: String?) {
        val dateString: String
        when (navFrom) {
            R.id.nav_from_my_gifts -> {
                findViewById<TextView>(R.id.text_id).also {
                    it.visibility = View.VISIBLE
                    it.text = String.format("%d", mGiftId)
                }
                dateString = getString(
                    R.string.gift_valid_until,
                    DateTimeUtil.getServiceDateAsString(giftValidUntil, "dd MMM yyyy")
                )
            }
            else -> {
                dateString = getString(
                    R.string.valid_until,
                    DateTimeUtil.getServiceDateAsString(endDatetime, "dd MMM yyyy")
                )
            }
        }
        findViewById<AppCompatTextView>(R.id.text_valid_until).also {
            it.text = dateString
            it.visibility = if (dateString.isNotEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Used on the bg path. Facebook and e-mail are enabled unless the offer has expired, and their
     * visibility comes from the offer's fbShare and emailShare flags. The action row is made
     * visible here whatever navFrom is.
     */
    internal fun onBindActionButtons(bgOfferDetail: BgOfferDetail) {
        bgOfferDetail.data?.also { offerDetail ->
            val expired: Boolean = offerDetail.status == "Expired"
            onBindBadges(offerDetail.recommended ?: 0, expired)
            itemFacebook.isEnabled = !expired
            itemShareMail.isEnabled = !expired
            itemFav.isEnabled = !expired
            itemShare.isEnabled = !expired

            val isFav = bgOfferDetail.userFavorite?.any { fav ->
                fav.bgOfferId == mOfferId && fav.status == 1
            } ?: false
            invalidateFavorite(isFav)

            when (offerDetail.fbShare == 1) {
                true -> {
                    itemFacebook.visibility = View.VISIBLE
                }
                else -> {
                    itemFacebook.visibility = View.GONE
                }
            }

            itemFacebook.setOnClickListener {
                onClickFbShare()
            }

            // A null emailShare and any value other than 1 both hide the e-mail button; only 1
            // shows it.
            when (offerDetail.emailShare == null) {
                true -> itemShareMail.visibility = View.GONE
                else -> {
                    when (offerDetail.emailShare) {
                        1 -> itemShareMail.visibility = View.VISIBLE
                        else -> itemShareMail.visibility = View.GONE
                    }
                }
            }
            itemShareMail.setOnClickListener {
                onClickShareMail()
            }
            groupAction.visibility = View.VISIBLE
        }
    }

    /**
     * Stays 0 until a company with an id is bound; the follow check and onClickBrand both read it.
     */
    internal var companyId: Int = 0
    /**
     * Expired takes priority: an expired offer shows only the status badge, and the recommended
     * badge appears only when the offer is not expired and isRecommended is exactly 1.
     */
    private fun onBindBadges(isRecommended: Int, isExpired: Boolean) {
        val textStatus = findViewById<AppCompatTextView>(R.id.text_status_badge)
        val textRecommend = findViewById<AppCompatTextView>(R.id.text_recommend_badge)
        when (isExpired) {
            true -> {
                textStatus.background = DrawableUtil.getShapeDrawable(
                    DimensionUtil.dpToPx(this, 4f),
                    ContextCompat.getColor(this, R.color.expired_color)
                )
                textStatus.text = getString(R.string.expired_badge)
                textStatus.visibility = View.VISIBLE
            }
            else -> {
                when (isRecommended) {
                    1 -> {
                        // The icon is 4 px larger than the category image dimension.
                        val size = resources.getDimensionPixelSize(R.dimen.offer_detail_cat_img_wh) + 4
                        // The text is 16 characters long, so the span range 15..16 covers only its
                        // final character; changing the text requires changing those offsets.
                        val placeStr = SpannableString("Recommended By  ")
                        ContextCompat.getDrawable(this, R.drawable.ic_ai_svg)
                            ?.apply {
                                setBounds(0, 0, size, size)
                                DrawableCompat.wrap(this).also {
                                    DrawableCompat.setTint(it, ColorUtil.getAttributeColor(this@OfferDetailActivity, R.attr.colorAccent))
                                    // The icon takes the place of the trailing space
                                    placeStr.setSpan(ImageSpan(it, DynamicDrawableSpan.ALIGN_BOTTOM), 15, 16, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                                }
                            }
                        textRecommend.setText(placeStr, TextView.BufferType.SPANNABLE)
                        textRecommend.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * A null company hides the brand group and leaves companyId and mBrandName as they were.
     * Otherwise it stores the id (0 if missing) and the brand name, and binds the score, the name
     * and the logo, with an error drawable if the logo fails to load.
     */
    internal fun onBindCompanyDetail(company: Company?) {
        company?.also {
            this.companyId = it.id ?: 0
            this.mBrandName = it.brandName.orEmpty()
            findViewById<AppCompatTextView>(R.id.text_score).also { text ->
                text.text = company.galmebexScore
            }
            findViewById<AppCompatTextView>(R.id.text_brand_name).also { text ->
                text.text = mBrandName
            }
            findViewById<RoundedImageView>(R.id.img_brand_logo).onBindThumbnailImage(
                ApiServiceUtil.makeUrl(it.brandLogo),
                RequestOptions().error(R.drawable.img_error_drawable)
            )
            groupBrand.visibility = View.VISIBLE
        } ?: let { groupBrand.visibility = View.GONE }
    }

    /**
     * The short description is always set, so null clears it. The long description is bound only
     * when it is non-empty; otherwise textDescription keeps whatever it had before.
     */
    internal fun onBindDescription(short: String?, description: String?, termsCondition: String?) {
        findViewById<AppCompatTextView>(R.id.text_short_description).also {
            it.text = short
        }

        description?.takeIf { it.isNotEmpty() }?.also {
            // A URLSpan whose onClick is overridden to open the terms dialog instead of the URL,
            // after first dismissing any DialogFragment already under "dialog-tag".
            val termsSpan = object : URLSpan("https://perkly.example/privacy-policy/") {
                override fun onClick(widget: View) {
                    supportFragmentManager.also { fragmentManager ->
                        fragmentManager.findFragmentByTag("dialog-tag").also {
                            if (it is DialogFragment) it.dismiss()
                        }
                        TermsDialogFragment.newInstance(termsCondition ?: "").also {
                            it.show(fragmentManager, "dialog-tag")
                        }
                    }
                }
            }

            // Without terms the description is set as is; with terms, ColorUtil.getTCSpan builds
            // the text in the accent color using termsSpan.
            when (termsCondition.isNullOrEmpty()) {
                true -> textDescription.setText(it, TextView.BufferType.SPANNABLE)
                else -> {
                    val tcnText = ColorUtil.getTCSpan(it, ColorUtil.getAttributeColor(this, R.attr.colorAccent), termsSpan)
                    textDescription.setText(tcnText, TextView.BufferType.SPANNABLE)
                }
            }
            // Clicks on spans only reach their onClick when LinkMovementMethod is set.
            textDescription.movementMethod = LinkMovementMethod.getInstance()
            // The Spannable cast depends on both setText calls above using BufferType.SPANNABLE.
            // It marks the "T&C" text with termsSpan in black in either case.
            ColorUtil.makeUrlSpan(textDescription.text as Spannable, "T&C", termsSpan, Color.BLACK)
            textDescription.visibility = View.VISIBLE
        }
    }

    internal fun onBindOfferBranches(offerBranches: List<OfferBranch>?) {
        // A null or empty list hides the whole branch group instead of showing an empty list.
        if (offerBranches.isNullOrEmpty()) {
            findViewById<Group>(R.id.group_branches).also { it.visibility = View.GONE }
        } else {
            branchListAdapter.addItems(offerBranches)
            findViewById<Group>(R.id.group_branches).also { it.visibility = View.VISIBLE }
        }
    }

    /**
     * Called by the presenter with the server's answer; itemFav's selected state shows the result.
     */
    override fun invalidateFavorite(favorite: Boolean) {
        this.favorite = favorite
        itemFav.isSelected = favorite
    }

    override fun invalidateBrandFollow(following: Boolean) {
        this.following = following
    }

    /**
     * Guests are sent to login, and offline users get a snackbar. Removing a favorite first asks
     * for confirmation in a dialog that cannot be dismissed by tapping outside, while adding posts
     * straight away. The local flag is not flipped here; it changes only when invalidateFavorite
     * is called back.
     */
    private fun onClickFavorite() {
        when {
            getDataManager().getSharedPreferenceManager().isGuestUser -> {
                navigateTo(LoginActivity::class.java)
            }
            !isNetworkConnected() -> {
                layoutCoordinator.showSnackBarMessage(getString(R.string.msg_no_connection))
            }
            else -> {
                when (favorite) {
                    true -> {
                        // The prompt text contains the offer title, and getBoldSpanText is given
                        // that title to set apart within it.
                        getString(R.string.msg_remove_fav_offer_title, mOfferTitle).also {
                            ColorUtil.getBoldSpanText(it, mOfferTitle).also { message ->
                                AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(R.string.remove) { _, _ -> presenter.postFavoriteOffer(!favorite, mOfferId, offerTypeId) }
                                    .setNegativeButton(R.string.cancel, null)
                                    .create()
                                    .apply {
                                        setCancelable(false)
                                        setCanceledOnTouchOutside(false)
                                        show()
                                    }
                            }
                        }
                    }
                    else -> presenter.postFavoriteOffer(!favorite, mOfferId, offerTypeId)
                }
            }
        }
    }

    private fun onClickShare() {
        when (offerTypeId) {
            R.id.bg_tab_item_id -> {
                val shareTask = ShareImageTask(this, this) { file ->
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        val shareText = StringBuilder()
                            .append(mOfferDetail?.data?.offerTitle.orEmpty())
                            .append("\n")
                            .append(mOfferDetail?.data?.offerShortDescription.orEmpty())
                            .append("\n")
                            .append(mOfferDetail?.data?.company?.brandName.orEmpty())
                            .append("\n\n")
                            .append("Not a Perkly user yet? Click here to download the app.\n")
                            .append("Android: https://play.google.com/store/apps/details?id=YOUR_ANDROID_APP_ID\n")
                            .append("iOS: https://apps.apple.com/app/YOUR_IOS_APP_ID")
                            .toString()
                        putExtra(Intent.EXTRA_TEXT, shareText)
                        file?.also {
                            putExtra(Intent.EXTRA_STREAM, file)
                            type = "image/*"
                        }
                    }
                    startActivity(Intent.createChooser(shareIntent, "Share with"))
                }

                val url = ApiServiceUtil.makeUrl(mOfferDetail?.data?.offerImage)
                // From Lollipop on, the task runs on the thread pool executor instead of
                // AsyncTask's default serial executor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    shareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url)
                } else {
                    shareTask.execute(url)
                }
            }
            R.id.standard_tab_item_id -> {
                val shareTask = ShareImageTask(this, this) { file ->
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        val shareText = StringBuilder()
                            .append(mPromotionDetail?.data?.offerTitle.orEmpty())
                            .append("\n")
                            .append(mPromotionDetail?.data?.offerShortDescription.orEmpty())
                            .append("\n")
                            .append(mPromotionDetail?.data?.company?.brandName.orEmpty())
                            .append("\n\n")
                            .append("Not a Perkly user yet? Click here to download the app.\n")
                            .append("Android: https://play.google.com/store/apps/details?id=YOUR_ANDROID_APP_ID\n")
                            .append("iOS: https://apps.apple.com/app/YOUR_IOS_APP_ID")
                            .toString()
                        putExtra(Intent.EXTRA_TEXT, shareText)
                        file?.also {
                            putExtra(Intent.EXTRA_STREAM, file)
                            type = "image/*"
                        }
                    }
                    startActivity(Intent.createChooser(shareIntent, "Share with"))
                }

                val url = ApiServiceUtil.makeUrl(mPromotionDetail?.data?.offerImage)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    shareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url)
                } else {
                    shareTask.execute(url)
                }
            }
            else -> {
                // Any other type opens the chooser with empty text.
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, "")
                }
                startActivity(Intent.createChooser(intent, "Share with"))
            }
        }
    }

    /**
     * Clicking a photo dismisses any gallery already showing, then opens a new one at the clicked
     * position with the title and all adapter items. If the items are not an ArrayList, the safe
     * cast yields null for the image list. Other item types are ignored.
     */
    private val photoItemClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
            when (obj is PhotoDetail) {
                true -> {
                    supportFragmentManager.also { fragmentManager ->
                        fragmentManager.findFragmentByTag("gallery-tag")?.also { fragment ->
                            if (fragment is BaseDialogFragment) {
                                fragment.dismiss()
                            }
                        }
                        val bundle = Bundle().apply {
                            putInt("selected_position", position)
                            putString("brand_name_key", mOfferTitle)
                            putParcelableArrayList("gallery_images", photoAdapter.items as? java.util.ArrayList<out Parcelable>)
                        }
                        GalleryFragment.newInstance(bundle)
                            .show(fragmentManager, "gallery-tag")
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * A tap on the branch logo opens maps with a geo URI, and a tap on the call icon opens the
     * dialer with the branch phone; other views and other item types do nothing. Example: latitude
     * 25.2, longitude 55.3 and location "Mall A" give "geo:25.2,55.3?q=Mall%20A".
     */
    private val branchClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
            when (obj is OfferBranch) {
                true -> {
                    when (view.id) {
                        R.id.img_branch_logo -> this@OfferDetailActivity.openGoogleMaps(
                            Uri.parse("geo:" + obj.mapLatitude + "," + obj.mapLongitude + "?q=" + Uri.encode(obj.branchLocation))
                        )
                        R.id.img_call -> {
                            this@OfferDetailActivity.openDialApp(obj.branchPhone)
                        }
                    }
                }
                false -> {}
            }
        }
    }

    private fun onClickFbShare() {
        when {
            getDataManager().getSharedPreferenceManager().isGuestUser -> {
                navigateTo(LoginActivity::class.java)
            }
            !isNetworkConnected() -> {
                layoutCoordinator.showSnackBarMessage(getString(R.string.msg_no_connection))
            }
            else -> {
                // A missing limit counts as 0, so any share count reaches it. Example: with a
                // limit of 3, two earlier shares go straight to shareOffer(), while three show the
                // limit dialog.
                val count = mOfferDetail?.data?.fbShareLimit ?: 0
                val fbShareCount = mOfferDetail?.userFbShares?.size ?: 0
                when {
                    fbShareCount >= count -> {
                        // Over the limit the offer can still be shared, but without earning points
                        getString(R.string.msg_fb_share_limit, fbShareCount).also {
                            showAlertDialog(
                                null,
                                it,
                                DialogInterface.OnClickListener { _, _ -> shareOffer(false) },
                                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                            )
                        }
                    }
                    else -> {
                        shareOffer()
                    }
                }
            }
        }
    }

    /**
     * Glide's submit().get() blocks, so the bitmap is loaded on a new thread and handed to a
     * main-looper Handler. The progress dialog is hidden in the handler whether or not loading
     * worked.
     */
    private fun shareOffer(assignPoint: Boolean = true) {
        val caption = "${mOfferDetail?.data?.company?.brandName.orEmpty()}" +
            "\n${mOfferDetail?.data?.offerTitle.orEmpty()}" +
            "\n${mOfferDetail?.data?.offerShortDescription.orEmpty()}"
        // On success msg.obj is a Bitmap and the photo is posted; after an exception obj stays
        // unset and a failure toast is shown.
        val handler = Handler(Looper.getMainLooper(), Handler.Callback { inputMessage: Message ->
            this@OfferDetailActivity.hideProgressDialog()
            if (inputMessage.obj is Bitmap) {
                this@OfferDetailActivity.postPhoto(inputMessage.obj as Bitmap, caption, assignPoint)
            } else {
                this@OfferDetailActivity.showToastMessage(R.string.fb_shared_failure)
            }
            false
        })

        this.showProgressDialog(null)
        Thread(Runnable {
            val msg: Message = handler.obtainMessage()
            try {
                msg.obj = Glide.with(this@OfferDetailActivity)
                    .asBitmap()
                    .load(ApiServiceUtil.makeUrl(mOfferDetail?.data?.offerImage))
                    .submit()
                    .get()!!

                handler.sendMessage(msg)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                handler.sendMessage(msg)
            }
        }).start()
    }

    /**
     * Each call builds a new CallbackManager and ShareDialog. A successful share asks the
     * presenter to assign a heart only when assignPoint is true; an error is logged to Crashlytics
     * and shown in an alert; a cancel does nothing.
     */
    private fun postPhoto(bitmap: Bitmap, caption: String, assignPoint: Boolean = true) {
        callbackManager = CallbackManager.Factory.create()
        shareDialog = ShareDialog(this)
        shareDialog?.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result?) {
                Log.d("Offer_Pro.", "####Shared-Post ID = ${result?.postId}")
                if (assignPoint) {
                    presenter.assignHeartByFbShare(mOfferId)
                }
            }

            override fun onError(error: FacebookException?) {
                FirebaseCrashlytics.getInstance().log(error?.message ?: "Facebook Share Error")
                getString(R.string.fb_shared_failure).also {
                    this@OfferDetailActivity.showAlertDialog(null, it)
                }
            }

            override fun onCancel() {
            }
        })

        val photo: SharePhoto = SharePhoto.Builder().run {
            setBitmap(bitmap)
            setCaption(caption)
            build()
        }

        val content = SharePhotoContent.Builder().run {
            setPhotos(arrayListOf(photo))
            build()
        }
        shareDialog?.show(content)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding the result lets the Facebook SDK deliver onSuccess, onError or onCancel to
        // the callback registered in postPhoto.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Uses the same guest, network and limit checks as the Facebook share, but at the limit it
     * only shows a message and does not share. Only bg offers open the e-mail dialog; the entered
     * address goes to the presenter, and the result returns in onSharedResponse.
     */
    private fun onClickShareMail() {
        when {
            getDataManager().getSharedPreferenceManager().isGuestUser -> {
                navigateTo(LoginActivity::class.java)
            }
            !isNetworkConnected() -> {
                layoutCoordinator.showSnackBarMessage(getString(R.string.msg_no_connection))
            }
            else -> {
                val count = mOfferDetail?.data?.emailShareLimit ?: 0
                val emailShareCount = mOfferDetail?.userEmailShares?.size ?: 0
                when {
                    emailShareCount >= count -> {
                        getString(R.string.msg_email_share_limit).also {
                            showAlertDialog(null, it)
                        }
                    }
                    else -> {
                        when (offerTypeId) {
                            R.id.bg_tab_item_id -> {
                                supportFragmentManager.findFragmentByTag("dialog-tag").also { fragment ->
                                    if (fragment is BaseDialogFragment) {
                                        fragment.dismiss()
                                    }
                                }
                                ShareEmailHeartFragment.newInstance(
                                    mOfferId,
                                    mOfferDetail?.data?.offerImage,
                                    mOfferDetail?.data?.offerTitle,
                                    mOfferDetail?.data?.offerShortDescription
                                ).also {
                                    it.setResponseCallback { dialog, email ->
                                        presenter.assignHeartByEmailShare(mOfferId, email)
                                        dialog.dismiss()
                                    }
                                    it.show(supportFragmentManager, "dialog-tag")
                                }
                            }
                            else -> {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Dismisses the dialog under "dialog-tag", then builds a prompt: on success, a subtitle with
     * the e-mail address and the number 1; on failure, the message passed in. The prompt is shown
     * 500 ms later under the same tag, after the dismissed dialog has gone.
     */
    override fun onSharedResponse(success: Boolean, email: String?, message: String) {
        supportFragmentManager.also { fragmentManager ->
            fragmentManager.findFragmentByTag("dialog-tag").also { fragment ->
                if (fragment is BaseDialogFragment) {
                    fragment.dismiss()
                }
            }
        }
        Bundle().also {
            it.putString(
                "sub_title",
                if (success) getString(R.string.success_shared_offer_with_friend, email, 1) else message
            )
            it.putBoolean("success", success)
            it.putInt("icon_drawable_id", R.drawable.ic_heart_24dp)
            Handler().postDelayed({
                ConfirmPromptDialogFragment.newInstance(it).show(supportFragmentManager, "dialog-tag")
            }, 500)
        }
    }

    /**
     * Same flow as onSharedResponse, but the subtitle is always the message passed in.
     */
    override fun onFBSharedResponse(success: Boolean, message: String) {
        supportFragmentManager.also { fragmentManager ->
            fragmentManager.findFragmentByTag("dialog-tag").also { fragment ->
                if (fragment is BaseDialogFragment) {
                    fragment.dismiss()
                }
            }
        }
        Bundle().also {
            it.putString("sub_title", message)
            it.putBoolean("success", success)
            it.putInt("icon_drawable_id", R.drawable.ic_heart_24dp)
            Handler().postDelayed({
                ConfirmPromptDialogFragment.newInstance(it).show(supportFragmentManager, "dialog-tag")
            }, 500)
        }
    }

    /**
     * Puts companyId under "COMPANY_ID_KEY" for both known offer types; for any other type
     * CompanyDetailActivity opens with an empty bundle.
     */
    private fun onClickBrand() {
        when {
            !isNetworkConnected() -> {
                layoutCoordinator.showSnackBarMessage(getString(R.string.msg_no_connection))
            }
            else -> {
                val bundle = Bundle()
                when (offerTypeId) {
                    R.id.bg_tab_item_id -> {
                        bundle.putInt("COMPANY_ID_KEY", this.companyId)
                    }
                    R.id.standard_tab_item_id -> {
                        bundle.putInt("COMPANY_ID_KEY", this.companyId)
                    }
                    else -> {
                    }
                }
                navigateTo(CompanyDetailActivity::class.java, bundle)
            }
        }
    }

    override fun showProgressBar() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressBar() {
        progressBar.visibility = View.GONE
    }

    /**
     * The dialog can only be closed with OK, and OK always finishes the activity.
     */
    override fun showDialogMessage(message: String) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { _, _ ->
                finish()
            }
            .create().also {
                it.setCancelable(false)
                it.setCanceledOnTouchOutside(false)
            }.show()
    }

    /**
     * Keys for the extras read in handleIntent; callers must pass the offer type as one of the
     * R.id tab item values, or the activity finishes.
     */
    companion object {
        private const val TAG = "OfferDetailActivity"
        @JvmStatic
        val OFFER_ID_KEY = "offer_id"
        @JvmStatic
        val OFFER_TYPE_KEY = "offer_type"
        @JvmStatic
        val NAV_FROM = "nav_from"
        @JvmStatic
        val GIFT_EXP_DATE = "gift_exp_date"
        @JvmStatic
        val GIFT_ID = "gift_id"
    }
}
