/*
 * Request body with an app user id and an id, both nullable Ints that stay null until set.
 */
package com.galmebex.dao.model.company

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Suppress("unused")
class CompanyRequest {

    @SerializedName("app_user_id")
    @Expose
    var appUserId: Int? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null
    
}
