/*
 * Request body sending an app_user_id with a prepared_point_code string; both start null, and a
 * default Gson omits null fields.
 */
package com.galmebex.dao.model.heart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AssignPreparedHeartRequest {

    @SerializedName("app_user_id")
    @Expose
    var appUserId: Int? = null

    @SerializedName("prepared_point_code")
    @Expose
    var preparedPointCode: String? = null

}
