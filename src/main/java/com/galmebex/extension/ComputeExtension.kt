/*
 * Formats a positive distance as kilometres with at most two decimals, no trailing zeros and the
 * default locale's separator, so 3.456 gives 3.46km and 2.0 gives 2km, while zero or negative
 * values give an empty string.
 */
package com.galmebex.extension

import java.text.DecimalFormat

fun Double.toKm(): String {
    if (this <= 0) return ""
    val decimalFormat = DecimalFormat("#.##")
    val value = decimalFormat.format(this)
    return "${value}km"
}

fun Float.toKm(): String {
    if (this <= 0) return ""
    val decimalFormat = DecimalFormat("#.##")
    val value = decimalFormat.format(this)
    return "${value}km"
}

@JvmName("toKmOf")
fun toKm(distance: Double): String = distance.toKm()
