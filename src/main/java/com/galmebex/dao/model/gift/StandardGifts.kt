/*
 * Holds the parsed response for standard gifts and mirrors the shape of BgGifts. It has a status
 * code and a list of Detail entries, and each entry nests a StandardOffer and a Company. Several
 * fields have different types from the matching BgGifts fields. companyRemarks, termsConditions
 * and posDiscountCode are Any?, while offerEligibility and redemptionDatetime are String?. Code
 * that handles both kinds of gift has to account for these differences. Detail entries can be
 * passed to BgGifts.sortGiftByDate, which reads their updatedAt.
 */
package com.galmebex.dao.model.gift

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.dao.model.offer.Company
import com.galmebex.dao.model.offer.RedemptionBranch

class StandardGifts {

    @SerializedName("data")
    @Expose
    var data: List<Detail>? = null

    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

    inner class Detail {
        @SerializedName("company_id")
        @Expose
        var companyId: Int? = null

        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("offer_description")
        @Expose
        var offerDescription: String? = null

        /**
         * The points balance arrives as a JSON string and is kept as a String, not a number.
         */
        @SerializedName("points_balance")
        @Expose
        var pointBalance: String? = null

        @SerializedName("offer_image")
        @Expose
        var offerImage: String? = null

        @SerializedName("redeemed_branch_id")
        @Expose
        var redeemedBranchId: Int? = null

        @SerializedName("gift_expiry_date")
        @Expose
        var giftExpiryDate: String? = null

        @SerializedName("created_at")
        @Expose
        var createdAt: String? = null

        /**
         * Gson fills an Any? field with a String, a Double, a map, a list or null, depending on
         * the JSON value.
         */
        @SerializedName("company_remarks")
        @Expose
        var companyRemarks: Any? = null

        @SerializedName("offer_eligibility")
        @Expose
        var offerEligibility: String? = null

        @SerializedName("terms_conditions")
        @Expose
        var termsConditions: Any? = null

        @SerializedName("pos_discount_code")
        @Expose
        var posDiscountCode: Any? = null

        @SerializedName("redemption_datetime")
        @Expose
        var redemptionDatetime: String? = null

        @SerializedName("standard_offer_id")
        @Expose
        var standardOfferId: Int? = null

        @SerializedName("updated_at")
        @Expose
        var updatedAt: String? = null

        @SerializedName("app_user_id")
        @Expose
        var appUserId: Int? = null

        @SerializedName("gift_status")
        @Expose
        var giftStatus: String? = null

        @SerializedName("issued_branch_id")
        @Expose
        var issuedBranchId: Int? = null

        @SerializedName("company")
        @Expose
        var company: Company? = null

        @SerializedName("standard_offer")
        @Expose
        var standardOffer: StandardOffer? = null

        /**
         * expiryDate and isExpired have no JSON annotations. They keep their defaults unless some
         * code sets them after parsing.
         */
        var expiryDate: String? = null

        var isExpired: Boolean = false

    }

    /**
     * Parent offer of a standard gift. Its redemption branches come from a different key than the
     * one BgOffer uses.
     */
    inner class StandardOffer {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("offer_eligibility")
        @Expose
        var offerEligibility: String? = null

        @SerializedName("offer_title")
        @Expose
        var offerTitle: String? = null

        @SerializedName("standard_offer_redemption_branches")
        @Expose
        var redemptionBranches: List<RedemptionBranch>? = null

        @SerializedName("offer_image")
        @Expose
        var offerImage: String? = null

        @SerializedName("standard_type")
        @Expose
        var standardType: String? = null
    }
}
