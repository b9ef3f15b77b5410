/*
 * Gson body of a support message; each of the four fields is @Expose under its snake_case key, so
 * an @Expose-only Gson writes all of them.
 */
package com.galmebex.dao.model.support

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Request body of create_appuser_support.
 */
class PostAppSupportRequest {
    @Expose
    @SerializedName("support_type")
    var supportType: String? = null

    @Expose
    @SerializedName("email")
    var email: String? = null

    @Expose
    @SerializedName("message")
    var message: String? = null

    @Expose
    @SerializedName("app_user_id")
    var appUserId: Int? = null
}
