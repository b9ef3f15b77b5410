/*
 * Drives the start screens under Robolectric against the backend stub. It covers splash routing by
 * stored login mode and push extras, the server's ad switch on the login hub, the terms gate, the
 * fallback to a place picker when there is no location, guest sign-in, Google and Facebook
 * sign-in, and the offline screen. Each test launches screens through ScreenTest helpers, then
 * checks the next started intent, dialogs, toasts, preferences or stub tables. Sign-in results
 * reach the hub as an Intent handed to receiveResult, in place of the Google or Facebook screens
 * answering.
 */
package com.galmebex.ui.login

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.view.View
import android.widget.CheckBox
import androidx.viewpager.widget.ViewPager
import com.galmebex.R
import com.galmebex.dao.model.LoggedInMode
import com.galmebex.dao.preferences.AppSettingPreference
import com.galmebex.helper.MyLocation
import com.galmebex.helper.location.LocationHelper
import com.galmebex.ui.OfflineActivity
import com.galmebex.ui.ScreenTest
import com.galmebex.ui.SplashActivity
import com.galmebex.ui.home.ChangeLocationActivity
import com.galmebex.ui.home.HomePageActivity
import com.galmebex.ui.login.email.LoginEmailActivity
import com.galmebex.ui.login.main.LoginActivity
import com.galmebex.ui.notification.detail.NotificationDetailActivity
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J1 start and routing, J2 ad settings, J3 the login hub, J5 guest, J6 social sign-in, J36 offline. */
class StartJobsTest : ScreenTest() {

    /** The login hub with the terms ticked, its buttons shown. */
    private fun hub(): LoginActivity = launch(LoginActivity::class.java).apply {
        // Ticking the terms box first lets the sign-in buttons act; without it they only show the
        // privacy dialog, as the terms test shows.
        findViewById<CheckBox>(R.id.text_terms).isChecked = true
    }

    @Test
    fun j1_splashRoutesByLoginStateAndPushExtras() {
        // With no token or mode stored, the splash sends the user to the login hub.
        launch(SplashActivity::class.java)
        assertEquals(LoginActivity::class.java.name, started()!!.component!!.className)
        prefs.token = "guest-token"
        // A guest session also lands on the hub; only a signed-in mode such as EMAIL goes home.
        prefs.setUserLoggedInMode(LoggedInMode.GUEST)
        launch(SplashActivity::class.java)
        assertEquals(LoginActivity::class.java.name, started()!!.component!!.className)

        prefs.setUserLoggedInMode(LoggedInMode.EMAIL)
        val splash = launch(SplashActivity::class.java)
        // When it routes home, the splash finishes itself.
        assertTrue(splash.isFinishing)
        assertEquals(HomePageActivity::class.java.name, started()!!.component!!.className)
        // For a gift push, the three extras given to the splash are forwarded unchanged to the
        // home screen.
        launch(SplashActivity::class.java) {
            putExtra("nav_to", "gift")
            putExtra("gift_type", "bg")
            putExtra("gift_id", "4")
        }
        started()!!.let {
            assertEquals(HomePageActivity::class.java.name, it.component!!.className)
            assertEquals(listOf("gift", "bg", "4"), listOf("nav_to", "gift_type", "gift_id").map(it::getStringExtra))
        }
        launch(SplashActivity::class.java) {
            putExtra("nav_to", "notification")
            putExtra("notification_id", "3")
        }
        // A notification push skips home and opens the detail screen, turning the id string into
        // an int extra ("3" becomes 3).
        assertEquals(3, startedOf(NotificationDetailActivity::class.java).getIntExtra("notification_id", 0))
    }

    @Test
    fun j2_serverSettingSwitchesTheLoginBanner() {
        val login = launch(LoginActivity::class.java)
        // The banner shows once the hub has fetched the settings, and ad_login is saved as true.
        waitFor("the banner") { login.findViewById<View>(R.id.ad_container).isShown }
        assertTrue(AppSettingPreference.getInstance(app).getBoolean("ad_login"))

        val ads = held<JsonObject>("settings").getAsJsonObject("ads")
        // The stub's settings JSON is edited under the store's monitor, so the change does not
        // race the stub's request handling.
        synchronized(server.store()) { ads.getAsJsonObject("ad_login").addProperty("status", 0) }
        val again = launch(LoginActivity::class.java)
        // A new hub fetches the settings again, and waiting on the saved flag makes the view check
        // come only after that update.
        waitFor("the new setting") { !AppSettingPreference.getInstance(app).getBoolean("ad_login") }
        assertFalse(again.findViewById<View>(R.id.ad_container).isShown)
    }

    @Test
    fun j3_hubNeedsTheTermsBeforeAnySignIn() {
        val login = launch(LoginActivity::class.java)
        assertTrue(login.findViewById<View>(R.id.login_container).isShown)
        assertEquals(3, login.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
        login.click(R.id.btn_email)
        // Without the terms ticked, e-mail sign-in only opens the privacy-policy dialog and starts
        // nothing.
        assertEquals(login.getString(R.string.title_privacy_policy), dialogTexts().first())
        assertNull(started())

        dialog()!!.dismiss()
        login.findViewById<CheckBox>(R.id.text_terms).isChecked = true
        login.click(R.id.btn_email)
        assertEquals(LoginEmailActivity::class.java.name, started()!!.component!!.className)
    }

    @Test
    fun j3_withoutALocationTheHubAsksForAPlace() {
        // With fine location denied and the hub's request answered as denied, the hub starts the
        // place picker with request code 11 and hides the sign-in buttons.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val login = launch(LoginActivity::class.java)
        val asked = shadowOf(login).lastRequestedPermission
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val pick = shadowOf(login).nextStartedActivityForResult
        assertEquals(ChangeLocationActivity::class.java.name to 11, pick.intent.component!!.className to pick.requestCode)
        assertFalse(login.findViewById<View>(R.id.login_container).isShown)

        // Returning a place in the my_location extra brings the buttons back.
        shadowOf(login).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("my_location", MyLocation(25.2, 55.3, "Dubai")))
        assertTrue(login.findViewById<View>(R.id.login_container).isShown)
    }

    @Test
    fun j3_locationStillOffAfterTheSettingsOpensThePickerOnce() {
        val locationManager = app.getSystemService(LocationManager::class.java)
        // Both providers are off and there is no passive fix, so there is no location and the hub
        // first opens the location settings.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        shadowOf(locationManager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, null)
        val login = launch(LoginActivity::class.java)
        val settings = shadowOf(login).nextStartedActivityForResult
        assertEquals(LocationHelper.REQUEST_LOCATION_SETTINGS, settings.requestCode)

        // Cancelling the settings opens the picker, and the following null read shows it was
        // started only once.
        shadowOf(login).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals(11, shadowOf(login).nextStartedActivityForResult.requestCode)
        assertNull(shadowOf(login).nextStartedActivityForResult)

        // leaving the picker without a place closes the hub
        shadowOf(login).receiveResult(Intent(login, ChangeLocationActivity::class.java), Activity.RESULT_CANCELED, null)
        assertTrue(login.isFinishing)
    }

    @Test
    fun j5_guestGoesHomeWithItsOwnToken() {
        server.store().setMaintenance("Back in an hour")
        // In maintenance mode the guest request fails, the stub's message appears as a toast and
        // no guest flag is stored.
        hub().click(R.id.sign_in_later)
        waitFor("the toast") { toast() == "Back in an hour" }
        assertFalse(prefs.isGuestUser)

        server.store().setMaintenance(null)
        hub().click(R.id.sign_in_later)
        startedOf(HomePageActivity::class.java)
        assertTrue(prefs.isGuestUser)
        // The stub now holds one guest row, and the token kept in preferences is one the stub
        // issued.
        assertEquals(1, rows("guests").size)
        assertTrue(held<Map<String, *>>("tokens").containsKey(prefs.token))
    }

    @Test
    fun j6_googleSignInCarriesTheAccountToTheServer() {
        val login = hub()
        login.click(R.id.btn_google)
        var signIn = shadowOf(login).nextStartedActivityForResult
        // A cancelled Google result ends in the retry dialog and starts nothing.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null)
        waitFor("the refusal") { dialogTexts().contains("Could not sign in, Try again") }
        dialog()!!.dismiss()

        login.click(R.id.btn_google)
        signIn = shadowOf(login).nextStartedActivityForResult
        // The Google sign-in screen is started with request code 2.
        assertEquals(2, signIn.requestCode)
        // The account fields travel as extras of the result Intent, and the photo URL points at
        // the stub server.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, Intent()
            .putExtra(GoogleSignIn.EXTRA_ID, "g-42")
            .putExtra(GoogleSignIn.EXTRA_GIVEN_NAME, "Omar")
            .putExtra(GoogleSignIn.EXTRA_FAMILY_NAME, "Saleh")
            .putExtra(GoogleSignIn.EXTRA_EMAIL, "omar@example.com")
            .putExtra(GoogleSignIn.EXTRA_PHOTO_URL, server.baseUrl() + "images/omar.png"))
        startedOf(HomePageActivity::class.java)
        assertEquals(LoggedInMode.GOOGLE.type, prefs.userLoggedInMode)
        // The server's user row and the locally stored user must share the same id, and the row
        // records Google as the source along with the account id.
        val user = rows("users").single { it.get("email")?.asString == "omar@example.com" }
        val stored = onWorker { dataManager.appDatabase.userDao().userDetail }!!
        assertEquals(user["id"].asInt to "Omar", stored.id to stored.firstName)
        assertEquals(listOf("Google", "g-42"), listOf(user["source"].asString, user["social_id"].asString))
    }

    @Test
    fun j6_facebookSignInNeedsTheEmailPermission() {
        val login = hub()
        // Each call runs one Facebook round trip with the same user id, token and profile,
        // granting only the given permission.
        val result = { granted: String ->
            login.click(R.id.btn_fb)
            val signIn = shadowOf(login).nextStartedActivityForResult
            assertEquals(FacebookSdk.loginRequestCode(), signIn.requestCode)
            shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "fb-7")
                .putExtra(LoginManager.EXTRA_TOKEN, "fb-token")
                .putStringArrayListExtra(LoginManager.EXTRA_GRANTED_PERMISSIONS, arrayListOf(granted))
                .putExtra(LoginManager.EXTRA_PROFILE, """{"first_name":"Rana","last_name":"Aziz","email":"rana@example.com"}"""))
        }
        // Granting public_profile without email is refused with a dialog.
        result("public_profile")
        waitFor("the refusal") { dialogTexts().contains("We would need access to your Facebook email to login") }
        dialog()!!.dismiss()

        // With email granted, the same account signs in and the server row stores its Facebook id
        // as social_id.
        result("email")
        startedOf(HomePageActivity::class.java)
        assertEquals(LoggedInMode.FB.type, prefs.userLoggedInMode)
        assertEquals("fb-7", rows("users").single { it.get("email")?.asString == "rana@example.com" }["social_id"].asString)
    }

    @Test
    fun j36_serviceDownShowsTheOfflineScreen() {
        // A maintenance answer to an e-mail sign-in opens the offline screen, which shows the
        // stub's message and closes on OK.
        server.store().setMaintenance("Back in an hour")
        val login = launch(LoginEmailActivity::class.java)
        login.type(R.id.edit_mail, "member@example.com")
        login.type(R.id.edit_password, "Member123")
        login.click(R.id.btn_sign_in)
        // The intent the login screen started is launched as a real activity so the offline screen
        // can be inspected.
        val offline = launch<OfflineActivity>(startedOf(OfflineActivity::class.java))
        assertTrue(texts(offline).contains("Back in an hour"))
        offline.click(R.id.btn_ok)
        assertTrue(offline.isFinishing)
    }
}
