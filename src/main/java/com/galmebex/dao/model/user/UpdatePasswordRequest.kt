/*
 * Gson body pairing the reset token with the account's email and the new password, each sent under
 * its own key.
 */
package com.galmebex.dao.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * token is the verified reset code.
 */
class UpdatePasswordRequest {
    @Expose
    @SerializedName("token")
    var token: String? = null

    @Expose
    @SerializedName("email")
    var email: String? = null

    @Expose
    @SerializedName("password")
    var password: String? = null
}
