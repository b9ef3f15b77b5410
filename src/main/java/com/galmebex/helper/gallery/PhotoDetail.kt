/*
 * Holds one image's optional id, title, URL and stretch flag and flattens it to and from a Parcel.
 */
package com.galmebex.helper.gallery

import android.os.Parcel
import android.os.Parcelable

/**
 * Data class to hold the details of an image.
 */
data class PhotoDetail(val id: Int? = null, var title: String? = null, var imageUrl: String?, var stretch: Boolean? = true) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Nullable id and stretch are each written as a presence int, either 1 followed by the value
     * or just 0, so id=5 gives 1,5 and stretch=false gives 1,0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        if (id != null) {
            writeInt(1)
            writeInt(id)
        } else {
            writeInt(0)
        }
        writeString(title)
        writeString(imageUrl)
        if (stretch != null) {
            writeInt(1)
            writeInt(if (stretch!!) 1 else 0)
        } else {
            writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<PhotoDetail> {
        override fun createFromParcel(parcel: Parcel): PhotoDetail {
            return with(parcel) {
                // Arguments are evaluated left to right, so the reads consume the parcel in the
                // exact order writeToParcel wrote it; a null stretch stays null rather than taking
                // the default true.
                PhotoDetail(
                        if (readInt() != 0) readInt() else null,
                        readString(),
                        readString(),
                        if (readInt() != 0) readInt() != 0 else null
                )
            }
        }

        override fun newArray(size: Int): Array<PhotoDetail?> {
            return arrayOfNulls(size)
        }
    }
}
