/*
 * Gson model of one heart record tying an app user id to an offer id, with its status text,
 * confirmed_status number, source text and creating branch id; Hearts.Detail holds a list of
 * these, and every field is nullable so missing keys leave null.
 */
package com.galmebex.dao.model.heart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BgOfferUserHeart {

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("app_user_id")
    @Expose
    var appUserId: Int? = null

    @SerializedName("bg_offer_id")
    @Expose
    var bgOfferId: Int? = null

    @SerializedName("heart_status")
    @Expose
    var heartStatus: String? = null

    @SerializedName("confirmed_status")
    @Expose
    var confirmedStatus: Int? = null

    @SerializedName("created_by_branch_id")
    @Expose
    var createdByBranchId: Int? = null

    @SerializedName("heart_source")
    @Expose
    var heartSource: String? = null


}
