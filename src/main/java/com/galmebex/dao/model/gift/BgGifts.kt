/*
 * Holds the parsed response for one kind of gift and provides a shared date sort for gift entries.
 * Gson fills BgGifts from JSON: a status code plus a list of Detail entries, each of which can
 * nest a BgOffer and a Company. Detail also has two properties, expiryDate and isExpired, that
 * have no JSON mapping. sortGiftByDate works on a mixed MutableList<Any>, so BgGifts.Detail and
 * StandardGifts.Detail entries can be ordered together in one list. It reads updated_at from each
 * entry through DateTimeUtil.getDateTime.
 */
package com.galmebex.dao.model.gift

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.dao.model.offer.Company
import com.galmebex.dao.model.offer.RedemptionBranch
import com.galmebex.utils.DateTimeUtil
import java.util.Collections

/**
 * The serialized names are the keys in the response JSON, and every field is nullable. A key that
 * is absent therefore leaves its field null.
 */
class BgGifts {
    @SerializedName("data")
    @Expose
    var data: List<Detail>? = null

    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

    /**
     * One gift record from the data array. Fields typed Any? take whatever JSON value arrives,
     * which with Gson is a String, a Double, a map, a list or null, so callers have to check the
     * type before using them.
     */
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

        @SerializedName("gift_image")
        @Expose
        var giftImage: String? = null

        @SerializedName("redeemed_branch_id")
        @Expose
        var redeemedBranchId: Int? = null

        @SerializedName("gift_expiry_date")
        @Expose
        var giftExpiryDate: String? = null

        @SerializedName("created_at")
        @Expose
        var createdAt: String? = null

        @SerializedName("company_remarks")
        @Expose
        var companyRemarks: String? = null

        @SerializedName("offer_eligibility")
        @Expose
        var offerEligibility: Any? = null

        @SerializedName("pos_discount_code")
        @Expose
        var posDiscountCode: String? = null

        @SerializedName("redemption_datetime")
        @Expose
        var redemptionDatetime: Any? = null

        @SerializedName("bg_offer_id")
        @Expose
        var bgOfferId: Int? = null

        @SerializedName("updated_at")
        @Expose
        var updatedAt: String? = null

        @SerializedName("deleted_by")
        @Expose
        var deletedBy: Any? = null

        @SerializedName("gift_status")
        @Expose
        var giftStatus: String? = null

        @SerializedName("created_by")
        @Expose
        var createdBy: Int? = null

        @SerializedName("offer_image")
        @Expose
        var offerImage: String? = null

        @SerializedName("app_user_id")
        @Expose
        var appUserId: Int? = null

        @SerializedName("gift_name")
        @Expose
        var giftName: String? = null

        @SerializedName("updated_by")
        @Expose
        var updatedBy: Int? = null

        @SerializedName("deleted_at")
        @Expose
        var deletedAt: Any? = null

        @SerializedName("issued_branch_id")
        @Expose
        var issuedBranchId: Int? = null

        @SerializedName("terms_conditions")
        @Expose
        var termsConditions: String? = null

        /**
         * Nested offer that the gift came from. It holds the title, the image and the branches
         * where the gift can be redeemed.
         */
        @SerializedName("bg_offer")
        @Expose
        var bgOffer: BgOffer? = null

        @SerializedName("company")
        @Expose
        var company: Company? = null

        var expiryDate: String? = null

        var isExpired: Boolean = false

    }

    /**
     * Slim view of the parent offer that is embedded in a gift record.
     */
    inner class BgOffer {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("offer_title")
        @Expose
        var offerTitle: String? = null

        @SerializedName("bg_offer_redemption_branches")
        @Expose
        var redemptionBranches: List<RedemptionBranch>? = null

        @SerializedName("offer_image")
        @Expose
        var offerImage: String? = null
    }

    companion object {
        // Sorts newest first by updated_at; entries without a date go last.
        @JvmStatic
        fun sortGiftByDate(gifts: MutableList<Any>) {
            // Collections.sort is stable, so entries that compare as equal keep their input order.
            // The sort reorders the caller's list in place and returns nothing.
            Collections.sort(gifts) { o1, o2 ->
                val date1 = when (o1) {
                    is BgGifts.Detail -> {
                        // Both Detail types are parsed with the same pattern. Any other element
                        // type gives null and sorts to the end.
                        DateTimeUtil.getDateTime(
                                o1.updatedAt, "yyyy-MM-dd HH:mm:ss")
                    }
                    is StandardGifts.Detail -> {
                        DateTimeUtil.getDateTime(
                                o1.updatedAt, "yyyy-MM-dd HH:mm:ss")
                    }
                    else ->
                        null
                }
                val date2 = when (o2) {
                    is BgGifts.Detail -> {
                        DateTimeUtil.getDateTime(
                                o2.updatedAt, "yyyy-MM-dd HH:mm:ss")
                    }
                    is StandardGifts.Detail -> {
                        DateTimeUtil.getDateTime(
                                o2.updatedAt, "yyyy-MM-dd HH:mm:ss")
                    }
                    else ->
                        null
                }
                when {
                    // This branch has no explicit return, but it still yields 0 because the when
                    // is the lambda's last expression.
                    date1 == null && date2 == null -> 0
                    date1 == null -> return@sort 1
                    date2 == null -> return@sort -1
                    date2 == date1 -> return@sort 0
                    // The later date sorts first. For example, if o1 was updated before o2, then
                    // date2 > date1 returns 1, which places o1 after o2.
                    date2 > date1 -> return@sort 1
                    else -> return@sort -1
                }
            }
        }
    }
}
