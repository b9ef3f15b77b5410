/*
 * Email-and-password sign-in screen that checks the form locally, then hands a request built from
 * the two fields to EmailLoginManager. That manager's callback leads to one of four outcomes: the
 * home screen, an error dialog, offline mode on status 503, or the resend-verification screen. The
 * same activity also accepts a link in its launching Intent. handleIntent runs from both onCreate
 * and onNewIntent, and posts any data Uri to the verifyLink endpoint while a progress dialog is
 * shown. The forgot-password and sign-up links open their own screens, and the email goes along
 * under EMAIL wherever it is passed.
 */
package com.galmebex.ui.login.email

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.style.URLSpan
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.snackbar.Snackbar
import com.galmebex.R
import com.galmebex.custom.CardButton
import com.galmebex.custom.FormEditText
import com.galmebex.dao.api.ApiService
import com.galmebex.dao.model.user.UserLoginRequest
import com.galmebex.dao.model.user.UserLoginResponse
import com.galmebex.extension.hideSoftInput
import com.galmebex.extension.navigateTo
import com.galmebex.extension.showAlertDialog
import com.galmebex.network.ApiRetrofit
import com.galmebex.ui.base.BaseActivity
import com.galmebex.ui.home.HomePageActivity
import com.galmebex.ui.login.AppLoginManager
import com.galmebex.ui.login.EmailLoginManager
import com.galmebex.ui.login.ResendVerificationActivity
import com.galmebex.ui.login.forgot.ForgotActivity
import com.galmebex.ui.login.main.LoginActivity
import com.galmebex.ui.login.register.RegisterActivity
import com.galmebex.utils.ColorUtil
import com.galmebex.utils.ValidationUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginEmailActivity : BaseActivity() {

    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var editEmail: FormEditText
    private lateinit var editPassword: FormEditText
    private lateinit var textSignUp: TextView

    companion object {
        /**
         * Extra key used both for the ForgotActivity intent and for the bundle sent to
         * ResendVerificationActivity.
         */
        const val EMAIL = "email"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_login)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)

        // Runs before the lateinit views below are assigned, so the work it does at once must not
        // read those fields.
        handleIntent()

        coordinatorLayout = findViewById(R.id.coordinator_layout)
        editPassword = findViewById(R.id.edit_password)
        editEmail = findViewById(R.id.edit_mail)
        // IME_ACTION_UNSPECIFIED has the same value as IME_NULL, which also covers a plain Enter
        // key. Returning true consumes the action, while false leaves other actions to the default
        // handling.
        editPassword.setOnEditorActionListener { view, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                || actionId == EditorInfo.IME_ACTION_DONE
            ) {
                attemptLogin(view)
                return@setOnEditorActionListener true
            }
            false
        }
        val textForgot = findViewById<AppCompatTextView>(R.id.text_forgot)
        textForgot.setOnClickListener { onClickForgot(it) }
        val button: CardButton = findViewById(R.id.btn_sign_in)
        button.setOnClickListener { attemptLogin(it) }

        //sign up link
        val signUp = getString(R.string.sign_up)
        val fullContent = getString(R.string.don_t_have_an_account_sign_up, signUp)
        val textView: AppCompatTextView = findViewById(R.id.text_sign_up)
        textView.setText(
            ColorUtil.getURLSpan(
                fullContent,
                signUp,
                object : URLSpan("https://app.example/privacy-policy/") {
                    override fun onClick(view: View) {
                        navigateTo(RegisterActivity::class.java)
                    }
                }, ColorUtil.getAttributeColor(this, R.attr.colorAccent)
            ),
            TextView.BufferType.SPANNABLE
        )
        // The whole TextView also opens registration, so a tap outside the spanned word leads to
        // the same screen.
        textView.setOnClickListener { navigateTo(RegisterActivity::class.java) }
        textSignUp = textView
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // handleIntent reads the activity's intent property, so without setIntent it would process
        // the original launch intent again.
        setIntent(intent)

        handleIntent()
    }

    private fun handleIntent() {
        val appLinkIntent = intent
        val appLinkData = appLinkIntent.data
        // With no data Uri nothing is sent, but the log line still runs.
        if (appLinkData != null) {
            // work when click on link would be open in app
            this.verifyLink(appLinkData)
        }
        Log.d(LoginActivity::class.java.simpleName, "###appLinkData - $appLinkData")
    }

    private fun verifyLink(link: Uri) {
        showProgressDialog(null)
        ApiRetrofit.createService(ApiService::class.java)
            .verifyLink(link.toString())
            .enqueue(object : Callback<UserLoginResponse?> {
                override fun onResponse(
                    call: Call<UserLoginResponse?>,
                    response: Response<UserLoginResponse?>
                ) {
                    try {
                        val responseCode = response.code()
                        // Only 200 and 201 count as success, so a 404, for example, gives the
                        // generic failure toast. On success a body's message is shown, and a null
                        // body falls back to the default text.
                        if (responseCode != 200 && responseCode != 201) {
                            showToastMessage("Failed to verify link")
                        } else {
                            val userLoginResponse = response.body()
                            userLoginResponse?.let {
                                showToastMessage(it.message)
                            } ?: run {
                                showToastMessage("Link has been verified")
                            }
                        }
                    } catch (ex: Exception) {
                        showToastMessage(ex.message)
                    }
                    // Placed after the try/catch so that the dialog closes even when showing a
                    // toast throws.
                    hideProgressDialog()
                }

                // A network failure only closes the dialog and shows no message.
                override fun onFailure(call: Call<UserLoginResponse?>, t: Throwable) {
                    hideProgressDialog()
                }
            })
    }

    private fun onClickForgot(view: View) {
        hideSoftInput(view)
        if (!isNetworkConnected()) {
            val msg = getString(R.string.no_network)
            showSnackBar(msg)
        } else {
            editEmail.error = null
            val email = editEmail.text

            val intent = Intent(this, ForgotActivity::class.java)
            // The email extra is added only when it passes validation; otherwise ForgotActivity
            // opens without it.
            if (ValidationUtil.validateEmail(email)) {
                intent.putExtra(EMAIL, email)
            }
            startActivity(intent)
        }
    }

    /**
     * Attempts to sign in
     */
    private fun attemptLogin(view: View) {
        // Checks run in this order: network, empty email, email format, empty password. Each one
        // returns on failure, so only the first failing field gets an error. For example, an empty
        // email with an empty password marks only the email field.
        hideSoftInput(view)
        if (!isNetworkConnected()) {
            val msg = getString(R.string.msg_no_connection)
            showSnackBar(msg)
            return
        }

        // Reset errors.
        editEmail.error = null
        editPassword.error = null

        // Fetch form data
        val userLoginRequest = userLoginRequest

        // The local request is read once, so the values checked here are the same ones passed to
        // the manager.
        val email = userLoginRequest.email
        // check email
        if (email.isNullOrEmpty()) {
            editEmail.error = getString(R.string.err_email_empty)
            return
        }
        if (!ValidationUtil.validateEmail(email)) {
            editEmail.error = getString(R.string.err_invalid_email)
            return
        }

        val password = userLoginRequest.password
        //check empty password
        if (password.isNullOrEmpty()) {
            editPassword.error = getString(R.string.err_password_empty)
            return
        }

        //*****
        //Check login with api
        //*****
        showProgressDialog(R.string.signing_in)
        // The activity keeps no reference to the manager. Results arrive only through this
        // callback, and each of its methods first hides the dialog shown above.
        EmailLoginManager(this,
            dataManager, object : AppLoginManager.ISocialCallBack {
                override fun onSuccessResponse(successMessage: String) {
                    hideProgressDialog()
                    showToastMessage(successMessage)
                    HomePageActivity.navigateTo(this@LoginEmailActivity)
                }

                override fun onErrorResponse(errorMessage: String, statusCode: Int) {
                    hideProgressDialog()
                    // Only status 503 switches to offlineMode. Any other code, such as 401, shows
                    // the login-failed alert with the server's message.
                    if (statusCode != 503) {
                        showAlertDialog(
                            getString(R.string.err_title_login_failed),
                            errorMessage
                        )
                    } else {
                        //service down => enter offline mode
                        offlineMode(errorMessage)
                    }
                }

                override fun notVerified(message: String) {
                    hideProgressDialog()

                    val extras = Bundle()
                    // Passes on the email that already passed validation above.
                    extras.putString(EMAIL, email)
                    navigateTo(ResendVerificationActivity::class.java, extras)
                }
            }, userLoginRequest
        )
    }

    private fun showSnackBar(msg: String) {
        // Anchored to coordinatorLayout, which is assigned in onCreate; both callers run from user
        // actions after that point. The message text is set to white through the Material
        // snackbar_text view.
        val snackBar = Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG)
        // snackbar text color
        val sbView = snackBar.view
        val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
        textView.setTextColor(Color.WHITE)
        snackBar.show()
    }

    /**
     * This is a getter, not stored state. Each read copies the current text of both fields into a
     * new UserLoginRequest.
     */
    private val userLoginRequest: UserLoginRequest
        get() {
            val request = UserLoginRequest()
            request.email = editEmail.text
            request.password = editPassword.text
            return request
        }
}
