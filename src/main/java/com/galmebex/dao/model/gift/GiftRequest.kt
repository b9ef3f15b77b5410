/*
 * Request body that pairs an app user id with a gift status, sent as app_user_id and gift_status.
 */
package com.galmebex.dao.model.gift

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GiftRequest {
    @SerializedName("app_user_id")
    @Expose
    var appUserId: Int? = null

    @SerializedName("gift_status")
    @Expose
    var giftStatus: String? = null
}
