/*
 * Receives the home deals reply, with one nullable field per key listed in
 * HomeDealRequest.responseKeys, so the two classes must change together.
 */
package com.galmebex.dao.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.dao.model.offer.BGOffers
import com.galmebex.dao.model.offer.StandardOffers

@Suppress("unused")
class HomeDealResponse {

    @SerializedName("bg")
    @Expose
    var bg: BGOffers? = null

    /**
     * bg_recommended and standard_recommended are the keys paired with recommended "1" in the
     * request. Any field whose key is missing stays null.
     */
    @SerializedName("bg_recommended")
    @Expose
    var bgRecommended: BGOffers? = null

    @SerializedName("standard")
    @Expose
    var standard: StandardOffers? = null

    @SerializedName("standard_recommended")
    @Expose
    var standardRecommended: StandardOffers? = null

}
