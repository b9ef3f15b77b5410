/*
 * Holds one favorite record: its id, a status and the related company or offer ids.
 */
package com.galmebex.dao.model.favorite

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserFavoriteDetail {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("status")
    @Expose
    var status: Int? = null
        get() {
            // Kotlin reads turn a missing or null status into 0. Gson reads and writes the backing
            // field, so the JSON output keeps it null.
            return field ?: 0
        }

    @SerializedName("company_id")
    @Expose
    var companyId: Int? = null

    @SerializedName("standard_offer_id")
    @Expose
    var standardOfferId: Int? = null

    @SerializedName("bg_offer_id")
    @Expose
    var bgOfferId: Int? = null

}
