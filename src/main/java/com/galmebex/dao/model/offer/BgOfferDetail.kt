/*
 * Holds a parsed offer-detail response. The offer itself sits in the nested Data class under the
 * "data" key, beside arrays of the user's hearts, Facebook shares, email shares, favorites and
 * company entries. Gson matches each field by its @SerializedName key. A key missing from the JSON
 * leaves the field at its default, so callers must null-check most fields.
 */
package com.galmebex.dao.model.offer

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.dao.model.category.OfferTag
import com.galmebex.dao.model.favorite.UserFavoriteDetail

class BgOfferDetail {

    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

    @SerializedName("data")
    @Expose
    var data: Data? = null

    @SerializedName("user_hearts")
    @Expose
    var userHearts: List<OfferUserHeart>? = null

    @SerializedName("user_fb_shares")
    @Expose
    var userFbShares: List<UserFBShare>? = null

    @SerializedName("user_email_shares")
    @Expose
    var userEmailShares: List<UserEmailShare>? = null

    @SerializedName("user_favorite")
    @Expose
    var userFavorite: List<UserFavoriteDetail>? = null

    /**
     * Parsed with the same element type as userFavorite, so each "user_company" entry becomes a
     * UserFavoriteDetail.
     */
    @SerializedName("user_company")
    @Expose
    var userCompany: List<UserFavoriteDetail>? = null

    /**
     * Offer body: flags, counts and limits arrive as JSON numbers, while end time and status are
     * kept as raw strings with no parsing here.
     */
    class Data {

        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("company_id")
        @Expose
        var companyId: Int? = null

        @SerializedName("offer_title")
        @Expose
        var offerTitle: String? = null

        @SerializedName("offer_short_description")
        @Expose
        var offerShortDescription: String? = null

        @SerializedName("offer_description")
        @Expose
        var offerDescription: String? = null

        @SerializedName("gift_name")
        @Expose
        var giftName: String? = null

        @SerializedName("gift_image")
        @Expose
        var giftImage: String? = null

        @SerializedName("end_datetime")
        @Expose
        var endDatetime: String? = null

        @SerializedName("email_share")
        @Expose
        var emailShare: Int? = null

        /**
         * Unlike the nullable emailShare, these three counts are non-null Int defaulting to 0, so
         * an absent key reads as 0 rather than null.
         */
        @SerializedName("fb_share")
        @Expose
        var fbShare: Int = 0

        @SerializedName("email_share_limit")
        @Expose
        var emailShareLimit: Int = 0

        @SerializedName("fb_share_limit")
        @Expose
        var fbShareLimit: Int = 0

        @SerializedName("call_option")
        @Expose
        var callOption: Int? = null

        @SerializedName("terms_conditions")
        @Expose
        var termsConditions: String? = null

        @SerializedName("offer_image")
        @Expose
        var offerImage: String? = null

        @SerializedName("status")
        @Expose
        var status: String? = null

        @SerializedName("offer_buy")
        @Expose
        var offerBuy: Int? = null

        @SerializedName("recommended")
        @Expose
        var recommended: Int? = null

        @SerializedName("company")
        @Expose
        var company: Company? = null

        @SerializedName("bg_offer_pictures")
        @Expose
        var bgOfferPictures: List<OfferPicture>? = null

        /**
         * OfferBranch.sortByDistance can reorder these lists in place by each branch's distance, a
         * field that carries no JSON annotation.
         */
        @SerializedName("bg_offer_branches")
        @Expose
        var offerBranches: List<OfferBranch>? = null

        @SerializedName("bg_offer_redemption_branches")
        @Expose
        var offerRedemptionBranches: List<OfferBranch>? = null

        @SerializedName("bg_offer_tags")
        @Expose
        var bgOfferTags: List<OfferTag>? = null

        @SerializedName("offer_category")
        @Expose
        var offerCategory: OfferCategory? = null
    }
}
