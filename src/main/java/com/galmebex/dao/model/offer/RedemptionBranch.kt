/*
 * Models one branch of a company where an offer can be redeemed. Gson fills it from the JSON keys
 * in @SerializedName, and Android components pass it between each other as a Parcelable. Parceling
 * runs through writeToParcel, and the object is rebuilt by the Parcel constructor, which CREATOR
 * calls. Both walk the same eighteen fields in the same order. The two timestamps and the pivot
 * are read from JSON but never written to the Parcel, so a copy rebuilt from a Parcel has them
 * null.
 */
package com.galmebex.dao.model.offer

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RedemptionBranch() : Parcelable {

    @SerializedName("created_at")
    @Expose
    var createdAt: Any? = null

    @SerializedName("pivot")
    @Expose
    var offerBranchPivot: OfferBranchPivot? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: Any? = null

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

    @SerializedName("branch_location")
    @Expose
    var branchLocation: String? = null

    @SerializedName("map_latitude")
    @Expose
    var mapLatitude: Double? = null

    @SerializedName("map_longitude")
    @Expose
    var mapLongitude: Double? = null

    @SerializedName("branch_phone")
    @Expose
    var branchPhone: String? = null

    @SerializedName("contact_salutation")
    @Expose
    var contactSalutation: String? = null

    @SerializedName("contact_name")
    @Expose
    var contactName: String? = null

    @SerializedName("contact_title")
    @Expose
    var contactTitle: String? = null

    @SerializedName("contact_email")
    @Expose
    var contactEmail: String? = null

    @SerializedName("contact_mobile")
    @Expose
    var contactMobile: String? = null

    @SerializedName("username")
    @Expose
    var username: String? = null

    @SerializedName("active")
    @Expose
    var active: Int? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    var distanceKm: String? =null
    var distance: Double? = null

    /**
     * Reads the fields in exactly the order writeToParcel writes them, and reordering either side
     * shifts every later value. readValue gives back the nulls that writeValue recorded, and as?
     * turns a type mismatch into null instead of throwing.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        companyId = parcel.readValue(Int::class.java.classLoader) as? Int
        branchName = parcel.readString()
        branchDescription = parcel.readString()
        branchLocation = parcel.readString()
        mapLatitude = parcel.readValue(Double::class.java.classLoader) as? Double
        mapLongitude = parcel.readValue(Double::class.java.classLoader) as? Double
        branchPhone = parcel.readString()
        contactSalutation = parcel.readString()
        contactName = parcel.readString()
        contactTitle = parcel.readString()
        contactEmail = parcel.readString()
        contactMobile = parcel.readString()
        username = parcel.readString()
        active = parcel.readValue(Int::class.java.classLoader) as? Int
        status = parcel.readString()
        distanceKm = parcel.readString()
        distance = parcel.readValue(Double::class.java.classLoader) as? Double
    }

    /**
     * Pairs a branch_id with a bg_offer_id; the pivot field above is typed OfferBranchPivot, not
     * this class.
     */
    class Pivot {

        @SerializedName("branch_id")
        @Expose
        var branchId: Int? = null

        @SerializedName("bg_offer_id")
        @Expose
        var bgOfferId: Int? = null

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable numbers use writeValue because it records a type tag, so a null comes back as
        // null; writeString accepts null strings itself.
        parcel.writeValue(id)
        parcel.writeValue(companyId)
        parcel.writeString(branchName)
        parcel.writeString(branchDescription)
        parcel.writeString(branchLocation)
        parcel.writeValue(mapLatitude)
        parcel.writeValue(mapLongitude)
        parcel.writeString(branchPhone)
        parcel.writeString(contactSalutation)
        parcel.writeString(contactName)
        parcel.writeString(contactTitle)
        parcel.writeString(contactEmail)
        parcel.writeString(contactMobile)
        parcel.writeString(username)
        parcel.writeValue(active)
        parcel.writeString(status)
        parcel.writeString(distanceKm)
        parcel.writeValue(distance)
    }

    /**
     * No file descriptors are written, so there are no content flags to report.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds the Parcelable.Creator through the static field it looks up
     * on the class.
     */
    companion object CREATOR : Parcelable.Creator<RedemptionBranch> {
        override fun createFromParcel(parcel: Parcel): RedemptionBranch {
            return RedemptionBranch(parcel)
        }

        /**
         * Only allocates an array of the requested size with every slot null; the framework fills
         * it.
         */
        override fun newArray(size: Int): Array<RedemptionBranch?> {
            return arrayOfNulls(size)
        }
    }


}
