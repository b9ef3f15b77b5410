/*
 * One heart on an offer. The custom getters return an empty string for a missing heartStatus and 0
 * for a missing confirmedStatus, so reads never yield null.
 */
package com.galmebex.dao.model.offer

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OfferUserHeart {

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("bg_offer_id")
    @Expose
    var bgOfferId: Int? = null

    @SerializedName("heart_source")
    @Expose
    var heartSource: String? = null

    @SerializedName("heart_status")
    @Expose
    var heartStatus: String? = null
        get() = field ?:""

    @SerializedName("confirmed_status")
    @Expose
    var confirmedStatus: Int? = null
        get() = field ?: 0
}
