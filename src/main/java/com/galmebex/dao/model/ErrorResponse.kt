package com.galmebex.dao.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Error body of 4xx/503 replies, parsed with an @Expose-only Gson; only message is read.
 */
class ErrorResponse {
    @Expose
    @SerializedName("message")
    var message: String? = null

    @Expose
    @SerializedName("status_code")
    var statusCode: Int? = null
}
