/*
 * Checks SharedPreferenceManager on the Robolectric application, wiped with removeAll before each
 * test. It checks which login modes count as logged in or as guest, and what logOut keeps. It also
 * checks how the session and FCM tokens behave when missing or empty.
 */
package com.galmebex.dao.preferences

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.galmebex.dao.model.LoggedInMode
import com.galmebex.exception.ApiServiceException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharedPreferenceManagerTest {

    private lateinit var prefs: SharedPreferenceManager

    @Before
    fun setUp() {
        // The manager is a singleton, so removeAll is what gives each test empty preferences.
        prefs = SharedPreferenceManager.getInstance(RuntimeEnvironment.getApplication())
        prefs.removeAll()
    }

    @Test
    fun loginModes() {
        // Empty preferences read as LOGGED_OUT.
        assertEquals(LoggedInMode.LOGGED_OUT.type, prefs.userLoggedInMode)
        assertFalse(prefs.isUserLoggedIn)
        assertFalse(prefs.isGuestUser)

        prefs.setUserLoggedInMode(LoggedInMode.GUEST)
        assertTrue(prefs.isGuestUser)
        assertFalse("a guest is not a logged-in user", prefs.isUserLoggedIn())

        for (mode in listOf(LoggedInMode.GOOGLE, LoggedInMode.FB, LoggedInMode.EMAIL)) {
            prefs.userLoggedInMode = mode
            assertTrue(mode.name, prefs.isUserLoggedIn)
            assertFalse(mode.name, prefs.isGuestUser())
        }

        prefs.token = "abc"
        // logOut resets the mode only; the token stays.
        prefs.logOut()
        assertEquals(LoggedInMode.LOGGED_OUT.type, prefs.userLoggedInMode)
        assertFalse(prefs.isUserLoggedIn)
        assertEquals("log out keeps the token", "abc", prefs.token)
    }

    @Test
    fun tokenRules() {
        // Reading a missing token throws an ApiServiceException with 401, which isUnAuthorized
        // accepts.
        try {
            prefs.token
            fail("a missing token must throw")
        } catch (e: ApiServiceException) {
            assertEquals(401, e.statusCode)
            assertTrue(e.isUnAuthorized())
        }

        prefs.setToken("first")
        try {
            // An empty token throws and leaves the stored one unchanged.
            prefs.token = ""
            fail("an empty token must be refused")
        } catch (e: Exception) {
            assertEquals("first", prefs.token)
        }

        try {
            // A missing FCM token throws too, with status 4, which does not count as unauthorised.
            prefs.fcmToken
            fail("a missing FCM token must throw")
        } catch (e: ApiServiceException) {
            assertEquals(4, e.statusCode)
            assertFalse(e.isUnAuthorized())
        }
    }
}
