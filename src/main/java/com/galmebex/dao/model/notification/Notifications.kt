/*
 * Gson model of a notification list response: an integer status code plus a nullable list of
 * NotificationDetail items.
 */
package com.galmebex.dao.model.notification

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Notifications {
    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

    @SerializedName("data")
    @Expose
    var notifications: MutableList<NotificationDetail>? = null
}
