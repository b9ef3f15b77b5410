/*
 * Holds an id and text value with two flags, and supplies a comparator that orders entries by
 * their text, ignoring case.
 */
package com.galmebex.helper

import android.text.TextUtils
import java.util.Comparator

class MasterData() {

    var valueId: Int = 0
    var value: String? = null
    var isStatus: Boolean = false
    var isChecked: Boolean = false

    constructor(valueId: Int, value: String, status: Boolean) : this() {
        this.valueId = valueId
        this.value = value
        this.isStatus = status
    }

    class MasterValueCompare : Comparator<MasterData> {

        override fun compare(masterData1: MasterData, masterData2: MasterData): Int {
            val string1 = masterData1.value
            val string2 = masterData2.value
            // When either text is null or empty the result is 0, so that entry compares equal to
            // anything; otherwise "apple" vs "Banana" is negative, as the capital B is ignored.
            return if (TextUtils.isEmpty(string1) || TextUtils.isEmpty(string2)) 0 else string1!!.compareTo(string2!!, ignoreCase = true)
        }
    }
}
