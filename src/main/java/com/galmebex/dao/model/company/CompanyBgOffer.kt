/*
 * Maps one offer record from JSON: its text and image, its time window and status, its buy and get
 * counts, its category, and the hearts attached to it.
 */
package com.galmebex.dao.model.company

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.dao.model.heart.BgOfferUserHeart
import com.galmebex.dao.model.offer.OfferCategory

@Suppress("unused")
class CompanyBgOffer {

    @SerializedName("hearts")
    @Expose
    var bgOfferUserHearts: List<BgOfferUserHeart>? = null

    @SerializedName("company_id")
    @Expose
    var companyId: Int? = null

    /**
     * Start and end times are kept as raw strings, so no date format is checked while parsing.
     */
    @SerializedName("end_datetime")
    @Expose
    var endDatetime: String? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    /**
     * offerBuy and offerGet are nullable counts read straight from JSON. No relation between them
     * is enforced here.
     */
    @SerializedName("offer_buy")
    @Expose
    var offerBuy: Int? = null

    @SerializedName("offer_category")
    @Expose
    var offerCategory: OfferCategory? = null

    @SerializedName("offer_category_id")
    @Expose
    var offerCategoryId: Int? = null

    @SerializedName("offer_description")
    @Expose
    var offerDescription: String? = null

    @SerializedName("offer_get")
    @Expose
    var offerGet: Int? = null

    @SerializedName("offer_image")
    @Expose
    var offerImage: String? = null

    @SerializedName("offer_short_description")
    @Expose
    var offerShortDescription: String? = null

    @SerializedName("offer_title")
    @Expose
    var offerTitle: String? = null

    @SerializedName("start_datetime")
    @Expose
    var startDatetime: String? = null

    /**
     * status is a free string, and nothing here ties it to the GiftStatus or HeartStatus values.
     */
    @SerializedName("status")
    @Expose
    var status: String? = null

}
