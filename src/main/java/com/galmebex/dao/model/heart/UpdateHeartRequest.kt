/*
 * Request body carrying an action string with the app_user_id and bg_offer_id it applies to; a
 * default Gson omits null fields.
 */
package com.galmebex.dao.model.heart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateHeartRequest {

    @SerializedName("action")
    @Expose
    var action: String? = null

    @SerializedName("app_user_id")
    @Expose
    var appUserId: Int? = null

    @SerializedName("bg_offer_id")
    @Expose
    var bgOfferId: Int? = null

}
