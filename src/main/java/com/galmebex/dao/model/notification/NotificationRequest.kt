/*
 * Gson request body describing a device's push registration; deviceType and userType are fixed
 * vals, so every serialized request sends Android and Customer, while the other fields stay null
 * unless set.
 */
package com.galmebex.dao.model.notification

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationRequest {
    @SerializedName("device_id")
    @Expose
    var deviceId: String? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("device_type")
    @Expose
    val deviceType = "Android"

    @SerializedName("fcm_token")
    @Expose
    var fcmToken: String? = null

    @SerializedName("user_type")
    @Expose
    val userType = "Customer"

    @SerializedName("from_date")
    @Expose
    var fromDate: String? = null

    @SerializedName("app_user_id")
    @Expose
    var appUserId: Int? = null
}
