/*
 * Wraps one sponsor reply: a status code and a single Data object under data.
 */
package com.galmebex.dao.model.sponsor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SponsorDetailResponse {
    @Expose
    @SerializedName("status_code")
    var statusCode: Int? = null

    @Expose
    @SerializedName("data")
    var data: Data? = null
}
