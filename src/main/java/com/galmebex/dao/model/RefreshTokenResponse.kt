/*
 * Holds a new_token string and a status code read from JSON. Either one stays null if absent.
 */
package com.galmebex.dao.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Suppress("unused")
class RefreshTokenResponse {

    @SerializedName("new_token")
    @Expose
    var newToken: String? = null

    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

}
