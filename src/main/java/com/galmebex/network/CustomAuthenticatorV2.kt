/*
 * OkHttp calls authenticate after a 401. It asks the backend for a new token using the stored one,
 * saves it, and returns the failed request re-signed with it, or returns null to give up and let
 * the 401 reach the caller. The refresh uses a service built without a preference manager, so that
 * client has no authenticator and a 401 on the refresh call does not re-enter this method.
 */
package com.galmebex.network

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmebex.dao.api.ApiService
import com.galmebex.dao.preferences.SharedPreferenceManager
import com.galmebex.helper.SingletonHolder
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import java.io.IOException

class CustomAuthenticatorV2 private constructor(
    private val sharedPreferenceManager: SharedPreferenceManager
) : Authenticator {
    companion object : SingletonHolder<CustomAuthenticatorV2, SharedPreferenceManager>(::CustomAuthenticatorV2)

    @Throws(IOException::class)
    override fun authenticate(route: Route?, response: Response): Request? {
        Log.i("Authenticator", "####authenticate - $response")
        /**
         * Returning null here makes OkHttp hand the 401 to the caller instead of retrying.
         */
        if (AuthenticatorUtil.responseCount(response) >= 3) {
            return null // If we've failed 3 times, give up.
        }
        try {
            val token = sharedPreferenceManager.token

            val refreshTokenResponse = ApiRetrofit.createService(ApiService::class.java)
                .refreshToken(token)
                .execute()

            if (refreshTokenResponse.isSuccessful) {
                val newToken = refreshTokenResponse.body()?.newToken
                //We got a new token, we return a new request by adding that token to our request
                if (newToken != null) {
                    // The token is stored before the retry, so later requests, whose interceptor
                    // reads it from the manager, use it too.
                    sharedPreferenceManager.token = newToken

                    return response.request.newBuilder()
                        .removeHeader("Authorization")
                        .addHeader("Authorization", "Bearer $newToken")
                        .build() //Retrying the request
                } else {
                    // Thrown inside the try, so it is caught below, reported, and ends as a null
                    // return.
                    throw NullPointerException("New Token not found")
                }
            } else {
                //could not refresh the token
                return null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return null
    }


}
