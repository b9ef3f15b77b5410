/*
 * Wraps the search response, whose data array Gson turns into SearchOfferDetail items.
 */
package com.galmebex.dao.model.offer

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SearchOffers {
    @SerializedName("data")
    @Expose
    var data: List<SearchOfferDetail>? = null

}
