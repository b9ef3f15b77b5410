/*
 * Sends a login request built by a subclass through Retrofit and turns the HTTP outcome into calls
 * on an ISocialCallBack. A subclass supplies the Call through getService, and registerToServer
 * enqueues it with this object as the callback, so onResponse or onFailure runs next. onResponse
 * routes by status code; a 200 or 201 body is saved by the subclass's onSaveUserDetail on a worker
 * thread, and the result is posted to a main-looper Handler that reports success or failure. An
 * ApiServiceException thrown in onResponse is caught at its end, recorded in Crashlytics and
 * reported with its own status code.
 */
package com.galmebex.ui.login

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.GsonBuilder
import com.galmebex.dao.model.ErrorResponse
import com.galmebex.dao.model.user.LoginErrorResponse
import com.galmebex.dao.model.user.UserLoginResponse
import com.galmebex.exception.ApiServiceException
import com.galmebex.helper.mvp.IDataManager
import com.galmebex.utils.ApiValidationUtil
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

abstract class AppLoginManager<S : Any?, R : Any?>(
    protected val mContext: Activity,
    protected val dataManager: IDataManager,
    private val mSocialCallBack: ISocialCallBack
) : Callback<R> {

    interface ISocialCallBack {
        fun onSuccessResponse(successMessage: String)
        fun onErrorResponse(errorMessage: String, statusCode: Int)
        fun notVerified(message: String)
    }

    protected abstract val tag: String

    /**
     * A fresh Call is built on each registerToServer, since a Retrofit Call can be enqueued only
     * once.
     */
    protected abstract fun getService(request: S): Call<R>

    protected fun registerToServer(request: S) {
        val service = getService(request)
        service.enqueue(this)
    }

    override fun onResponse(call: Call<R>?, response: Response<R>?) {
        try {
            // A missing response is reported as a 404 error through the outer catch.
            if (response == null) {
                throw ApiServiceException("Something went wrong, Try again", 404)
            }
            when (response.code()) {
                200, 201 -> {
                    val loginResponse = response.body()
                    // A 200 or 201 with an empty body is turned into a 500 error rather than a
                    // success.
                    if (loginResponse == null) {
                        throw ApiServiceException("Something went wrong, Try again", 500)
                    } else {
                        onSuccessResponse(loginResponse)
                    }
                }

                // The JSONObject check throws on a null or non-JSON body, which the inner catch
                // turns into the in-active message with code 503; Gson then reads only the @Expose
                // fields of ErrorResponse.
                503 -> try {
                    val msg = response.errorBody()?.string()
                    // Fails fast when the error body is not valid JSON
                    JSONObject(msg)
                    val errorResponse = GsonBuilder()
                        .serializeNulls()
                        .excludeFieldsWithoutExposeAnnotation()
                        .create()
                        .fromJson(msg, ErrorResponse::class.java)
                    throw ApiServiceException(
                        errorResponse.message ?: "App status is in-active, Contact administrator",
                        response.code()
                    )
                } catch (e: Exception) {
                    // The exception built from the body is rethrown as is, so its message is not
                    // replaced by the generic fallback.
                    if (e is ApiServiceException) {
                        throw e
                    } else {
                        throw ApiServiceException(
                            "App status is in-active, Contact administrator",
                            response.code()
                        )
                    }
                }

                // A 412 goes only to notVerified with an empty message and skips onErrorResponse.
                412 -> mSocialCallBack.notVerified("")

                401 -> {
                    try {
                        unAuthorized(response)
                    } catch (e: Exception) {
                        Log.e(tag, "####HTTP_UNAUTHORIZED - $e")
                        // Any other exception from the subclass handler, such as an IOException,
                        // becomes a generic 500 error.
                        throw e as? ApiServiceException ?: ApiServiceException("Something went wrong, Try again", 500)
                    }
                }

                422 -> {
                    try {
                        unProcessEntity(response)
                    } catch (e: Exception) {
                        Log.e(tag, "####Unprocessed_entity - $e")
                        // Same conversion as the 401 branch, for the subclass's 422 handling.
                        throw e as? ApiServiceException ?: ApiServiceException("Something went wrong, Try again", 500)
                    }
                }

                else -> onErrorResponse("Something went wrong, Try again", response.code())
            }
        } catch (e: ApiServiceException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            onErrorResponse(e.message.toString(), e.statusCode)
        }
    }

    @Throws(IOException::class)
    protected abstract fun unAuthorized(response: Response<R>)

    @Throws(IOException::class)
    protected abstract fun unProcessEntity(response: Response<R>)

    /**
     * Transport failures are reported with status code 0, so listeners can tell them from HTTP
     * errors.
     */
    override fun onFailure(call: Call<R>, t: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(t)
        t.printStackTrace()
        Log.d(tag, "####onFailure -> $t")
        val error = ApiValidationUtil.validateApiException(
            t as Exception, "Could not sign in, Try again", 500
        )
        onErrorResponse(error.message ?: "Could not sign in, Try again", 0)
    }

    /**
     * The Handler is bound to the main looper, so listener callbacks run on the UI thread even
     * though saving runs on a worker thread.
     */
    private fun onSuccessResponse(response: R) {
        // save response
        saveUserData(
            response, Handler(
                Looper.getMainLooper()
            ) { msg ->
                val data = msg.data
                when (msg.what) {
                    200 -> {
                        // saveUserData always puts MESSAGE together with what 200, so the value is
                        // present here.
                        mSocialCallBack.onSuccessResponse(data.getString("MESSAGE")!!)
                    }

                    else -> {
                        // Bundle.getString with a default also returns the default when the stored
                        // message is null, as happens when the save error had no message.
                        mSocialCallBack.onErrorResponse(
                            data.getString("MESSAGE", "Failed to save user details"),
                            msg.what
                        )
                    }
                }
                // Returning false lets the Handler fall through to its own handleMessage, which
                // does nothing here.
                return@Handler false
            }
        )
    }

    @Throws(Exception::class)
    protected abstract fun onSaveUserDetail(loginResponse: R)

    protected fun onErrorResponse(message: String, code: Int) {
        mSocialCallBack.onErrorResponse(message, code)
    }

    private fun saveUserData(userData: R, handler: Handler) {
        // A message is sent on both the success and the failure path, so the listener always gets
        // exactly one result for the save.
        Thread {
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle
            try {
                onSaveUserDetail(userData)
                message.what = 200
                bundle.putString("MESSAGE", "Logged in successfully")
                // The notification-registration flag is cleared only after the user details have
                // been saved.
                dataManager.sharedPreferenceManager.isNotificationRegistered = false
            } catch (error: Exception) {
                FirebaseCrashlytics.getInstance().recordException(error)
                error.printStackTrace()
                bundle.putString("MESSAGE", error.message)
                message.what = 500
            }
            handler.sendMessage(message)
        }.start()
    }

    /**
     * Checks source errors before socialId errors and reports the first non-empty one with code 0;
     * a missing error object throws with the response's status code.
     */
    protected fun validateError(loginResponse: UserLoginResponse) {
        val errorResponse: LoginErrorResponse = loginResponse.error
            ?: throw ApiServiceException(
                "Login Failed",
                loginResponse.statusCode
            )

        // Error source
        var errorMessage = getErrorMessage(errorResponse.source)
        if (!errorMessage.isNullOrEmpty()) {
            onErrorResponse(errorMessage, 0)
            return
        }

        // Social Id
        errorMessage = getErrorMessage(errorResponse.socialId)
        if (!errorMessage.isNullOrEmpty()) {
            onErrorResponse(errorMessage, 0)
            return
        }
        onErrorResponse("Registration Failed", 0)
    }

    protected fun validateUnAuthError(loginResponse: UserLoginResponse) {
        val errorResponse: String = loginResponse.message
            ?: throw ApiServiceException(
                "Credentials not found, Please try again",
                loginResponse.statusCode
            )
        // A message from the server is passed on with code 401; a missing one throws instead.
        onErrorResponse(errorResponse, 401)
    }


    /**
     * Joins the entries with newlines, for example ["Bad", "Taken"] gives "Bad\nTaken"; null or
     * empty input gives "", which validateError treats as no error.
     */
    private fun getErrorMessage(messages: List<String?>?): String {
        var message = ""
        if (messages == null) return message
        for (i in messages.indices) {
            message += if (i == 0) {
                messages[i]
            } else {
                "\n" + messages[i]
            }
        }
        return message
    }
}
