/*
 * Holds one bottom bar entry (id, label, icon value) and passes it through a Parcel by writing and
 * reading the three fields in one fixed order.
 */
package com.galmebex.custom.bottombar

import android.os.Parcel
import android.os.Parcelable

class SpaceItem : Parcelable {
    /**
     * Stays -1 when the two-argument constructor is used, and toString then prints "-1 - name".
     */
    var id = -1
    var itemName: String
    var itemIcon: Int

    constructor(id: Int, itemName: String, itemIcon: Int) {
        this.id = id
        this.itemName = itemName
        this.itemIcon = itemIcon
    }

    constructor(itemName: String, itemIcon: Int) {
        this.itemName = itemName
        this.itemIcon = itemIcon
    }

    override fun toString(): String {
        return id.toString() + " - " + itemName
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(itemName)
        dest.writeInt(itemIcon)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Must read id, itemName, itemIcon in the same order writeToParcel writes them, or every field
     * shifts.
     */
    protected constructor(parcel: Parcel) {
        id = parcel.readInt()
        // A null string read back becomes an empty name, since itemName cannot hold null.
        itemName = parcel.readString()?:""
        itemIcon = parcel.readInt()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SpaceItem> = object : Parcelable.Creator<SpaceItem> {
            override fun createFromParcel(parcel: Parcel): SpaceItem {
                return SpaceItem(parcel)
            }

            override fun newArray(size: Int): Array<SpaceItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
