/*
 * Parses a login reply that may hold user data, a token and a qr string, or a LoginErrorResponse
 * with per-field errors, alongside a status code and message.
 */
package com.galmebex.dao.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserLoginResponse {
    @Expose @SerializedName("qr")
    var qr: String? = null

    /**
     * Non-null with a default of 0, so a missing status_code reads as 0.
     */
    @Expose @SerializedName("status_code")
    var statusCode: Int = 0

    @Expose @SerializedName("error")
    var error: LoginErrorResponse? = null

    @Expose @SerializedName("data")
    var detail: UserDetail? = null

    @Expose @SerializedName("message")
    var message: String? = null

    @Expose @SerializedName("token")
    var token: String? = null
}
