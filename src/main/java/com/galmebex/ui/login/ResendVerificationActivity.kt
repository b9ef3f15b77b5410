/*
 * Lets the user ask the server to send the verification email again, for an address passed in
 * through the launching intent's extras under the EMAIL key. onCreate reads that address and
 * closes the screen when it is missing. Otherwise it shows the address in a disabled field and
 * wires the resend button. onClickResend checks the address and the network, shows a progress
 * dialog and enqueues the resendVerification call. Its callback hides the dialog and shows either
 * a non-cancelable confirmation that closes the screen or a toast with a failure message.
 */
package com.galmebex.ui.login

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.galmebex.R
import com.galmebex.custom.CardButton
import com.galmebex.custom.FormEditText
import com.galmebex.dao.api.ApiService
import com.galmebex.dao.model.GenericResponse
import com.galmebex.dao.model.user.SendVerificationRequest
import com.galmebex.exception.ApiServiceException
import com.galmebex.network.ApiRetrofit
import com.galmebex.ui.base.BaseActivity
import com.galmebex.utils.ApiValidationUtil
import com.galmebex.utils.ValidationUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResendVerificationActivity : BaseActivity() {

    private lateinit var editEmail:FormEditText
    private lateinit var btnResend:CardButton
    /**
     * Starts empty, so a launch without extras or without the EMAIL entry falls into the finish
     * branch in onCreate.
     */
    private var mEmail:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_resend_verification)

        val toolBar = findViewById<Toolbar>(R.id.app_toolbar)
        setUpToolbar(toolBar)

        intent?.extras?.let {
            mEmail = it.getString(EMAIL, "")
        }
        // Returning right after finish() means the lateinit views are never assigned on this path,
        // so nothing later in onCreate touches them.
        if (mEmail.isEmpty()) {
            showToastMessage("Email not found")
            finish()
            return
        } else {
            editEmail = findViewById(R.id.edit_email)
            // The field only displays the address passed in, and the user cannot type a different
            // one.
            editEmail.isEnabled = false
            editEmail.setText(mEmail)

            btnResend = findViewById(R.id.btn_re_send)
            btnResend.setOnClickListener {
                onClickResend()
            }

            // Keeps the resend button enabled only while the field holds text.
            editEmail.editText?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    val text = s.toString()
                    btnResend.isEnabled = text.isNotEmpty()
                }
            })
        }
    }

    private fun onClickResend(){
        val email = editEmail.getText()

        // An address that fails validation closes the screen rather than leaving it open for
        // correction, since the field cannot be edited here.
        if(ValidationUtil.validateEmail(email).not()) {
            showToastMessage("Verification Email not found")
            finish()
            return
        }

        if(isNetworkConnected().not()){
            showToastMessage(R.string.no_network)
            return
        }

        // The progress dialog shown here is hidden again in both onResponse and onFailure.
        showProgressDialog(R.string.sending)
        val request = SendVerificationRequest()
        request.email = email
        val apiRequest = ApiRetrofit.createService(ApiService::class.java)
        val call = apiRequest.resendVerification(request)
        call.enqueue(object : Callback<GenericResponse> {
            // Used both for any non-2xx status and as the fallback message handed to
            // ApiValidationUtil when the request itself fails.
            val defaultFailureMsg = "Verification email not sent successfully"

            override fun onResponse(call: Call<GenericResponse>,
                response: Response<GenericResponse>?) {
                try {
                    // A null response becomes an ApiServiceException, so the catch below shows
                    // "Response not found" and the dialog is still hidden.
                    if (response == null) {
                        throw ApiServiceException("Response not found", 404)
                    }
                    when (response.code()) {
                        // Either 200 or 201 counts as success, and the dialog shows the message
                        // from the response body, which may be null.
                        201, 200 -> {
                            AlertDialog.Builder(this@ResendVerificationActivity)
                                .setMessage(response.body()?.message)
                                .setPositiveButton(R.string.ok,
                                    DialogInterface.OnClickListener { _, _ ->
                                        finish()
                                    })
                                .create()
                                .also {
                                    // Because the dialog cannot be cancelled or dismissed by an
                                    // outside touch, the OK button is the only way out, and it
                                    // finishes the activity.
                                    it.setCancelable(false)
                                    it.setCanceledOnTouchOutside(false)
                                    it.show()
                                }
                        }
                        else -> {
                            showToastMessage(defaultFailureMsg)
                        }
                    }
                }catch (ase:ApiServiceException){
                    showToastMessage(ase.message.toString())
                }
                // Runs after the when block and after the catch, so the dialog is hidden on every
                // handled response path.
                hideProgressDialog()
            }

            override fun onFailure(call: Call<GenericResponse>, t: Throwable) {
                // Casts the Throwable to Exception and passes it with the default message and 500,
                // and the toast shows the message of the exception this returns.
                val exception = ApiValidationUtil.validateApiException(
                    t as Exception, defaultFailureMsg,
                    500
                )
                hideProgressDialog()
                showToastMessage(exception.message)
            }
        })
    }
    companion object {
        /**
         * Extras key under which the caller must supply the address.
         */
        const val EMAIL = "email"
    }
}
