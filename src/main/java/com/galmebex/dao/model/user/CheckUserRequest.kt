/*
 * Builds a check-user request in which the key, secret and device class are preset and the caller
 * sets only the email to look up.
 */
package com.galmebex.dao.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CheckUserRequest {
    @Expose @SerializedName("key")
    val key: String = "YOUR_API_KEY"

    @Expose @SerializedName("secret")
    val secret: String =
        "YOUR_API_SECRET"

    @Expose @SerializedName("device_class")
    val deviceClass: String = "Android"

    @Expose @SerializedName("email")
    var email: String? = null
}
