/*
 * Runs a Facebook sign-in that asks for the email permission and turns the result into a
 * social-login request for the app's server. Creating the object starts the login and registers
 * itself as the callback. On success, onSuccess fetches the profile fields from the Graph API, and
 * registerSocial builds the request and profile picture off the main thread before handing it to
 * registerToServer. The remaining overrides supply the Retrofit call, store the session and parse
 * error bodies, and every failure path ends in onErrorResponse.
 */
package com.galmebex.ui.login

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.GsonBuilder
import com.galmebex.dao.api.ApiService
import com.galmebex.dao.model.LoggedInMode
import com.galmebex.dao.model.user.UserLoginRequest
import com.galmebex.dao.model.user.UserLoginResponse
import com.galmebex.helper.mvp.IDataManager
import com.galmebex.network.ApiRetrofit
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL
import retrofit2.Call
import retrofit2.Response

class FacebookLoginManager(
        mContext: Activity,
        mFacebookCallbackManager: CallbackManager,
        dataManager: IDataManager,
        mSocialCallBack: AppLoginManager.ISocialCallBack)
    : AppLoginManager<UserLoginRequest, UserLoginResponse>(mContext, dataManager, mSocialCallBack), FacebookCallback<LoginResult> {

    companion object {
        /**
         * Read permission requested at login; a login that denies it is rejected in onSuccess with
         * code 403.
         */
        private const val FB_EMAIL_PERMISSION = "email"
    }

    override val tag: String
        get() = "FacebookLoginManager"

    /**
     * Both steps run as soon as the object is built; onSuccess, onCancel or onError fire only
     * after the host activity forwards its activity result to mFacebookCallbackManager.
     */
    init {
        val facebookLoginManager = LoginManager.getInstance()
        facebookLoginManager.logInWithReadPermissions(mContext, listOf(FB_EMAIL_PERMISSION))
        facebookLoginManager.registerCallback(mFacebookCallbackManager, this)
    }

    override fun onSuccess(loginResult: LoginResult) {
        Log.d(tag, "####FB.UserID = ${loginResult.accessToken.userId}")
        Log.d(tag, "####FB.GrantedPermissions -> ${loginResult.recentlyGrantedPermissions}\nDeniedPermissions -> ${loginResult.recentlyDeniedPermissions}")
        // Only permissions denied in this login round are checked; a denied email stops the flow
        // before any Graph request is made.
        if (loginResult.recentlyDeniedPermissions.contains(FB_EMAIL_PERMISSION)) onErrorResponse("We would need access to your Facebook email to login", 403)
        else
            GraphRequest.newMeRequest(loginResult.accessToken) { _, response ->
                Log.v(tag, "####FB.Response -> $response")
                // Any exception while handing the response off is routed to onError, so the user
                // sees the generic Facebook error.
                try {
                    registerSocial(response)
                } catch (e: Exception) {
                    onError(FacebookException("Response failed"))
                }
            }.apply {
                // registerSocial reads only id, first_name, last_name and email from this reply.
                parameters = Bundle().also {
                    it.putString("fields", "id,name,first_name,last_name,email")
                }
            }.executeAsync()
    }

    override fun onCancel() {
        onErrorResponse("Login cancelled", 0)
    }

    /**
     * The SDK's message goes only to the Crashlytics log, and the user always sees the fixed text
     * with code 0.
     */
    override fun onError(error: FacebookException?) {
        FirebaseCrashlytics.getInstance()
                .log(error?.message ?: "Facebook Login Error")
        onErrorResponse("Facebook Login Error", 0)
    }


    // Builds the login request on a worker thread and hands the result back to the main thread
    private fun registerSocial(response: GraphResponse) {
        // The callback runs on the main looper; a missing SUCCESS flag reads as false, so failure
        // is the default. Returning false marks the message as unhandled, so Handler.handleMessage
        // also runs.
        val handler: Handler =
                Handler(Looper.getMainLooper(), Handler.Callback {
                    // obj is only set on success, so on failure the String cast gives null and
                    // MESSAGE is used; what keeps the obtainMessage default of 0.
                    if (!it.data.getBoolean("SUCCESS"))
                        onErrorResponse(it.obj as? String ?: it.data.getString("MESSAGE", ""), it.what)
                    else
                        registerToServer(it.obj as UserLoginRequest)
                    return@Callback false
                })
        // The picture download is blocking network I/O, which Android does not allow on the main
        // thread.
        val thread = Thread(Runnable {
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle

            try {
                val jsonObject = response.jsonObject
                // optString returns an empty string rather than null for a missing id, so this
                // check catches both a missing and a blank id.
                val socialID: String? = jsonObject.optString("id")
                if (socialID.isNullOrEmpty()) {
                    bundle.putString("MESSAGE", "User ID not found")
                    bundle.putInt("response_code", 0)
                } else {
                    val userLoginRequest = UserLoginRequest().apply {
                        socialId = socialID
                        firstName = jsonObject.optString("first_name")
                        lastName = jsonObject.optString("last_name")
                        email = jsonObject.optString("email")
                        source = LoggedInMode.FB.source
                    }
                    // A failed download leaves basePic unset, and login goes on without a picture.
                    val bitmap = downloadProfilePicture(socialID)
                    if (bitmap != null) {
                        Log.d(tag, "####FB.Bitmap -> $bitmap")
                        val stream = ByteArrayOutputStream()
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                        userLoginRequest.basePic = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
                    }
                    Log.d(tag, "####FB.basePic -> ${userLoginRequest.basePic}")
                    message.obj = userLoginRequest
                    bundle.putString("MESSAGE", "User ID found")
                    bundle.putInt("response_code", 200)
                    bundle.putBoolean("SUCCESS", true)
                }
            } catch (e: Exception) {
                bundle.putString("MESSAGE", "User ID not found")
                bundle.putInt("response_code", 0)
            }
            // Sent on every path, so each call delivers exactly one message to the main thread.
            handler.sendMessage(message)
        })
        thread.start()

    }

    /**
     * Any exception, including a network failure, yields null instead of stopping the login.
     */
    private fun downloadProfilePicture(userID: String): Bitmap? {
        var img: Bitmap? = null
        try {
            img = URL("https://graph.facebook.com/$userID/picture?type=large")
                    .openConnection()
                    .getInputStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
        }
        return img
    }

    override fun getService(request: UserLoginRequest): Call<UserLoginResponse> {
        return ApiRetrofit.createService(ApiService::class.java)
                .registerSocial(request)
    }

    /**
     * A null token throws before anything is stored, while a null detail throws only after the
     * token and mode are saved. The user table is cleared before the new detail, with qr copied
     * into qrCode, is written.
     */
    override fun onSaveUserDetail(loginResponse: UserLoginResponse) {
        dataManager.sharedPreferenceManager.setToken(loginResponse.token ?: throw Exception("Token not found"))
        dataManager.sharedPreferenceManager.setUserLoggedInMode(LoggedInMode.FB)
        loginResponse.detail?.also {
            it.qrCode = loginResponse.qr
            dataManager.appDatabase.userDao().clearRecords()
            dataManager.appDatabase.userDao().saveUserDetail(it)
        } ?: kotlin.run { throw NullPointerException("User Detail not found") }
    }

    @Throws(IOException::class)
    override fun unProcessEntity(response: Response<UserLoginResponse>) {
        // string() consumes the body, so it is read once and reused for the log; Gson fills only
        // @Expose fields.
        val errorString = response.errorBody()?.string()
        val errorResponse: UserLoginResponse = GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create().fromJson(errorString, UserLoginResponse::class.java)
        validateError(errorResponse)
        Log.e("TAG", "####Error Body -> $errorString")
    }

    @Throws(IOException::class)
    override fun unAuthorized(response: Response<UserLoginResponse>) {
        val errorString = response.errorBody()?.string()
        val errorResponse: UserLoginResponse = GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create().fromJson(errorString, UserLoginResponse::class.java)
        validateUnAuthError(errorResponse)
        Log.e("TAG", "####Error Body -> $errorString")
    }

}
