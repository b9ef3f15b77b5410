/*
 * Request body for fetching offers. With Gson's default settings, null fields are left out of the
 * JSON, so unset filters are not sent. Location goes as Float lat and lng, and pageLimit is sent
 * under the key "limit".
 */
package com.galmebex.dao.model.offer

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OfferRequest {

    @SerializedName("token")
    @Expose
    var token: String? = null

    @SerializedName("offer_category_id")
    @Expose
    var offerCategoryId: Int? = null

    @SerializedName("offer_type")
    @Expose
    var offerType: String? = null

    @SerializedName("offer_tags")
    @Expose
    var offerTags: String? = null

    @SerializedName("app_user_id")
    @Expose
    var appUserId: Int? = null

    @SerializedName("lat")
    @Expose
    var lat: Float? = null

    @SerializedName("lng")
    @Expose
    var lng: Float? = null

    @SerializedName("recommended")
    @Expose
    var recommended: Int? = null

    @SerializedName("page")
    @Expose
    var page: Int? = null

    @SerializedName("limit")
    @Expose
    var pageLimit: Int? = null

}
