/*
 * Holds a company's standard offer as read from JSON through Gson, together with the gift records
 * issued under it. Each property is bound to a snake_case key by @SerializedName, and every
 * property is nullable and mutable, so a key that is absent from the JSON simply leaves its
 * property null. Dates and times stay as raw strings, and nothing here parses them.
 */
package com.galmebex.dao.model.company

import com.google.gson.annotations.SerializedName
import com.galmebex.dao.model.offer.OfferCategory

/**
 * This is a plain class, not a data class, so two offers with identical fields are still unequal
 * and have no copy(). The nested category is an OfferCategory object, and offerCategoryId repeats
 * its id.
 */
class CompanyStandardOffer(
  @SerializedName("id")
  var id: Int?,
  @SerializedName("company_id")
  var companyId: Int?,
  @SerializedName("offer_category_id")
  var offerCategoryId: Int?,
  @SerializedName("standard_type")
  var standardType: String?,
  @SerializedName("offer_title")
  var offerTitle: String?,
  @SerializedName("offer_description")
  var offerDescription: String?,
  @SerializedName("offer_short_description")
  var offerShortDescription: String?,
  @SerializedName("start_datetime")
  var startDatetime: String?,
  @SerializedName("offer_image")
  var offerImage: String?,
  @SerializedName("offer_eligibility")
  var offerEligibility: String?,
  @SerializedName("status")
  var status: String?,
  @SerializedName("offer_category")
  var offerCategory: OfferCategory?,
  @SerializedName("standard_offer_gifts")
  var standardOfferGifts: List<StandardOfferGift>?
) {
  /**
   * Declared as a nested class, not inner, so a gift holds no reference to its offer and links
   * back only through standardOfferId. Because it is a data class, equals compares all its fields.
   * Fields typed Any? take whatever JSON shape arrives: for example, Gson turns a number into a
   * Double and an object into a map.
   */
  data class StandardOfferGift(
    @SerializedName("id")
    var id: Int?,
    @SerializedName("company_id")
    var companyId: Int?,
    @SerializedName("standard_offer_id")
    var standardOfferId: Int?,
    @SerializedName("redeemed_branch_id")
    var redeemedBranchId: Int?,
    @SerializedName("issued_branch_id")
    var issuedBranchId: Int?,
    @SerializedName("app_user_id")
    var appUserId: Int?,
    @SerializedName("gift_expiry_date")
    var giftExpiryDate: String?,
    @SerializedName("company_remarks")
    var companyRemarks: String?,
    @SerializedName("pos_discount_code")
    var posDiscountCode: String?,
    @SerializedName("points_balance")
    var pointsBalance: String?,
    @SerializedName("gift_status")
    var giftStatus: String?,
    @SerializedName("source")
    var source: String?,
    @SerializedName("created_by")
    var createdBy: Int?,
    @SerializedName("updated_by")
    var updatedBy: Int?,
    @SerializedName("created_at")
    var createdAt: String?,
    @SerializedName("updated_at")
    var updatedAt: String?,
    @SerializedName("offer_eligibility")
    var offerEligibility: Any?,
    @SerializedName("terms_conditions")
    var termsConditions: Any?,
    @SerializedName("gift_image")
    var giftImage: String?,
    @SerializedName("gift_name")
    var giftName: String?,
    @SerializedName("redemption_datetime")
    var redemptionDatetime: Any?,
    @SerializedName("deleted_by")
    var deletedBy: Any?,
    @SerializedName("deleted_at")
    var deletedAt: Any?
  )
}
