/*
 * Wraps one company Data object, the list under user_favorite, and a status code from a JSON
 * reply. Each stays null when its key is absent.
 */
package com.galmebex.dao.model.company

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.dao.model.favorite.UserFavoriteDetail

@Suppress("unused")
class CompanyDetail {

    @SerializedName("data")
    @Expose
    var data: Data? = null
    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null
    @SerializedName("user_favorite")
    @Expose
    var userFavorite: List<UserFavoriteDetail>? = null

}
