package com.galmebex.ui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.galmebex.backend.BackendServer
import com.galmebex.dao.local.signInThroughApi
import com.galmebex.custom.FormEditText
import com.galmebex.dao.preferences.AppSettingPreference
import com.galmebex.dao.preferences.SharedPreferenceManager
import com.galmebex.helper.mvp.DataManager
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Base of the job tests that drive the app's screens as a user would, on Robolectric, against
 * stubs/backend: each test gets a fresh server (seed data) on 127.0.0.1, named to the app by
 * galmebex.baseUrl, a signed-out app, and a device that knows its location (Dubai Marina).
 */
@RunWith(RobolectricTestRunner::class)
abstract class ScreenTest {

    protected lateinit var server: BackendServer
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected val dataManager get() = DataManager.getInstance(app)
    protected val prefs: SharedPreferenceManager get() = dataManager.sharedPreferenceManager
    private val worker = Executors.newSingleThreadExecutor()

    @Before
    fun startBackend() {
        server = BackendServer.start()
        System.setProperty("galmebex.baseUrl", server.baseUrl())
        prefs.removeAll()
        AppSettingPreference.getInstance(app).removeAll()
        onWorker { dataManager.appDatabase.clearAllTables() }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        gpsFix()
    }

    /** The device's GPS reports where it is, to the screens that wait for a fix too. */
    protected fun gpsFix() {
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 25.0805
            longitude = 55.1403
            time = System.currentTimeMillis()
        })
    }

    @After
    fun stopBackend() {
        server.stop()
        System.clearProperty("galmebex.baseUrl")
        worker.shutdown()
    }

    /** Room refuses queries on the main (test) thread, as in the app. */
    protected fun <T> onWorker(block: () -> T): T = worker.submit(block).get(10, TimeUnit.SECONDS)

    /**
     * Runs the main looper, its clock going on as the wall clock does, until [done] holds, for at
     * most 10 s (replies come from other threads; layout and delayed posts need the clock).
     */
    protected fun waitFor(what: String = "the screen", done: () -> Boolean) {
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            check(System.nanoTime() < deadline) { "$what did not come within 10 s" }
            Thread.sleep(10)
        }
    }

    /** Starts [intent]'s activity and takes it through create, start, resume and a first layout. */
    protected fun <T : Activity> launch(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    protected fun <T : Activity> launch(type: Class<T>, setUp: Intent.() -> Unit = {}): T =
        launch(Intent(app, type).apply(setUp))

    /** The next activity the app started (and drops it from the record), or null. */
    protected fun started(): Intent? = shadowOf(app).nextStartedActivity

    /** Waits for the app to start an activity of [type] (dropping the others) and returns its intent. */
    protected fun startedOf(type: Class<*>): Intent {
        var found: Intent? = null
        waitFor(type.simpleName) {
            var next = started()
            while (next != null && next.component?.className != type.name) next = started()
            found = next
            next != null
        }
        return found!!
    }

    /** The texts the user sees in [view], in layout order. */
    protected fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    protected fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /** The dialog shown last, if it is still showing. */
    protected fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    protected fun dialogTexts(): List<String> = dialog()?.let { texts(it.window!!.decorView) } ?: emptyList()

    /** Presses the positive button of the dialog shown last. */
    protected fun pressOk() {
        (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun toast(): String? = ShadowToast.getTextOfLatestToast()

    protected fun Activity.type(id: Int, text: String) {
        when (val view = findViewById<View>(id)) {
            is FormEditText -> view.setText(text)
            is TextView -> view.text = text
        }
    }

    protected fun Activity.click(id: Int) {
        check(findViewById<View>(id).performClick()) { "nothing handles a click on ${resources.getResourceEntryName(id)}" }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Signs in through the API as the e-mail login does, storing what it stores. */
    protected fun signIn(email: String = "member@example.com", password: String = "Member123") {
        signInThroughApi(dataManager, { onWorker(it) }, email, password)
    }

    /** What the backend holds under [name] (settings, tokens ...), read through its Store. */
    protected fun <T> held(name: String): T = server.store().held(name)

    /** The backend's rows of one kind (users, devices, tickets, guests ...), as it holds them now. */
    protected fun rows(kind: String): List<JsonObject> = synchronized(server.store()) { held<List<JsonObject>>(kind).toList() }
}
