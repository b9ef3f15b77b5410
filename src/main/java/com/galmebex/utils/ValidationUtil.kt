package com.galmebex.utils

import android.util.Patterns

/**
 * Field checks of the sign-in, registration and password forms.
 */
object ValidationUtil {

    /**
     * True for a well-formed e-mail address; null, blank or malformed gives false.
     */
    @JvmStatic
    fun validateEmail(email: String?): Boolean =
        !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()

    /**
     * The rule R.string.err_pass_validation states: at least 8 characters, with letters and
     * numbers.
     */
    @JvmStatic
    fun isPasswordValid(password: String?): Boolean =
        password != null && password.length >= 8 &&
                password.any { it.isLetter() } && password.any { it.isDigit() }
}
