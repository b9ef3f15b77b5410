package com.galmebex.utils

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.text.SimpleDateFormat

/**
 * Dates from the server come as "yyyy-MM-dd HH:mm:ss".
 */
object DateTimeUtil {

    const val SERVICE_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss"

    /**
     * Reformats a server date with outPattern; "" when it is null or does not parse.
     */
    @JvmStatic
    fun getServiceDateAsString(date: String?, outPattern: String): String {
        if (date.isNullOrBlank()) return ""
        return try {
            val parsed = SimpleDateFormat(SERVICE_DATE_PATTERN, Locale.ENGLISH).parse(date) ?: return ""
            SimpleDateFormat(outPattern, Locale.ENGLISH).format(parsed)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Parses date with pattern; a null or unparsable date gives the epoch, so it sorts as oldest.
     */
    @JvmStatic
    fun getDateTime(date: String?, pattern: String): Date {
        if (date.isNullOrBlank()) return Date(0)
        return try {
            SimpleDateFormat(pattern, Locale.ENGLISH).parse(date) ?: Date(0)
        } catch (e: Exception) {
            Date(0)
        }
    }

    @JvmStatic
    fun getDate(pattern: String, millis: Long): String =
        SimpleDateFormat(pattern, Locale.ENGLISH).format(Date(millis))

    @JvmStatic
    fun getTodayDate(pattern: String): String =
        getDate(pattern, Calendar.getInstance().timeInMillis)
}
