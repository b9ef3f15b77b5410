/*
 * Support screen that collects an enquiry type, an email and a message, checks them, and posts
 * them to the support API away from the main thread. onCreate binds the views and, for a logged-in
 * user, prefills the email from the stored user detail through a main-looper Handler. A send click
 * runs the checks and then calls postSupport, which shows a progress dialog and starts a worker
 * thread that calls sendSupport. The worker puts the outcome into a Message and sends it to the
 * handler, which hides the dialog and shows either a success alert or a toast.
 */
package com.galmebex.ui.support

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.widget.Toolbar

import com.galmebex.R
import com.galmebex.custom.CardButton
import com.galmebex.custom.FormEditText
import com.galmebex.dao.api.ApiService
import com.galmebex.dao.local.UserRepository
import com.galmebex.dao.model.support.PostAppSupportRequest
import com.galmebex.dao.model.support.PostAppSupportResponse
import com.galmebex.dao.model.user.UserDetail
import com.galmebex.exception.ApiServiceException
import com.galmebex.extension.hideSoftInput
import com.galmebex.extension.showAlertDialog
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.network.ApiRetrofit
import com.galmebex.ui.base.BaseActivity
import com.galmebex.utils.ApiValidationUtil
import com.galmebex.utils.ValidationUtil

class SupportActivity : BaseActivity() {

    private lateinit var rgType: RadioGroup
    private lateinit var editMessage: FormEditText
    private lateinit var editEmail: FormEditText
    private lateinit var btnSend: CardButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)

        rgType = findViewById(R.id.rg_support)
        editMessage = findViewById(R.id.edit_message)
        editEmail = findViewById(R.id.edit_email)
        btnSend = findViewById(R.id.btn_send)
        btnSend.setOnClickListener { onSendClick(it) }

        // Preselecting a button means checkedRadioButtonId is normally valid, so the no-selection
        // branch in onSendClick only runs if the selection is cleared.
        rgType.check(R.id.rb_question)
        if (dataManager.sharedPreferenceManager.isUserLoggedIn()) {
            val userRepository = UserRepository.getInstance(dataManager)
            userRepository.getUserDetail(
                Handler(
                    Looper.getMainLooper(),
                    object : MyHandlerImpl(this) {
                        override fun receiveMessage(msg: Message) {
                            // The email is only prefilled on success, and the safe call skips a
                            // null obj, so the field stays as typed.
                            if (this.isSuccess) {
                                (msg.obj as UserDetail?)?.apply {
                                    editEmail.setText(email)
                                }
                            }
                        }
                    }
                )
            )
        }
    }

    private fun onSendClick(view: View) {
        hideSoftInput(view)
        if (!isNetworkConnected()) {
            showToastMessage(R.string.no_network)
            return
        }

        // Errors from an earlier attempt are cleared first, so only the failures of this attempt
        // stay shown.
        editEmail.error = null
        editMessage.error = null
        val checkedRadioButtonId = rgType.checkedRadioButtonId
        // RadioGroup reports -1 when no button is checked.
        if (checkedRadioButtonId < 0) {
            showToastMessage("Select an enquiry Type")
            return
        }
        val radioButton: RadioButton = rgType.findViewById(checkedRadioButtonId)
        // The visible label of the chosen button is what is sent as the support type.
        val type = radioButton.text.toString()

        val email = editEmail.text.trim { it <= ' ' }.toString()
        // The email is checked before the message, and an empty or invalid email gets the same
        // required-field error without the message being looked at.
        if (!TextUtils.isEmpty(email) && ValidationUtil.validateEmail(email)) {
            val message = editMessage.text.trim { it <= ' ' }.toString()
            if (TextUtils.isEmpty(message)) {
                editMessage.error = getString(R.string.err_msg_field_required)
                return
            }

            val postAppSupportRequest = PostAppSupportRequest()
            postAppSupportRequest.supportType = type
            postAppSupportRequest.email = email
            postAppSupportRequest.message = message
            postSupport(postAppSupportRequest)
        } else {
            editEmail.error = getString(R.string.err_msg_field_required)
        }
    }

    private fun postSupport(request: PostAppSupportRequest) {
        showProgressDialog(R.string.sending)
        // The handler is bound to the calling thread's looper, here the main thread, so the
        // callback can touch views; !! throws on a thread without a looper.
        val looper = Looper.myLooper()!!
        postSupport(request, Handler(looper, object : MyHandlerImpl(this) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                hideProgressDialog()
                if (isSuccess) {
                    val message = getString(R.string.support_success_response)
                    // The activity closes only when the alert is clicked, not as soon as the send
                    // succeeds.
                    showAlertDialog(message = message,
                        onClickListener = DialogInterface.OnClickListener { _, _ -> finish() })
                } else {
                    showToastMessage(getMessage())
                }
            }
        }))
    }

    // Sends the request on a worker thread and reports the outcome to the handler
    private fun postSupport(request: PostAppSupportRequest, handler: Handler) {
        val thread = Thread(Runnable {
            val msg = handler.obtainMessage()
            val bundle = Bundle()
            msg.setData(bundle)
            try {
                val response = sendSupport(request)
                // On success only SUCCESS is stored; on failure it is absent and MESSAGE holds the
                // exception text.
                bundle.putBoolean("SUCCESS", true)
                Log.d(TAG, "####Response -> ${response!!}")
            } catch (e: Exception) {
                if (e is ApiServiceException) {
                    // Only an ApiServiceException sets the status code, so any other failure
                    // leaves msg.what at its obtainMessage default of 0.
                    msg.what = e.statusCode
                }
                bundle.putString("MESSAGE", e.message)
            }
            // A message is sent on both paths, so the progress dialog is always hidden.
            handler.sendMessage(msg)
        })
        // The worker thread is needed because sendSupport makes a blocking network call.
        thread.start()
    }

    private fun sendSupport(request: PostAppSupportRequest): PostAppSupportResponse? {
        try {
            // Only logged-in users get appUserId set; guests send the request without it.
            if (dataManager.sharedPreferenceManager.isUserLoggedIn()) {
                val userRepository = UserRepository.getInstance(dataManager)
                request.appUserId = userRepository.userId
            }
            val response = ApiRetrofit.createServiceWithAuth(
                ApiService::class.java,
                dataManager.sharedPreferenceManager
            ).postAppSupport(request).execute()
            ApiValidationUtil.validateApiResponse(response, "Message not sent")
            return response.body()
        } catch (e: Exception) {
            // An ApiServiceException is rethrown as it is so its statusCode reaches msg.what; any
            // other failure goes through validateApiException with the same fallback text and a
            // 500 code.
            if (e is ApiServiceException) {
                throw e
            }
            throw ApiValidationUtil.validateApiException(e, "Message not sent", 500)
        }
    }

    companion object {

        private const val TAG = "SupportActivity"
    }
}
