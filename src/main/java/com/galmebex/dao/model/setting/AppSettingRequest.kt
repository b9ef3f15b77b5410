/*
 * Builds the app-settings request body: callers set only the user state, while key, secret, device
 * class "Android" and user type "APPUSER" are preset values serialized with each instance.
 */
package com.galmebex.dao.model.setting

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppSettingRequest {
    @Expose
    @SerializedName("user_state")
    var userState: String? = null

    @Expose
    @SerializedName("key")
    val key: String = "YOUR_API_KEY"

    @Expose
    @SerializedName("secret")
    val secret: String =
        "YOUR_API_SECRET"

    @Expose
    @SerializedName("device_class")
    val deviceClass: String = "Android"

    @Expose
    @SerializedName("user_type")
    val appUser: String = "APPUSER"
}
