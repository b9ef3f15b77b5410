/*
 * One offer image path; offerId is read from either "bg_offer_id" or "standard_offer_id".
 */
package com.galmebex.dao.model.offer

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OfferPicture {

    @SerializedName("image_path")
    @Expose
    var imagePath: String? = null

    @SerializedName(value = "bg_offer_id",alternate = ["standard_offer_id"])
    @Expose
    var offerId: Int?= null

}
