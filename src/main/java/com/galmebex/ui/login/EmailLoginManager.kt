/*
 * Logs a user in with email credentials through the shared AppLoginManager flow, supplying the
 * login call, how a result is stored and how error bodies are read. Construction immediately calls
 * registerToServer with the request, so the request starts as soon as the object is built. On
 * success, the token, login mode and user detail with its QR value are saved, replacing any stored
 * user record. For the error replies the base class routes here, the error body is parsed into the
 * response type and handed to the base validators.
 */
package com.galmebex.ui.login

import android.app.Activity
import android.util.Log

import com.google.gson.GsonBuilder
import com.galmebex.dao.api.ApiService
import com.galmebex.dao.model.LoggedInMode
import com.galmebex.dao.model.user.UserDetail
import com.galmebex.dao.model.user.UserLoginRequest
import com.galmebex.dao.model.user.UserLoginResponse
import com.galmebex.helper.mvp.IDataManager
import com.galmebex.network.ApiRetrofit

import java.io.IOException

import retrofit2.Call
import retrofit2.Response

class EmailLoginManager(mActivity: Activity,
                        dataManager: IDataManager,
                        mSocialCallBack: AppLoginManager.ISocialCallBack,
                        request: UserLoginRequest)
    : AppLoginManager<UserLoginRequest, UserLoginResponse>(mActivity, dataManager, mSocialCallBack) {

    /**
     * Starts the login during construction, so callers need no further call.
     */
    init {
        registerToServer(request)
    }

    override val tag: String
        get() = EmailLoginManager::class.java.simpleName

    override fun getService(request: UserLoginRequest): Call<UserLoginResponse> {
        return ApiRetrofit.createService(ApiService::class.java).postLogin(request)
    }

    override fun onSaveUserDetail(loginResponse: UserLoginResponse) {
        // A missing token throws before anything is saved; a missing detail throws after the token
        // and mode are already written.
        dataManager.sharedPreferenceManager.token = loginResponse.token ?: throw Exception("Token not found")
        dataManager.sharedPreferenceManager.userLoggedInMode = LoggedInMode.EMAIL
        val userDetail: UserDetail = loginResponse.detail ?: throw NullPointerException("User details not found")
        userDetail.qrCode = loginResponse.qr
        // Existing user rows are cleared first, so only this user's detail remains stored.
        dataManager.appDatabase.userDao().clearRecords()
        dataManager.appDatabase.userDao().saveUserDetail(userDetail)
    }

    @Throws(IOException::class)
    override fun unProcessEntity(response: Response<UserLoginResponse>) {
        // The error body is read once as a string; Gson, limited to Expose fields, parses it into
        // UserLoginResponse for validateError.
        val body = response.errorBody()?.string()
        val gson = GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create()
        val userLoginResponse = gson.fromJson(body, UserLoginResponse::class.java)
        validateError(userLoginResponse)
        Log.e("TAG", "####Error Body -> $body")
    }

    @Throws(IOException::class)
    override fun unAuthorized(response: Response<UserLoginResponse>) {
        // Same parsing as above, but the result goes to validateUnAuthError.
        val body = response.errorBody()?.string()
        val gson = GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create()
        val userLoginResponse = gson.fromJson(body, UserLoginResponse::class.java)
        validateUnAuthError(userLoginResponse)
        Log.e("TAG", "####Error Body -> $body")
    }
}
