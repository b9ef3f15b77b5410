package com.galmebex.dao.api

import com.galmebex.network.ApiRetrofit
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion

object ApiServiceUtil {

    /**
     * Image fields may hold a path relative to the backend: it is resolved against the base URL.
     * A URL with a scheme (http, https, file) is kept as it is; null or blank gives "".
     */
    @JvmStatic
    fun makeUrl(path: String?): String {
        if (path.isNullOrBlank()) return ""
        if (path.contains("://")) return path
        return ApiRetrofit.baseUrl.trimEnd('/') + "/" + path.trimStart('/')
    }

    /**
     * Prefers TLS 1.2 on API 21 (the oldest supported release), falling back to the platform's
     * other TLS versions and to cleartext.
     */
    @JvmStatic
    fun enableTls12OnPreLollipop(builder: OkHttpClient.Builder): OkHttpClient.Builder =
        builder.connectionSpecs(
            listOf(
                ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).build(),
                ConnectionSpec.COMPATIBLE_TLS,
                ConnectionSpec.CLEARTEXT
            )
        )
}

/**
 * ApiServiceUtil.makeUrl(this).
 */
fun String?.makeUrl(): String = ApiServiceUtil.makeUrl(this)
