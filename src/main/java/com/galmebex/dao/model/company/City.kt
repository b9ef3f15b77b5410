package com.galmebex.dao.model.company

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * City of a company (Data.city); only carried, nothing reads its fields.
 */
class City {
    @Expose
    @SerializedName("id")
    var id: Int? = null

    @Expose
    @SerializedName("name")
    var name: String? = null
}
