/*
 * Covers the e-mail account screens with ScreenTest's helpers. launch builds an activity, type and
 * click drive its views, and startedOf, toast, dialog and dialogTexts read what the screen started
 * or showed. Server data is reached through server.store(): its outbox holds the mails the app set
 * off, whose bodies serve as verification links and reset codes, and rows reads stored records.
 * Registration goes straight through ApiService via ApiRetrofit, so a test can begin from an
 * existing unverified account. Some tests stop the server midway and then expect a failure toast
 * with no dialog left open.
 */
package com.galmebex.ui.login

import android.net.Uri
import android.view.View
import com.galmebex.R
import com.galmebex.dao.api.ApiService
import com.galmebex.dao.model.LoggedInMode
import com.galmebex.dao.model.user.RegisterRequest
import com.galmebex.dao.model.user.UserLoginRequest
import com.galmebex.network.ApiRetrofit
import com.galmebex.ui.ScreenTest
import com.galmebex.ui.home.HomePageActivity
import com.galmebex.ui.login.email.LoginEmailActivity
import com.galmebex.ui.login.forgot.ForgotActivity
import com.galmebex.ui.login.main.LoginActivity
import com.galmebex.ui.login.register.RegisterActivity
import com.galmebex.ui.verify.VerificationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** J4 e-mail login, J7 verification link and resend, J8 check e-mail, J9 forgot password, J10 register. */
class EmailJobsTest : ScreenTest() {

    /**
     * Returns the form, so callers can check validation text shown without any request.
     */
    private fun signInForm(email: String, password: String) = launch(LoginEmailActivity::class.java).apply {
        type(R.id.edit_mail, email)
        type(R.id.edit_password, password)
        click(R.id.btn_sign_in)
    }

    /** Registers an account through the API; the server mails its verification link. */
    private fun register(email: String) {
        val request = RegisterRequest().apply {
            firstName = "Nadia"
            lastName = "Karim"
            this.email = email
            password = "Nadia2024"
        }
        // execute runs the call synchronously on the test thread; 201 means the account was
        // created.
        assertEquals(201, ApiRetrofit.createService(ApiService::class.java).postRegisterRequest(request).execute().code())
    }

    /**
     * Takes the newest mail to that address and returns its whole body, used as a link or as a
     * code.
     */
    private fun lastMailTo(email: String) = server.store().outbox().last { it["to"].asString == email }["body"].asString

    @Test
    fun j4_emailLoginAndItsRefusals() {
        val form = signInForm("member@example", "Member123")
        // The malformed address is caught on the form, with no request sent.
        assertTrue(texts(form).contains(form.getString(R.string.err_invalid_email)))

        signInForm("member@example.com", "Wrong1234")
        // The server's 401 message is shown in a dialog.
        waitFor("the 401 alert") { dialogTexts().contains("These credentials do not match our records.") }

        register("nadia@example.com")
        signInForm("nadia@example.com", "Nadia2024")
        // An unverified account is sent to ResendVerificationActivity, carrying its address.
        assertEquals("nadia@example.com", startedOf(ResendVerificationActivity::class.java).getStringExtra("email"))

        signInForm("member@example.com", "Member123")
        startedOf(HomePageActivity::class.java)
        // A good sign-in records the e-mail mode and keeps a token the server also holds.
        assertEquals(LoggedInMode.EMAIL.type, prefs.userLoggedInMode)
        assertTrue(held<Map<String, *>>("tokens").containsKey(prefs.token))
        val user = onWorker { dataManager.appDatabase.userDao().userDetail }!!
        // The signed-in user is stored in the local database with id 1.
        assertEquals(1 to "Sara", user.id to user.firstName)
    }

    @Test
    fun j7_verificationLinkAndResend() {
        // opened without an address, it says so and closes
        val none = launch(ResendVerificationActivity::class.java)
        // Without an "email" extra the screen shows a toast and finishes.
        assertEquals("Email not found", toast())
        assertTrue(none.isFinishing)

        register("nadia@example.com")
        val resend = launch(ResendVerificationActivity::class.java) { putExtra("email", "nadia@example.com") }
        resend.click(R.id.btn_re_send)
        waitFor("the resend reply") { dialogTexts().contains("We have sent the verification link again.") }
        // Two mails to the address: the one sent at registration and the resent one.
        assertEquals(2, server.store().outbox().count { it["to"].asString == "nadia@example.com" })
        pressOk()
        assertTrue(resend.isFinishing)

        // the link opened in the sign-in screen verifies the account
        val link = lastMailTo("nadia@example.com")
        // The mailed link, passed as the sign-in screen's data, verifies the account.
        launch(LoginEmailActivity::class.java) { data = Uri.parse(link) }
        waitFor("the toast") { toast() == "Your email has been verified. You can sign in now." }
        assertTrue(rows("users").single { it["email"].asString == "nadia@example.com" }["verified"].asBoolean)

        // opened again (410: already verified) in the verification screen, it still says verified
        val verify = launch(VerificationActivity::class.java) { data = Uri.parse(link) }
        waitFor("the verified state") { texts(verify).contains(verify.getString(R.string.verified_successfully)) }
        verify.click(R.id.btn_click)
        // The button leads from the verification screen back to LoginEmailActivity.
        assertEquals(LoginEmailActivity::class.java.name, started()!!.component!!.className)

        // An unknown verification path must end in the failed state.
        val bad = launch(VerificationActivity::class.java) { data = Uri.parse(server.baseUrl() + "verify/nope") }
        waitFor("the failed state") { texts(bad).contains(bad.getString(R.string.error_verify_title)) }
    }

    @Test
    fun j7_resendWithoutAServerLeavesNoSpinner() {
        val resend = launch(ResendVerificationActivity::class.java) { putExtra("email", "nadia@example.com") }
        // The server stops after the screen is open, so only the resend request fails.
        server.stop()
        resend.click(R.id.btn_re_send)
        waitFor("the failure toast") { toast() != null && dialog() == null }
    }

    @Test
    fun j8_checkEmailLeadsToSignInOrRegister() {
        val check = launch(ValidateEmailActivity::class.java)
        check.type(R.id.edit_email, "member@")
        check.click(R.id.btn_continue)
        // An incomplete address is refused with a toast before any request.
        assertEquals("this field is required", toast())

        check.type(R.id.edit_email, "member@example.com")
        check.click(R.id.btn_continue)
        // A known address leads to the sign-in screen with the address passed along.
        assertEquals("member@example.com", startedOf(LoginEmailActivity::class.java).getStringExtra("email"))

        check.type(R.id.edit_email, "new@example.com")
        check.click(R.id.btn_continue)
        // An unknown address leads to registration, with the address already filled in.
        val register = launch<RegisterActivity>(startedOf(RegisterActivity::class.java))
        assertTrue(texts(register).contains("new@example.com"))

        server.stop()
        check.click(R.id.btn_continue)
        // With the server stopped, a different toast must appear and no dialog may stay open.
        waitFor("the failure toast") { toast() != "this field is required" && dialog() == null }
    }

    @Test
    fun j9_forgotPasswordCodeAndNewPassword() {
        val signIn = launch(LoginEmailActivity::class.java)
        signIn.type(R.id.edit_mail, "member@example.com")
        signIn.click(R.id.text_forgot)
        val forgot = launch<ForgotActivity>(startedOf(ForgotActivity::class.java))
        forgot.type(R.id.edit_mail, "member@")
        forgot.click(R.id.btn_send)
        // The malformed address is refused on the form before any code is sent.
        assertTrue(texts(forgot).contains(forgot.getString(R.string.err_invalid_email)))

        forgot.type(R.id.edit_mail, "member@example.com")
        forgot.click(R.id.btn_send)
        waitFor("the code step") { forgot.findViewById<View>(R.id.layout_verification).isShown }
        forgot.type(R.id.edit_verification, "wrong")
        forgot.click(R.id.btn_verify)
        waitFor("the refusal") { dialogTexts().contains("The code is not valid or has expired.") }
        // The refusal is dismissed so later dialog checks only see new dialogs.
        dialog()!!.dismiss()

        // The reset mail's body is the code itself.
        val code = lastMailTo("member@example.com")
        forgot.type(R.id.edit_verification, code)
        forgot.click(R.id.btn_verify)
        val change = launch<ChangePasswordActivity>(startedOf(ChangePasswordActivity::class.java).also {
            // The change screen receives the code as "token" together with the address.
            assertEquals(code to "member@example.com", it.getStringExtra("token") to it.getStringExtra("email"))
        })
        change.type(R.id.edit_password, "Fresh2024")
        change.type(R.id.edit_confirm_password, "Fresh2025")
        change.click(R.id.btn_reset)
        // A mismatched confirmation is caught on the form.
        assertTrue(texts(change).contains(change.getString(R.string.err_password_mismatch)))

        change.type(R.id.edit_confirm_password, "Fresh2024")
        change.click(R.id.btn_reset)
        waitFor("the success dialog") { dialogTexts().contains(change.getString(R.string.msg_pass_reset_success)) }
        pressOk()
        startedOf(LoginEmailActivity::class.java)
        val login = UserLoginRequest().apply { email = "member@example.com"; password = "Fresh2024" }
        // The new password is then accepted by the login API with 200.
        assertEquals(200, ApiRetrofit.createService(ApiService::class.java).postLogin(login).execute().code())
    }

    @Test
    fun j10_registerChecksItsFieldsAndTheServer() {
        val form = launch(RegisterActivity::class.java)
        form.click(R.id.btn_register)
        // On an empty form the first-name error is the one shown.
        assertTrue(texts(form).contains(form.getString(R.string.err_first_name_empty)))

        form.type(R.id.edit_first_name, "Lina")
        form.type(R.id.edit_last_name, "Haddad")
        form.type(R.id.edit_email, "member@example.com")
        form.type(R.id.edit_password, "Lina2024")
        form.type(R.id.edit_confirm_password, "Lina2024")
        form.click(R.id.btn_register)
        // The 422 message for a taken address appears on the form, not in a dialog.
        waitFor("the 422 error") { texts(form).contains("The email has already been taken.") }

        form.type(R.id.edit_email, "lina@example.com")
        form.click(R.id.btn_register)
        waitFor("the server's message") { dialogTexts().any { it.startsWith("Registered.") } }
        pressOk()
        startedOf(LoginActivity::class.java)
        assertFalse(rows("users").single { it["email"].asString == "lina@example.com" }["verified"].asBoolean)
        // The new account stays unverified, and its mail carries a "/verify/" link.
        assertTrue(lastMailTo("lina@example.com").contains("/verify/"))
    }
}
