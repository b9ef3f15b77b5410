/*
 * Runs NotificationRepository against the seeded server, once as a signed-in user and once as a
 * guest. Registering the device sets a flag in the preferences. The list and the detail differ by
 * which notifications the current token may see.
 */
package com.galmebex.dao.local

import com.galmebex.dao.api.ApiService
import com.galmebex.dao.model.LoggedInMode
import com.galmebex.dao.model.notification.NotificationDetail
import com.galmebex.dao.model.user.GuestRequest
import com.galmebex.network.ApiRetrofit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Device registration and the notification lists through NotificationRepository. */
@Suppress("UNCHECKED_CAST")
class NotificationRepositoryTest : BackendTest() {

    private val notifications get() = NotificationRepository.getInstance(dataManager)

    @Test
    fun deviceRegistersAndTheUserReadsNotificationsMeantForThem() {
        signIn()
        notifications.registerNotificationUser(true, handler)
        val registered = reply()
        assertTrue(registered.data.getBoolean("SUCCESS"))
        // The repository records the registration in the preferences as well.
        assertTrue(prefs.isNotificationRegistered)

        notifications.getNotificationList(handler)
        val list = reply().obj as List<NotificationDetail>
        // Listed by descending id: 3 is for this user, while 2 and 1 also reach a guest.
        assertEquals(listOf("Your gift is waiting", "New brand", "Welcome"), list.map { it.title })

        notifications.getNotificationDetail(3, handler)
        assertEquals("Your gift is waiting", (reply().obj as NotificationDetail).title)
    }

    @Test
    fun guestReadsOnlyBroadcastNotifications() {
        // A guest is made through the service without auth, then stored as a sign-in would store
        // it.
        val guest = ApiRetrofit.createService(ApiService::class.java).registerGuest(GuestRequest()).execute().body()!!
        prefs.token = guest.token!!
        prefs.setUserLoggedInMode(LoggedInMode.GUEST)

        notifications.getNotificationList(handler)
        assertEquals(listOf(2, 1), (reply().obj as List<NotificationDetail>).map { it.id })
        notifications.getNotificationDetail(3, handler)
        // Notification 3 is not the guest's, so its detail comes back as what 404.
        assertEquals(404, reply().what)
    }
}
