/*
 * Builds the analytics request body from three preset values, key, secret and device class, so a
 * bare instance needs no setup.
 */
package com.galmebex.dao.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AnalyticRequest {
    @Expose @SerializedName("key")
    val key: String = "YOUR_API_KEY"

    @Expose @SerializedName("secret")
    val secret: String =
        "YOUR_API_SECRET"

    @Expose @SerializedName("device_class")
    val deviceClass: String = "Android"
}
