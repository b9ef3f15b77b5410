/*
 * Request body pairing an app_user_id with a heart_status string; a default Gson drops whichever
 * is null.
 */
package com.galmebex.dao.model.heart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OfferHeartRequest {

    @SerializedName("app_user_id")
    @Expose
    var appUserId: Int? = null

    @SerializedName("heart_status")
    @Expose
    var heartStatus: String? = null



}
