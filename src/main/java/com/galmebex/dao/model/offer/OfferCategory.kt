/*
 * Offer category as a data class; Gson fills each property from its annotated key, and an absent
 * key leaves it null.
 */
package com.galmebex.dao.model.offer

import com.google.gson.annotations.SerializedName

data class OfferCategory(
        @SerializedName("id")
        var id: Int?,
        @SerializedName("name")
        var name: String?,
        @SerializedName("category_icon")
        var categoryIcon: String?,
        @SerializedName("category_image")
        var categoryImage: String?
)
