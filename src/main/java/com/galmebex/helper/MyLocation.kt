/*
 * Carries a latitude, a longitude and an address text between Android components as a Parcelable.
 */
package com.galmebex.helper

import android.os.Parcel
import android.os.Parcelable

data class MyLocation(var latitude: Double, var longitude: Double, var locationAddress: String) : Parcelable {

    /**
     * Reads the fields in the same order that writeToParcel writes them, and turns a null address
     * into an empty string.
     */
    constructor(parcel: Parcel) : this(
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readString() ?: ""
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeString(locationAddress)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * For example, it gives "lat - 1.5 -> lng - 2.0 -> " followed by the address.
     */
    override fun toString(): String {
        return "lat - $latitude -> lng - $longitude -> $locationAddress"
    }

    /**
     * Named CREATOR so the Parcelable framework finds it as the class's static creator.
     */
    companion object CREATOR : Parcelable.Creator<MyLocation> {
        override fun createFromParcel(parcel: Parcel): MyLocation {
            return MyLocation(parcel)
        }

        override fun newArray(size: Int): Array<MyLocation?> {
            return arrayOfNulls(size)
        }
    }
}
