/*
 * Configures Glide to fetch GlideUrl images through an OkHttp client instead of its default
 * loader. Glide calls registerComponents, which builds the client with redirect following,
 * connection retries, no HTTP cache and fixed timeouts. The client also gets an interceptor that
 * re-sends any request answered with 307 to the URL in its Location header. On API 21 and lower
 * the builder first passes through enableTls12OnPreLollipop, which on API 16 to 21 installs a TLS
 * 1.2 socket factory and connection specs before the client is built.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.galmebex.helper.glide

import android.content.Context
import android.os.Build
import android.util.Log

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule

import java.io.InputStream
import java.security.KeyStore
import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.TlsVersion

@GlideModule
class OkHttpLibraryGlideModule : AppGlideModule() {

    /**
     * Leaves every Glide default option as it is.
     */
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        super.applyOptions(context, builder)
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        Log.d("LibraryGlideModule", "####registerComponents")
        val builder = OkHttpClient.Builder().followRedirects(true).followSslRedirects(true)
                .retryOnConnectionFailure(true)
                .cache(null)
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
        val client = builder
                .addInterceptor(Interceptor { chain ->
                    val request = chain.request()
                    // The first response is logged by its status code, and any code other than 307
                    // is returned unchanged.
                    var newResponse = chain.proceed(request)
                    Log.d("Glide", "####newResponse - ${newResponse.code()}")
                    if (newResponse.code() == 307) {
                        //interceptor: change the request location for a redirect
                        val oldUrl = request.url().url().path
                        val newUrl = newResponse.header("Location", oldUrl) ?: ""
                        Log.d("Glide", "####newUrl - $newUrl")
                        // The retry copies the method, body and headers of the original request
                        // and changes only the URL, which is taken from the Location header with
                        // the original path as the fallback.
                        newResponse = chain.proceed(Request.Builder()
                                .method(request.method(), request.body())
                                .url(newUrl)
                                .headers(request.headers())
                                .build()
                        )
                    }
                    newResponse
                })

        val factory: OkHttpUrlLoader.Factory
        // LOLLIPOP is API 21, so API 21 and lower take this branch; on API 15 or lower the helper
        // returns the builder untouched.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            factory = OkHttpUrlLoader.Factory(enableTls12OnPreLollipop(client).build())
        } else {
            factory = OkHttpUrlLoader.Factory(client.build())
        }

        // replace makes this factory serve every GlideUrl to InputStream load in place of the
        // registered default.
        registry.replace(GlideUrl::class.java, InputStream::class.java, factory)
    }

    // Enables TLS 1.2 on API 16..21 devices.
    private fun enableTls12OnPreLollipop(client: OkHttpClient.Builder): OkHttpClient.Builder {
        if (Build.VERSION.SDK_INT in 16..21) {
            try {
                val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                // A null KeyStore gives the platform's default trust, and exactly one
                // X509TrustManager is required because the sslSocketFactory overload used below
                // takes one.
                trustManagerFactory.init(null as? KeyStore)
                val trustManagers = trustManagerFactory.trustManagers
                if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
                    throw IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers))
                }
                val trustManager = trustManagers[0] as X509TrustManager

                val sslContext = SSLContext.getInstance("TLS")
                sslContext.init(null, arrayOf<TrustManager>(trustManager), null)

                // The null arguments make the TLS 1.2 context use the default key managers, trust
                // managers and random source.
                val tlsContext = SSLContext.getInstance(TlsVersion.TLS_1_2.javaName())
                tlsContext.init(null, null, null)
                val tlsFactory = tlsContext.getSocketFactory()

                client.sslSocketFactory(Tls12SocketFactory(tlsFactory), trustManager)

                val tls12Spec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build()

                // The TLS 1.2-only spec is listed first, then COMPATIBLE_TLS, and CLEARTEXT keeps
                // plain http URLs allowed.
                val specs = ArrayList<ConnectionSpec>()
                specs.add(tls12Spec)
                specs.add(ConnectionSpec.COMPATIBLE_TLS)
                specs.add(ConnectionSpec.CLEARTEXT)

                client.connectionSpecs(specs)
            } catch (exc: Throwable) {
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc)
            }

        }

        return client
    }
}
