/*
 * Gson-mapped gift record that points to a standard offer by id, with expiry date, points balance
 * and status left as nullable strings.
 */
package com.galmebex.dao.model.offer

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserGift {

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("standard_offer_id")
    @Expose
    var standardOfferId: Int? = null

    @SerializedName("gift_expiry_date")
    @Expose
    var giftExpiryDate: String? = null

    /**
     * Kept as a string, so numeric use requires the caller to parse it.
     */
    @SerializedName("points_balance")
    @Expose
    var pointsBalance: String? = null

    @SerializedName("gift_status")
    @Expose
    var giftStatus: String? = null


}
