/*
 * Maps a brand search reply through Gson: a status code plus a list of brand entries. Their names,
 * score, logo, branch and distance fill the search list, and their company id opens the detail
 * screen.
 */
package com.galmebex.ui.outlet.search

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SearchBrandModel {

    @Expose
    @SerializedName("status_code")
    var statusCode: Int? = null

    @Expose
    @SerializedName("data")
    var data: List<SearchBrandModel.BrandDetail>? = null

    inner class BrandDetail {

        @Expose
        @SerializedName("brand_descripton")
        var brandDescription: String? = null

        @Expose
        @SerializedName("brand_logo")
        var brandLogo: String? = null

        @Expose
        @SerializedName("galmebex_score")
        var galmebexScore: String? = null

        @Expose
        @SerializedName("brand_name")
        var brandName: String? = null

        @Expose
        @SerializedName("branch_name")
        var branchName: String? = null

        @Expose
        @SerializedName("branch_location")
        var branchLocation: String? = null

        /**
         * The list row shows this with a km suffix and prints null as 0.0.
         */
        @Expose
        @SerializedName("distance")
        var distance: Double? = null

        @Expose
        @SerializedName("company_id")
        var companyId: Int? = null

        @Expose
        @SerializedName("branch_id")
        var branchId: Int? = null
    }

}
