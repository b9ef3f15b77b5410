/*
 * Gson target for a response holding a status code and a list of heart entries, each a Detail that
 * joins offer text, gift and share settings, and heart status. Each Detail can nest its Company
 * and its own list of BgOfferUserHeart records, so one parse builds the whole tree. The JSON keys
 * come only from the @SerializedName values, not from the Kotlin names. Every mapped field is
 * nullable, so a key missing from the JSON leaves null rather than failing the parse.
 */
package com.galmebex.dao.model.heart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.dao.model.offer.Company

class Hearts {

    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

    /**
     * Null when the key is absent or JSON null; an empty JSON array gives an empty list.
     */
    @SerializedName("data")
    @Expose
    var data: List<Detail>? = null

    /**
     * Offer summary whose five keys also appear, under the same names, in Detail.
     */
    inner class BgOffer {

        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("offer_title")
        @Expose
        var offerTitle: String? = null

        @SerializedName("offer_short_description")
        @Expose
        var offerShortDescription: String? = null

        @SerializedName("offer_description")
        @Expose
        var offerDescription: String? = null

        @SerializedName("offer_image")
        @Expose
        var offerImage: String? = null
    }

    /**
     * One entry of data; the fields typed Any? take whatever JSON value their key holds.
     */
    inner class Detail {

        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("offer_title")
        @Expose
        var offerTitle: String? = null

        @SerializedName("offer_short_description")
        @Expose
        var offerShortDescription: String? = null

        @SerializedName("offer_description")
        @Expose
        var offerDescription: String? = null

        @SerializedName("heart_source")
        @Expose
        var heartSource: String? = null

        @SerializedName("gift_image")
        @Expose
        var giftImage: String? = null

        @SerializedName("gift_name")
        @Expose
        var giftName: String? = null

        @SerializedName("terms_conditions")
        @Expose
        var termsConditions: String? = null

        @SerializedName("company")
        @Expose
        var company: Company? = null

        /**
         * Typed Any?, so Gson picks the runtime type from the JSON: a string stays String, a
         * number becomes Double, an object becomes a Map, and null stays null.
         */
        @SerializedName("transaction_no")
        @Expose
        var transactionNo: Any? = null

        @SerializedName("pos_discount_code")
        @Expose
        var posDiscountCode: Any? = null

        @SerializedName("prepared_point_id")
        @Expose
        var preparedPointId: Any? = null

        @SerializedName("offer_image")
        @Expose
        var offerImage: String? = null

        @SerializedName("start_datetime")
        @Expose
        var startDatetime: String? = null

        @SerializedName("end_datetime")
        @Expose
        var endDatetime: String? = null

        @SerializedName("offer_category_id")
        @Expose
        var offerCategoryId: Int? = null

        @SerializedName("offer_get")
        @Expose
        var offerGet: Int? = null

        @SerializedName("offer_buy")
        @Expose
        var offerBuy: Int? = null

        @SerializedName("fb_share")
        @Expose
        var fbShare: Int? = null

        @SerializedName("fb_share_limit")
        @Expose
        var fbShareLimit: Int? = null

        @SerializedName("fb_share_hearts")
        @Expose
        var fbShareHearts: Int? = null

        @SerializedName("email_share")
        @Expose
        var emailShare: Int? = null

        @SerializedName("email_share_limit")
        @Expose
        var emailShareLimit: Int? = null

        @SerializedName("email_share_hearts")
        @Expose
        var emailShareHearts: Int? = null

        /**
         * Held as String while the other share limits and heart counts are Int; Gson reads a JSON
         * number here as its text, so callers must parse it themselves.
         */
        @SerializedName("email_share_expiry_days")
        @Expose
        var emailShareExpiryDays: String? = null

        @SerializedName("call_option")
        @Expose
        var callOption: Int? = null

        @SerializedName("matured")
        @Expose
        var matured: Int? = null

        @SerializedName("recommended")
        @Expose
        var recommended: Int? = null

        @SerializedName("created_by_branch_id")
        @Expose
        var createdByBranchId: Int? = null

        @SerializedName("updated_by_branch_id")
        @Expose
        var updatedByBranchId: Any? = null

        @SerializedName("status")
        @Expose
        var status: String? = null

        @SerializedName("created_at")
        @Expose
        var createdAt: String? = null

        @SerializedName("updated_at")
        @Expose
        var updatedAt: String? = null

        @SerializedName("company_id")
        @Expose
        var companyId: Any? = null

        @SerializedName("issue_date")
        @Expose
        var issueDate: String? = null

        @SerializedName("branch_note")
        @Expose
        var branchNote: Any? = null

        @SerializedName("heart_status")
        @Expose
        var heartStatus: String? = null

        @SerializedName("confirmed_status")
        @Expose
        var confirmedStatus: Int? = null

        @SerializedName("app_user_id")
        @Expose
        var appUserId: Int? = null

        /**
         * Each element parses with the BgOfferUserHeart model from this package, and the list
         * keeps the JSON order.
         */
        @SerializedName("bg_offer_user_hearts")
        @Expose
        var bgOfferUserHearts: List<BgOfferUserHeart>? = null
        var confirmedHearts: Int = 0
    }
}
