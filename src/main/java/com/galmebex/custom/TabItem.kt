/*
 * Holds one tab's id, title, icon and optional drawable resource, plus the runtime fields selected
 * and position, and makes the item Parcelable. The secondary constructors chain into the primary
 * one. The parcel holds id, title, drawable and icon in a fixed order that the parcel constructor
 * reads back in the same order.
 */
package com.galmebex.custom

import android.os.Parcel
import android.os.Parcelable

class TabItem(
    var tabItemId: Int = 0, var tabTitle: String,
) : Parcelable {
    /**
     * selected and position are not parcelled, so a restored copy has false and -1.
     */
    var selected: Boolean = false
    /**
     * Stays -1 until SwitchTabLayout.init assigns the list index.
     */
    var position: Int = -1
    var drawableResId: Int = 0
    var iconResId: Int = 0

    /**
     * A call with three ints, such as SwitchTabLayout's, resolves here and leaves drawableResId at
     * 0.
     */
    constructor(tabItemId: Int = 0, tabTitle: String, iconResId: Int) : this(
        tabItemId,
        tabTitle
    ) {
        this.iconResId = iconResId
    }

    /**
     * Passes drawableResId on as the icon first, then overwrites both: TabItem(1, "A", 5, 7) ends
     * with drawable 5 and icon 7.
     */
    constructor(tabItemId: Int = 0, tabTitle: String, drawableResId: Int, iconResId: Int = 0) : this(
        tabItemId,
        tabTitle,
        drawableResId
    ) {
        this.drawableResId = drawableResId
        this.iconResId = iconResId
    }

    /**
     * Reads fields in write order; a null title becomes an empty string.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString() ?: "") {
        drawableResId = parcel.readInt()
        iconResId = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(tabItemId)
        dest.writeString(tabTitle)
        dest.writeInt(drawableResId)
        dest.writeInt(iconResId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Parcelable lookup
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<TabItem> {
        override fun createFromParcel(parcel: Parcel): TabItem {
            return TabItem(parcel)
        }

        override fun newArray(size: Int): Array<TabItem?> {
            return arrayOfNulls(size)
        }
    }
}
