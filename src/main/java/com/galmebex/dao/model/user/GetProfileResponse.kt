/*
 * Wraps a profile reply: a status code and the user details read from the data key.
 */
package com.galmebex.dao.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetProfileResponse {
    @Expose
    @SerializedName("status_code")
    var statusCode: Int? = null

    @Expose
    @SerializedName("data")
    var userDetail: UserDetail? = null
}
