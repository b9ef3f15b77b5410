/*
 * Signs in by e-mail through EmailLoginManager against the backend stub and turns each callback
 * into one string on a blocking queue, so a test reads the outcomes in order. The first test
 * registers an address, gets the unverified answer, opens the mailed link twice and then signs in.
 * The second checks that a refused sign-in passes on the server's status and message.
 */
package com.galmebex.ui.login

import android.app.Activity
import com.galmebex.dao.api.ApiService
import com.galmebex.dao.local.BackendTest
import com.galmebex.dao.model.LoggedInMode
import com.galmebex.dao.model.user.RegisterRequest
import com.galmebex.dao.model.user.UserLoginRequest
import com.galmebex.network.ApiRetrofit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import java.util.concurrent.LinkedBlockingQueue

/**
 * E-mail sign-in through EmailLoginManager against stubs/backend: registration, the 412 of an
 * unverified address, the verification link (410 once used), success, and the 401/422/503 paths.
 */
class EmailLoginManagerTest : BackendTest() {

    /**
     * Each callback puts exactly one line here, and logIn reads the next line after each attempt,
     * so an attempt that ends in no callback leaves nothing for it to read.
     */
    private val outcomes = LinkedBlockingQueue<String>()
    private val callBack = object : AppLoginManager.ISocialCallBack {
        override fun onSuccessResponse(successMessage: String) = outcomes.put("success: $successMessage")
        override fun onErrorResponse(errorMessage: String, statusCode: Int) = outcomes.put("error $statusCode: $errorMessage")
        override fun notVerified(message: String) = outcomes.put("not verified")
    }

    private fun logIn(email: String, password: String?): String {
        // The manager is only constructed and no method is called on it, so building it is what
        // sends the sign-in request.
        EmailLoginManager(Robolectric.setupActivity(Activity::class.java), dataManager, callBack, UserLoginRequest().apply {
            this.email = email
            this.password = password
        })
        return await(outcomes)
    }

    @Test
    fun newUserSignsInOnceTheLinkIsOpened() {
        val api = ApiRetrofit.createService(ApiService::class.java)
        val registered = api.postRegisterRequest(RegisterRequest().apply {
            firstName = "Omar"
            lastName = "Saleh"
            email = "omar@example.com"
            password = "secret1"
        }).execute()
        assertEquals(201, registered.code())
        assertEquals("not verified", logIn("omar@example.com", "secret1"))

        // The link is the body of the last mail in the stub's outbox, which is the one sent for
        // this registration.
        val link = server.store().outbox().last().get("body").asString
        assertEquals(200, api.verifyLink(link).execute().code())
        // Opening the same link a second time gets 410, so each link works only once.
        assertEquals(410, api.verifyLink(link).execute().code())

        assertEquals("success: Logged in successfully", logIn("omar@example.com", "secret1"))
        assertEquals(LoggedInMode.EMAIL.type, prefs.userLoggedInMode)
        // The user DAO is read through onWorker rather than on the test thread.
        val user = onWorker { dataManager.appDatabase.userDao().getUserDetail()!! }
        assertEquals("Omar", user.firstName)
        assertEquals("MEMBER-0002", user.qrCode)
    }

    @Test
    fun refusedSignInsReportTheServersAnswer() {
        assertEquals("error 401: These credentials do not match our records.", logIn("member@example.com", "wrong"))
        // A null password is reported with status 0 and a fixed message rather than an HTTP
        // status.
        assertEquals("error 0: Registration Failed", logIn("member@example.com", null))
        // In maintenance mode the stub answers 503 with the message set here, and the callback
        // passes that message on unchanged.
        server.store().setMaintenance("Back at noon")
        assertEquals("error 503: Back at noon", logIn("member@example.com", "Member123"))
    }
}
