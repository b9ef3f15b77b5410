/*
 * Builds Retrofit service proxies that share one lazily created Retrofit base (a Gson converter
 * and main-thread callbacks), while each proxy gets its own new OkHttp client.
 * createServiceWithAuth is the single path: it sets timeouts and redirect rules, then runs the
 * caller's builder hook. It then adds an interceptor that stamps auth and content headers and
 * re-sends 307 answers, and attaches CustomAuthenticatorV2 when the user is logged in or a guest.
 * Header building in the interceptor and the synchronized factory both lock this object, so the
 * two never run at the same time.
 */
package com.galmebex.network

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.galmebex.dao.api.ApiServiceUtil
import com.galmebex.dao.preferences.SharedPreferenceManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiRetrofit {
    /**
     * The backend's base URL: the system property galmebex.baseUrl, else the production address.
     * Read for every service created, so a run or test can point the app at another server.
     */
    @JvmStatic
    val baseUrl: String
        get() = System.getProperty("galmebex.baseUrl")?.takeIf { it.isNotBlank() } ?: "https://api.appbackend.example/"

    /**
     * Built once, on the first service request, using the base URL read at that moment. Later
     * services rebase it themselves, so this instance's own URL never decides where calls go.
     */
    private val apiRetrofit: Retrofit by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        Log.d("WebApi", "Creating retrofit client")
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            // Enqueued calls answer on the main thread, as Retrofit does on a device; off a Dalvik
            // VM (the JVM host) it would answer on OkHttp's threads.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
    }

    /**
     * A getter, so every read builds a new lenient Gson, which accepts some malformed JSON instead
     * of failing.
     */
    @JvmStatic
    internal val gson: Gson
        get() {
            return GsonBuilder()
                .setLenient()
                .create()
        }

    /**
     * With no preference manager, the client sends no Authorization or user_type header and has no
     * authenticator; the token refresh call uses this form.
     */
    @JvmStatic
    fun <T> createService(service: Class<T>): T {
        return this.createServiceWithAuth(service, null)
    }

    @JvmStatic
    fun <T> createService(
        service: Class<T>,
        sharedPreferenceManager: SharedPreferenceManager? = null,
        httpBuilder: (OkHttpClient.Builder) -> Unit,
    ): T {
        return this.createServiceWithAuth(service, sharedPreferenceManager, httpBuilder)
    }

    @JvmStatic
    @Synchronized
    fun <T> createServiceWithAuth(
        service: Class<T>,
        sharedPreferenceManager: SharedPreferenceManager? = null,
        httpBuilder: ((OkHttpClient.Builder) -> Unit)? = null,
    ): T {
        val builder =
            OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)

        // The comparison is inclusive, so API level 21 itself also goes through
        // ApiServiceUtil.enableTls12OnPreLollipop.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            ApiServiceUtil.enableTls12OnPreLollipop(builder)
        }

        // The hook runs before the header interceptor and authenticator are added, so interceptors
        // it adds see requests without those headers. An authenticator it sets is replaced below
        // when the user is logged in or a guest.
        httpBuilder?.invoke(builder)

        builder.addInterceptor(Interceptor { chain ->
            var request = chain.request()
            // The lock is the ApiRetrofit object, so requests from every client built here build
            // their headers one at a time; the network call runs outside it.
            synchronized(this) {

                try {
                    // addHeader appends, so a request that already carries Authorization,
                    // Content-Type or Connection ends up with two values for that header.
                    val newRequest = if (sharedPreferenceManager != null) {
                        run {
                            request
                                .newBuilder()
                                .addHeader(
                                    "Authorization",
                                    "Bearer ${sharedPreferenceManager.token}"
                                )
                                .apply {
                                    if (sharedPreferenceManager.isGuestUser) {
                                        addHeader("user_type", "guest")
                                    } else {
                                        addHeader("user_type", "app_user")
                                    }
                                }
                        }
                    } else {
                        request.newBuilder()
                    }

                    request = newRequest
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Connection", "close")
                        .build()

                } catch (e: Exception) {
                    // Any exception while reading preferences or building headers is reported, and
                    // the unmodified original request is sent.
                    FirebaseCrashlytics.getInstance().recordException(e)
                    e.printStackTrace()
                }
            }

            var response: Response = chain.proceed(request)

            // Follow temporary redirects manually, keeping the original method, body and headers
            if (response.code == 307) {
                // The first response is closed before re-sending so its connection is released;
                // its headers stay readable for the Location lookup below.
                response.close()
                response = chain.proceed(
                    Request.Builder()
                        .method(request.method, request.body)
                        .headers(request.headers)
                        .apply {
                            // Without a Location header the default is the request's own path,
                            // which resolves to the same address, so the request is simply sent
                            // once more.
                            val url =
                                response.header("Location", request.url.toUrl().path) ?: ""
                            val target = request.url.resolve(url)
                            if (target != null) url(target) else url(url)
                            // The bearer token is dropped when the target differs in scheme, host
                            // or port, for example when moving from https to http or to another
                            // port. This keeps it limited to the origin it was sent to.
                            if (target == null ||
                                target.scheme != request.url.scheme ||
                                target.host != request.url.host ||
                                target.port != request.url.port
                            ) {
                                removeHeader("Authorization")
                            }
                        }
                        .build()
                )
            }
            return@Interceptor response
        })

        // Only logged-in or guest users get a token refresh on a 401. With a manager that is
        // neither, the headers are still sent, but a 401 comes back as is.
        if (sharedPreferenceManager?.isUserLoggedIn == true || sharedPreferenceManager?.isGuestUser == true) {
            builder.authenticator(
                CustomAuthenticatorV2.getInstance(
                    sharedPreferenceManager,
                ),
            )
        }
        val okHttpClient = builder.build()

        // Keeps the converter, takes the current base URL and swaps in this client.
        val newClient = apiRetrofit.newBuilder().baseUrl(baseUrl).client(okHttpClient).build()
        return newClient.create(service)
    }
}
