/*
 * Checks the HTTP clients that ApiRetrofit builds against a MockWebServer on the loopback address.
 * It covers which headers each login mode sends, how a 307 redirect is resent, how a 401 leads to
 * a token refresh and a retry, and that a stalled call does not block another client's call. Each
 * test queues responses or sets a dispatcher, makes synchronous calls through
 * ApiService.postAnalytics, then reads the recorded requests in the order they arrived. setUp
 * points the app at this server through the galmebex.baseUrl property and wipes the preferences.
 * Tests set the token and login mode before building each service.
 */
package com.galmebex.network

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.galmebex.dao.api.ApiService
import com.galmebex.dao.model.LoggedInMode
import com.galmebex.dao.model.user.AnalyticRequest
import com.galmebex.dao.preferences.SharedPreferenceManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiRetrofitTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh server with an empty
     * queue and an empty request record.
     */
    private val server = MockWebServer()
    private lateinit var prefs: SharedPreferenceManager

    @Before
    fun setUp() {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        System.setProperty("galmebex.baseUrl", "http://127.0.0.1:${server.port}/")
        prefs = SharedPreferenceManager.getInstance(RuntimeEnvironment.getApplication())
        // Clears any token or login mode stored earlier, so each test sees only what it sets.
        prefs.removeAll()
    }

    @After
    fun tearDown() {
        server.shutdown()
        // Without clearing the property, a later test could still reach this closed port.
        System.clearProperty("galmebex.baseUrl")
    }

    /**
     * takeRequest gives null if no request comes within 5 s; the !! turns that into a test failure
     * at this point.
     */
    private fun take(): RecordedRequest = server.takeRequest(5, TimeUnit.SECONDS)!!

    private fun authService() = ApiRetrofit.createServiceWithAuth(ApiService::class.java, prefs)

    @Test
    fun headersFollowTheLoginMode() {
        // Queues one reply for each of the three calls below.
        repeat(3) { server.enqueue(MockResponse().setBody("{}")) }

        prefs.token = "guest-token"
        prefs.setUserLoggedInMode(LoggedInMode.GUEST)
        authService().postAnalytics(AnalyticRequest()).execute()
        take().let {
            assertEquals("Bearer guest-token", it.getHeader("Authorization"))
            assertEquals("guest", it.getHeader("user_type"))
            assertTrue(it.getHeader("Content-Type")!!.startsWith("application/json"))
            assertEquals("close", it.getHeader("Connection"))
        }

        // After the switch to EMAIL mode, the same token is sent with user_type app_user in place
        // of guest.
        prefs.setUserLoggedInMode(LoggedInMode.EMAIL)
        authService().postAnalytics(AnalyticRequest()).execute()
        assertEquals("app_user", take().getHeader("user_type"))

        // The plain service sends no Authorization header, but it still asks for the connection to
        // be closed.
        ApiRetrofit.createService(ApiService::class.java).postAnalytics(AnalyticRequest()).execute()
        take().let {
            assertNull(it.getHeader("Authorization"))
            assertEquals("close", it.getHeader("Connection"))
        }
    }

    @Test
    fun temporaryRedirectIsResentWithTheSameMethodAndBody() {
        prefs.token = "t"
        prefs.setUserLoggedInMode(LoggedInMode.EMAIL)
        // Queue order: the first call gets a 307 to a relative path and then a 200. The second
        // call gets a 307 to the absolute localhost address and then a 200.
        server.enqueue(MockResponse().setResponseCode(307).setHeader("Location", "/moved"))
        server.enqueue(MockResponse().setBody("{}"))
        server.enqueue(MockResponse().setResponseCode(307).setHeader("Location", "http://localhost:${server.port}/away"))
        server.enqueue(MockResponse().setBody("{}"))

        assertEquals(200, authService().postAnalytics(AnalyticRequest()).execute().code())
        val first = take()
        val second = take()
        assertEquals("/moved", second.path)
        assertEquals("POST", second.method)
        // A 307 must keep both the method and the body, so the resent POST carries the same JSON
        // as the first request.
        assertEquals(first.body.readUtf8(), second.body.readUtf8())
        assertEquals("Bearer t", second.getHeader("Authorization"))

        // another host: the token is not sent there
        assertEquals(200, authService().postAnalytics(AnalyticRequest()).execute().code())
        // This discards the second call's first request; the one after it is the redirected
        // request.
        take()
        take().let {
            assertEquals("/away", it.path)
            assertNull(it.getHeader("Authorization"))
        }
    }

    @Test
    fun unauthorisedRequestRefreshesTheTokenAndIsRetried() {
        prefs.token = "old"
        prefs.setUserLoggedInMode(LoggedInMode.EMAIL)
        // Queue order: a 401 for the call, then the refresh reply carrying new_token, then a 200
        // for the retried call.
        server.enqueue(MockResponse().setResponseCode(401))
        server.enqueue(MockResponse().setBody("""{"new_token":"new","status_code":200}"""))
        server.enqueue(MockResponse().setBody("{}"))

        assertEquals(200, authService().postAnalytics(AnalyticRequest()).execute().code())
        assertEquals("Bearer old", take().getHeader("Authorization"))
        take().let {
            // The refresh request carries the old token as a query parameter and no Authorization
            // header.
            assertEquals("/refresh_token?token=old", it.path)
            assertNull(it.getHeader("Authorization"))
        }
        assertEquals("Bearer new", take().getHeader("Authorization"))
        // The refreshed token is stored, so later calls send it.
        assertEquals("new", prefs.token)

        // a refused refresh hands the 401 to the caller and keeps the token
        server.enqueue(MockResponse().setResponseCode(401))
        // This second 401 answers the refresh request itself. Only two requests are made: the call
        // is not retried, and prefs.token keeps "new".
        server.enqueue(MockResponse().setResponseCode(401))
        assertEquals(401, authService().postAnalytics(AnalyticRequest()).execute().code())
        take()
        assertTrue(take().path!!.startsWith("/refresh_token"))
        assertEquals("new", prefs.token)
    }

    @Test
    fun aSlowCallDoesNotHoldUpAnotherClientsCall() {
        prefs.token = "slow"
        prefs.setUserLoggedInMode(LoggedInMode.EMAIL)
        val slowArrived = CountDownLatch(1)
        val release = CountDownLatch(1)
        val slowAnswered = AtomicBoolean()
        // The dispatcher holds only requests that carry "Bearer slow", until release is counted
        // down. All other requests are answered at once.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.getHeader("Authorization") == "Bearer slow") {
                    slowArrived.countDown()
                    release.await(10, TimeUnit.SECONDS)
                    slowAnswered.set(true)
                }
                return MockResponse().setBody("{}")
            }
        }
        val slow = thread { authService().postAnalytics(AnalyticRequest()).execute() }
        // This makes sure the slow request is already held before the plain call starts, so the
        // two calls overlap.
        assertTrue(slowArrived.await(5, TimeUnit.SECONDS))

        assertEquals(200, ApiRetrofit.createService(ApiService::class.java).postAnalytics(AnalyticRequest()).execute().code())
        // The plain call got its 200 while the slow one was still held. The 10 s bounds on await
        // and join keep the test from hanging.
        assertFalse(slowAnswered.get())
        release.countDown()
        slow.join(10_000)
    }
}
