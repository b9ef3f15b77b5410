package com.galmebex.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galmebex.R
import com.galmebex.backend.BackendServer
import com.galmebex.backend.Store
import com.galmebex.dao.api.ApiService
import com.galmebex.dao.model.LoggedInMode
import com.galmebex.dao.model.user.GuestRequest
import com.galmebex.dao.model.user.UserLoginRequest
import com.galmebex.helper.mvp.DataManager
import com.galmebex.network.ApiRetrofit
import com.galmebex.ui.home.HomePageActivity
import com.galmebex.ui.login.AppLoginManager
import com.galmebex.ui.login.EmailLoginManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** What the backend holds under [name] (its tables, settings, tokens ...): Store's package-private fields. */
@Suppress("UNCHECKED_CAST")
fun <T> Store.held(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

/**
 * Test rig of the signed-in jobs (home, deals, offers, brands, Me and the rest): stubs/backend in
 * this JVM on 127.0.0.1 (fresh seed per rig), a signed-out app with a saved location next to the
 * JLT branches, sign-in through the app's EmailLoginManager, and a bounded wait that runs the main
 * looper.
 */
class AppRig {

    val server: BackendServer = BackendServer.start()
    val app: Application = RuntimeEnvironment.getApplication()
    val data: DataManager get() = DataManager.getInstance(app)
    private val controllers = mutableListOf<ActivityController<*>>()

    init {
        System.setProperty("galmebex.baseUrl", server.baseUrl())
        data.sharedPreferenceManager.removeAll()
        onWorker { data.appDatabase.clearAllTables() }
        data.sharedPreferenceManager.apply {
            setLatitude(25.07f)
            setLongitude(55.141f)
            setLocationAddress("Jumeirah Lake Towers")
        }
    }

    /** The base URL stays on 127.0.0.1, so calls still running after a test reach no other host. */
    fun stop() {
        controllers.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    /** The seed member signed in through the app's e-mail login. */
    fun signIn() {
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
    }

    fun signInAsGuest() {
        val body = ApiRetrofit.createService(ApiService::class.java).registerGuest(GuestRequest()).execute().body()!!
        data.sharedPreferenceManager.token = body.token!!
        data.sharedPreferenceManager.setUserLoggedInMode(LoggedInMode.GUEST)
    }

    /** The backend's rows of one kind (hearts, gifts, offers ...), as it holds them now. */
    fun rows(kind: String): List<JsonObject> = synchronized(server.store()) { server.store().held<List<JsonObject>>(kind).toList() }

    /** Adds [count] copies of offer [id] to the backend's catalogue (ids from 1001, titles "<title> 1"...). */
    fun addCopiesOf(id: Int, count: Int) {
        val offers = server.store().held<MutableList<JsonObject>>("offers")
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
        val controller = Robolectric.buildActivity(type, intent.setClass(app, type))
        controllers.add(controller)
        return controller.setup().get()
    }

    /** Runs a repository call [call] and waits for the reply it posts to the main looper. */
    fun await(call: (Handler) -> Unit) {
        var replied = false
        call(Handler(Looper.getMainLooper()) { replied = true; true })
        waitUntil("reply") { replied }
    }

    /**
     * The home page with the tab [itemId] selected, once its fragment is shown. The tabs show when
     * the home page has its location; it then opens the home tab itself.
     */
    fun homeTab(itemId: Int, setUp: HomePageActivity.() -> Unit = {}): Pair<HomePageActivity, Fragment> {
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        waitUntil("home") { home.findViewById<View>(R.id.bottom_navigation_view).visibility == View.VISIBLE }
        home.setUp()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = itemId
        var shown: Fragment? = null
        waitUntil("tab") {
            shown = home.supportFragmentManager.fragments.firstOrNull { it.isVisible && it.view != null }
            shown != null
        }
        return home to shown!!
    }

    private fun <T> onWorker(block: () -> T): T {
        var result: Result<T>? = null
        Thread { result = runCatching(block) }.apply { start(); join(10_000) }
        return result!!.getOrThrow()
    }

    companion object {
        /** Runs the main looper (its clock 50 ms on each turn) until [done] holds, for at most 15 s. */
        fun waitUntil(what: String, done: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 15_000
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                if (done()) return
                if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
                Thread.sleep(20)
            }
        }

        /** What a pull on [layout] past its spinner's distance ends in: its refresh listener runs. */
        fun pull(layout: SwipeRefreshLayout) = (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

        /** The texts of view [id] in the rows a list shows, top to bottom, laid out on a tall screen. */
        fun shownTexts(list: RecyclerView, id: Int): List<String> {
            list.measure(0, 0)
            list.layout(0, 0, 1080, 6000)
            return (0 until list.childCount).mapNotNull {
                list.getChildAt(it).findViewById<TextView>(id)?.text?.toString()
            }
        }

        /** Row [index] of [list], laid out tall enough to hold every row. */
        fun rowOf(list: RecyclerView, index: Int): View {
            shownTexts(list, 0)
            return list.getChildAt(index)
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

        /** Picks [itemId] in the popup menu shown last (an androidx PopupMenu in its own window). */
        fun clickPopupItem(itemId: Int) {
            val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
            @Suppress("UNCHECKED_CAST")
            val roots = (global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>).toList()
            val list = roots.asReversed().firstNotNullOfOrNull { menuList(it) } ?: throw AssertionError("no popup menu shown")
            val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == itemId }
            list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
            shadowOf(Looper.getMainLooper()).idle()
        }

        private fun menuList(view: View): AbsListView? = when {
            view is AbsListView && view.isShown && view.adapter?.count ?: 0 > 0 && view.adapter.getItem(0) is MenuItem -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { menuList(view.getChildAt(it)) }
            else -> null
        }
    }
}
