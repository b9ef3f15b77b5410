package com.galmebex.dao.model.category

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A tag attached to an offer detail (bg_offer_tags, standard_offer_tags).
 */
class OfferTag {
    @Expose
    @SerializedName("id")
    var id: Int? = null

    @Expose
    @SerializedName("name")
    var name: String? = null
}
