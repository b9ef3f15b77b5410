/*
 * Gson-mapped share record binding snake_case keys to nullable ids, with the share date kept as a
 * raw string.
 */
package com.galmebex.dao.model.offer

import com.google.gson.annotations.SerializedName

data class UserFBShare (

    @SerializedName("id")
    var id : Int?,

    @SerializedName("bg_offer_id")
    var bgOfferId : Int?,

    @SerializedName("app_user_id")
    var appUserId: Int?,

    @SerializedName("shared_on_date")
    var sharedOnDate  : String?,

    @SerializedName("heart_id")
    var heartId: Int?


)
