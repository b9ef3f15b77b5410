/*
 * Receives messages on a Handler, reads the response code and result fields from the message's
 * Bundle, and routes them. Session and availability codes go to the credential callback, and any
 * other code goes to the overridable receiveMessage. Subclasses should read isSuccess, message and
 * responseCode only after handleMessage has stored the bundle.
 */
package com.galmebex.helper

import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.galmebex.helper.mvp.ICredentialCallback
import com.galmebex.utils.ApiValidationUtil

abstract class MyHandlerImpl(private val mCallback: ICredentialCallback?) : Handler.Callback {

    private var bundle: Bundle? = null
    protected var responseCode: Int = 0
        private set

    /**
     * Function forms of isSuccess and message, for subclasses that call them.
     */
    protected fun isSuccess(): Boolean = isSuccess

    protected fun getMessage(): String = message

    protected val isSuccess: Boolean
        /**
         * False until handleMessage stores a bundle, and also when the bundle has no SUCCESS key.
         */
        @JvmName("success") get() = bundle?.getBoolean("SUCCESS") ?: false

    protected val message: String
        @JvmName("messageText") get() = bundle?.getString("MESSAGE", ApiValidationUtil.DEFAULT_MESSAGE) ?: ApiValidationUtil.DEFAULT_MESSAGE

    override fun handleMessage(msg: Message): Boolean {
        bundle = msg.data
        // The bundle's response_code key wins; msg.what is used only when that key is absent.
        responseCode = bundle?.getInt("response_code", msg.what) ?: 0

        // 401/403 force a logout, 503 switches to offline mode
        when (responseCode) {
            401, 403 -> {
                mCallback?.forceLogOut("Session expired. Please login again.")
                return false
            }

            503 -> {
                mCallback?.offlineMode(message)
                return false
            }

            else -> receiveMessage(msg)
        }

        // Every path returns false, so the Handler's own handleMessage still runs after this
        // callback.
        return false
    }

    /**
     * Empty by default; subclasses override it to handle codes other than 401, 403 and 503.
     */
    protected open fun receiveMessage(msg: Message) {

    }
}
