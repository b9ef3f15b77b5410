/*
 * Holds paging data from JSON and decides whether another page can be loaded. It is Parcelable,
 * and fields are written and read in the same order.
 */
package com.galmebex.dao.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Suppress("unused")
class Pagination() : Parcelable {

    @SerializedName("total")
    @Expose
    var total: Int? = null

    @SerializedName("count")
    @Expose
    var count: Int? = null

    @SerializedName("per_page")
    @Expose
    var perPage: Int? = null

    /**
     * currentPage and totalPages default to 0 and are not nullable, so a fresh object reads as
     * nothing loaded yet.
     */
    @SerializedName("current_page")
    @Expose
    var currentPage: Int = 0

    @SerializedName("total_pages")
    @Expose
    var totalPages: Int = 0

    /**
     * True before any page loads (currentPage 0) or while pages remain. For example, page 2 of 3
     * gives true, and page 3 of 3 gives false.
     */
    val isNextPageAvailable: Boolean get() {
        return currentPage == 0 || currentPage < totalPages
    }

    /**
     * Returns currentPage + 1, so a fresh object asks for page 1.
     */
    fun nextPage(): Int {
        return currentPage + 1
    }

    val isFirstPage: Boolean get() {
        return currentPage == 1
    }

    /**
     * Also true on a fresh object, since 0 >= 0.
     */
    val isLastPage: Boolean get() {
        return currentPage >= totalPages
    }

    /**
     * Reads in the exact order writeToParcel writes. The three nullable counts use as?, so a
     * written null comes back null.
     */
    constructor(parcel: Parcel) : this() {
        total = parcel.readValue(Int::class.java.classLoader) as? Int
        count = parcel.readValue(Int::class.java.classLoader) as? Int
        perPage = parcel.readValue(Int::class.java.classLoader) as? Int
        currentPage = parcel.readValue(Int::class.java.classLoader) as Int
        totalPages = parcel.readValue(Int::class.java.classLoader) as Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(total)
        parcel.writeValue(count)
        parcel.writeValue(perPage)
        parcel.writeValue(currentPage)
        parcel.writeValue(totalPages)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Pagination> {
        val NEXT = "next"
        val END = "end"

        override fun createFromParcel(parcel: Parcel): Pagination {
            return Pagination(parcel)
        }

        override fun newArray(size: Int): Array<Pagination?> {
            return arrayOfNulls(size)
        }
    }

}
