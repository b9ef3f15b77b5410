/*
 * Screen opened through a verification link, which sends the link's URI to the verifyLink API and
 * shows a success or failure state with an icon, title and subtitle. The activity is its own
 * Retrofit callback: handleIntent starts the call, and onResponse or onFailure hide the progress
 * bar and bind the result. Its single button goes home when stored preferences say the user is
 * logged in, and to login otherwise. handleIntent runs from both onCreate and onNewIntent, so a
 * link delivered to a running instance is verified again.
 */
package com.galmebex.ui.verify

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat

import com.galmebex.R
import com.galmebex.dao.api.ApiService
import com.galmebex.dao.model.user.UserLoginResponse
import com.galmebex.network.ApiRetrofit
import com.galmebex.ui.base.BaseActivity
import com.galmebex.ui.home.HomePageActivity
import com.galmebex.ui.login.email.LoginEmailActivity
import com.galmebex.utils.ApiValidationUtil
import com.galmebex.utils.DrawableUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VerificationActivity : BaseActivity(), Callback<UserLoginResponse> {

    private var verificationContainer: ViewGroup? = null
    private var imgIcon: ImageView? = null
    private var textTitle: TextView? = null
    private var textSubTitle: TextView? = null
    private var btnClick: Button? = null
    private var progressBar: ProgressBar? = null

    /**
     * Read once in onCreate, and decides the button's label and target.
     */
    private var userLoggedIn = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window flags are set before super.onCreate and setContentView. From Lollipop on, the
        // status bar is transparent and its background is drawn by the window. The window
        // background is white on every version.
        val window = window
        if (window != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            }
            window.decorView.setBackgroundColor(Color.WHITE)
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification)

        verificationContainer = findViewById(R.id.verify_container)
        imgIcon = findViewById(R.id.img_icon)
        textTitle = findViewById(R.id.text_title)
        textSubTitle = findViewById(R.id.text_sub_title)

        userLoggedIn = dataManager.sharedPreferenceManager.isUserLoggedIn

        btnClick = findViewById<AppCompatButton>(R.id.btn_click).apply {
            if (userLoggedIn) {
                text = getString(R.string.ok)
                setOnClickListener { navigateToHome() }
            } else {
                text = getString(R.string.sign_in)
                setOnClickListener { navigateToLogin() }
            }
        }
        progressBar = findViewById(R.id.progress_bar)

        // Called after all views are found, so the progress bar exists when a request starts.
        handleIntent()
    }

    private fun navigateToHome() {
        HomePageActivity.navigateTo(this)
    }

    private fun navigateToLogin() {
        // Starts the login activity with its declared parent stack as the back stack, then
        // finishes this screen so Back does not return to it.
        TaskStackBuilder.create(this)
            .addNextIntentWithParentStack(Intent(this, LoginEmailActivity::class.java))
            .startActivities()
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Replaces the stored intent so that handleIntent, which reads intent, sees the new link
        // rather than the one from onCreate.
        setIntent(intent)
        handleIntent()
    }

    private fun handleIntent() {
        val intent = intent
        Log.i("TAG", "####" + intent.action)
        val appLinkData = intent.data
        // Without link data no request is made and no result state is bound.
        if (appLinkData != null) {
            progressBar?.visibility = ProgressBar.VISIBLE

            val api = ApiRetrofit.createService(ApiService::class.java)
            // The full URI string is sent, and the reply comes back to this activity's onResponse
            // or onFailure.
            api.verifyLink(appLinkData.toString()).enqueue(this)
        }
        Log.d("Verification", "####appLinkData - $appLinkData")
    }

    override fun onResponse(call: Call<UserLoginResponse>, response: Response<UserLoginResponse>) {
        progressBar?.visibility = ProgressBar.GONE
        verificationContainer?.visibility = ViewGroup.VISIBLE
        // A code from 200 to 299, or 410, binds the success state. Any other code, for example 404
        // or 500, binds the failure state.
        when {
            response.isSuccessful -> onBindSuccessState()
            // HTTP 410 is shown as a successful verification as well
            response.code() == 410 -> onBindSuccessState()
            else -> onBindFailedState()
        }
    }

    private fun onBindSuccessState() {
        verificationContainer?.let { container ->
            textTitle?.text = getString(R.string.verified_successfully)
            textSubTitle?.text = getString(R.string.msg_email_verified)

            imgIcon?.background = DrawableUtil.getOvalShapeDrawable(
                ContextCompat.getColor(
                    this,
                    R.color.md_green_500
                )
            )
            imgIcon?.setImageDrawable(
                AppCompatResources.getDrawable(
                    this,
                    R.drawable.ic_done_black_24dp
                )
            )

            container.visibility = ViewGroup.VISIBLE
        }
    }

    private fun onBindFailedState() {
        verificationContainer?.let { container ->
            textTitle?.text = container.context.getString(R.string.error_verify_title)
            textSubTitle?.text = container.context.getString(R.string.err_verify_sub_title)

            imgIcon?.background = DrawableUtil.getOvalShapeDrawable(
                ContextCompat.getColor(
                    this,
                    R.color.color_warning
                )
            )
            imgIcon?.setImageDrawable(
                AppCompatResources.getDrawable(
                    this,
                    R.drawable.ic_warning_24dp
                )
            )

            // Only the label changes; the click listener set in onCreate stays, so the button
            // still leads to home or login.
            btnClick?.text = container.context.getString(R.string.ok)

            container.visibility = ViewGroup.VISIBLE
        }
    }

    override fun onFailure(call: Call<UserLoginResponse>, t: Throwable) {
        progressBar?.visibility = ProgressBar.GONE

        // The throwable is turned into a message only for the log, and the screen shows the same
        // failure state as for an error response.
        val msg = ApiValidationUtil.validateApiException(t as Exception).message
        Log.e("Verification", "####$msg")
        onBindFailedState()
    }
}
