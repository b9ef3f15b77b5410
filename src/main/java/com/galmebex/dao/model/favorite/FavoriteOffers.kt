/*
 * Maps a list of favorite offers: a status code and Detail entries with a title, short
 * description, image, brand name and distance.
 */
package com.galmebex.dao.model.favorite

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FavoriteOffers {
    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

    @SerializedName("data")
    @Expose
    var data: List<Detail>? = null


    inner class Detail {
        /**
         * An entry holds both a bg offer id and a standard offer id. Both are nullable, so check
         * which one is set before using it.
         */
        @SerializedName("bg_offer_id")
        @Expose
        var bgOfferId: Int? = null

        @SerializedName("offer_short_description")
        @Expose
        var offerShortDescription: String? = null

        @SerializedName("standard_offer_id")
        @Expose
        var standardOfferId: Int? = null

        @SerializedName("standard_type")
        @Expose
        var standardType: String? = null

        @SerializedName("updated_at")
        @Expose
        var updatedAt: String? = null

        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("offer_title")
        @Expose
        var offerTitle: String? = null

        @SerializedName("brand_name")
        @Expose
        var brandName: String? = null

        @SerializedName("offer_image")
        @Expose
        var offerImage: String? = null

        /**
         * Decoded as Double, so a whole-number distance in the JSON still parses.
         */
        @SerializedName("distance")
        @Expose
        var distance: Double? = null

    }
}
