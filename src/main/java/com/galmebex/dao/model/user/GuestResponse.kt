/*
 * Gson fills token, message and status_code from the reply's keys; any key the reply lacks leaves
 * its field null.
 */
package com.galmebex.dao.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Reply of register_guest.
 */
class GuestResponse {
    @Expose
    @SerializedName("token")
    var token: String? = null

    @Expose
    @SerializedName("message")
    var message: String? = null

    @Expose
    @SerializedName("status_code")
    var statusCode: Int? = null
}
