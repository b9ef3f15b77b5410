/*
 * Runs a two-step password recovery screen: the user enters an email and asks the server to send a
 * verification code, then enters that code to have it checked. The flags verificationSent and
 * mEmail decide which step is shown through invalidateVerificationLayout. They are saved in
 * onSaveInstanceState and restored in onCreate. Both server calls go out asynchronously through
 * Retrofit's enqueue, with a progress dialog opened before the call and closed in the callbacks. A
 * successful check opens ChangePasswordActivity with the code as its token and the email.
 */
package com.galmebex.ui.login.forgot

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import com.google.gson.GsonBuilder
import com.galmebex.R
import com.galmebex.custom.CardButton
import com.galmebex.custom.FormEditText
import com.galmebex.dao.api.ApiService
import com.galmebex.dao.model.ErrorResponse
import com.galmebex.dao.model.GenericResponse
import com.galmebex.dao.model.user.CodeVerificationRequest
import com.galmebex.dao.model.user.FPRequest
import com.galmebex.exception.ApiServiceException
import com.galmebex.extension.hideSoftInput
import com.galmebex.extension.navigateTo
import com.galmebex.extension.showAlertDialog
import com.galmebex.network.ApiRetrofit
import com.galmebex.ui.base.BaseActivity
import com.galmebex.ui.login.ChangePasswordActivity
import com.galmebex.utils.ApiValidationUtil
import com.galmebex.utils.ValidationUtil
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotActivity : BaseActivity() {

    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var editEmail: FormEditText
    private lateinit var editVerification: EditText
    private lateinit var btnSend: CardButton
    private lateinit var textTitle: TextView
    private lateinit var verificationLayout: ViewGroup

    /**
     * Becomes true only after the send-code call returns 200 or 201. Nothing here sets it back to
     * false afterwards, so the email stays locked for the rest of the screen's life, including
     * after recreation.
     */
    private var verificationSent: Boolean = false
    /**
     * Follows the email field through the text watcher below. The verification request and the
     * change-password bundle read this value rather than reading the field again.
     */
    private var mEmail: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_forgot)

        val appToolbar = findViewById<Toolbar>(R.id.app_toolbar)
        setUpToolbar(appToolbar)
        textTitle = findViewById(R.id.text_title)
        verificationLayout = findViewById(R.id.layout_verification)
        editVerification = findViewById(R.id.edit_verification)
        coordinatorLayout = findViewById(R.id.coordinator_layout)

        editEmail = findViewById<FormEditText>(R.id.edit_mail).apply {
            editText?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    mEmail = s.toString()
                }
            })
        }

        // Send Recovery Email
        btnSend = findViewById(R.id.btn_send)
        btnSend.setOnClickListener { callForgotPassword(it) }

        findViewById<CardButton>(R.id.btn_verify).apply {
            setOnClickListener { callVerification(it) }
        }

        // On recreation, the step and the email come from the saved bundle. On a fresh start, the
        // email field is prefilled from the launching intent's EMAIL extra when extras are
        // present.
        if (savedInstanceState != null) {
            verificationSent = savedInstanceState.getBoolean(VERIFICATION, false)
            mEmail = savedInstanceState.getString(EMAIL, null)
        } else {
            intent.extras?.apply {
                editEmail.setText(getString(EMAIL, null))
            }
        }

        // Must run after the views are bound and after verificationSent is restored, so that the
        // correct step reappears after a rotation.
        invalidateVerificationLayout()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(VERIFICATION, verificationSent)
        outState.putString(EMAIL, mEmail)
    }

    /**
     * Step one shows the send button and an editable email. Step two hides the send button, locks
     * the email and shows the code input. The title text changes to match each step.
     */
    private fun invalidateVerificationLayout() {
        if (verificationSent) {
            btnSend.visibility = View.GONE
            editEmail.isEnabled = false
            verificationLayout.visibility = View.VISIBLE
            textTitle.setText(R.string.msg_pass_verification_code)
        } else {
            btnSend.visibility = View.VISIBLE
            editEmail.isEnabled = true
            verificationLayout.visibility = View.GONE
            textTitle.setText(R.string.msg_registered_email)
        }
    }

    /**
     * The network and email checks both run before showProgressDialog, so returning early from
     * either check never leaves a dialog open.
     */
    private fun callForgotPassword(view: View) {
        hideSoftInput(view)

        if (!isNetworkConnected()) {
            val msg = getString(R.string.no_network)
            showSnackBar(msg)
            return
        }

        // Clears the previous error first, so a corrected address does not keep showing the old
        // invalid-email message.
        editEmail.error = null

        val email = editEmail.getText()

        if (!ValidationUtil.validateEmail(email)) {
            editEmail.error = getString(R.string.err_invalid_email)
            return
        }

        showProgressDialog(R.string.sending)
        // Create Request
        // Execute Request
        var service: ApiService = ApiRetrofit.createService(ApiService::class.java)
        var request = FPRequest()
        request.email = email
        service.sendPassVerificationCode(request).enqueue(object : Callback<GenericResponse?> {

            private val defaultFailureMessage = "Email not sent successfully"
            override fun onFailure(call: Call<GenericResponse?>, t: Throwable) {
                hideProgressDialog()

                // Transport failures are mapped by ApiValidationUtil, using the default message
                // and status 500, and the resulting message is shown as a toast.
                val apiException = ApiValidationUtil.validateApiException(t as Exception, defaultFailureMessage, 500)
                showToastMessage(apiException.message)
            }

            override fun onResponse(call: Call<GenericResponse?>, response: Response<GenericResponse?>) {
                try {
                    hideProgressDialog()

                    val respCode = response.code()
                    // Only 200 and 201 count as success. Any other code goes to
                    // validateApiResponse, and any exception it throws lands in the catch below.
                    if (respCode == 200 || respCode == 201) {
                        verificationSent = true

                        invalidateVerificationLayout()
                    } else {
                        ApiValidationUtil.validateApiResponse(response, defaultFailureMessage)
                    }
                } catch (e: Exception) {
                    // A 503 ApiServiceException switches to offlineMode. Any other error shows an
                    // alert, falling back to the default message when the exception carries none.
                    if (e is ApiServiceException && e.statusCode == 503) {
                        offlineMode(e.message)
                    } else {
                        showAlertDialog(message = e.message ?: defaultFailureMessage)
                    }
                }
            }

        })
    }

    private fun callVerification(view: View) {
        hideSoftInput(view)

        val verificationCode = editVerification.text.toString().trim()

        // A blank code, or one made only of spaces, returns silently without showing any message.
        if (verificationCode.isEmpty()) return

        showProgressDialog(R.string.verifying)

        // Create Request
        // Execute Request
        var service: ApiService = ApiRetrofit.createService(ApiService::class.java)
        var request = CodeVerificationRequest()
        request.token = verificationCode
        // The email comes from mEmail rather than from the field. If mEmail is null, the request
        // is sent with a null email.
        request.email = mEmail?.trim()
        service.verifyPassVerificationCode(request).enqueue(object : Callback<GenericResponse?> {

            private val defaultFailureMessage = "Verification code is invalid"

            override fun onFailure(call: Call<GenericResponse?>, t: Throwable) {
                hideProgressDialog()

                val apiException = ApiValidationUtil.validateApiException(t as Exception, defaultFailureMessage, 500)
                showToastMessage(apiException.message)
            }

            // Unlike the send-code callback, this handler has no try around the success branch.
            // hideProgressDialog runs last, after navigation or after the alert.
            override fun onResponse(call: Call<GenericResponse?>, response: Response<GenericResponse?>) {
                val respCode = response.code()
                if (respCode == 200 || respCode == 201) {
                    // Pass the verified code and email on to the password change screen
                    val bundle = Bundle()
                    // The code sent as the request token is passed on as the token.
                    bundle.putString(ChangePasswordActivity.TOKEN, verificationCode)
                    bundle.putString(EMAIL, mEmail)

                    navigateTo(ChangePasswordActivity::class.java, bundle)
                } else {
                    try {
                        val errorResponse: ErrorResponse
                        val rawError: String?

                        val errorBody: ResponseBody? = response.errorBody()
                        // The error body is read into a string once, because an OkHttp
                        // ResponseBody can be consumed only once.
                        rawError = errorBody?.string()
                        // Constructing a JSONObject here only checks the body's format. A body
                        // that is not a JSON object throws, and the catch then shows the default
                        // message.
                        JSONObject(rawError)

                        // This Gson instance fills only the ErrorResponse fields marked with
                        // @Expose, and serializeNulls affects only serialization, not this read.
                        errorResponse = GsonBuilder().serializeNulls()
                            .excludeFieldsWithoutExposeAnnotation().create()
                            .fromJson(rawError, ErrorResponse::class.java)
                        showAlertDialog(message = errorResponse.message ?: defaultFailureMessage)
                    } catch (e: Exception) {
                        showAlertDialog(message = defaultFailureMessage)
                    }
                }

                hideProgressDialog()
            }

        })
    }

    /**
     * The snackbar is anchored to the coordinator layout. Its message text is turned white by
     * looking up the snackbar_text view inside it.
     */
    private fun showSnackBar(msg: String) {
        val snackbar = Snackbar.make(
                coordinatorLayout, msg, Snackbar.LENGTH_LONG)

        snackbar.view.findViewById<TextView>(R.id.snackbar_text)
                .setTextColor(Color.WHITE)
        snackbar.show()
    }

    /**
     * Leaving the screen takes a confirmation. Only the Yes button calls super.onBackPressed, and
     * No simply closes the dialog.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setTitle(R.string.confirmation)
            .setMessage("Are you sure, Do you want to close it?")
            .setPositiveButton(R.string.yes) { _, _ -> super.onBackPressed() }
            .setNegativeButton(R.string.no, null)
            .create().apply {
                // Touching outside the dialog or pressing back cannot dismiss it, so the user must
                // pick Yes or No.
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                show()
            }
    }

    companion object {
        /**
         * This key serves three purposes: it reads the incoming intent extra, it saves the email
         * in the instance state, and it passes the email to ChangePasswordActivity.
         */
        const val EMAIL = "email"
        /**
         * This key is used only for the saved instance state.
         */
        private const val VERIFICATION = "verification"
    }

}
