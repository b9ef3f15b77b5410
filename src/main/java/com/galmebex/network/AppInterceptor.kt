/*
 * Adds the same auth and content headers and does the same 307 re-send as the interceptor inside
 * ApiRetrofit, packaged as a standalone OkHttp interceptor that a client builder can add. A null
 * manager means only Content-Type and Connection are added.
 */
package com.galmebex.network

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmebex.dao.preferences.SharedPreferenceManager
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class AppInterceptor(private val sharedPreferenceManager: SharedPreferenceManager?) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // The lock is this instance and also covers both chain.proceed calls, so one
        // AppInterceptor sends one request at a time. The ApiRetrofit version releases its lock
        // before the network call.
        synchronized(this) {
            try {
                val newRequest = sharedPreferenceManager?.let {
                    request.newBuilder().addHeader("Authorization", "Bearer ${it.token}")
                        .apply {
                            if (it.isGuestUser) {
                                addHeader("user_type", "guest")
                            } else {
                                addHeader("user_type", "app_user")
                            }
                        }
                } ?: request.newBuilder()
                request = newRequest.addHeader("Content-Type", "application/json")
                    .addHeader("Connection", "close")
                    .build()
            } catch (e: Exception) {
                // A failure while building headers leaves the request as it was, so the call goes
                // out with none of the added headers.
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }

            var response: Response = chain.proceed(request)

            if (response.code == 307) {
                response.close()
                response = chain.proceed(
                    Request.Builder().method(request.method, request.body).headers(request.headers).apply {
                        val url = response.header("Location", request.url.toUrl().path) ?: ""
                        val target = request.url.resolve(url)
                        if (target != null) url(target) else url(url)
                        // Authorization is kept only when the redirect stays on the same scheme,
                        // host and port as the original request.
                        if (target == null ||
                            target.scheme != request.url.scheme ||
                            target.host != request.url.host ||
                            target.port != request.url.port
                        ) {
                            removeHeader("Authorization")
                        }
                    }.build()
                )
            }
            return response
        }
    }
}
