package com.galmebex.dao.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * E-mail login sends email and password; social login sends socialId, names, email, source
 * (LoggedInMode.source) and basePic (a Base64 photo). Keys match LoginErrorResponse.
 */
class UserLoginRequest {
    @Expose
    @SerializedName("email")
    var email: String? = null

    @Expose
    @SerializedName("password")
    var password: String? = null

    @Expose
    @SerializedName("social_id")
    var socialId: String? = null

    @Expose
    @SerializedName("first_name")
    var firstName: String? = null

    @Expose
    @SerializedName("last_name")
    var lastName: String? = null

    @Expose
    @SerializedName("source")
    var source: String? = null

    @Expose
    @SerializedName("base_pic")
    var basePic: String? = null
}
