package com.galmebex.dao.model.favorite

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Request body of get_favorite_companies. Gson omits null fields, so unset coordinates are not
 * sent.
 */
class FavoriteBrandRequest {
    @Expose
    @SerializedName("app_user_id")
    var appUserId: Int? = null

    @Expose
    @SerializedName("lat")
    var latitude: Double? = null

    @Expose
    @SerializedName("lng")
    var longitude: Double? = null
}
