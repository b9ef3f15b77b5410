package com.galmebex.network

import android.content.Context
import com.galmebex.utils.NetworkUtil
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * For a client with a Cache: online, replies may be reused for a minute; offline, a cached reply
 * up to a week old is served instead of going to the network.
 */
class CacheInterceptor(context: Context) : Interceptor {

    private val context: Context = context.applicationContext

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        if (!NetworkUtil.isInternetConnected(context)) {
            request = request.newBuilder()
                .cacheControl(CacheControl.Builder().onlyIfCached().maxStale(7, TimeUnit.DAYS).build())
                .build()
        }
        return chain.proceed(request).newBuilder()
            .removeHeader("Pragma")
            .header("Cache-Control", "public, max-age=60")
            .build()
    }
}
