/*
 * Maps a reply holding a status code and a single Data record with audit fields, the user id and
 * the bg_offer_id.
 */
package com.galmebex.dao.model.favorite

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FavoriteOfferResponse {
    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

    @SerializedName("data")
    @Expose
    var data: Data? = null

    inner class Data {

        @SerializedName("status")
        @Expose
        var status: String? = null

        @SerializedName("updated_by")
        @Expose
        var updatedBy: Int? = null

        @SerializedName("created_at")
        @Expose
        var createdAt: String? = null

        @SerializedName("id")
        @Expose
        var id: Int? = null

        /**
         * app_user_id and bg_offer_id are decoded as String here, although PostFavOfferRequest
         * sends them as Int, so compare them as text or parse them first.
         */
        @SerializedName("app_user_id")
        @Expose
        var appUserId: String? = null

        @SerializedName("updated_at")
        @Expose
        var updatedAt: String? = null

        @SerializedName("bg_offer_id")
        @Expose
        var bgOfferId: String? = null

        @SerializedName("created_by")
        @Expose
        var createdBy: Int? = null

    }
}
