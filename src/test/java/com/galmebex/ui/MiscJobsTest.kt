/*
 * Drives the About screen, a sponsor's detail page and the notification inbox against the backend
 * that AppRig starts, with the seed member signed in. Activities are built with Robolectric, and
 * waits run the main looper until a condition holds. Browser opens are checked by taking the next
 * ACTION_VIEW intent that the activity started. Each take removes that intent from the record, so
 * later checks see only later starts. The inbox test adds a row to the backend's notification list
 * directly, under the store's lock. It then sends the local broadcast that makes the open inbox
 * fetch again.
 */
package com.galmebex.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.util.Base64
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.galmebex.R
import com.galmebex.ui.home.HomePageActivity
import com.galmebex.ui.notification.NotificationActivity
import com.galmebex.ui.notification.detail.NotificationDetailActivity
import com.galmebex.ui.AppRig.Companion.rowOf
import com.galmebex.ui.AppRig.Companion.shownTexts
import com.galmebex.ui.AppRig.Companion.waitUntil
import com.galmebex.ui.sponsor.SponsorDetailActivity
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J37 About and its links, J38 the sponsor's image and description, J40 the inbox refresh and a detail's time and message. */
@RunWith(RobolectricTestRunner::class)
class MiscJobsTest {

    /**
     * A new rig is made for each test. Its stop, called in tearDown, shuts the backend.
     */
    private lateinit var rig: AppRig

    @Before
    fun setUp() {
        rig = AppRig()
        // signIn waits for the login callback and asserts success, so every test starts with a
        // stored session.
        rig.signIn()
    }

    @After
    fun tearDown() = rig.stop()

    /**
     * Sets the activity class on a new Intent, lets the caller add extras, and runs create, start
     * and resume through setup.
     */
    private inline fun <reified T : Activity> launch(intent: Intent.() -> Unit = {}): T =
        Robolectric.buildActivity(T::class.java, Intent(rig.app, T::class.java).apply(intent)).setup().get()

    /** The page the browser was asked to open last from [activity]. */
    private fun browsed(activity: Activity): Uri? =
        shadowOf(activity).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.data

    /**
     * single() fails if the text holds no clickable span or more than one. onClick runs the span's
     * action as a tap would.
     */
    private fun tapLink(text: TextView) =
        (text.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }.single().onClick(text)

    @Test
    fun j37AboutAndItsLinksOpenTheBrowser() {
        // homeTab returns only once the bottom navigation shows and a tab fragment is visible.
        val home = rig.homeTab(R.id.navigation_home).first
        val drawer = home.findViewById<RecyclerView>(R.id.rv_navigation)
        // rowOf lays the drawer out 6000 px tall, so the row at the index has a view to click.
        rowOf(drawer, 0).performClick()
        // Drawer row 0 starts AboutActivity. Row 3 opens a page in the browser instead.
        assertEquals(AboutActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        rowOf(drawer, 3).performClick()
        assertEquals("https://app-site.example/privacy-policy/", browsed(home).toString())

        val about = launch<AboutActivity>()
        assertEquals("About Galmebex", about.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
        assertEquals("Version 1.0.18", about.findViewById<TextView>(R.id.text_version).text.toString())
        about.findViewById<android.view.View>(R.id.img_q).performClick()
        // The icon's target is compared with the string resource rather than a fixed text.
        assertEquals(about.getString(R.string.q_website_url), browsed(about).toString())
        tapLink(about.findViewById(R.id.text_link))
        assertEquals("https://shop.example/", browsed(about).toString())
    }

    @Test
    fun j38SponsorImageAndDescriptionLinksOpenTheBrowser() {
        // The sponsor to show is passed as the sponsor_id extra.
        val sponsor = launch<SponsorDetailActivity> { putExtra("sponsor_id", 2) }
        val web = sponsor.findViewById<WebView>(R.id.web_view)
        // lastLoadData stays null until the page loads the description, which arrives from the
        // backend.
        waitUntil("the description") { shadowOf(web).lastLoadData != null }
        // loadData was given Base64-encoded HTML, so it is decoded before the text is searched.
        val html = String(Base64.decode(shadowOf(web).lastLoadData.data, Base64.DEFAULT))
        assertTrue(html, html.contains("Local fruit and vegetables, delivered."))

        sponsor.findViewById<android.view.View>(R.id.img_sponsor).performClick()
        assertEquals("https://grocer.example/", browsed(sponsor).toString())
        // A minimal main-frame GET with a user gesture, for the request-based overload.
        val link = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://grocer.example/box")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Returning true means the WebView does not load the link itself; the link is sent to the
        // browser instead.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link))
        assertEquals("https://grocer.example/box", browsed(sponsor).toString())
        // Before API 24 the WebView asks with the url alone.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://grocer.example/bag"))
        assertEquals("https://grocer.example/bag", browsed(sponsor).toString())
    }

    @Test
    fun j40ANewNotificationRefreshesTheOpenInboxAndOpensWithItsTimeAndMessage() {
        val inbox = launch<NotificationActivity>()
        val list = inbox.findViewById<RecyclerView>(R.id.rv_notification)
        waitUntil("the inbox") { shownTexts(list, R.id.text_title).size == 3 }

        // The server gets a new notification; the push's local broadcast makes the open inbox refetch.
        val store = rig.server.store()
        // Locks on the store, as rows() does, so the server's threads never read the list while it
        // changes.
        synchronized(store) {
            store.held<MutableList<JsonObject>>("notifications").add(JsonObject().apply {
                addProperty("id", 4)
                addProperty("title", "Double hearts today")
                addProperty("message", "<p>Every visit counts twice.</p>")
                addProperty("status", "Active")
                addProperty("created_at", "2026-04-02 18:45:00")
                addProperty("updated_at", "2026-04-02 18:45:00")
            })
        }
        LocalBroadcastManager.getInstance(inbox).sendBroadcast(Intent(NotificationActivity.NOTIFY_ACTION))
        // The seed inbox shows three titles; four titles mean the refetch has arrived.
        waitUntil("the refetch") { shownTexts(list, R.id.text_title).size == 4 }
        // The added notification comes first, above the three seed rows.
        assertEquals(listOf("Double hearts today", "Your gift is waiting", "New brand", "Welcome"), shownTexts(list, R.id.text_title))

        rowOf(list, 0).findViewById<android.view.View>(R.id.item_view).performClick()
        // Robolectric only records the start, so the recorded intent is built into the detail
        // activity here.
        val detail = Robolectric.buildActivity(NotificationDetailActivity::class.java,
            shadowOf(inbox).nextStartedActivity).setup().get()
        assertEquals("Double hearts today", detail.findViewById<TextView>(R.id.text_title).text.toString())
        // created_at is shown as day, short month, year and 12-hour time: 18:45 becomes 06:45 PM.
        assertEquals("02 Apr 2026 06:45 PM", detail.findViewById<TextView>(R.id.text_time).text.toString())
        val shown = shadowOf(detail.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data
        // The message HTML, loaded with a base URL, must contain the paragraph unchanged.
        assertTrue(shown, shown.contains("<p>Every visit counts twice.</p>"))
    }
}
