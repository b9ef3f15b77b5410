package com.galmebex.dao.model.offer

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OfferErrorResponse {

    @SerializedName("error")
    @Expose
   var error: Error? = null
    /**
     * The messages for each rejected field, as a list of strings.
     */
    inner class Error{
        @SerializedName("lat")
        @Expose
        var lat: List<String>? = null
        @SerializedName("lng")
        @Expose
        var lng: List<String>? = null
        @SerializedName("offer_type")
        @Expose
        var offerType: List<String>? = null
    }
}
