package com.galmebex.dao.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * token is the code e-mailed by send_pass_verification_code.
 */
class CodeVerificationRequest {
    @Expose
    @SerializedName("token")
    var token: String? = null

    @Expose
    @SerializedName("email")
    var email: String? = null
}
