/*
 * Gson model wrapping a single NotificationDetail under the data key with an integer status code.
 */
package com.galmebex.dao.model.notification

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationDetailResponse {
    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

    @SerializedName("data")
    @Expose
    var detail: NotificationDetail? = null
}
