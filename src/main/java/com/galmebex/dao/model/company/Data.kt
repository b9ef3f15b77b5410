/*
 * Holds one company record as Gson decodes it from the server's JSON, with each field bound to a
 * snake_case key by @SerializedName. Every field is nullable and starts as null, so a key absent
 * from the payload just stays null. Location appears twice, as nested City, State and Country
 * objects and as plain ids, and the two are filled independently. The lists hold the company's
 * offers, branches and brand images.
 */
package com.galmebex.dao.model.company

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.dao.model.offer.OfferBranch
import com.galmebex.dao.model.user.Country

class Data {

    @SerializedName("city")
    @Expose
    var city: City? = null

    @SerializedName("country")
    @Expose
    var country: Country? = null

    @SerializedName("state_id")
    @Expose
    var stateId: Int? = null

    @SerializedName("country_id")
    @Expose
    var countryId: Int? = null

    @SerializedName("company_bg_offers")
    @Expose
    var companyBgOffers: List<CompanyBgOffer>? = null

    @SerializedName("branches")
    @Expose
    var branches: List<OfferBranch>? = null

    @SerializedName("company_brand_images")
    @Expose
    var companyBrandImages: List<CompanyBrandImage>? = null

    @SerializedName("company_brand_menu_images")
    @Expose
    var companyBrandMenuImages: List<CompanyBrandImage>? = null

    @SerializedName("company_standard_offers")
    @Expose
    var companyStandardOffers: List<CompanyStandardOffer>? = null

    @SerializedName("company_p_o_box")
    @Expose
    var companyPOBox: String? = null

    /**
     * Kept as text, so any numeric use needs parsing by the caller.
     */
    @SerializedName("galmebex_score")
    @Expose
    var galmebexScore: String? = null

    @SerializedName("city_id")
    @Expose
    var cityId: Int? = null

    @SerializedName("brand_menu")
    @Expose
    var brandMenu: String? = null

    @SerializedName("brand_logo")
    @Expose
    var brandLogo: String? = null

    /**
     * The key keeps the server's spelling (brand_descripton).
     */
    @SerializedName("brand_descripton")
    @Expose
    var brandDescription: String? = null

    @SerializedName("company_address")
    @Expose
    var companyAddress: String? = null

    /**
     * Typed Any, so Gson yields a String for a JSON string, a Double for a number or a map for an
     * object; check the type before use, and the same holds for createdAt.
     */
    @SerializedName("updated_at")
    @Expose
    var updatedAt: Any? = null

    @SerializedName("brand_name")
    @Expose
    var brandName: String? = null

    @SerializedName("company_phone")
    @Expose
    var companyPhone: String? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: Any? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("state")
    @Expose
    var state: State? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

}
