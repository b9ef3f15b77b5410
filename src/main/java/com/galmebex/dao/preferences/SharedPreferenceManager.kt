/*
 * Keeps session and device state in the com.galmebex.app_preference file: the API token, the login
 * mode code, the stored location, and the push-notification token and flags. One shared instance
 * is reached through getInstance. Several values appear both as a Kotlin property and as an
 * explicit function; @JvmName gives each property accessor a JVM name that does not clash with the
 * matching function. The token getters throw ApiServiceException when nothing usable is stored, so
 * callers must handle that instead of checking for null.
 */
package com.galmebex.dao.preferences

import android.content.Context
import com.galmebex.dao.model.LoggedInMode
import com.galmebex.exception.ApiServiceException

class SharedPreferenceManager private constructor(context: Context) :
    BasePreferenceDataHelper(context, PREF_NAME) {

    companion object {
        private var INSTANCE: SharedPreferenceManager? = null
        const val PREF_UNIQUE_FILE_NAME = "com.galmebex.unique"
        const val PREF_UNIQUE_ID = "pref_unique_id"
        private const val PREF_NAME = "com.galmebex.app_preference"
        const val PREF_LATITUDE = "pref_latitude"
        const val PREF_LONGITUDE = "pref_longitude"
        const val PREF_ADDRESS = "pref_loc_address"
        const val PREF_USER_LOGGED_IN_MODE = "pref_user_logged_in_mode"

        const val TOKEN = "token"

        const val PREF_FCM_TOKEN = "fcm_token"
        const val PREF_IS_NOTIFY_REGISTERED = "pref_is_notify_registered"
        const val PREF_IS_NOTIFICATION_ENABLED = "pref_is_notification_enabled"
        const val PREF_NOTIFY_FROM_DATE = "pref_notify_from_date"

        /**
         * The first call builds the manager with the given context and stores it in INSTANCE.
         * Later calls return that object, and their context is not used.
         */
        @JvmStatic
        fun getInstance(context: Context): SharedPreferenceManager {
            if(INSTANCE == null) {
                synchronized(SharedPreferenceManager::class) {
                    INSTANCE = SharedPreferenceManager(context)
                }
            }
            return INSTANCE as SharedPreferenceManager
        }
    }

    /**
     * A null or empty stored token throws with status 401, for which isUnAuthorized returns true.
     */
    var token: String get() = getString(TOKEN, null)
            .takeIf { it.isNullOrEmpty().not() }
            ?: throw ApiServiceException("Session expired. Please login again.", 401)
        /**
         * Without the putToken name, this setter would compile to setToken(String) and clash with
         * the function below.
         */
        @JvmName("putToken") set(value) = setToken(value)

    /**
     * An empty token is rejected with a plain Exception before anything is written.
     */
    fun setToken(token: String) {
        if (token.isEmpty())
            throw Exception("Invalid Token")
        putString(TOKEN, token)
    }

    /**
     * Read as the stored type code; assigned a LoggedInMode (as setUserLoggedInMode).
     */
    var userLoggedInMode: Any
        get() = getInt(PREF_USER_LOGGED_IN_MODE, LoggedInMode.LOGGED_OUT.type)
        /**
         * The cast throws ClassCastException for any value that is not a LoggedInMode.
         */
        @JvmName("putUserLoggedInMode") set(value) = setUserLoggedInMode(value as LoggedInMode)

    /**
     * Only the mode code is reset; the token, location and notification keys stay stored.
     */
    fun logOut() {
        putInt(PREF_USER_LOGGED_IN_MODE, LoggedInMode.LOGGED_OUT.type)
    }

    fun isUserLoggedIn(): Boolean = isUserLoggedIn

    val isUserLoggedIn: Boolean
        @JvmName("userLoggedIn") get() {
            // A missing key reads as -1, and only the GOOGLE, FB or EMAIL codes make this true.
            val loggedInMode = getInt(PREF_USER_LOGGED_IN_MODE, -1)
            return loggedInMode == LoggedInMode.GOOGLE.type || loggedInMode == LoggedInMode.FB.type || loggedInMode == LoggedInMode.EMAIL.type
        }

    fun isGuestUser(): Boolean = isGuestUser

    val isGuestUser: Boolean
        @JvmName("guestUser") get() = getInt(PREF_USER_LOGGED_IN_MODE, -1) == LoggedInMode.GUEST.type

    fun setLatitude(value: Float) {
        putFloat(PREF_LATITUDE, value)
    }

    /**
     * Property forms of getLatitude(), getLongitude() and getLocationAddress().
     */
    val latitude: Float @JvmName("latitude") get() = getLatitude()
    val longitude: Float @JvmName("longitude") get() = getLongitude()
    val locationAddress: String? @JvmName("locationAddress") get() = getLocationAddress()

    /**
     * Returns 0.0 when no latitude has been saved, the same value as a saved 0.
     */
    fun getLatitude(): Float {
        return getFloat(PREF_LATITUDE, 0.0f)
    }

    fun setLongitude(value: Float) {
        putFloat(PREF_LONGITUDE, value)
    }

    fun getLongitude(): Float {
        return getFloat(PREF_LONGITUDE, 0f)
    }

    fun setLocationAddress(value: String) {
        putString(PREF_ADDRESS, value)
    }

    /**
     * Null or empty results become "", so callers get a non-null value despite the String? type.
     */
    fun getLocationAddress(): String? {
        return getString(PREF_ADDRESS, null).
            takeIf { it.isNullOrEmpty().not() }
                ?: ""
    }

    fun setUserLoggedInMode(userLoggedInMode: LoggedInMode) {
        putInt(PREF_USER_LOGGED_IN_MODE, userLoggedInMode.type)
    }

    /**
     * Both the getter and the setter throw with status 4, for which isUnAuthorized returns false.
     */
    var fcmToken: String
        get() = getString(PREF_FCM_TOKEN)
            .takeIf { it.isNullOrEmpty().not() }
            ?: throw ApiServiceException("Sync failed - Invalid Token", 4)
        set(value) {
        if (value.isEmpty())
            throw ApiServiceException("Sync failed - Invalid Token", 4)
        putString(PREF_FCM_TOKEN, value)
    }

    fun isNotificationRegistered(): Boolean = isNotificationRegistered

    var isNotificationRegistered: Boolean
        /**
         * The notificationRegistered name keeps this getter from clashing with the
         * isNotificationRegistered() function.
         */
        @JvmName("notificationRegistered") get() = getBoolean(PREF_IS_NOTIFY_REGISTERED, false)
        set(value) = putBoolean(PREF_IS_NOTIFY_REGISTERED, value)

    fun setNotificationEnabled(value: Boolean) { isNotificationEnabled = value }

    /**
     * Notifications count as enabled until false is stored.
     */
    var isNotificationEnabled: Boolean
        get() = getBoolean(PREF_IS_NOTIFICATION_ENABLED, true)
        @JvmName("putNotificationEnabled") set(value) = putBoolean(PREF_IS_NOTIFICATION_ENABLED, value)
}
