/*
 * Gson model of a response holding a nullable list of Country items and a boolean response flag.
 */
package com.galmebex.dao.model.master

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.dao.model.user.Country

class CountryResponse {
    @SerializedName("data")
    @Expose
    var data: MutableList<Country>? = null

    @SerializedName("response")
    @Expose
    var response: Boolean = false
}
