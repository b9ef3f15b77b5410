/*
 * Holds one offer summary from a search result list, as Gson builds it from JSON. Every field is
 * nullable and stays null when the response leaves out its key.
 */
package com.galmebex.dao.model.offer

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SearchOfferDetail {
    /**
     * The recommended flag arrives as an Int, not a Boolean.
     */
    @SerializedName("recommended")
    @Expose
     var recommended: Int? = null

    @SerializedName("company_id")
    @Expose
     var companyId: Int? = null

    @SerializedName("id")
    @Expose
     var id: Int? = null

    @SerializedName("offer_short_description")
    @Expose
     var offerShortDescription: String? = null

    @SerializedName("offer_title")
    @Expose
     var offerTitle: String? = null

    @SerializedName("offer_type")
    @Expose
     var offerType: String? = null

    @SerializedName("standard_type")
    @Expose
     var standardType: String? = null

    @SerializedName("distance")
    @Expose
     var distance: Double? = null

    @SerializedName("offer_image")
    @Expose
     var offerImage: String? = null

    /**
     * The nested company object is parsed by Gson into the Company type.
     */
    @SerializedName("company")
    @Expose
     var company: Company? = null
}
