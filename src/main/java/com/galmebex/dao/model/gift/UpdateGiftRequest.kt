package com.galmebex.dao.model.gift

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * type is "bg" or "standard"; action is one of the EGiftAction values.
 */
class UpdateGiftRequest {
    @Expose
    @SerializedName("id")
    var id: Int? = null

    @Expose
    @SerializedName("type")
    var type: String? = null

    @Expose
    @SerializedName("action")
    var action: String? = null

    @Expose
    @SerializedName("app_user_id")
    var appUserId: Int? = null
}
