package com.galmebex.dao.model.offer

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Brand summary nested in offers, gifts, hearts and search results.
 */
class Company {
    @Expose
    @SerializedName("id")
    var id: Int? = null

    @Expose
    @SerializedName("brand_name")
    var brandName: String? = null

    @Expose
    @SerializedName("brand_logo")
    var brandLogo: String? = null

    @Expose
    @SerializedName("galmebex_score")
    var galmebexScore: String? = null
}
