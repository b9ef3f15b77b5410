/*
 * Holds the server reply to sharing an offer by email, as parsed by Gson.
 */
package com.galmebex.dao.model.offer

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

 class ShareEmailResponse {
    @SerializedName("error")
    @Expose
     var error: String? = null

    @SerializedName("message")
    @Expose
     var message: String? = null

    @SerializedName("status_code")
    @Expose
     var statusCode: Int? = null

    /**
     * This list and the next two are typed as lists of strings, so ids under bg_offer_id and
     * app_user_id are held as text, not numbers.
     */
    @SerializedName("shared_with_email")
    @Expose
     var sharedWithEmail: List<String>? = null

    @SerializedName("bg_offer_id")
    @Expose
     var bgOfferId: List<String>? = null

    @SerializedName("app_user_id")
    @Expose
     var appUserId: List<String>? = null

}
