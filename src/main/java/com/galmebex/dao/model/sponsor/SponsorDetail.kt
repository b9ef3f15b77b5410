package com.galmebex.dao.model.sponsor

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A data class, so the home sponsor cards can be compared by content. linkContent "Yes" means the
 * url is opened directly.
 */
data class SponsorDetail(
    @Expose
    @SerializedName("id")
    var id: Int? = null,

    @Expose
    @SerializedName("name")
    var name: String? = null,

    @Expose
    @SerializedName("title2")
    var title2: String? = null,

    @Expose
    @SerializedName("image")
    var image: String? = null,

    @Expose
    @SerializedName("link_content")
    var linkContent: String? = null,

    @Expose
    @SerializedName("url")
    var url: String? = null
)
