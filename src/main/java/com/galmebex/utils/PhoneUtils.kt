package com.galmebex.utils

import android.content.Context
import android.provider.Settings
import com.galmebex.dao.preferences.SharedPreferenceManager
import java.util.UUID

object PhoneUtils {

    /**
     * The id stored in the same preference file and key as Activity.getDeviceId(); on first use
     * the ANDROID_ID, or a random UUID when there is none, is stored and kept from then on.
     */
    @JvmStatic
    @Synchronized
    fun getAppUniqueId(context: Context): String {
        val prefs = context.getSharedPreferences(SharedPreferenceManager.PREF_UNIQUE_FILE_NAME, Context.MODE_PRIVATE)
        prefs.getString(SharedPreferenceManager.PREF_UNIQUE_ID, null)?.let { return it }
        val id = try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            null
        }.takeUnless { it.isNullOrEmpty() } ?: UUID.randomUUID().toString()
        prefs.edit().putString(SharedPreferenceManager.PREF_UNIQUE_ID, id).apply()
        return id
    }

    /**
     * Great-circle distance between two points; unit 'K' gives kilometres, 'N' nautical miles,
     * anything else statute miles.
     */
    @JvmStatic
    fun locationDistance(lat1: Number, lon1: Number, lat2: Double, lon2: Double, unit: Char): Double {
        val theta = lon1.toDouble() - lon2
        var dist = Math.sin(Math.toRadians(lat1.toDouble())) * Math.sin(Math.toRadians(lat2)) +
                Math.cos(Math.toRadians(lat1.toDouble())) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(theta))
        dist = Math.toDegrees(Math.acos(dist.coerceIn(-1.0, 1.0))) * 60 * 1.1515
        return when (unit) {
            'K' -> dist * 1.609344
            'N' -> dist * 0.8684
            else -> dist
        }
    }
}
