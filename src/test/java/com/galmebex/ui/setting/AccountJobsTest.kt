/*
 * Tests built on ScreenTest's helpers cover several account features: the notification switch
 * registering the device from both settings screens, guest and member sign-out, sign-out forced by
 * a stale token, sending a support ticket, sponsor detail with and without an id, and the
 * notification inbox. Each test signs in as it needs, launches the screen, acts on its views and
 * then checks the screen, the preferences and the rows the server stored. The flip extension makes
 * a switch change look like a press.
 */
package com.galmebex.ui.setting

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.galmebex.R
import com.galmebex.dao.model.LoggedInMode
import com.galmebex.ui.ScreenTest
import com.galmebex.ui.login.main.LoginActivity
import com.galmebex.ui.notification.NotificationActivity
import com.galmebex.ui.notification.detail.NotificationDetailActivity
import com.galmebex.ui.notification.setting.NotificationSettingActivity
import com.galmebex.ui.sponsor.SponsorDetailActivity
import com.galmebex.ui.support.SupportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** J33 push registration, J34 settings and sign-out, J35 support, J38 sponsor detail, J40 notifications. */
class AccountJobsTest : ScreenTest() {

    /** Flips the switch as a finger does: pressed while it toggles. */
    private fun SwitchCompat.flip() {
        // The switch reads as pressed only while toggle() runs, so its change handler sees a
        // pressed switch, and later programmatic changes do not.
        isPressed = true
        toggle()
        isPressed = false
    }

    @Test
    fun j33_notificationSwitchRegistersTheDevice() {
        signIn()
        val settings = launch(SettingActivity::class.java)
        val switch = settings.findViewById<SwitchCompat>(R.id.switch_notification)
        // Notifications start enabled.
        assertTrue(switch.isChecked)
        switch.flip()
        // Waits until no dialog is showing, which marks the request as finished.
        waitFor("the reply") { dialog() == null }
        assertFalse(switch.isChecked)
        assertFalse(prefs.isNotificationEnabled)
        val device = rows("devices").single()
        // Exactly one device row is stored, holding the preference's FCM token and user id 1.
        assertEquals(prefs.fcmToken to 1, device["fcm_token"].asString to device["app_user_id"].asInt)

        val screen = launch(NotificationSettingActivity::class.java)
        val other = screen.findViewById<SwitchCompat>(R.id.switch_notification)
        // The second screen reads the same preference, so it starts unchecked.
        assertFalse(other.isChecked)
        other.flip()
        waitFor("the reply") { dialog() == null }
        assertTrue(other.isChecked && prefs.isNotificationEnabled)
        // Switching on again keeps the single device row instead of adding a second.
        assertEquals(1, rows("devices").size)
    }

    @Test
    fun j34_signOutAndTheForcedOne() {
        prefs.token = "guest-token"
        prefs.setUserLoggedInMode(LoggedInMode.GUEST)
        // A guest has no logout row.
        assertFalse(launch(SettingActivity::class.java).findViewById<View>(R.id.layout_logout).isShown)

        signIn()
        // Set so the sign-out can be shown to clear it.
        prefs.isNotificationRegistered = true
        val settings = launch(SettingActivity::class.java)
        settings.click(R.id.layout_logout)
        // Confirms the sign-out prompt.
        pressOk()
        startedOf(LoginActivity::class.java)
        assertEquals(LoggedInMode.LOGGED_OUT.type, prefs.userLoggedInMode)
        assertFalse(prefs.isNotificationRegistered)
        // The stored user detail is read on a worker and must be gone.
        assertNull(onWorker { dataManager.appDatabase.userDao().getUserDetail() })

        // a token the server no longer knows, whose refresh is refused, signs the user out
        signIn()
        prefs.token = "stale"
        // The inbox's request uses the stale token.
        launch(NotificationActivity::class.java)
        startedOf(LoginActivity::class.java)
        assertEquals(LoggedInMode.LOGGED_OUT.type, prefs.userLoggedInMode)
    }

    @Test
    fun j35_supportMessageReachesTheServer() {
        signIn()
        val support = launch(SupportActivity::class.java)
        // The form is prefilled with the member's e-mail.
        waitFor("the e-mail") { texts(support).contains("member@example.com") }
        support.click(R.id.btn_send)
        // An empty message is refused with the required-field error.
        assertTrue(texts(support).contains(support.getString(R.string.err_msg_field_required)))

        support.type(R.id.edit_message, "Where is my gift?")
        support.click(R.id.btn_send)
        waitFor("the thanks") { dialogTexts().contains(support.getString(R.string.support_success_response)) }
        val ticket = rows("tickets").single()
        // Every field is stored as a string, the user id as "1".
        assertEquals(listOf("member@example.com", "Where is my gift?", "1"),
            listOf("email", "message", "app_user_id").map { ticket[it].asString })
        // The support type stored is the label of the question option, which was never changed
        // here.
        assertEquals(support.findViewById<android.widget.RadioButton>(R.id.rb_question).text, ticket["support_type"].asString)
        pressOk()
        // Pressing OK on the thanks dialog closes the screen.
        assertTrue(support.isFinishing)
    }

    @Test
    fun j38_sponsorDetailShowsTheSponsor() {
        signIn()
        val sponsor = launch(SponsorDetailActivity::class.java) { putExtra("sponsor_id", 2) }
        // Sponsor 2 is Green Grocer.
        waitFor("the sponsor") { texts(sponsor).contains("Green Grocer") }

        // Without a sponsor_id the screen shows a not-found dialog, and OK closes it.
        val none = launch(SponsorDetailActivity::class.java)
        assertTrue(dialogTexts().contains("Sponsor details not found"))
        pressOk()
        assertTrue(none.isFinishing)
    }

    @Test
    fun j40_inboxListsTheUsersNotificationsAndOpensThem() {
        signIn()
        val inbox = launch(NotificationActivity::class.java)
        val titles = listOf("Your gift is waiting", "New brand", "Welcome")
        val list = inbox.findViewById<RecyclerView>(R.id.rv_notification)
        // Only the first two titles are awaited; the adapter count then confirms all three rows
        // exist.
        waitFor("the list") { texts(inbox).containsAll(titles.take(2)) }
        assertEquals(3, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.item_view).performClick()
        // Launches the intent the tap started and checks that it names the first row's title.
        val detail = launch<NotificationDetailActivity>(startedOf(NotificationDetailActivity::class.java))
        assertTrue(texts(detail).contains(titles[0]))

        // from a push: by id
        val pushed = launch(NotificationDetailActivity::class.java) { putExtra("notification_id", 1) }
        waitFor("the pushed notification") { texts(pushed).contains("Welcome") }
    }
}
