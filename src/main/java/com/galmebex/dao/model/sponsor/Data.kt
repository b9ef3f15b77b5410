package com.galmebex.dao.model.sponsor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Sponsor detail; description is HTML. image is rewritten in place through makeUrl.
 */
class Data {
    @Expose
    @SerializedName("id")
    var id: Int? = null

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("image")
    var image: String? = null

    @Expose
    @SerializedName("url")
    var url: String? = null

    @Expose
    @SerializedName("description")
    var description: String? = null
}
