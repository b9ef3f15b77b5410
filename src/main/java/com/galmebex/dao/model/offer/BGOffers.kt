/*
 * Gson model of a paginated offer list, with meta holding pagination and data holding OfferInfo
 * entries. The companion's two sorters order offers by distance in place, ascending, with missing
 * distances at the end; sortByDistance also accepts StandardOffers.OfferData in a mixed list.
 */
package com.galmebex.dao.model.offer

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.dao.model.Pagination

class BGOffers {

    @SerializedName("meta")
    @Expose
    var meta: Meta? = null

    @SerializedName("data")
    @Expose
    var offerData: List<OfferInfo>? = null

    /**
     * Declared inner, so each OfferInfo is bound to an enclosing BGOffers instance.
     */
    inner class OfferInfo {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("offer_buy")
        @Expose
        var offerBuy: Int? = null

        @SerializedName("brand_name")
        @Expose
        var brandName: String? = null

        @SerializedName("branch_name")
        @Expose
        var branchName: String? = null

        @SerializedName("offer_title")
        @Expose
        var offerTitle: String? = null

        @SerializedName("offer_type")
        @Expose
        var offerType: String? = null

        @SerializedName("offer_image")
        @Expose
        var offerImage: String? = null

        @SerializedName("offer_short_description")
        @Expose
        var offerShortDescription: String? = null

        @SerializedName("brand_logo")
        @Expose
        var brandLogo: String? = null

        @SerializedName("distance")
        @Expose
        var distance: Double? = null

        @SerializedName("status")
        @Expose
        var status: String? = null

        @SerializedName("company_id")
        @Expose
        var companyId: Int? = null

        @SerializedName("offer_category_id")
        @Expose
        var offerCategoryId: Int? = null

        @SerializedName("recommended")
        @Expose
        var recommended: Int? = null

        @SerializedName("company")
        @Expose
        var company: Company? = null
    }

    inner class Meta {

        @SerializedName("pagination")
        @Expose
        var pagination: Pagination? = null
    }

    companion object {

        @JvmStatic
        fun sortByDistance(deals: MutableList<Any>) {
            deals.sortWith(Comparator { deal1, deal2 ->
                val distance1 =
                    if (deal1 is BGOffers.OfferInfo) deal1.distance else if (deal1 is StandardOffers.OfferData) deal1.distance else null
                val distance2 =
                    if (deal2 is BGOffers.OfferInfo) deal2.distance else if (deal2 is StandardOffers.OfferData) deal2.distance else null
                // Two missing distances compare equal, a present distance sorts before a missing
                // one, and otherwise the smaller distance comes first.
                if (distance1 == null && distance2 == null) {
                    return@Comparator 0
                } else if (distance1 != null) {
                    // Distances are Double?, so == compares values once both are known non-null;
                    // equal distances return 0 and keep their relative order because sortWith is
                    // stable.
                    return@Comparator if (distance2 == null) {
                        -1
                    } else if (distance1 > distance2) 1 else if (distance1 == distance2) 0 else -1
                } else {
                    return@Comparator 1
                }
            })
        }

        @JvmStatic
        fun sortBgByDistance(offerInfoList: List<BGOffers.OfferInfo>) {
            // Sorts in place: the lists come from Gson as ArrayList.
            (offerInfoList as MutableList).sortWith(Comparator { deal1, deal2 ->
                val distance1 = deal1.distance
                val distance2 = deal2.distance
                if (distance1 == null && distance2 == null) {
                    return@Comparator 0
                } else if (distance1 != null) {
                    return@Comparator if (distance2 == null) {
                        -1
                    } else if (distance1 > distance2) 1 else if (distance1 == distance2) 0 else -1
                } else {
                    return@Comparator 1
                }
            })
        }
    }
}
