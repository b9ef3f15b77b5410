/*
 * Builds the body for a home deals request: an optional location plus fixed comma-separated lists
 * that are read position by position.
 */
package com.galmebex.dao.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Suppress("unused")
class HomeDealRequest {

    @SerializedName("lat")
    @Expose
    var lat: Float? = null

    @SerializedName("lng")
    @Expose
    var lng: Float? = null

    /**
     * Position i of offer_type, response_keys and recommended forms one sub-request, so each
     * string holds requests = 4 entries. For example, the third entry is "bg", "bg_recommended",
     * "1".
     */
    @SerializedName("offer_type")
    @Expose
    val offerType: String = "bg,standard,bg,standard"

    @SerializedName("response_keys")
    @Expose
    val responseKeys: String = "bg,standard,bg_recommended,standard_recommended"

    @SerializedName("requests")
    @Expose
    val requests: Int = 4

    @SerializedName("recommended")
    @Expose
    val recommended: String = "null,null,1,1"

}
