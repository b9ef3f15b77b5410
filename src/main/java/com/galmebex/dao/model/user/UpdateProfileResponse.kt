/*
 * Parses a profile-update reply: a message, a status code and the updated user, read from the user
 * key rather than data.
 */
package com.galmebex.dao.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateProfileResponse {
    @Expose
    @SerializedName("message")
    var message: String? = null

    @Expose
    @SerializedName("status_code")
    var statusCode: Int? = null

    @Expose
    @SerializedName("user")
    var userDetail: UserDetail? = null
}
