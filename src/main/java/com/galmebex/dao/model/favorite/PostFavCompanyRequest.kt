/*
 * Request body pairing a user id and a company id with an Int status. Gson's defaults leave null
 * fields out of the JSON.
 */
package com.galmebex.dao.model.favorite

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PostFavCompanyRequest {
    @SerializedName("app_user_id")
    @Expose
    var appUserId: Int? = null


    @SerializedName("company_id")
    @Expose
    var companyId: Int? = null


    @SerializedName("status")
    @Expose
    var status: Int? = null
}
