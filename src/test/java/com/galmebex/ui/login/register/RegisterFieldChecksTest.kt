/*
 * Fills the sign-up form in one activity and presses register several times, each time breaking
 * one rule. After each press it reads the error text the matching FormEditText shows. It also
 * checks that errors from earlier submissions are cleared once the field is fixed.
 */
package com.galmebex.ui.login.register

import com.galmebex.R
import com.galmebex.custom.CardButton
import com.galmebex.custom.FormEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Sign-up refuses a malformed e-mail address and a password without both letters and digits of
 * at least 8 characters, before anything is sent.
 */
@RunWith(RobolectricTestRunner::class)
class RegisterFieldChecksTest {

    @Test
    fun emailAndPasswordRulesAreCheckedBeforeSending() {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // All five fields are FormEditText, and their error is read after each click.
        fun field(id: Int) = activity.findViewById<FormEditText>(id)
        fun submit(email: String, password: String, confirmation: String) {
            field(R.id.edit_first_name).setText("Amal")
            field(R.id.edit_last_name).setText("Haddad")
            field(R.id.edit_email).setText(email)
            field(R.id.edit_password).setText(password)
            field(R.id.edit_confirm_password).setText(confirmation)
            activity.findViewById<CardButton>(R.id.btn_register).performClick()
        }

        // An address with no dot after the domain is refused as invalid.
        submit("amal@example", "secret123", "secret123")
        assertEquals(activity.getString(R.string.err_invalid_email), field(R.id.edit_email).error)

        // A long password of letters only has no digits and is refused, while the e-mail error
        // from the first submission is cleared.
        submit("amal@example.com", "secretpassword", "secretpassword")
        assertNull(field(R.id.edit_email).error)
        assertEquals(activity.getString(R.string.err_pass_validation), field(R.id.edit_password).error)

        // Letters and digits in only seven characters are still refused, this time on length.
        submit("amal@example.com", "secret1", "secret1")
        assertEquals(activity.getString(R.string.err_pass_validation), field(R.id.edit_password).error)

        // A valid password moves on to the confirmation check.
        submit("amal@example.com", "secret123", "secret124")
        assertNull(field(R.id.edit_password).error)
        assertEquals(activity.getString(R.string.err_password_mismatch), field(R.id.edit_confirm_password).error)
    }
}
