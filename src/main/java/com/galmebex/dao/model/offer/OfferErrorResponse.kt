package com.galmebex.dao.model.offer

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OfferErrorResponse {

    @SerializedName("error")
    @Expose
   var error: Error? = null
    /**
     * Property names do not match their keys: source holds "lat", email "lng", socialId
     * "offer_type", each as a list of strings.
     */
    inner class Error{
        @SerializedName("lat")
        @Expose
        var source: List<String>? = null
        @SerializedName("lng")
        @Expose
        var email: List<String>? = null
        @SerializedName("offer_type")
        @Expose
        var socialId: List<String>? = null
    }
}
