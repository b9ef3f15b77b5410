/*
 * Maps a JSON response with a "meta" block and a "data" list of offer records to nullable
 * properties bound by @SerializedName. Each OfferData turns its raw distance into display text.
 * The companion's static sorter reorders a list of records by that same distance. Because
 * OfferData is an inner class, each record keeps a reference to an enclosing StandardOffers
 * instance.
 */
package com.galmebex.dao.model.offer

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.text.DecimalFormat

class StandardOffers {
    @SerializedName("meta")
    @Expose
    var meta: BGOffers.Meta? = null

    @SerializedName("data")
    @Expose
    var offerData: List<OfferData>? = null

    /**
     * An inner class rather than nested, so every instance carries a hidden reference to its outer
     * StandardOffers.
     */
    inner class OfferData {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("offer_category_id")
        @Expose
        var offerCategoryId: Int? = null

        @SerializedName("company_id")
        @Expose
        var companyId: Int? = null

        @SerializedName("offer_type")
        @Expose
        var offerType: String? = null

        @SerializedName("branch_name")
        @Expose
        var branchName: String? = null

        @SerializedName("offer_title")
        @Expose
        var offerTitle: String? = null

        @SerializedName("offer_short_description")
        @Expose
        var offerShortDescription: String? = null

        /**
         * Typed as Any, so Gson fills it with whatever JSON value it meets; readers must check the
         * runtime type before use.
         */
        @SerializedName("bg_offer_tags")
        @Expose
        var bgOfferTags: Any? = null

        @SerializedName("offer_eligibility")
        @Expose
        var offerEligibility: String? = null

        @SerializedName("brand_description")
        @Expose
        var brandDescription: Any? = null

        @SerializedName("standard_type")
        @Expose
        var standardType: String? = null

        @SerializedName("offer_buy")
        @Expose
        var offerBuy: Any? = null

        @SerializedName("offer_get")
        @Expose
        var offerGet: Any? = null

        @SerializedName("brand_logo")
        @Expose
        var brandLogo: String? = null

        @SerializedName("offer_image")
        @Expose
        var offerImage: String? = null

        @SerializedName("brand_menu")
        @Expose
        var brandMenu: String? = null

        @SerializedName("brand_name")
        @Expose
        var brandName: String? = null

        /**
         * Null means no known distance; distanceKm and sortByDistance both treat null specially.
         */
        @SerializedName("distance")
        @Expose
        var distance: Double? = null

        @SerializedName("status")
        @Expose
        var status: String? = null

        @SerializedName("standard_offer_tags")
        @Expose
        var standardOfferTags: Any? = null

        @SerializedName("created_at")
        @Expose
        var createdAt: Any? = null

        @SerializedName("updated_at")
        @Expose
        var updatedAt: Any? = null

        @SerializedName("recommended")
        @Expose
        var recommended: Int? = null

        val distanceKm: String
            get() {
                // Null, zero and negative distances all yield an empty string; otherwise
                // DecimalFormat gives two decimals plus "km", e.g. 3.456 gives "3.46km" and 1.5
                // gives "1.50km", with the decimal separator taken from the default locale.
                return if (distance == null || distance!! <= 0) {
                    ""
                } else {
                    val df = DecimalFormat("0.00")
                    val twoDecimal = df.format(distance!!)
                    twoDecimal + "km"
                }
            }


    }


    /**
     * sortByDistance casts its argument to MutableList, so callers must pass a list that is
     * mutable at runtime, such as an ArrayList. Distances [5.0, null, 2.0] come out as [2.0, 5.0,
     * null]. Equal distances compare as 0, and the sort is stable, so such records keep their
     * input order.
     */
    companion object {

        // Sorts in place by ascending distance; offers without a distance go last.
        @JvmStatic
        fun sortByDistance(offerDataList: List<StandardOffers.OfferData>) {

            (offerDataList as MutableList).sortWith(Comparator<StandardOffers.OfferData> { offerData1, offerData2 ->

                if (offerData1.distance == null && offerData2.distance == null) 0
                else if (offerData1.distance == null) 1
                else if (offerData2.distance == null) -1
               else if (offerData1.distance!! > offerData2.distance!!) 1
                else if (offerData1.distance == offerData2.distance) 0
                else -1
            });

        }


    }


}
