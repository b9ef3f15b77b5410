package com.galmebex.dao.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * imageUrl is the local picture chosen on the device; it stays out of the JSON (transient) and
 * is sent as profilePic, a Base64 JPEG.
 */
class UpdateProfileRequest {
    @Expose
    @SerializedName("app_user_id")
    var appUserId: Int? = null

    @Expose
    @SerializedName("first_name")
    var firstName: String? = null

    @Expose
    @SerializedName("last_name")
    var lastName: String? = null

    @Expose
    @SerializedName("gender")
    var gender: String? = null

    @Expose
    @SerializedName("mobile")
    var mobile: String? = null

    @Expose
    @SerializedName("birth_date")
    var birthDate: String? = null

    @Expose
    @SerializedName("country_id")
    var countryId: Int? = null

    @Expose
    @SerializedName("profile_pic")
    var profilePic: String? = null

    @Transient
    var imageUrl: String? = null
}
