package com.galmebex.ui.outlet

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.galmebex.R
import com.galmebex.backend.BackendServer
import com.galmebex.dao.api.ApiService
import com.galmebex.dao.model.LoggedInMode
import com.galmebex.dao.model.user.GuestRequest
import com.galmebex.dao.model.user.UserLoginRequest
import com.galmebex.helper.mvp.DataManager
import com.galmebex.network.ApiRetrofit
import com.galmebex.ui.home.HomePageActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Test rig of the brand, favourite, heart, gift, recycle-bin and Me jobs: stubs/backend in this JVM
 * on 127.0.0.1 (fresh seed per rig), the seed member signed in as the e-mail login stores it, with
 * a saved location next to the JLT branches, and a bounded wait that runs the main looper.
 */
class BrandRig {

    val server: BackendServer = BackendServer.start()
    val app: Application = RuntimeEnvironment.getApplication()
    val data: DataManager get() = DataManager.getInstance(app)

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

    fun stop() {
        server.stop()
        System.clearProperty("galmebex.baseUrl")
    }

    fun signIn() {
        val request = UserLoginRequest().apply {
            email = "member@example.com"
            password = "Member123"
        }
        val body = ApiRetrofit.createService(ApiService::class.java).postLogin(request).execute().body()!!
        data.sharedPreferenceManager.token = body.token!!
        data.sharedPreferenceManager.setUserLoggedInMode(LoggedInMode.EMAIL)
        onWorker { data.appDatabase.userDao().saveUserDetail(body.detail!!.apply { qrCode = body.qr }) }
    }

    fun signInAsGuest() {
        val body = ApiRetrofit.createService(ApiService::class.java).registerGuest(GuestRequest()).execute().body()!!
        data.sharedPreferenceManager.token = body.token!!
        data.sharedPreferenceManager.setUserLoggedInMode(LoggedInMode.GUEST)
    }

    /** Runs a repository call [call] and waits for the reply it posts to the main looper. */
    fun await(call: (Handler) -> Unit) {
        var replied = false
        call(Handler(Looper.getMainLooper()) { replied = true; true })
        waitUntil("reply") { replied }
    }

    /** The home page with the tab [itemId] selected, once its fragment is shown. */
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

    /** The backend's rows of one kind (hearts, gifts, favCompanies ...), as it holds them now. */
    @Suppress("UNCHECKED_CAST")
    fun rows(kind: String): List<JsonObject> {
        val store = server.store()
        return synchronized(store) {
            (store.javaClass.getDeclaredField(kind).apply { isAccessible = true }.get(store) as List<JsonObject>).toList()
        }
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

        /** Row [index] of [list], laid out tall enough to hold every row. */
        fun rowOf(list: RecyclerView, index: Int): View {
            shownTexts(list, 0)
            return list.getChildAt(index)
        }

        /** The texts of view [id] in the rows a list shows, top to bottom. */
        fun shownTexts(list: RecyclerView, id: Int): List<String> {
            list.measure(0, 0)
            list.layout(0, 0, 1080, 4000)
            return (0 until list.childCount).mapNotNull {
                list.getChildAt(it).findViewById<TextView>(id)?.text?.toString()
            }
        }
    }
}
