/*
 * Carries only the id of the notification whose detail is asked for.
 */
package com.galmebex.dao.model.notification

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Request body of fetch_notification_detail.
 */
class NotificationDetailRequest {
    @Expose
    @SerializedName("id")
    var id: Int? = null
}
