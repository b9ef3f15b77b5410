/*
 * Describes one company branch parsed by Gson, with map coordinates and a pivot row linking it to
 * an offer. The unannotated distance field is what sortByDistance uses to put nearer branches
 * first and branches with no usable distance last.
 */
package com.galmebex.dao.model.offer

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OfferBranch {

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("company_id")
    @Expose
    var companyId: Int? = null

    @SerializedName("branch_name")
    @Expose
    var branchName: String? = null

    @SerializedName("branch_description")
    @Expose
    var branchDescription: String? = null

    @SerializedName("map_latitude")
    @Expose
    var mapLatitude: Double? = null

    @SerializedName("map_longitude")
    @Expose
    var mapLongitude: Double? = null

    @SerializedName("branch_location")
    @Expose
    var branchLocation: String? = null

    @SerializedName("branch_phone")
    @Expose
    var branchPhone: String? = null

    @SerializedName("call_option")
    @Expose
    var callOption: Int? = null

    @SerializedName("username")
    @Expose
    var username: String? = null

    @SerializedName("password")
    @Expose
    var password: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("pivot")
    @Expose
    var offerBranchPivot: OfferBranchPivot? = null

    var distance: Double? = null

    companion object {
        // Branches without a known positive distance sort after those with one
        @JvmStatic
        fun sortByDistance(list: List<OfferBranch>){
            // Sorts in place: the lists come from Gson as ArrayList.
            (list as MutableList).sortWith(Comparator { branch1, branch2 ->
                var result = 0
                val distanceOne = branch1.distance
                val distanceTwo = branch2.distance
                // If either side lacks a positive distance, the pair is ranked only by that
                // missing flag, where false sorts before true: 5.0 vs null gives -1, and null vs
                // 0.0 gives 0.
                if (distanceOne== null || distanceOne <= 0 ||
                        distanceTwo== null || distanceTwo <= 0) {
                    result = (distanceOne == null || distanceOne <= 0).compareTo(distanceTwo == null || distanceTwo <= 0)
                } else {
                    // When both are positive the order is ascending, so 2.5 vs 1.0 gives 1 and
                    // equal distances leave result at 0.
                    if (distanceOne > distanceTwo) {
                        result = 1
                    } else if (distanceOne != distanceTwo) {
                        result = -1
                    }
                }
                // sortWith is stable, so branches that compare equal keep their original order.
                result                 })
        }

    }

}
