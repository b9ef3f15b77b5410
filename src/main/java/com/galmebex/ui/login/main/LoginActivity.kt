/*
 * The login screen: a three-page image carousel above guest, Facebook, Google and email sign-in
 * buttons, each of which works only once the terms checkbox is ticked. onCreate starts an
 * asynchronous settings fetch whose results, stored in AppSettingPreference, decide whether a
 * banner ad is shown, with a Facebook banner as fallback. The login container stays hidden behind
 * a progress bar until the base class reports a location or ChangeLocationActivity returns one.
 * Activity results are routed by request code to the Google manager, the location picker branch or
 * the Facebook callback manager, so the callback manager must be created in handleIntent before
 * any Facebook login starts.
 */
package com.galmebex.ui.login.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.facebook.ads.AdSize
import com.facebook.login.LoginManager
import com.google.android.gms.ads.AdView
import com.google.gson.GsonBuilder
import com.galmebex.R
import com.galmebex.dao.api.ApiService
import com.galmebex.dao.model.ErrorResponse
import com.galmebex.dao.model.EAdMob
import com.galmebex.dao.model.LoggedInMode
import com.galmebex.dao.model.setting.AppSettingRequest
import com.galmebex.dao.model.user.GuestRequest
import com.galmebex.dao.model.user.GuestResponse
import com.galmebex.dao.preferences.AppSettingPreference
import com.galmebex.exception.ApiServiceException
import com.galmebex.extension.initializeAdV2
import com.galmebex.extension.initializeFbAd
import com.galmebex.extension.navigateTo
import com.galmebex.extension.showAlertDialog
import com.galmebex.helper.MyLocation
import com.galmebex.network.ApiRetrofit
import com.galmebex.ui.base.BaseActivity
import com.galmebex.ui.home.ChangeLocationActivity
import com.galmebex.ui.home.HomePageActivity
import com.galmebex.ui.login.AppLoginManager
import com.galmebex.ui.login.FacebookLoginManager
import com.galmebex.ui.login.GoogleLoginManager
import com.galmebex.ui.login.ImageFragment
import com.galmebex.ui.login.email.LoginEmailActivity
import com.galmebex.utils.ApiValidationUtil
import com.galmebex.utils.ColorUtil
import com.galmebex.utils.NetworkUtil
import com.galmebex.utils.StyleUtil
import com.rd.PageIndicatorView
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Overrides the location hooks of BaseActivity (getCurrentLocation, onLocationFound,
 * onLocationUpdate, onLocationFailed, onLocationPermissionDenied) to drive the visibility of the
 * login UI.
 */
class LoginActivity : BaseActivity() {
    /**
     * Created anew on every handleIntent call; onActivityResult forwards Facebook request codes to
     * whichever instance is current.
     */
    private lateinit var mFacebookCallbackManager: CallbackManager
    /**
     * Assigned only in onClickGoogle, so a RC_SIGN_IN result is expected only after a Google
     * button tap.
     */
    private lateinit var mGoogleLoginManager: GoogleLoginManager
    private lateinit var mProgressBar: ProgressBar
    /**
     * Hidden in onCreate and shown by the location callbacks; getCurrentLocation reads its
     * visibility to decide whether to show the progress bar.
     */
    private lateinit var mLoginContainer: ConstraintLayout
    /**
     * Holds both the terms text with its Privacy Policy link and the checked state that gates
     * every sign-in button.
     */
    private lateinit var textTerms: AppCompatCheckBox
    private lateinit var pageIndicatorView: PageIndicatorView
    /**
     * Last known location, read in handleIntent; when non-null it reveals the login UI at once.
     */
    private var myLocation: MyLocation? = null

    /**
     * Kept as fields so the lifecycle methods can resume, pause and destroy the banners; both stay
     * null until the settings callback creates them.
     */
    private var mAdView: AdView? = null
    private var mFbAdView: com.facebook.ads.AdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        val window = window
        // On Lollipop and later the status bar becomes transparent and the window draws the system
        // bar background, so the decor colour set next shows behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }

        // The background colour is resolved from the theme attribute colorPrimary, not from a
        // fixed colour resource.
        window.decorView.setBackgroundColor(ColorUtil.getAttributeColor(this, R.attr.colorPrimary))

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_login)

        // The request is enqueued here, but its callback runs later on the main thread after
        // setContentView, so findViewById for the ad views inside it finds the layout.
        fetchAppSetting()

        mProgressBar = findViewById(R.id.progress_bar)
        mLoginContainer = findViewById<ConstraintLayout>(R.id.login_container).apply {
            visibility = View.GONE
        }

        // Masks uiMode down to the night bits; only UI_MODE_NIGHT_YES counts as dark, while NO and
        // UNDEFINED give false.
        val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val isDark = currentNightMode == Configuration.UI_MODE_NIGHT_YES
        StyleUtil.statusBarLightMode(this, isDark)

        textTerms = findViewById(R.id.text_terms)
        pageIndicatorView = findViewById(R.id.page_indicator_view)

        // Must run after textTerms, mProgressBar and mLoginContainer are assigned, because it and
        // the location callbacks it triggers use them.
        handleIntent()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that getIntent returns the newest one before handleIntent
        // runs again.
        setIntent(intent)
        handleIntent()
    }

    /**
     * Rebuilds the terms span, the Facebook callback manager, the button listeners and the pager,
     * then starts the location lookup; it runs on every create and on every new intent.
     */
    private fun handleIntent() {
        initSpan()

        mFacebookCallbackManager = CallbackManager.Factory.create()

        // All four buttons follow the same rule: a ticked terms box runs the action, otherwise the
        // privacy dialog is shown and nothing else happens.
        findViewById<AppCompatTextView>(R.id.sign_in_later).setOnClickListener {
            if (textTerms.isChecked) {
                onSignInLater()
            } else {
                showPrivacyMessage()
            }

        }

        findViewById<ConstraintLayout>(R.id.btn_fb).setOnClickListener {
            if (textTerms.isChecked) {
                onClickFBLogin()
            } else {
                showPrivacyMessage()
            }
        }
        findViewById<ConstraintLayout>(R.id.btn_google).setOnClickListener {
            if (textTerms.isChecked) {
                onClickGoogle()
            } else {
                showPrivacyMessage()
            }

        }

        findViewById<ConstraintLayout>(R.id.btn_email).setOnClickListener {
            if (textTerms.isChecked) {
                // Email login only opens its own screen, so this path makes no network check.
                navigateTo(LoginEmailActivity::class.java)
            } else {
                showPrivacyMessage()
            }

        }

        val viewPager: ViewPager = findViewById(R.id.view_pager)
        viewPager.adapter = LoginPagerAdapter(supportFragmentManager)
        // The adapter has 3 pages, so a limit of 3 keeps every page attached once created.
        viewPager.offscreenPageLimit = 3

        // A cached location shows the login UI immediately; otherwise getCurrentLocation shows the
        // progress bar and waits for one of the location callbacks.
        myLocation = getLastKnownLocation()
        if (myLocation != null) {
            onLocationFound(myLocation!!)
        } else {
            getCurrentLocation()
        }

    }

    /**
     * Replaces the stored app settings with the server's settingMap and then, if the login ad
     * setting is on, builds the banner.
     */
    private fun fetchAppSetting() {
        // With no network the settings are neither refreshed nor used for a banner on this screen.
        if (!isNetworkConnected) return

        val apiService = ApiRetrofit.createService(ApiService::class.java)
        val apiRequest = AppSettingRequest()
        apiService.fetchAppSettings(apiRequest).enqueue(object :
            Callback<com.galmebex.dao.model.setting.AppSettingResponse?> {
            override fun onResponse(
                call: Call<com.galmebex.dao.model.setting.AppSettingResponse?>,
                response: Response<com.galmebex.dao.model.setting.AppSettingResponse?>
            ) {
                val appSettingPreference = AppSettingPreference.getInstance(this@LoginActivity)
                try {
                    ApiValidationUtil.validateApiResponse(response)
                    if (response.body()?.settingMap != null) {
                        val settingMap = response.body()?.settingMap
                        // Clearing first means keys missing from the response do not keep old
                        // values; this happens only when settingMap is non-null.
                        appSettingPreference.removeAll()
                        for ((key, value) in settingMap!!) {
                            // Only status == 1 becomes true; for example status 0, 2 or null all
                            // store false.
                            val status = (value.status != null && value.status == 1)
                            appSettingPreference.putBoolean(
                                key,
                                status
                            )
                        }
                    }
                } catch (e: Exception) {
                    // The ad check below still runs after an exception, using whatever values the
                    // preferences hold at that point, which may be the old ones if validation
                    // threw before removeAll.
                    Log.e("Settings", "####" + e.message)
                }
                // The login banner is created only when the server setting for it is on and the
                // screen is still there. On this path the footer and container become visible
                // only after a banner loads.
                if (!isDestroyed && appSettingPreference.getBoolean(EAdMob.AD_LOGIN.value)) {
                    val adContainer = findViewById<FrameLayout>(R.id.ad_container)
                    mAdView = AdView(this@LoginActivity).apply {
                        adUnitId = getString(R.string.ad_login_unit_id)
                        // The callback reports whether the AdMob banner loaded; only on success do
                        // the footer and the container become visible.
                        initializeAdV2(adContainer) { success ->
                            if (success) {
                                this@LoginActivity.findViewById<ConstraintLayout>(R.id.layout_footer).visibility =
                                    View.VISIBLE
                                adContainer.visibility = View.VISIBLE
                            } else {
                                // Fall back to a Facebook banner when the AdMob banner fails
                                mFbAdView = com.facebook.ads.AdView(
                                    this@LoginActivity,
                                    getString(R.string.fb_ad_login_unit_id),
                                    AdSize.BANNER_HEIGHT_50
                                ).apply {
                                    // If the Facebook banner also fails, the footer and container
                                    // stay in their layout state and no banner is shown.
                                    initializeFbAd(
                                        adContainer
                                    ) { success ->
                                        if (success) {
                                            this@LoginActivity.findViewById<ConstraintLayout>(R.id.layout_footer).visibility =
                                                View.VISIBLE
                                            adContainer.visibility = View.VISIBLE
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            override fun onFailure(
                call: Call<com.galmebex.dao.model.setting.AppSettingResponse?>,
                t: Throwable
            ) {
                // A network failure is only logged, so no banner is created on this path.
                val reason = ApiValidationUtil.validateApiException(t as Exception)
                Log.e("Settings", "####" + reason.message)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        mAdView?.resume()
    }

    override fun onPause() {
        super.onPause()
        mAdView?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // mFbAdView is set only after the AdMob banner fails, so usually only the AdMob view
        // exists here.
        mAdView?.destroy()
        mFbAdView?.destroy()
    }

    private fun showProgressVisibility(visibility: Boolean) {
        mProgressBar.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    /**
     * The progress bar shows only while the login container is hidden; if the container is already
     * visible, for example when the location picker returned no location, it stays hidden.
     */
    override fun getCurrentLocation() {
        super.getCurrentLocation()
        showProgressVisibility(mLoginContainer.visibility != View.VISIBLE)
    }

    /**
     * The location value itself is not stored here; any found location reveals the login UI and
     * hides the progress bar.
     */
    override fun onLocationFound(location: MyLocation) {
        mLoginContainer.visibility = View.VISIBLE
        showProgressVisibility(false)
    }

    override fun onLocationUpdate(location: MyLocation) {
        mLoginContainer.visibility = View.VISIBLE
        showProgressVisibility(false)
    }

    /**
     * After a failure the picker screen opens for a result; a location from it comes back through
     * onActivityResult.
     */
    override fun onLocationFailed(message: String) {
        Log.d(TAG, "####onLocationFailed - $message")
        showToastMessage(message)
        // The request code is matched in onActivityResult to read the picked location.
        navigateTo(ChangeLocationActivity::class.java, requestCode = HomePageActivity.REQUEST_CHANGE_LOCATION)
        showProgressVisibility(false)
    }

    /**
     * Denial opens the same picker; the message and the rationale flag are not used.
     */
    override fun onLocationPermissionDenied(message: String, provideRationale: Boolean) {
        navigateTo(ChangeLocationActivity::class.java, requestCode = HomePageActivity.REQUEST_CHANGE_LOCATION)
        showProgressVisibility(false)
    }

    /**
     * Continues as a guest, reusing a stored guest token when there is one and otherwise
     * registering a new guest and saving the returned token.
     */
    private fun onSignInLater() {
        if (!isNetworkConnected) {
            showToastMessage(R.string.no_network)
            return
        }
        val sharedPreferenceManager = dataManager.sharedPreferenceManager
        try {
            val token = sharedPreferenceManager.token
            // An existing guest with a non-empty token goes straight to home; if reading the
            // preferences throws, the code falls through to a new registration.
            if (sharedPreferenceManager.isGuestUser && !token.isNullOrEmpty()) {
                HomePageActivity.navigateTo(this)
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val apiService = ApiRetrofit.createService(ApiService::class.java)
        val guestRequest = GuestRequest()

        apiService.registerGuest(guestRequest).enqueue(object : Callback<GuestResponse> {
            override fun onResponse(
                call: Call<GuestResponse>?,
                response: Response<GuestResponse>
            ) {
                val status = response.code()
                val accountInActive = "App status is in-active, Contact administrator"
                try {
                    // Only 200 and 201 count as success; a null body there throws, and the outer
                    // catch turns it into the generic guest toast.
                    if (status == 200 || status == 201) {
                        val body = response.body() ?: throw ApiServiceException(
                            "Something went wrong, Try again", 404
                        )

                        val token = body.token
                        // A success response with an empty token saves nothing and stays on this
                        // screen.
                        if (token.isNullOrEmpty()) {
                            showToastMessage("Invalid Token")
                            return
                        }

                        // The token and the GUEST mode are stored before leaving, so the saved
                        // session is in place when the home screen starts.
                        sharedPreferenceManager.apply {
                            this.token = token
                            userLoggedInMode = LoggedInMode.GUEST
                        }
                        HomePageActivity.navigateTo(this@LoginActivity)
                    } else if (status == 503) {
                        try {
                            val errorBody = response.errorBody()?.string()
                            // Fails early when the error body is not JSON
                            val jsonObject = JSONObject(errorBody)
                            val errorResponse = GsonBuilder().serializeNulls()
                                .excludeFieldsWithoutExposeAnnotation().create()
                                .fromJson(errorBody, ErrorResponse::class.java)
                            throw ApiServiceException(
                                errorResponse.message ?: accountInActive,
                                status
                            )
                        } catch (e: Exception) {
                            // An ApiServiceException carries the server message; any parsing error
                            // falls back to the inactive-app text.
                            if (e is ApiServiceException)
                                showToastMessage(e.message ?: accountInActive)
                            else {
                                showToastMessage(accountInActive)
                            }
                        }
                    } else {
                        // Any other code, for example 401 or 500, ends in the same generic toast.
                        showToastMessage("Couldn't continue as guest")
                    }
                } catch (e: Exception) {
                    showToastMessage("Couldn't continue as guest")
                }
            }

            override fun onFailure(call: Call<GuestResponse>?, t: Throwable?) {
                val reason = ApiValidationUtil.validateApiException(t as Exception)
                showToastMessage(reason.message ?: "Something went wrong, Try again")
            }
        })
    }

    /**
     * Stores the Google manager in the field so onActivityResult can pass RC_SIGN_IN results to
     * it; status 503 goes to offlineMode and any other error to an alert.
     */
    private fun onClickGoogle() {
        if (isNetworkConnected) {
            showProgressDialog(getString(R.string.signing_in))
            mGoogleLoginManager =
                GoogleLoginManager(this, dataManager, object : AppLoginManager.ISocialCallBack {
                    override fun onErrorResponse(errorMessage: String, statusCode: Int) {
                        hideProgressDialog()
                        if (statusCode == 503) {
                            offlineMode(errorMessage)
                        } else {
                            showAlertDialog(message = errorMessage)
                        }
                    }

                    override fun onSuccessResponse(successMessage: String) {
                        hideProgressDialog()
                        HomePageActivity.navigateTo(this@LoginActivity)
                    }

                    override fun notVerified(message: String) {
                    }
                })
        } else {
            showToastMessage(R.string.no_network)
        }
    }

    private fun onClickFBLogin() {
        if (isNetworkConnected) {
            // An existing Facebook session is logged out first, so each tap starts a fresh login.
            if (AccessToken.getCurrentAccessToken() != null)
                LoginManager.getInstance().logOut()

            showProgressDialog(R.string.signing_in)
            // The manager is not kept; its results arrive through mFacebookCallbackManager, which
            // onActivityResult feeds with Facebook request codes.
            FacebookLoginManager(
                this,
                mFacebookCallbackManager,
                dataManager,
                object : AppLoginManager.ISocialCallBack {
                    override fun onErrorResponse(errorMessage: String, statusCode: Int) {
                        hideProgressDialog()
                        if (statusCode == 503) {
                            offlineMode(errorMessage)
                        } else {
                            showAlertDialog(message = errorMessage)
                        }
                    }

                    override fun onSuccessResponse(successMessage: String) {
                        hideProgressDialog()
                        HomePageActivity.navigateTo(this@LoginActivity)
                    }

                    override fun notVerified(message: String) {
                    }
                })
        } else {
            showToastMessage(R.string.no_network)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "####onActivityResult request -> $requestCode - result -> $resultCode")

        // Results are routed by request code: Google sign-in, then the location picker, then
        // Facebook request codes.
        if (requestCode == GoogleLoginManager.RC_SIGN_IN) {
            mGoogleLoginManager.onActivityResult(data)
        } else if (requestCode == HomePageActivity.REQUEST_CHANGE_LOCATION) {
            // RESULT_OK with a parcelled location reveals the UI; RESULT_OK without one retries
            // getCurrentLocation; any other result, such as a cancel, closes this screen.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val extra = data?.extras
                    val myLocation = extra?.getParcelable<MyLocation>(ChangeLocationActivity.MY_LOCATION)
                    Log.d(TAG, "####my_location -> $myLocation")
                    if (myLocation is MyLocation) {
                        onLocationUpdate(myLocation)
                    } else {
                        getCurrentLocation()
                    }

                }
                else -> {
                    finish()
                }
            }

        } else if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data)
        }

    }

    /**
     * Each case-insensitive match of Privacy Policy in the terms string gets a URLSpan whose click
     * opens the link through NetworkUtil.openChromeBrowser instead of the default URL handling.
     */
    private fun initSpan() {
        val spannableString =
            SpannableString(getString(R.string.terms_of_use_and_privacy_by_logging_in))
        val pattern = Pattern.compile("(Privacy Policy)", Pattern.CASE_INSENSITIVE)
        val matcher: Matcher = pattern.matcher(spannableString)
        while (matcher.find()) {
            val start: Int = matcher.start()
            val end: Int = matcher.end()
            try {
                spannableString.setSpan(object : URLSpan("https://app-site.example/privacy-policy/") {
                    override fun onClick(widget: View) {
                        NetworkUtil.openChromeBrowser(this@LoginActivity, url)
                    }
                }, start, end, 0)
            } catch (e: Exception) {
                Log.e(
                    TAG,
                    "FindText failed ${e.message}"
                )
            }
        }
        textTerms.setText(spannableString, TextView.BufferType.SPANNABLE)
        // Without LinkMovementMethod the span is drawn but taps on it are not delivered to the
        // URLSpan.
        textTerms.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * The dialog cannot be dismissed by back or outside taps; only the OK button, which has no
     * listener, closes it.
     */
    private fun showPrivacyMessage() {
        val mAlertDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).run {
            setTitle(R.string.title_privacy_policy)
            setMessage(R.string.content_privacy_policy)
            setPositiveButton(R.string.ok, null)
            create()
        }
        mAlertDialog.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    companion object {
        @JvmStatic
        fun navigateTo(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
            (context as Activity).finish()
        }

        private const val TAG = "LoginActivity"
    }

    /**
     * Only the visible page is resumed; getItem passes positions 0 to 2 to
     * ImageFragment.newInstance, matching getCount of 3.
     */
    class LoginPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment = ImageFragment.newInstance(position)

        override fun getCount(): Int = 3
    }
}
