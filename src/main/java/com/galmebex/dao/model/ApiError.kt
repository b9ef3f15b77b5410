/*
 * Holds an error body read from JSON: a map of message lists, a message and a status code.
 */
package com.galmebex.dao.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiError {

    /**
     * Filled from the "error" object, with each key mapping to a list of strings. It stays null
     * when that key is absent.
     */
    @SerializedName("error")
    @Expose
    var errors: Map<String, List<String>>? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

}
