/*
 * Request body with a user id, an Int status, a standard offer id and a bg offer id. A null id is
 * left out of the JSON under Gson's defaults.
 */
package com.galmebex.dao.model.favorite

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PostFavOfferRequest {

    @SerializedName("app_user_id")
    @Expose
    var appUserId: Int? = null


    @SerializedName("status")
    @Expose
    var status: Int? = null


    @SerializedName("standard_offer_id")
    @Expose
    var standardOfferId: Int? = null


    @SerializedName("bg_offer_id")
    @Expose
    var bgOfferId: Int? = null
}
