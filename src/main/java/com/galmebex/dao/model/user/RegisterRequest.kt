/*
 * Gson body of a sign-up: first_name, last_name, email and password, each marked @Expose so a Gson
 * that writes only exposed fields still sends them.
 */
package com.galmebex.dao.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Keys match the per-field errors of RegisterResponse.Error.
 */
class RegisterRequest {
    @Expose
    @SerializedName("first_name")
    var firstName: String? = null

    @Expose
    @SerializedName("last_name")
    var lastName: String? = null

    @Expose
    @SerializedName("email")
    var email: String? = null

    @Expose
    @SerializedName("password")
    var password: String? = null
}
