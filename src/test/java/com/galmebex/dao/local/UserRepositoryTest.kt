/*
 * Runs UserRepository against the seeded server, with the signed-in user's Room row as the local
 * copy. It checks that profile edits reach both the server and Room, and that a stale row is
 * refreshed from the server. It also checks that a forged token gets 401 and leaves the row alone,
 * and that an expired token is replaced and the request sent again.
 */
package com.galmebex.dao.local

import com.galmebex.dao.model.user.UpdateProfileRequest
import com.galmebex.dao.model.user.UserDetail
import com.galmebex.helper.MasterData
import com.galmebex.network.CacheInterceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** Profile and countries through UserRepository; the bearer token check and its refresh. */
class UserRepositoryTest : BackendTest() {

    private val users get() = UserRepository.getInstance(dataManager)
    /**
     * Reads the Room row on the worker; !! fails the test if there is none.
     */
    private fun storedUser() = onWorker { dataManager.appDatabase.userDao().getUserDetail()!! }

    @Test
    fun profileIsSavedOnTheServerAndReadBack() {
        signIn()
        users.updateProfile(UpdateProfileRequest().apply {
            firstName = "Samira"
            countryId = 2
        }, handler)
        assertTrue(reply().data.getBoolean("SUCCESS"))
        // The reply's user is written into Room as well.
        assertEquals("Samira", storedUser().firstName)

        // a stale local copy is refreshed from the server
        val stale = storedUser().apply { firstName = "Old"; countryId = 1 }
        // Rewrites only the local row; the server still holds Samira and country 2.
        onWorker { dataManager.appDatabase.userDao().updateUserDetail(stale) }
        users.getProfile(handler)
        val profile = reply().obj as UserDetail
        assertEquals("Samira", profile.firstName)
        assertEquals(2, profile.countryId)
        // getProfile overwrites the stale local row with the server's copy.
        assertEquals("Samira", storedUser().firstName)

        users.getCountries(CacheInterceptor(RuntimeEnvironment.getApplication()), handler)
        @Suppress("UNCHECKED_CAST")
        val countries = reply().obj as List<MasterData>
        // The countries come as MasterData, in this order.
        assertEquals(listOf("India", "United Arab Emirates", "United Kingdom"), countries.map { it.value })
    }

    @Test
    fun unknownTokenIsRefusedWith401() {
        signIn()
        prefs.token = "forged"
        users.updateProfile(UpdateProfileRequest().apply { firstName = "Mallory" }, handler)
        val reply = reply()
        // The 401 is reported in the reply, and the local row keeps the name Sara that the sign-in
        // stored.
        assertEquals(401, reply.data.getInt("response_code"))
        assertEquals("Sara", storedUser().firstName)
    }

    @Test
    fun expiredTokenIsRotatedAndTheRequestRetried() {
        signIn()
        val old = prefs.token
        server.store().expireTokens()
        users.updateProfile(UpdateProfileRequest().apply { mobile = "+971500000099" }, handler)
        assertTrue(reply().data.getBoolean("SUCCESS"))
        // The call still succeeds, and a different token is stored afterwards, so the refused
        // request was sent again with the new token.
        assertNotEquals(old, prefs.token)
        assertEquals("+971500000099", storedUser().mobile)
    }
}
