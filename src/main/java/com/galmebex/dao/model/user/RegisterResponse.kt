/*
 * Parses a registration reply into a status code, a message and a nested Error object that holds a
 * list of messages for each field.
 */
package com.galmebex.dao.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RegisterResponse  {
    /**
     * Defaults to 0 rather than null, so a reply without status_code reads as 0.
     */
    @Expose
    @SerializedName("status_code")
    var statusCode = 0

    @Expose
    @SerializedName("error")
    var error: Error? = null

    @Expose
    @SerializedName("message")
    var message: String? = null

    inner class Error {
        @Expose
        @SerializedName("gender")
        var gender: List<String>? = null

        @Expose
        @SerializedName("password")
        var password: List<String>? = null

        @Expose
        @SerializedName("last_name")
        var lastName: List<String>? = null

        @Expose
        @SerializedName("mobile")
        var mobile: List<String>? = null

        @Expose
        @SerializedName("username")
        var username: List<String>? = null

        @Expose
        @SerializedName("first_name")
        var firstName: List<String>? = null

        @Expose
        @SerializedName("birth_date")
        var birthDate: List<String>? = null

        /**
         * A null email list reads back as empty: with no email errors, callers get emptyList() and
         * can call isEmpty() without a null check. The other lists in Error can still be null.
         */
        @Expose
        @SerializedName("email")
        var email: List<String>? = null
            get() = if (field == null) emptyList() else field
    }


}
