/*
 * Request body that Gson writes to the JSON keys app_user_id, bg_offer_id and shared_with_email; a
 * default Gson leaves out any field still null.
 */
package com.galmebex.dao.model.heart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AssignHeartRequest {
    @SerializedName("app_user_id")
    @Expose
    var appUserId: Int? = null

    @SerializedName("bg_offer_id")
    @Expose
    var bgOfferId: Int? = null

    @SerializedName("shared_with_email")
    @Expose
    var sharedWithEmail: String? = null
}
