/*
 * Models the response for a single standard offer. It holds a status code, the offer itself in the
 * nested Data class, and lists of the user's gifts, favorites and companies that sit beside data
 * at the top level of the JSON. Gson fills every field from the key in its @SerializedName and
 * leaves null whatever the response omits.
 */
package com.galmebex.dao.model.offer

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.dao.model.category.OfferTag
import com.galmebex.dao.model.favorite.UserFavoriteDetail

class StandardOfferDetail {
    @SerializedName("status_code")
    @Expose
     var statusCode: Int? = null

    @SerializedName("data")
    @Expose
     var data: Data?=null

    /**
     * Declared inner, so each Data instance carries a reference to an enclosing
     * StandardOfferDetail.
     */
    inner class Data {
        @SerializedName("recommended")
        @Expose
         var recommended: Int? = null

        @SerializedName("company_id")
        @Expose
         var companyId: Int? = null

        @SerializedName("offer_category_id")
        @Expose
         var offerCategoryId: Int? = null

        @SerializedName("id")
        @Expose
         var id: Int? = null

        @SerializedName("offer_short_description")
        @Expose
         var offerShortDescription: String? = null

        @SerializedName("offer_title")
        @Expose
         var offerTitle: String? = null

        @SerializedName("offer_image")
        @Expose
         var offerImage: String? = null

        @SerializedName("offer_description")
        @Expose
         var offerDescription: String? = null

        @SerializedName("offer_eligibility")
        @Expose
         var offerEligibility: String? = null

        @SerializedName("terms_conditions")
        @Expose
         var termsConditions: String? = null

        @SerializedName("end_datetime")
        @Expose
         var endDatetime: String? = null

        @SerializedName("status")
        @Expose
         var status: String? = null

        @SerializedName("company")
        @Expose
         var company: Company? = null

        @SerializedName("standard_offer_pictures")
        @Expose
         var standardOfferPictures: List<OfferPicture>? = null

        /**
         * Branches where the offer is listed; the redemption list below uses the same OfferBranch
         * type but is read from a different key.
         */
        @SerializedName("standard_offer_branches")
        @Expose
         var standardOfferBranches: List<OfferBranch>? = null

        @SerializedName("standard_offer_redemption_branches")
        @Expose
         var offerRedemptionBranches: List<OfferBranch>? = null

        @SerializedName("standard_offer_categories")
        @Expose
         var standardOfferCategories: List<OfferCategory>? = null

        /**
         * A single category object, kept separate from the standardOfferCategories list above.
         */
        @SerializedName("offer_category")
        @Expose
         var offerCategory: OfferCategory? = null

        @SerializedName("standard_offer_tags")
        @Expose
         var tags: List<OfferTag>?=null
    }

    /**
     * Declared on StandardOfferDetail rather than inside Data, so it is read from the top level of
     * the JSON next to status_code.
     */
    @SerializedName("user_gifts")
    @Expose
     var userGifts: List<UserGift>? = null

    @SerializedName("user_favorite")
    @Expose
     var userFavorite: List<UserFavoriteDetail>?=null

    /**
     * Uses the same UserFavoriteDetail element type as userFavorite but reads the user_company
     * key.
     */
    @SerializedName("user_company")
    @Expose
     var userCompany: List<UserFavoriteDetail>?=null
}
