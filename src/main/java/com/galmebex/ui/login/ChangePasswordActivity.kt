/*
 * Lets the user set a new password using a token and email passed in through the launching intent,
 * then sends them to the email login screen. onCreate reads the extras and wires both the confirm
 * field's done action and the reset button to the same reset routine. That routine checks
 * connectivity and both fields locally before posting one update request. The callback shows
 * either the server's error message or a success dialog whose button clears the task and opens
 * login. Back presses ask for confirmation first.
 */
package com.galmebex.ui.login

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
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
import com.galmebex.dao.model.user.UpdatePasswordRequest
import com.galmebex.extension.hideSoftInput
import com.galmebex.extension.showAlertDialog
import com.galmebex.network.ApiRetrofit
import com.galmebex.ui.base.BaseActivity
import com.galmebex.ui.login.email.LoginEmailActivity
import com.galmebex.utils.ApiValidationUtil
import com.galmebex.utils.ValidationUtil

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * To change user password
 */
class ChangePasswordActivity : BaseActivity() {

    /**
     * Filled from the intent extras in onCreate, then trimmed and copied into every update
     * request.
     */
    private var mToken: String? = null
    private var mEmail: String? = null
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var editPassword: FormEditText
    private lateinit var editConfirmPassword: FormEditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)

        intent?.run {
            extras?.let {
                // When extras exist but hold no token key, "0" is used; when there are no extras
                // at all, the token stays null.
                mToken = it.getString(TOKEN, "0")
                mEmail = it.getString(EMAIL, null)
            }
        }
        coordinatorLayout = findViewById(R.id.coordinator_layout)
        editPassword = findViewById(R.id.edit_password)
        editConfirmPassword = findViewById(R.id.edit_confirm_password)

        // Done or a bare enter key on the confirm field submits just like the button; any other
        // action returns false so default handling continues.
        editConfirmPassword.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                resetPassword(v)
                return@setOnEditorActionListener true
            }
            false
        }
        val button = findViewById<CardButton>(R.id.btn_reset)
        button.setOnClickListener {
            resetPassword(it)
        }
    }

    /**
     * Method to call reset end-point of application server to change user password
     *
     * @param view current view of activity.
     */
    private fun resetPassword(view: View) {
        // The keyboard is hidden first, on every path, including the early returns below.
        hideSoftInput(view)
        if (!isNetworkConnected()) {
            val string = getString(R.string.no_network)
            showSnackBar(string)
            return
        }
        // Errors from a previous attempt are cleared so only the current failure is shown.
        editPassword.error = null
        editConfirmPassword.error = null
        val request = UpdatePasswordRequest()
        // The predicate it <= ' ' strips spaces and control characters from both ends, matching
        // Java's String.trim.
        request.token = mToken?.trim { it <= ' ' }
        request.email = mEmail?.trim { it <= ' ' }

        request.password = editPassword.text
        val password = request.password

        // Checks run in order and stop at the first failure (empty, then format rule, then
        // mismatch), so at most one field shows an error.
        if (password.isNullOrEmpty()) {
            editPassword.error = getString(R.string.err_pass_validation)
            return
        }
        if (!ValidationUtil.isPasswordValid(password)) {
            editPassword.error = getString(R.string.err_pass_validation)
            return
        }
        val text = editConfirmPassword.text
        // Compares character by character; for example "abc1" against "abc1 " fails and marks the
        // confirm field.
        if (!password.contentEquals(text)) {
            editConfirmPassword.error = getString(R.string.err_password_mismatch)
            return
        }

        // The progress dialog stays up until onResponse or onFailure hides it.
        showProgressDialog(R.string.updating)
        val service = ApiRetrofit.createService(ApiService::class.java)
        service.updatePassword(request).enqueue(object : Callback<GenericResponse> {
            // Fallback text for when the error body cannot be read or parsed, or carries no
            // message.
            val defaultFailureMessage = "Your new password was not updated"

            override fun onResponse(call: Call<GenericResponse>, response: Response<GenericResponse>) {
                try {
                    val code = response.code()
                    // Only 200 and 201 count as success; any other code, such as 400, goes to
                    // error-body parsing.
                    if (!(code == 200 || code == 201)) {
                        try {
                            val body = response.errorBody()?.string()
                            // Building a JSONObject throws for a null or non-JSON body, which
                            // sends control to the catch and shows the fallback instead of
                            // reaching Gson.
                            JSONObject(body)
                            // Only fields marked with Expose are read into ErrorResponse.
                            val gson = GsonBuilder()
                                    .serializeNulls()
                                    .excludeFieldsWithoutExposeAnnotation()
                                    .create()
                            val errorResponse = gson.fromJson(body, ErrorResponse::class.java)
                            showAlertDialog(message = (errorResponse.message ?: defaultFailureMessage))
                        } catch (ex: Exception) {
                            showAlertDialog(message = defaultFailureMessage)
                        }
                    } else {
                        showToastMessage(R.string.msg_pass_reset_success)
                        val string = getString(R.string.msg_pass_reset_success)
                        // Navigation happens only when the user taps the dialog's button.
                        showAlertDialog(message = string, onClickListener = DialogInterface.OnClickListener { _, _ ->
                            val loginIntent = Intent(this@ChangePasswordActivity, LoginEmailActivity::class.java)
                            // These flags clear the existing task, so this screen and any before
                            // it are removed and Back cannot return to them.
                            loginIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(loginIntent)
                            finish()
                        })

                    }
                } catch (e: Exception) {
                    // Any exception thrown while handling the reply shows its own message, or the
                    // fallback when it has none.
                    showAlertDialog(message = (e.message ?: defaultFailureMessage))
                }
                // Runs after both branches, including after the catch.
                hideProgressDialog()
            }

            override fun onFailure(call: Call<GenericResponse>, t: Throwable) {
                hideProgressDialog()
                // ApiValidationUtil turns the failure into an exception using the fallback text
                // and 500, and its message is shown as a toast.
                val exception = ApiValidationUtil.validateApiException(t as Exception, defaultFailureMessage, 500)
                showToastMessage(exception.message)
            }

        })
    }

    /**
     * Only Yes runs the default back behaviour; No just dismisses the dialog.
     */
    override fun onBackPressed() {
        val dialog = AlertDialog.Builder(this)
                .setTitle(R.string.confirmation)
                .setMessage("Are you sure, Do you want to close it?")
                .setPositiveButton(R.string.yes) { _, _ ->
                    super.onBackPressed()
                }
                .setNegativeButton(R.string.no, null)
                .create()
        // With both settings off, the user must pick Yes or No to close the dialog.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Method to show snack bar with passed message
     *
     * @param msg to show
     */
    private fun showSnackBar(msg: String) {

        // Anchored to coordinatorLayout, which onCreate assigns, so this must only run after
        // onCreate.
        val snackbar = Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG)
        val view = snackbar.view
        val textView = view.findViewById<TextView>(R.id.snackbar_text)
        textView.setTextColor(Color.WHITE)
        snackbar.show()
    }

    companion object {
        /**
         * Extra keys that callers use to pass the token and email to this screen.
         */
        const val TOKEN = "token"
        const val EMAIL = "email"
    }
}
