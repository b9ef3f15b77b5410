package com.galmebex.dao.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Plain reply of the action routes. error is read from 422 bodies parsed with an @Expose-only
 * Gson, so every field carries @Expose.
 */
class GenericResponse {
    @Expose
    @SerializedName("message")
    var message: String? = null

    @Expose
    @SerializedName("error")
    var error: String? = null

    @Expose
    @SerializedName("status_code")
    var statusCode: Int? = null
}
