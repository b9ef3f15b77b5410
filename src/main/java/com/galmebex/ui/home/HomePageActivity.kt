/*
 * Hosts the main screen: a bottom tab bar with a centre QR button that swaps tab fragments in one
 * container, a side drawer with links and a profile header, and a linked footer. Start-up runs
 * onCreate and then handleIntent, which hides the content and fetches app settings on a worker
 * thread. A main-thread handler then asks for the home location and checks push registration. The
 * location callbacks show the content and pick the first tab, using the nav_to extra that
 * handleIntent stored. Fragments are tagged by tab title, and every attached BaseFragment is kept
 * in fragmentMap so that location updates reach it.
 */
package com.galmebex.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Selection
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.os.bundleOf
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmebex.R
import com.galmebex.application.MyApplication
import com.galmebex.custom.EmptyStateLayout
import com.galmebex.dao.api.ApiService
import com.galmebex.dao.api.ApiServiceUtil
import com.galmebex.dao.local.NotificationRepository
import com.galmebex.dao.local.UserRepository
import com.galmebex.dao.model.EUserState
import com.galmebex.dao.model.GenericResponse
import com.galmebex.dao.model.setting.AppSettingRequest
import com.galmebex.dao.model.setting.AppSettingResponse
import com.galmebex.dao.model.user.AnalyticRequest
import com.galmebex.dao.model.user.UserDetail
import com.galmebex.dao.preferences.AppSettingPreference
import com.galmebex.extension.navigateTo
import com.galmebex.extension.onBindAssetImage
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.extension.setUnderLine
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.helper.MyLocation
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.network.ApiRetrofit
import com.galmebex.ui.AboutActivity
import com.galmebex.ui.base.BaseActivity
import com.galmebex.ui.base.BaseFragment
import com.galmebex.ui.bin.RecycleBinV2Activity
import com.galmebex.ui.favorite.FavoriteActivity
import com.galmebex.ui.home.fragment.HomeFragment
import com.galmebex.ui.login.main.LoginActivity
import com.galmebex.ui.notification.NotificationActivity
import com.galmebex.ui.offer.DealFragment
import com.galmebex.ui.outlet.BrandFragment
import com.galmebex.ui.qrcode.QRCodeFragment
import com.galmebex.ui.setting.SettingActivity
import com.galmebex.ui.support.SupportActivity
import com.galmebex.ui.user.UserFragmentV2
import com.galmebex.ui.user.profile.EditProfileActivity
import com.galmebex.utils.ApiValidationUtil
import com.galmebex.utils.NetworkUtil
import com.galmebex.utils.StyleUtil
import com.galmebex.utils.VerticalImageSpan
import com.makeramen.roundedimageview.RoundedImageView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.regex.Matcher
import java.util.regex.Pattern

class HomePageActivity : BaseActivity(), IHomeCallback {
    /**
     * Set by the first back press and cleared by a task that runs 2000 ms later; a second press
     * while it is true leaves the screen.
     */
    private var exit: Boolean = false
    private lateinit var emptyLayout: EmptyStateLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var centreButton: FloatingActionButton
    private lateinit var navigationView: BottomNavigationView
    private lateinit var viewShadow: View
    private lateinit var frameContainer: ViewGroup
    /**
     * Latest location from onLocationFound, from onLocationUpdate, or from a place picked in
     * ChangeLocationActivity.
     */
    private var myLocation: MyLocation? = null

    private lateinit var mNavProfileView: ViewGroup
    private lateinit var mNavGuestView: ViewGroup
    private lateinit var mDrawerView: View
    private lateinit var mDrawerLayout: DrawerLayout
    private var mDrawerToggle: ActionBarDrawerToggle? = null
    private lateinit var rvNavigation: RecyclerView
    private lateinit var mImgProfile: RoundedImageView
    private lateinit var textPoweredBy: AppCompatTextView

    /**
     * Target tab from the nav_to extra. Only the value "gift" changes the first tab chosen in
     * onLocationFound; any other value, or null, opens Home.
     */
    private var navTarget: String? = null
    /**
     * Overridden property backed by navTarget, so a write from outside changes which tab
     * onLocationFound selects.
     */
    override var navTo: String?
        get() = navTarget
        set(value) {
            navTarget = value
        }
    /**
     * Parsed from the gift_id extra string, so "57" becomes 57. It keeps its previous value when
     * the intent has no extras, and the same holds for giftType.
     */
    var giftId: Int? = null
    var giftType: String? = null

    /**
     * Last fragment added through addFragment; showChildFragment does not update it.
     */
    private var mSelectedFragment: Fragment? = null

    /**
     * Handles side drawer rows by view id, matched against the ids given to each NavMenuData in
     * onCreate. After any row is handled, even one with an unknown id, the drawer closes.
     */
    private val mSideMenuClickListener: OnRecyclerViewClickListener =
        object : OnRecyclerViewClickListener {
            override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
                when (view.id) {
                    R.id.nav_item_about -> {
                        navigateTo(AboutActivity::class.java)
                    }
                    R.id.nav_item_about_ai -> {
                        NetworkUtil.openChromeBrowser(
                            this@HomePageActivity,
                            "https://app-site.example/ai/"
                        )
                    }
                    R.id.nav_item_feedback -> {
                        navigateTo(SupportActivity::class.java)
                    }
                    R.id.nav_item_rate_us -> {
                        // Tries the store app's market URI first. If starting it throws, for
                        // example when no app handles that scheme, it opens the store web page
                        // instead.
                        try {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.galmebex")
                                )
                            )
                        } catch (e: Exception) {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.galmebex")
                                )
                            )
                        }
                    }
                    R.id.nav_item_recycle -> {
                        // Runs 200 ms later, after the drawer close below has been issued, and
                        // checks login state at that moment: logged-in users go to the recycle
                        // bin, everyone else goes to login.
                        Handler().postDelayed({
                            if (dataManager.sharedPreferenceManager.isUserLoggedIn) {
                                navigateTo(RecycleBinV2Activity::class.java)
                            } else {
                                navigateTo(LoginActivity::class.java)
                            }
                        }, 200)
                    }
                    R.id.nav_item_settings -> {
                        navigateTo(SettingActivity::class.java)
                    }
                    R.id.nav_item_terms_of_use -> {
                        NetworkUtil.openChromeBrowser(
                            this@HomePageActivity,
                            "https://app-site.example/privacy-policy/"
                        )
                    }
                }
                mDrawerLayout.closeDrawer(mDrawerView)
            }

        }

    companion object {
        private const val TAG: String = "HomePageActivity"
        /**
         * Request codes passed when starting activities for a result and matched in
         * onActivityResult. REQUEST_EDIT_PROFILE is 11 + 1 = 12, so the two codes never clash.
         */
        const val REQUEST_CHANGE_LOCATION = 11
        const val REQUEST_EDIT_PROFILE = REQUEST_CHANGE_LOCATION + 1
        const val LAST_SELECTED_FRAGMENT = "last_fragment"

        @JvmStatic
        fun navigateTo(context: Context) {
            val intent = Intent(context, HomePageActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            (context as Activity).finish()
        }
    }

    /**
     * When a guest taps QR or Me, this sends them to login and returns false, so the tab is not
     * selected and the fragment does not change. Any other selection sets the status flag, which
     * is true for every tab but Me. It then shows the tab's fragment, tagged by its title, and
     * raises the centre button to elevation 6 for QR, 1 otherwise.
     */
    private val itemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_qr -> {
                    if (dataManager.sharedPreferenceManager.isGuestUser) {
                        navigateTo(LoginActivity::class.java)
                        return@OnNavigationItemSelectedListener false
                    }
                }
                R.id.navigation_me -> {
                    if (dataManager.sharedPreferenceManager.isGuestUser) {
                        navigateTo(LoginActivity::class.java)
                        return@OnNavigationItemSelectedListener false
                    }
                }

            }
            if (item.itemId != R.id.navigation_me) {
                setStatusFlag(true)
            } else {
                setStatusFlag(false)
            }

            showChildFragment(item.itemId, item.title.toString())
            centreButton.compatElevation = if (item.itemId == R.id.navigation_qr) 6f else 1f
            return@OnNavigationItemSelectedListener true
        }

    /**
     * Empty-state button action: opens ChangeLocationActivity with REQUEST_CHANGE_LOCATION, and
     * its result comes back in onActivityResult.
     */
    private val mActionClickListener = View.OnClickListener {
        navigateTo(ChangeLocationActivity::class.java, null, REQUEST_CHANGE_LOCATION)
    }
    /**
     * Filled by onAttachFragment, keyed by fragment tag, with an empty string for untagged
     * fragments. A later fragment with the same tag replaces the entry, and nothing here removes
     * entries, so onLocationUpdate also reaches detached fragments.
     */
    var fragmentMap: MutableMap<String, BaseFragment> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_page)

        // The ads SDK and the one-time analytics call start before any view is looked up.
        MobileAds.initialize(this)
        initAnalytics()

        textPoweredBy = findViewById(R.id.text_powered_by)
        viewShadow = findViewById<View>(R.id.view_shadow)
        frameContainer = findViewById<ViewGroup>(R.id.frame_container)
        // The centre button mirrors a tap on the QR tab. Guests go to login. Everyone else gets
        // the light status flag, the raised elevation and the QR menu item checked, and
        // showChildFragment is called directly with title_qr as the tag. That string must equal
        // the QR menu title for the tab and the button to reuse one fragment.
        centreButton = findViewById<FloatingActionButton>(R.id.fab_qr_code).apply {
            setOnClickListener { view ->
                if (dataManager.sharedPreferenceManager.isGuestUser) {
                    navigateTo(LoginActivity::class.java)
                    return@setOnClickListener
                }

                setStatusFlag(true)
                val fab = view as FloatingActionButton
                fab.compatElevation = 6f
                val menuItem: MenuItem? = navigationView.menu.findItem(R.id.navigation_qr)

                menuItem?.let {
                    it.isChecked = true
                    showChildFragment(it.itemId, this@HomePageActivity.getString(R.string.title_qr))
                }
            }
        }

        emptyLayout = findViewById(R.id.empty_layout)
        progressBar = findViewById<ProgressBar>(R.id.progress_bar)
        mDrawerView = findViewById(R.id.drawer_view)
        mDrawerLayout = findViewById(R.id.drawer_layout)

        navigationView = findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
            .apply {
                setOnNavigationItemSelectedListener(itemSelectedListener)
            }

        mNavProfileView = findViewById(R.id.nav_profile_view)
        mNavGuestView = findViewById(R.id.nav_guest_view)
        mImgProfile = findViewById(R.id.img_profile)

        // Drawer rows are built in display order, and their ids are what mSideMenuClickListener
        // switches on.
        val mNavigationAdapter = NavMenuAdapter(this, mSideMenuClickListener)
        val mItems: MutableList<NavMenuData> = mutableListOf()
        mItems.add(
            NavMenuData(
                R.id.nav_item_about,
                getString(R.string.about_galmebex),
                R.drawable.ic_outline_info_24px
            )
        )
        mItems.add(
            NavMenuData(
                R.id.nav_item_about_ai,
                getString(R.string.about_galmebex_ai),
                R.drawable.ic_ai_svg
            )
        )
        mItems.add(
            NavMenuData(
                R.id.nav_item_rate_us,
                getString(R.string.rate_us),
                R.drawable.ic_outline_play_arrow_24px
            )
        )
        mItems.add(
            NavMenuData(
                R.id.nav_item_terms_of_use,
                getString(R.string.privacy_policy),
                R.drawable.ic_outline_bug_report_24px
            )
        )
        mItems.add(
            NavMenuData(
                R.id.nav_item_feedback,
                getString(R.string.feedback_support),
                R.drawable.ic_outline_thumb_up_24px
            )
        )
        // The recycle bin row is added only when the user is logged in at creation. Logging in
        // later does not add it until this screen is created again.
        if (dataManager.sharedPreferenceManager.isUserLoggedIn) {
            mItems.add(
                NavMenuData(
                    R.id.nav_item_recycle,
                    getString(R.string.recycle_bin),
                    R.drawable.ic_delete_black_24dp
                )
            )
        }
        mItems.add(
            NavMenuData(
                R.id.nav_item_settings,
                getString(R.string.settings),
                R.drawable.ic_outline_settings_24px
            )
        )

        mNavigationAdapter.addItems(mItems)
        rvNavigation = findViewById<RecyclerView>(R.id.rv_navigation).apply {
            layoutManager = LinearLayoutManager(this@HomePageActivity)
            adapter = mNavigationAdapter
        }

        // The spinner stays visible until a location callback hides it.
        progressBar.visibility = View.VISIBLE

        // The background logo image is bound 200 ms later rather than during onCreate.
        Handler().postDelayed({
            onBindAssetImage(findViewById<AppCompatImageView>(R.id.img_pattern_bg), "galmebex_logo.png")
        }, 200)
        Log.d(TAG, "####savedInstanceState = $savedInstanceState")
        // Order matters here: handleIntent reads the extras and starts the settings fetch, which
        // leads to the location lookup, so every view above must already be bound.
        handleIntent()
        initQinnovationLink()
    }

    /**
     * Records each BaseFragment as it attaches, including fragments the fragment manager restores,
     * so fragmentMap holds them for location updates.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        if (fragment is BaseFragment) {
            fragmentMap[fragment.tag ?: ""] = fragment
        }
    }

    /**
     * Builds the drawer footer text: an inline image that opens q_website_url, the web address as
     * a link, and a rights line.
     */
    private fun initQinnovationLink() {
        val linkPart = this@HomePageActivity.getString(R.string.q_website_url)
        // Attached below to every match of the web address. A tap opens the span's URL in the
        // browser 200 ms later and closes the drawer at once.
        val linkClickableSpan: URLSpan = object : URLSpan(linkPart) {
            override fun onClick(widget: View) {
                Handler().postDelayed(Runnable {
                    NetworkUtil.openChromeBrowser(
                        this@HomePageActivity,
                        url
                    )
                }, 200)

                mDrawerLayout.closeDrawer(mDrawerView)
            }
        }
        // The image size comes from the large text size: width = size × 7 × 0.8 and height = size
        // × 0.75. For a size of 40 px that gives 224 × 30 px.
        val dimensionPixelSize =
            resources.getDimensionPixelSize(R.dimen.text_font_size_lg)
        // "A product of  " is 14 characters long, so index 13 is the second trailing space. The
        // image span draws over it and the clickable span covers the same range.
        val stringBuilder = SpannableStringBuilder("A product of  ")
        val drawable =
            ContextCompat.getDrawable(this, R.drawable.ic_img_q_svg)
        if (drawable != null) {
            drawable.setBounds(
                0,
                0,
                (dimensionPixelSize * 7 * 0.8f).toInt(),
                (dimensionPixelSize * 0.75f).toInt()
            )
            val wrappedDrawable = DrawableCompat.wrap(drawable)
            if (wrappedDrawable != null) {

                stringBuilder.setSpan(
                    VerticalImageSpan(wrappedDrawable),
                    13,
                    14,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )

                // Uses the same 13–14 range as the image, so tapping the image opens q_website_url
                // after 200 ms and closes the drawer.
                stringBuilder.setSpan(object : ClickableSpan() {
                    override fun onClick(v: View) {
                        Handler().postDelayed(Runnable {
                            NetworkUtil.openChromeBrowser(
                                this@HomePageActivity,
                                this@HomePageActivity.getString(R.string.q_website_url)
                            )
                        }, 200)

                        mDrawerLayout.closeDrawer(mDrawerView)
                    }
                }, 13, 14, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }

        // Appended after the spans are set, so the spans still cover only index 13.
        stringBuilder.append("\n").append("www.vendor-site.example").append("\n").append(" All rights reserved.")


        // The SPANNABLE buffer type is what lets getText be cast to Spannable below and take new
        // spans after setText.
        textPoweredBy.setText(stringBuilder, TextView.BufferType.SPANNABLE)
        // Keeps link taps working without a visible highlight: the selection is cleared and the
        // highlight colour set to transparent before the default link handling runs.
        textPoweredBy.setMovementMethod(object : LinkMovementMethod() {
            override fun onTouchEvent(
                widget: TextView?,
                buffer: Spannable,
                event: MotionEvent
            ): Boolean {
                Selection.removeSelection(buffer)
                widget?.setHighlightColor(Color.argb(0, 0, 0, 0))

                return super.onTouchEvent(widget, buffer, event)
            }
        })

        val linkTextView: Spannable = textPoweredBy.getText() as Spannable
        // Finds the web address in the displayed text without regard to case and wraps each match
        // in linkClickableSpan. A failing setSpan is logged and that match is skipped.
        val linkPattern = Pattern.compile("(" + "www.vendor-site.example" + ")", Pattern.CASE_INSENSITIVE)
        val matcherLink: Matcher = linkPattern.matcher(linkTextView)
        while (matcherLink.find()) {
            try {
                linkTextView.setSpan(
                    linkClickableSpan,
                    matcherLink.start(),
                    matcherLink.end(),
                    0
                )
            } catch (e: Exception) {
                Log.e("Home.UrlSpan", "####FindText failed ${e.message}")
            }
        }
    }

    /**
     * setIntent makes the intent getter return the new intent, so handleIntent reads its extras
     * and the whole start-up flow runs again: hide the content, fetch settings, locate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.d(TAG, "####onNewIntent")
        setIntent(intent)
        handleIntent()
    }

    /**
     * With no extras, navTarget, giftId and giftType keep their previous values.
     */
    private fun handleIntent() {
        Log.d(TAG, "####handleIntent")
        val extra = intent?.extras
        extra?.let { bundle ->

            navTarget = bundle.getString("nav_to", null)
            giftId = bundle.getString("gift_id", null)?.toInt()
            giftType = bundle.getString("gift_type", null)
        }

        // The content, tab bar and shadow are hidden but still laid out, and the centre button is
        // hidden, until onLocationFound shows them.
        bottomBarVisibility(View.INVISIBLE)
        fetchAppSetting()
    }

    /**
     * mDrawerToggle stays null until setupDrawerToggle runs; until then the sync is skipped.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle?.syncState()
    }

    /**
     * Installs the toolbar as the action bar with no title or home icon, plus a drawer toggle. The
     * toggle is registered as a drawer listener so that its icon follows the drawer's state.
     */
    override fun setupDrawerToggle(toolbar: Toolbar, titleResId: Int) {

        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar?.setDisplayShowHomeEnabled(false)
        }

        toolbar.setTitle(R.string.empty_string)
        mDrawerToggle = object : ActionBarDrawerToggle(
            this, /* host Activity */
            findViewById(R.id.drawer_layout), /* DrawerLayout object */
            toolbar, /* Toolbar */
            R.string.empty_string, /* "open drawer" description */
            R.string.empty_string /* "close drawer" description */
        ) {
        }

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.addDrawerListener(mDrawerToggle!!)
        mDrawerToggle?.syncState()
    }

    /**
     * A true flag selects tool_bar_color and false selects colorPrimary. The light status bar mode
     * follows the flag only outside night mode; in night mode only the colour changes. The colour
     * is set only on API 21 and later.
     */
    override fun setStatusFlag(flag: Boolean) {
        if ((resources.configuration.uiMode and
                    Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES
        ) {
            StyleUtil.statusBarLightMode(this, flag)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window

            window.statusBarColor = ContextCompat.getColor(
                this,
                if (flag) R.color.tool_bar_color else R.color.colorPrimary
            )
        }
    }

    /**
     * Registers for notifications only when online and enabled (the default is true when the
     * preference was never stored), and when either the user is not yet registered or no from-date
     * is stored. For example, enabled and registered but with an empty from-date still registers
     * again. The reply is only logged.
     */
    private fun validateRegNotification() {
        if (isNetworkConnected()) {
            val isNotificationEnabled =
                dataManager.sharedPreferenceManager.getBoolean(
                    "pref_is_notification_enabled", true
                )
            val isRegistered = dataManager.sharedPreferenceManager.isNotificationRegistered()
            val isFromDateEmpty =
                dataManager.sharedPreferenceManager.getString("pref_notify_from_date")
                    .isNullOrEmpty()

            if (isNotificationEnabled && (!isRegistered || isFromDateEmpty)) {
                val mHandler = Handler(Looper.getMainLooper(),
                    object : MyHandlerImpl(this) {
                        override fun receiveMessage(msg: Message) {
                            super.receiveMessage(msg)
                            Log.i(
                                TAG,
                                "####registerNotificationUser - " + isSuccess() + " -> " + message
                            )

                        }
                    }
                )

                NotificationRepository.getInstance(dataManager)
                    .registerNotificationUser(isNotificationEnabled, mHandler)
            }
        }
    }

    /**
     * When online, a worker thread calls the settings API and posts one message to a main-looper
     * handler. That handler goes on to fetchHomeLocation and then validateRegNotification, whether
     * or not the fetch succeeded. When offline, only fetchHomeLocation runs, so notification
     * registration is skipped.
     */
    private fun fetchAppSetting() {
        if (isNetworkConnected()) {
            val mHandler = Handler(Looper.getMainLooper(),
                object : MyHandlerImpl(this) {
                    override fun receiveMessage(msg: Message) {
                        fetchHomeLocation()
                        validateRegNotification()
                    }
                }
            )

            // The call runs off the main thread because execute() blocks until the response
            // arrives.
            Thread(Runnable {
                val setting = AppSettingPreference.getInstance(this)
                val mBundle = Bundle()
                // The message is created before the call and holds mBundle by reference, so keys
                // put in later still travel with it.
                val msg = mHandler.obtainMessage().apply { data = mBundle }
                try {
                    val mApiService = ApiRetrofit.createService(ApiService::class.java)

                    val settingRequest = AppSettingRequest()
                    // The request carries the login state as the enum's name.
                    val mUserState =
                        if (dataManager.sharedPreferenceManager.isUserLoggedIn) EUserState.LOGGED_IN else EUserState.NOT_LOGGED_IN

                    settingRequest.userState = mUserState.name
                    val response: Response<AppSettingResponse> =
                        mApiService.fetchAppSettings(settingRequest).execute()

                    ApiValidationUtil.validateApiResponse(response)

                    var data: AppSettingResponse? = response.body()

                    // Stored settings are replaced only when a settings map arrives. Each entry
                    // becomes true only when its status is 1, so status 0 or 2 gives false. A
                    // missing body or map keeps the old values.
                    data?.settingMap?.let { appSettings ->
                        setting.removeAll()
                        appSettings.forEach { entry ->
                            val status: Boolean = entry.value.status == 1
                            setting.putBoolean(entry.key, status)
                        }
                    }
                    mBundle.putBoolean("SUCCESS", true)
                } catch (e: Exception) {
                    Log.e(TAG, "####${e.message}")

                    val exception = ApiValidationUtil.validateApiException(e)

                    mBundle.putInt("response_code", exception.statusCode)
                    mBundle.putString("MESSAGE", exception.message)
                }

                // Reached on both the success and the failure path, so the handler runs exactly
                // once per fetch.
                mHandler.sendMessage(msg)
            }).start()
        } else {
            fetchHomeLocation()
        }
    }

    /**
     * On the first location, this loads the drawer profile, shows the content and tab bar, hides
     * the spinner and empty state, then picks the first tab. Setting selectedItemId behaves like a
     * tap and runs itemSelectedListener, so a guest with nav_to "gift" is sent to login instead of
     * the Me tab.
     */
    override fun onLocationFound(location: MyLocation) {
        Log.d(TAG, "####onLocationFound $location")
        myLocation = location
        initUserDetail()
        bottomBarVisibility(View.VISIBLE)

        emptyLayout.visibility = View.GONE
        progressBar.visibility = View.GONE

        if (navTarget != null) {
            when (navTarget) {
                "gift" -> {
                    navigationView.selectedItemId = R.id.navigation_me
                }
                else -> {
                    navigationView.selectedItemId = R.id.navigation_home
                }
            }
        } else {
            navigationView.selectedItemId = R.id.navigation_home
        }
    }

    /**
     * Stores the location and passes it to every fragment in fragmentMap, attached or not.
     */
    override fun onLocationUpdate(location: MyLocation) {
        Log.d(TAG, "####onLocationUpdate - $location")
        myLocation = location
        fragmentMap.forEach {
            it.value.updateLocation(location)
        }
    }

    /**
     * A failed lookup is logged to Crashlytics and its message shown in the empty state with a
     * manual search button, and ChangeLocationActivity opens straight away.
     */
    override fun onLocationFailed(message: String) {
        FirebaseCrashlytics.getInstance().log(message)
        Log.d(TAG, "####onLocationFailed $message")
        emptyLayout.setTitle(message)
        emptyLayout.setButton("Search Location", mActionClickListener)

        progressBar.visibility = View.GONE
        emptyLayout.visibility = View.VISIBLE

        navigateTo(ChangeLocationActivity::class.java, null, REQUEST_CHANGE_LOCATION)
    }

    /**
     * Shows the same empty state as onLocationFailed with different button text, and also opens
     * ChangeLocationActivity at once.
     */
    override fun onLocationPermissionDenied(message: String, isButtonEnable: Boolean) {
        emptyLayout.setTitle(message)
        emptyLayout.setButton("Search Location Manually", mActionClickListener)

        progressBar.visibility = View.GONE
        emptyLayout.visibility = View.VISIBLE

        navigateTo(ChangeLocationActivity::class.java, null, REQUEST_CHANGE_LOCATION)
    }

    /**
     * The centre button animates through show and hide. The container, bar and shadow take status
     * as given, so INVISIBLE keeps their layout space, while any value other than VISIBLE hides
     * the button.
     */
    private fun bottomBarVisibility(status: Int) {
        if (status == View.VISIBLE) {
            centreButton.show()
        } else {
            centreButton.hide()
        }
        frameContainer.visibility = status
        navigationView.visibility = status
        viewShadow.visibility = status
    }

    /**
     * The brand tab id selects the Brands tab through the listener. The two deal tab ids check
     * Deals and call showChildFragment directly, so the id can travel as deal_type_id in the
     * extras. Any other id does nothing.
     */
    override fun navigateBottomMenu(dealTypeId: Int) {
        when (dealTypeId) {
            R.id.brand_tab_item_id -> {
                navigationView.selectedItemId = R.id.navigation_brands
            }
            R.id.bg_tab_item_id -> {
                val menuItem: MenuItem? = navigationView.menu.findItem(R.id.navigation_deals)
                menuItem?.let {
                    it.isChecked = true
                    showChildFragment(
                        it.itemId,
                        it.title.toString(),
                        bundleOf(Pair("deal_type_id", dealTypeId))
                    )
                }
            }
            R.id.standard_tab_item_id -> {
                val menuItem: MenuItem? = navigationView.menu.findItem(R.id.navigation_deals)
                menuItem?.let {
                    it.isChecked = true
                    showChildFragment(
                        it.itemId,
                        it.title.toString(),
                        bundleOf(Pair("deal_type_id", dealTypeId))
                    )
                }
            }
        }
    }

    /**
     * Swaps the container's fragment in one transaction. A new fragment is created and tagged with
     * title when none exists; an existing one gets the new extras as arguments. It is committed
     * allowing state loss and executed at once, so the swap is complete when this returns.
     */
    private fun showChildFragment(
        itemId: Int,
        title: String,
        extras: Bundle = bundleOf()
    ) {
        val fragmentManager: FragmentManager = supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        // Ordered execution keeps the detach ahead of the add or attach.
        if (Build.VERSION.SDK_INT >= 26) {
            fragmentTransaction.setReorderingAllowed(false)
        }
        // The old fragment is detached, not removed, so its instance and tag stay available for
        // reuse.
        val oldPrimaryFragment: Fragment? = fragmentManager.findFragmentById(R.id.frame_container)
        if (oldPrimaryFragment != null) {
            Log.v(TAG, "Detaching item -> " + oldPrimaryFragment)
            fragmentTransaction.detach(oldPrimaryFragment)
        }
        val fragment: Fragment? = fragmentManager.findFragmentByTag(title)
        // An unknown itemId creates nothing, so only the detach is committed and the container is
        // left empty.
        if (fragment == null) {
            createFragmentForViewId(itemId, extras) {
                fragmentTransaction.add(R.id.frame_container, it, title)
            }
            Log.v(TAG, "Adding item #" + itemId + ": f=" + fragment)
        } else {
            fragment.arguments = extras
            Log.v(TAG, "Attaching item #" + itemId + ": f=" + fragment)

            // Detaching and attaching in one transaction rebuilds the fragment's view after its
            // arguments change.
            fragmentTransaction.detach(fragment).attach(fragment)
        }
        fragmentTransaction.commitAllowingStateLoss()
        fragmentManager.executePendingTransactions()
    }

    /**
     * Maps a tab id to a new fragment. Only Me and Deals receive the extras, and block runs only
     * for a known id.
     */
    private fun createFragmentForViewId(
        itemId: Int,
        extras: Bundle = bundleOf(),
        block: (Fragment) -> Unit
    ) {
        val fragment = when (itemId) {
            R.id.navigation_qr -> {
                QRCodeFragment.newInstance()
            }
            R.id.navigation_me -> {
                UserFragmentV2.newInstance(extras)
            }
            R.id.navigation_home -> {
                HomeFragment.newInstance()
            }
            R.id.navigation_brands -> {
                BrandFragment.newInstance()
            }
            R.id.navigation_deals -> {
                DealFragment.newInstance(extras)
            }
            else -> {
                null
            }
        }
        fragment?.let(block)
    }

    /**
     * Another way to show a tab, committed with commitNow. Guests asking for QR or Me go to login,
     * missing fragments are added through addFragment, and existing ones are attached. It does not
     * detach the current fragment. Deals extras replace the arguments only when they carry
     * deal_type_id.
     */
    private fun attachFragment(itemId: Int, tag: String, extras: Bundle = bundleOf()) {
        Log.d(TAG, "####attachFragment -> $itemId -> $tag")
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            when (itemId) {
                R.id.navigation_qr -> {
                    if (dataManager.sharedPreferenceManager.isGuestUser) {
                        navigateTo(LoginActivity::class.java)
                    } else {
                        addFragment(QRCodeFragment.newInstance(), tag)
                    }
                }
                R.id.navigation_me -> {
                    if (dataManager.sharedPreferenceManager.isGuestUser) {
                        navigateTo(LoginActivity::class.java)
                    } else {
                        addFragment(UserFragmentV2.newInstance(extras), tag)
                    }
                }
                R.id.navigation_home -> {
                    addFragment(HomeFragment.newInstance(), tag)
                }
                R.id.navigation_deals -> {
                    addFragment(DealFragment.newInstance(extras), tag)
                }
                R.id.navigation_brands -> {
                    addFragment(BrandFragment.newInstance(), tag)
                }
            }
        } else {
            if (itemId == R.id.navigation_deals && extras.containsKey("deal_type_id")) {
                (fragment as DealFragment).arguments = extras
            }

            val mFragmentManager = supportFragmentManager
            val mFragmentTransaction = mFragmentManager.beginTransaction()
            Log.d(TAG, "####Attachingfragment $tag")
            mFragmentTransaction.attach(fragment)
            mFragmentTransaction.commitNow()
        }
    }

    /**
     * Records the fragment as mSelectedFragment and adds it to the container under tag, committed
     * synchronously.
     */
    private fun addFragment(fragment: Fragment, tag: String) {
        Log.d(TAG, "####addFragment $fragment - $tag")
        mSelectedFragment = fragment
        val mFragmentManager = supportFragmentManager
        val mFragmentTransaction = mFragmentManager.beginTransaction()
        mFragmentTransaction.add(R.id.frame_container, mSelectedFragment!!, tag)
        mFragmentTransaction.commitNow()
    }

    /**
     * Detaches the container's fragment if it is added. When the container holds no fragment, no
     * transaction is made.
     */
    private fun detachFragment() {
        Log.d(TAG, "####detachPrimaryFragment")
        val mFragmentManager = supportFragmentManager
        val prevFragment = mFragmentManager.findFragmentById(R.id.frame_container)
        prevFragment?.let {
            val mFragmentTransaction = mFragmentManager.beginTransaction()
            if (it.isAdded) {
                mFragmentTransaction.detach(it)
            }
            mFragmentTransaction.commitNow()
        }
    }

    /**
     * Runs through the profile view's post queue. Guests see the guest row, which opens login
     * after 200 ms and closes the drawer. For logged-in users it fetches the profile, and the
     * main-looper handler fills the header on success or shows the message as a toast on failure.
     */
    private fun initUserDetail() {

        mNavProfileView.post(Runnable {
            if (!dataManager.sharedPreferenceManager.isUserLoggedIn) {
                mNavProfileView.visibility = View.GONE
                mNavGuestView.visibility = View.VISIBLE
                mNavGuestView.setOnClickListener {
                    Handler().postDelayed({
                        this@HomePageActivity.startActivity(
                            Intent(
                                this,
                                LoginActivity::class.java
                            )
                        )
                    }, 200)
                    mDrawerLayout.closeDrawer(mDrawerView)
                }

            } else {
                val handler = Handler(
                    Looper.getMainLooper(),
                    object : MyHandlerImpl(this@HomePageActivity) {
                        override fun receiveMessage(msg: Message) {
                            super.receiveMessage(msg)

                            if (isSuccess()) {
                                mNavProfileView.visibility = View.VISIBLE

                                this@HomePageActivity.findViewById<AppCompatTextView>(
                                    R.id.text_btn_caption
                                ).setUnderLine()

                                // Tapping the header opens EditProfileActivity for
                                // REQUEST_EDIT_PROFILE after 200 ms, so onActivityResult refreshes
                                // the header on return.
                                mNavProfileView.setOnClickListener {
                                    Handler().postDelayed({
                                        this@HomePageActivity.startActivityForResult(
                                            Intent(this@HomePageActivity, EditProfileActivity::class.java),
                                            REQUEST_EDIT_PROFILE
                                        )
                                    }, 200)
                                    mDrawerLayout.closeDrawer(mDrawerView)
                                }

                                // On success the message object is the UserDetail. Its id,
                                // converted to Int and then to text, becomes the Crashlytics user
                                // id.
                                val data = msg.obj as UserDetail

                                data.id?.let { id ->
                                    FirebaseCrashlytics.getInstance().setUserId(id.toInt().toString())
                                }

                                // Shown as "first last"; a null part prints as "null".
                                mNavProfileView.findViewById<AppCompatTextView>(R.id.text_user_name).text =
                                    String.format("%s %s", data.firstName, data.lastName)

                                mNavProfileView.findViewById<AppCompatTextView>(R.id.text_mail).text =
                                    data.email

                                // The profile picture loads 1000 ms later, unless the screen has been
                                // destroyed (e.g. rebuilt) by then. On a load error it falls back
                                // to img_profile.
                                Handler().postDelayed({
                                    if (isDestroyed) return@postDelayed
                                    val mOption = RequestOptions()
                                        .error(R.drawable.img_profile)
                                        .centerCrop()

                                    mImgProfile.onBindThumbnailImage(
                                        ApiServiceUtil.makeUrl(
                                            data.profilePic
                                        ), mOption
                                    )

                                }, 1000)
                            } else {
                                showToastMessage(
                                    message
                                )
                            }
                        }
                    }
                )

                UserRepository.getInstance(dataManager)
                    .getProfile(handler)
            }
        })

    }

    /**
     * Inflates the toolbar actions that onOptionsItemSelected handles.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_home_page, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Favorites and notifications open their screens, and the AI item opens its page in the
     * browser. Other items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.item_favorite -> {
                navigateTo(FavoriteActivity::class.java)
                true
            }
            R.id.item_notification -> {
                navigateTo(NotificationActivity::class.java)
                true
            }
            R.id.item_ai -> {
                NetworkUtil.openChromeBrowser(this, "https://app-site.example/ai/")
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Back presses are handled in order. First, any tab other than Home returns to Home, though
     * the Home fragment is found only when its tab title is "Home", since tags are tab titles.
     * Next, an open drawer closes. Otherwise the first press shows a toast and arms exit for 2000
     * ms, and a second press within that time leaves.
     */
    override fun onBackPressed() {
        val fragmentManager = supportFragmentManager
        val homeFragment = fragmentManager.findFragmentByTag("Home")
        if (homeFragment != null && !homeFragment.isVisible) {
            navigationView.selectedItemId = R.id.navigation_home
        } else if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
            mDrawerLayout.closeDrawer(mDrawerView, true)
        } else {
            if (exit) {
                super.onBackPressed()
                finish()
            } else {
                Handler().postDelayed(
                    { exit = false }, 2000
                )
                showToastMessage(
                    "Press back again to exit", Toast.LENGTH_SHORT
                )
                exit = true
            }
        }
    }

    /**
     * Results other than RESULT_OK are ignored, and so is a location result with no location.
     * Other request codes go to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(
            TAG,
            "####onActivityResult request -> $requestCode - result -> $resultCode"
        )

        when (requestCode) {
            REQUEST_CHANGE_LOCATION -> {
                if (resultCode == RESULT_OK) {
                    // The value is null when the extra is missing, and the is-check then skips the
                    // update.
                    val mLocation = data?.extras?.getParcelable<MyLocation>(ChangeLocationActivity.MY_LOCATION)
                    Log.d(TAG, "####my_location -> $mLocation")
                    if (mLocation is MyLocation) {
                        onLocationUpdate(mLocation)
                        // After a failed lookup or a denied permission the content is still
                        // hidden, so the picked location shows it as a found one does.
                        if (navigationView.visibility != View.VISIBLE) onLocationFound(mLocation)
                    }
                }
            }
            REQUEST_EDIT_PROFILE -> {
                if (resultCode == RESULT_OK) {
                    // After an edit the drawer header and the Me tab's header are fetched again,
                    // so they show the new profile data.
                    Handler().postDelayed(Runnable {
                        initUserDetail()
                    }, 200)
                    (supportFragmentManager.findFragmentById(R.id.frame_container) as? UserFragmentV2)?.updateProfile()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Posts analytics once per app process, and only for logged-in users. The flag on
     * MyApplication is set on any HTTP response; after a network failure it stays false, so the
     * next creation of this screen tries again.
     */
    private fun initAnalytics() {
        if (dataManager.sharedPreferenceManager.isUserLoggedIn && !(this.applicationContext as MyApplication).analyticsRegistered) {

            val mService = ApiRetrofit.createServiceWithAuth(
                ApiService::class.java,
                dataManager.sharedPreferenceManager
            )

            mService.postAnalytics(AnalyticRequest()).enqueue(object : Callback<GenericResponse?> {
                override fun onResponse(
                    call: Call<GenericResponse?>,
                    response: Response<GenericResponse?>
                ) {
                    Log.d(TAG, "####Analytics.onResponse Success")
                    (applicationContext as MyApplication).analyticsRegistered = true
                }

                override fun onFailure(call: Call<GenericResponse?>, t: Throwable) {
                    Log.d(TAG, "####Analytics.onFailure Success")
                }
            })
        }
    }
}
