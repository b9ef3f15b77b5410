/*
 * Holds one brand image record from JSON and can be passed through a Parcel. The parcel
 * constructor and writeToParcel must handle fields in the same order.
 */
package com.galmebex.dao.model.company

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Suppress("unused")
class CompanyBrandImage() : Parcelable {

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("company_id")
    @Expose
    var companyId: Int? = null

    @SerializedName("image_path")
    @Expose
    var imagePath: String? = null

    /**
     * writeValue and readValue keep null Ints as null, and readString returns null for a string
     * written as null.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        companyId = parcel.readValue(Int::class.java.classLoader) as? Int
        imagePath = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(companyId)
        parcel.writeString(imagePath)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Builds instances through the parcel constructor and makes null-filled arrays of the
     * requested size.
     */
    companion object CREATOR : Parcelable.Creator<CompanyBrandImage> {
        override fun createFromParcel(parcel: Parcel): CompanyBrandImage {
            return CompanyBrandImage(parcel)
        }

        override fun newArray(size: Int): Array<CompanyBrandImage?> {
            return arrayOfNulls(size)
        }
    }
}
