/*
 * Wraps a list of CategoryDetail read from the JSON "data" array, plus a status code. Both stay
 * null when absent.
 */
package com.galmebex.dao.model.category

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Suppress("unused")
class CategoryResponse {

    @SerializedName("data")
    @Expose
    var categoryDetail: List<CategoryDetail>? = null
    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

}
