/*
 * Maps a response made of a status code and a list of Detail entries, each giving a company's id,
 * brand name, logo, score and nested Branch. A key missing from the JSON leaves its field null.
 */
package com.galmebex.dao.model.favorite

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FavoriteCompanies {
    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null
    @SerializedName("data")
    @Expose
    var data: List<Detail>? = null


    inner class Detail {

        @SerializedName("branch")
        @Expose
        var branch: Branch? = null

        /**
         * Read from its own id key, separate from company_id, so it need not equal companyId.
         */
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("brand_logo")
        @Expose
        var brandLogo: String? = null

        @SerializedName("galmebex_score")
        @Expose
        var galmebexScore: String? = null

        @SerializedName("brand_name")
        @Expose
        var brandName: String? = null

        @SerializedName("company_id")
        @Expose
        var companyId: Int? = null

        @SerializedName("updated_at")
        @Expose
        var updatedAt: String? = null
    }
}
