/*
 * Runs a Google sign-in with the email scope and turns the signed-in account into a social-login
 * request for the app's server. Creating the object launches the sign-in activity with RC_SIGN_IN,
 * and the host must pass the returned Intent to onActivityResult. That method extracts the account
 * and hands it to registerSocial, which builds the request and fetches the photo on a worker
 * thread. A main-thread handler then calls registerToServer or onErrorResponse. The other
 * overrides supply the Retrofit call, store the session and parse error bodies.
 */
package com.galmebex.ui.login

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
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

class GoogleLoginManager(
        mActivity: Activity,
        dataManager: IDataManager,
        mSocialCallBack: AppLoginManager.ISocialCallBack)
    : AppLoginManager<UserLoginRequest, UserLoginResponse>(mActivity, dataManager, mSocialCallBack) {

    companion object {
        /**
         * Makes the request code readable as a static getter from Java.
         */
        @JvmStatic
        val RC_SIGN_IN = 2
    }

    override val tag: String
        get() = GoogleLoginManager::class.java.simpleName

    init {
        val signInClient = GoogleSignIn.getClient(mActivity, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build())
        mActivity.startActivityForResult(signInClient.signInIntent, RC_SIGN_IN)
    }

    /**
     * getResult throws ApiException for a failed or cancelled sign-in; that case is recorded in
     * Crashlytics and reported with code 0. Other exceptions, such as the !! on a null account,
     * are not caught here.
     */
    fun onActivityResult(data: Intent?) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        try {
            registerSocial(task.getResult(ApiException::class.java)!!)
        } catch (e: ApiException) {
            FirebaseCrashlytics.getInstance()
                    .recordException(e)
            Log.e(tag, "####GoogleSignIn Exception -> ", e)
            onErrorResponse("Could not sign in, Try again", 0)
        }
    }

    // Builds the login request on a worker thread and hands the result back to the main thread
    private fun registerSocial(account: GoogleSignInAccount) {
        // On the main looper, an absent SUCCESS flag counts as failure and sends MESSAGE with code
        // 0 to onErrorResponse. Returning false lets Handler.handleMessage run as well.
        val handler: Handler =
                Handler(Looper.getMainLooper(), Handler.Callback {
                    if (!it.data.getBoolean("SUCCESS"))
                        onErrorResponse(it.obj as? String ?: it.data.getString("MESSAGE", ""), it.what)
                    else
                        registerToServer(it.obj as UserLoginRequest)
                    return@Callback false
                })
        val thread = Thread(Runnable {
            val message = handler.obtainMessage()
            val bundle = Bundle()
            message.data = bundle

            try {
                // A null or empty account id stops the flow with a not-found message and no
                // request.
                val socialID: String? = account.id
                if (socialID.isNullOrEmpty()) {
                    bundle.putString("MESSAGE", "User ID not found")
                    bundle.putInt("response_code", 0)
                } else {
                    val userLoginRequest = UserLoginRequest().apply {
                        socialId = socialID
                        firstName = account.givenName
                        lastName = account.familyName
                        email = account.email
                        source = LoggedInMode.GOOGLE.source
                    }

                    // photoUrl is null when the account has no picture; then basePic stays unset.
                    val uri: Uri? = account.photoUrl
                    Log.d(tag, "####G.photoUrl = $uri")
                    if (uri != null) {
                        val bitmap = getProfilePicture(uri.toString())
                        if (bitmap != null) {
                            Log.d(tag, "####Google.Bitmap -> $bitmap")
                            val stream = ByteArrayOutputStream()
                            // JPEG at quality 100 is then Base64-encoded with DEFAULT flags, which
                            // insert line breaks into the text.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                            userLoginRequest.basePic = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
                        }
                    }
                    message.obj = userLoginRequest
                    bundle.putString("MESSAGE", "User ID found")
                    bundle.putInt("response_code", 200)
                    bundle.putBoolean("SUCCESS", true)
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance()
                        .recordException(e)
                bundle.putString("MESSAGE", "User ID not found")
                bundle.putInt("response_code", 0)
            }
            // Sent on every path, so the handler always receives one message per call.
            handler.sendMessage(message)
        })
        thread.start()
    }

    /**
     * Blocking download that must run on the worker thread; any failure, including an image that
     * cannot be decoded, returns null.
     */
    private fun getProfilePicture(url: String): Bitmap? {
        var img: Bitmap? = null
        try {
            img = BitmapFactory.decodeStream(URL(url).openConnection().getInputStream())
        } catch (e: Exception) {
        }
        return img
    }

    /**
     * Creates a service and returns the unexecuted call to the social-register endpoint.
     */
    override fun getService(request: UserLoginRequest): Call<UserLoginResponse> {
        return ApiRetrofit.createService(ApiService::class.java).registerSocial(request)
    }

    /**
     * A missing token throws before anything is saved; a missing detail throws after the token and
     * mode are already stored. Old user rows are cleared before the new detail, with qr copied
     * into qrCode, is saved.
     */
    override fun onSaveUserDetail(loginResponse: UserLoginResponse) {
        dataManager.sharedPreferenceManager.setToken(loginResponse.token ?: throw Exception("Token not found"))
        dataManager.sharedPreferenceManager.setUserLoggedInMode(LoggedInMode.GOOGLE)
        loginResponse.detail?.also {
            it.qrCode = loginResponse.qr
            dataManager.appDatabase.userDao().clearRecords()
            dataManager.appDatabase.userDao().saveUserDetail(it)
        } ?: kotlin.run { throw NullPointerException("User details not found") }
    }

    @Throws(IOException::class)
    override fun unProcessEntity(response: Response<UserLoginResponse>) {
        // The error body can be read only once, so the string is kept for both parsing and the
        // log; only @Expose fields are filled.
        val errorString = response.errorBody()?.string()
        val errorResponse: UserLoginResponse = GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create().fromJson(errorString, UserLoginResponse::class.java)
        validateError(errorResponse)
        Log.e("TAG", "####Error Body -> $errorString")
    }

    @Throws(IOException::class)
    override fun unAuthorized(response: Response<UserLoginResponse>) {
        // Same parsing as unProcessEntity, but the result goes to validateUnAuthError.
        val errorString = response.errorBody()?.string()
        val errorResponse: UserLoginResponse = GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create().fromJson(errorString, UserLoginResponse::class.java)
        validateUnAuthError(errorResponse)
        Log.e("TAG", "####Error Body -> $errorString")
    }

}
