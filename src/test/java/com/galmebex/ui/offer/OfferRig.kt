package com.galmebex.ui.offer

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.galmebex.backend.BackendServer
import com.galmebex.backend.Store
import com.galmebex.dao.db.AppDatabase
import com.galmebex.dao.model.user.UserLoginRequest
import com.galmebex.helper.mvp.DataManager
import com.galmebex.ui.login.AppLoginManager
import com.galmebex.ui.login.EmailLoginManager
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Test rig of the deal list, offer detail, share and point detail jobs: the replacement backend
 * (stubs/backend) in this JVM on 127.0.0.1, the seed member signed in through the app's
 * EmailLoginManager with a saved location in JLT, and a bounded wait that runs the main looper.
 */
class OfferRig {

    val server: BackendServer = BackendServer.start()
    private val controllers = mutableListOf<ActivityController<*>>()

    init {
        System.setProperty("galmebex.baseUrl", server.baseUrl())
    }

    fun stop() {
        controllers.forEach { it.pause().stop().destroy() }
        server.stop()
        System.clearProperty("galmebex.baseUrl")
    }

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
        }
    }

    /** Adds [count] copies of offer [id] to the backend's catalogue (ids from 1001, titles "<title> 1"...). */
    fun addCopiesOf(id: Int, count: Int) {
        @Suppress("UNCHECKED_CAST")
        val offers = Store::class.java.getDeclaredField("offers").apply { isAccessible = true }.get(server.store()) as MutableList<JsonObject>
        val original = offers.first { it.get("id").asInt == id }
        for (n in 1..count) {
            offers.add(original.deepCopy().apply {
                addProperty("id", 1000 + n)
                addProperty("offer_title", original.get("offer_title").asString + " " + n)
            })
        }
    }

    /** Starts [type] with [intent] as the app would, and keeps it to be torn down in [stop]. */
    fun <T : Activity> open(type: Class<T>, intent: Intent): T {
        val controller = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
        controllers.add(controller)
        return controller.setup().get()
    }

    companion object {
        /** Runs the main looper, its clock moving on, until [done] holds, for at most 15 s. */
        fun waitUntil(what: String, done: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 15_000
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                if (done()) return
                if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
                Thread.sleep(20)
            }
        }

        /** The texts of view [id] in the rows a list shows, top to bottom. */
        fun shownTexts(list: RecyclerView, id: Int): List<String> {
            list.measure(0, 0)
            list.layout(0, 0, 1080, 6000)
            return (0 until list.childCount).mapNotNull {
                list.getChildAt(it).findViewById<TextView>(id)?.text?.toString()
            }
        }

        /** The dialog fragment shown under [tag], once it is shown. */
        fun shownDialog(activity: FragmentActivity, tag: String): DialogFragment {
            var shown: DialogFragment? = null
            waitUntil("dialog $tag") {
                shown = activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment
                shown?.dialog?.isShowing == true
            }
            return shown!!
        }
    }
}
