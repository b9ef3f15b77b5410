/*
 * Pivot row joining a branch to an offer; offerId is read from either "bg_offer_id" or
 * "standard_offer_id".
 */
package com.galmebex.dao.model.offer

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OfferBranchPivot {

    @SerializedName("id")
    @Expose
    var id: Int?= null

    @SerializedName(value = "bg_offer_id",alternate = ["standard_offer_id"])
    @Expose
    var offerId: Int?= null

    @SerializedName("branch_id")
    @Expose
    var branchId: Int?= null
}
