/*
 * Collects field-level validation errors from a login reply: each JSON key names an input field
 * and maps to a list of message strings, and a field with no errors stays null.
 */
package com.galmebex.dao.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginErrorResponse {
    @Expose
    @SerializedName("gender")
    var gender: List<String>? = null

    @Expose
    @SerializedName("last_name")
    var lastName: List<String>? = null

    @Expose
    @SerializedName("mobile")
    var mobile: List<String>? = null

    /**
     * Unlike RegisterResponse.Error, this class maps source and social_id errors and has no
     * password entry.
     */
    @Expose
    @SerializedName("source")
    var source: List<String>? = null

    @Expose
    @SerializedName("username")
    var username: List<String>? = null

    @Expose
    @SerializedName("first_name")
    var firstName: List<String>? = null

    @Expose
    @SerializedName("birth_date")
    var birthDate: List<String>? = null

    @Expose
    @SerializedName("email")
    var email: List<String>? = null

    @Expose
    @SerializedName("social_id")
    var socialId: List<String>? = null
}
