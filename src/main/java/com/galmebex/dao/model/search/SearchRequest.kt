/*
 * Carries search parameters for JSON: offer type, latitude and longitude sent as lat and lng, and
 * query text, each null until assigned.
 */
package com.galmebex.dao.model.search

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SearchRequest {
    @Expose @SerializedName("offer_type")
    var offerType: String? = null

    @Expose @SerializedName("lat")
    var latitude: Double? = null

    @Expose @SerializedName("lng")
    var longitude: Double? = null

    @Expose @SerializedName("search_query")
    var searchQuery: String? = null
}
