/*
 * Holds one notification as parsed by Gson from JSON and passes it between Android components as a
 * Parcelable. The first six fields come from the server; isRead, createdDate, createdTime and
 * duration are local, and calculateDuration fills the last three from updatedAt. The Parcel
 * constructor and writeToParcel must keep the same field order, since a parcel carries no field
 * names.
 */
package com.galmebex.dao.model.notification

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.utils.DateTimeUtil
import java.util.Calendar
import java.util.concurrent.TimeUnit

class NotificationDetail() : Parcelable {

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    /**
     * Not mapped by Gson, so it stays false after parsing until set in code; it travels through
     * the parcel as one byte.
     */
    var isRead = false

    var createdDate: String? = null

    var createdTime: String? = null

    var duration: String? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them; readValue lets a null id
     * round-trip, which a plain int read could not.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        title = parcel.readString()
        message = parcel.readString()
        createdAt = parcel.readString()
        updatedAt = parcel.readString()
        status = parcel.readString()
        isRead = parcel.readByte() != 0.toByte()
        createdDate = parcel.readString()
        createdTime = parcel.readString()
        duration = parcel.readString()
    }

    /**
     * Derives display strings from updatedAt, not createdAt. When the notification's day differs
     * from today, duration is a day-month date; on the same day the elapsed time picks the label.
     * Any exception is caught and logged, so fields assigned before the failure keep their new
     * values and the rest keep their old ones.
     */
    fun calculateDuration() {
        try {
            createdDate = DateTimeUtil.getServiceDateAsString(updatedAt, "dd MMM yyyy")
            createdTime = DateTimeUtil.getServiceDateAsString(updatedAt, "hh:mm aa")

            val notificationCreatedDateTime =
                DateTimeUtil.getDateTime(updatedAt, "yyyy-MM-dd HH:mm:ss")
            val notificationCreatedDate =
                DateTimeUtil.getDate("dd-MM-yyyy", notificationCreatedDateTime.time)
            // Both dates use the same pattern, so the comparison below is a plain string equality
            // on the calendar day.
            val todayDate = DateTimeUtil.getTodayDate("dd-MM-yyyy")
            if (TextUtils.isEmpty(notificationCreatedDate) || TextUtils.isEmpty(todayDate) || notificationCreatedDate != todayDate) {
                duration = DateTimeUtil.getServiceDateAsString(updatedAt, "dd MMM")
            } else {
                val formattedCreatedTime =
                    DateTimeUtil.getServiceDateAsString(updatedAt, "hh:mm aa")
                val currentDateTime = Calendar.getInstance().time
                // Milliseconds elapsed since updatedAt; for example 90000 ms is 90 seconds and 1
                // minute, so it skips the seconds branch and lands in the minutes branch.
                val diff =
                    currentDateTime.time - notificationCreatedDateTime.time

                if (TimeUnit.SECONDS.convert(diff, TimeUnit.MILLISECONDS) < 59) {
                    /**
                     * Less than a minute, then return time in AM/PM only (10:00AM, 12:15PM)
                     */
                    duration = formattedCreatedTime
                } else if (TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS) < 59) {
                    /**
                     * Less than an hour, the minutes text is replaced by the time in AM/PM
                     */
                    val min = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS)
                    duration = "" + min + "m"
                    duration = formattedCreatedTime
                } else if (TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS) < 23) {
                    /**
                     * Less than 23 hours, then return time in AM/PM
                     */
                    duration = formattedCreatedTime
                } else if (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) <= 1) {
                    /**
                     * If the notification posted yesterday, then became as 'Yesterday'
                     */
                    duration = "Yesterday"
                } else {
                    /**
                     * Otherwise show the date as day and month (11 Jul, 02 Aug)
                     */
                    duration = DateTimeUtil.getServiceDateAsString(updatedAt, "dd MMM")
                }
            }
        } catch (e: Exception) {
            // Logs under tag Calculate and prints the stack trace; the exception is not rethrown,
            // so callers cannot tell the calculation failed.
            Log.d("Calculate", "####Calculate Duration - " + e.message)
            e.printStackTrace()
        }

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(title)
        parcel.writeString(message)
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
        parcel.writeString(status)
        // Booleans go out as a byte, 1 or 0, matching the non-zero check on read.
        parcel.writeByte(if (isRead) 1 else 0)
        parcel.writeString(createdDate)
        parcel.writeString(createdTime)
        parcel.writeString(duration)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR as the Parcelable contract requires, so the framework finds it when
     * unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<NotificationDetail> {
        override fun createFromParcel(parcel: Parcel): NotificationDetail {
            return NotificationDetail(parcel)
        }

        override fun newArray(size: Int): Array<NotificationDetail?> {
            return arrayOfNulls(size)
        }
    }

}
