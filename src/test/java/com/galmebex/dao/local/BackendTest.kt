package com.galmebex.dao.local

import android.app.Application
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.galmebex.backend.BackendServer
import com.galmebex.dao.api.ApiService
import com.galmebex.dao.db.AppDatabase
import com.galmebex.dao.model.LoggedInMode
import com.galmebex.dao.model.user.UserLoginRequest
import com.galmebex.dao.preferences.SharedPreferenceManager
import com.galmebex.helper.mvp.IDataManager
import com.galmebex.network.ApiRetrofit
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.BlockingQueue
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Base of the tests that drive the app's repositories against stubs/backend: each test gets a
 * fresh server (seed data only) on 127.0.0.1, named to the app by galmebex.baseUrl, and the
 * location of Dubai Marina. The repositories' replies are caught on a handler thread.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
abstract class BackendTest {

    /**
     * The repositories are singletons that keep the first IDataManager they get, so this one looks
     * up the current Robolectric application on every call.
     */
    object TestDataManager : IDataManager {
        private val app get() = RuntimeEnvironment.getApplication()
        override fun isNetworkConnected() = true
        override fun getLocalCacheDir() = app.cacheDir
        override fun getAppDatabase() = AppDatabase.getInstance(app)
        override fun getSharedPreferenceManager() = SharedPreferenceManager.getInstance(app)
        override fun getAssetManager() = app.assets
        override fun getAppContentResolver() = app.contentResolver
        override fun getAppUniqueId() = "device-under-test"
    }

    protected lateinit var server: BackendServer
    protected val dataManager = TestDataManager
    protected val prefs get() = dataManager.sharedPreferenceManager

    private val replies = LinkedBlockingQueue<Message>()
    private val replyThread = HandlerThread("replies").apply { start() }
    private val worker = Executors.newSingleThreadExecutor()

    /** Collects a copy of every message a repository sends. */
    protected val handler = Handler(replyThread.looper) { replies.put(Message.obtain(it)); true }

    @Before
    fun startBackend() {
        server = BackendServer.start()
        System.setProperty("galmebex.baseUrl", server.baseUrl())
        prefs.removeAll()
        prefs.setLatitude(25.0805f)
        prefs.setLongitude(55.1403f)
        onWorker { dataManager.appDatabase.userDao().clearRecords() }
    }

    @After
    fun stopBackend() {
        server.stop()
        System.clearProperty("galmebex.baseUrl")
        replyThread.quitSafely()
        worker.shutdown()
    }

    /** Room refuses queries on the main (test) thread, as in the app. */
    protected fun <T> onWorker(block: () -> T): T = worker.submit(block).get(10, TimeUnit.SECONDS)

    /** Signs in as the app's e-mail login does: token and mode in the preferences, the user in Room. */
    protected fun signIn(email: String = "member@example.com", password: String = "Member123") {
        signInThroughApi(dataManager, { onWorker(it) }, email, password)
    }

    /** The next message a repository sends, within 10 s, running the main looper meanwhile. */
    protected fun reply(): Message = await(replies)

    /** The next item of the queue, within 10 s, running the main looper meanwhile. */
    protected fun <T> await(queue: BlockingQueue<T>): T {
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            queue.poll(20, TimeUnit.MILLISECONDS)?.let { return it }
            check(System.nanoTime() < deadline) { "no reply within 10 s" }
        }
    }
}

/**
 * Signs in as the app's e-mail login does: token and mode in the preferences, the user in Room,
 * saved through [onWorker] as Room refuses the main (test) thread.
 */
fun signInThroughApi(dataManager: IDataManager, onWorker: (() -> Unit) -> Unit, email: String, password: String) {
    val request = UserLoginRequest().apply {
        this.email = email
        this.password = password
    }
    val body = ApiRetrofit.createService(ApiService::class.java).postLogin(request).execute().body()!!
    dataManager.sharedPreferenceManager.token = body.token!!
    dataManager.sharedPreferenceManager.setUserLoggedInMode(LoggedInMode.EMAIL)
    onWorker { dataManager.appDatabase.userDao().saveUserDetail(body.detail!!.apply { qrCode = body.qr }) }
}
