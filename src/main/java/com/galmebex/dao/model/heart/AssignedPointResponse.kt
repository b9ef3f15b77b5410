/*
 * Gson target for a reply that carries a Boolean result, an error or message text, a heart id, a
 * nested BgOfferDetail.Data and a heart count, each nullable so absent keys stay null.
 */
package com.galmebex.dao.model.heart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.dao.model.offer.BgOfferDetail

class AssignedPointResponse {

    @SerializedName("response")
    @Expose
    var response: Boolean? = null

    @SerializedName("error")
    @Expose
    var error: String? = null

    @SerializedName("heart_id")
    @Expose
    var heartId: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("offer_detail")
    @Expose
    var offerDetail: BgOfferDetail.Data? = null

    @SerializedName("heart_count")
    @Expose
    var heartCount: Int? = null

}
