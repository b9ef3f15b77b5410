/*
 * Request body carrying the user id, the offer type and a position sent as lat and lng. With
 * Gson's default settings, null fields are left out of the JSON.
 */
package com.galmebex.dao.model.favorite

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FavoriteDealRequest {
    @SerializedName("app_user_id")
    @Expose
    var appUserId: Int? = null


    @SerializedName("offer_type")
    @Expose
    var offerType: String? = null


    @SerializedName("lat")
    @Expose
    var latitude: Double? = null


    @SerializedName("lng")
    @Expose
    var longitude: Double? = null
}
