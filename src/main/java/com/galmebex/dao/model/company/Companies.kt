/*
 * Holds company entries from "data" with paging metadata from "meta", reusing the Meta type nested
 * in BGOffers.
 */
package com.galmebex.dao.model.company

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.dao.model.favorite.Branch
import com.galmebex.dao.model.offer.BGOffers

@Suppress("unused")
class Companies {

    @SerializedName("data")
    @Expose
    var data: List<Detail>? = null
    @SerializedName("meta")
    @Expose
    var meta: BGOffers.Meta? = null

    /**
     * As an inner class, each Detail instance is tied to an enclosing Companies object. Each entry
     * carries a branch, a brand name and logo, an id, and a score kept as a string.
     */
    inner class Detail {

        @SerializedName("branch")
        @Expose
        var branch: Branch? = null

        @SerializedName("brand_logo")
        @Expose
        var brandLogo: String? = null

        @SerializedName("brand_name")
        @Expose
        var brandName: String? = null

        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("galmebex_score")
        @Expose
        var galmebexScore: String? = null

    }

}
