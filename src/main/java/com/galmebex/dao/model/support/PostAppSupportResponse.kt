package com.galmebex.dao.model.support

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Reply of create_appuser_support; callers only check that it is there.
 */
class PostAppSupportResponse {
    @Expose
    @SerializedName("message")
    var message: String? = null

    @Expose
    @SerializedName("status_code")
    var statusCode: Int? = null
}
