package com.galmebex.ui.home

import android.app.Activity
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.galmebex.backend.BackendServer
import com.galmebex.dao.db.AppDatabase
import com.galmebex.dao.model.user.UserLoginRequest
import com.galmebex.helper.mvp.DataManager
import com.galmebex.ui.login.AppLoginManager
import com.galmebex.ui.login.EmailLoginManager
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Test rig of the home, deals, filter and search jobs: the replacement backend (stubs/backend) in
 * this JVM on 127.0.0.1, the seed member signed in through the app's EmailLoginManager with a saved
 * location next to the JLT branches, and a bounded wait that runs the main looper.
 */
class HomeRig {

    val server: BackendServer = BackendServer.start()

    init {
        System.setProperty("galmebex.baseUrl", server.baseUrl())
    }

    /** The base URL stays on 127.0.0.1, so calls still running after a test reach no other host. */
    fun stop() = server.stop()

    /** The rows the backend holds in one of its tables (Store's package-private lists). */
    fun held(table: String): List<JsonObject> = server.store().javaClass.getDeclaredField(table)
        .apply { isAccessible = true }.get(server.store()).let { @Suppress("UNCHECKED_CAST") (it as List<JsonObject>).toList() }

    /** Fresh preferences and database, the seed member signed in, the location saved. */
    fun signIn() {
        val data = DataManager.getInstance(RuntimeEnvironment.getApplication())
        AppDatabase.destroyInstance()
        data.sharedPreferenceManager.removeAll()
        var outcome: String? = null
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val callback = object : AppLoginManager.ISocialCallBack {
            override fun onSuccessResponse(successMessage: String) { outcome = successMessage }
            override fun onErrorResponse(errorMessage: String, statusCode: Int) { outcome = errorMessage }
            override fun notVerified(message: String) { outcome = message }
        }
        EmailLoginManager(host, data, callback, UserLoginRequest().apply {
            email = "member@example.com"
            password = "Member123"
        })
        waitUntil("sign-in") { outcome != null }
        assertEquals("Logged in successfully", outcome)
        data.sharedPreferenceManager.apply {
            setLatitude(25.07f)
            setLongitude(55.141f)
            setLocationAddress("Jumeirah Lake Towers")
        }
    }

    companion object {
        /** Runs the main looper until [done] holds, for at most 15 s. */
        fun waitUntil(what: String, done: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 15_000
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
                Thread.sleep(20)
            }
        }

        /** The texts of view [id] in the rows a list shows, top to bottom, laid out on a tall screen. */
        fun shownTexts(list: RecyclerView, id: Int): List<String> {
            list.measure(0, 0)
            list.layout(0, 0, 1080, 4000)
            return (0 until list.childCount).mapNotNull {
                list.getChildAt(it).findViewById<android.widget.TextView>(id)?.text?.toString()
            }
        }
    }
}
