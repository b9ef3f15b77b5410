/*
 * Wraps a sponsor list reply: a status code and a list of SponsorDetail entries, both nullable.
 */
package com.galmebex.dao.model.sponsor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SponsorResponse {
    @Expose
    @SerializedName("status_code")
    var statusCode: Int? = null

    @Expose
    @SerializedName("data")
    var data: List<SponsorDetail>? = null
}
