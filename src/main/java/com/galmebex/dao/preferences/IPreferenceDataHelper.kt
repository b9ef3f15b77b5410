/*
 * Declares a getter and a putter per value type over SharedPreferences. The Int, String, Boolean,
 * Long and Float getters come in two forms, with and without a caller default, while getStringSet
 * always takes one; getEditor allows batched writes and removeAll clears the file.
 */
package com.galmebex.dao.preferences

import android.content.SharedPreferences

/**
 * Typed access to one preference file; the one-argument getters read 0, false or null when the
 * key is absent.
 */
interface IPreferenceDataHelper {

    fun getInt(key: String): Int

    fun getInt(key: String, defaultValue: Int): Int

    fun putInt(key: String, value: Int)

    fun getString(key: String): String?

    fun getString(key: String, defValue: String?): String?

    fun putString(key: String, value: String?)

    fun getBoolean(key: String): Boolean

    fun getBoolean(key: String, defValue: Boolean): Boolean

    fun putBoolean(key: String, value: Boolean)

    fun getLong(key: String): Long

    fun getLong(key: String, defValue: Long): Long

    fun putLong(key: String, value: Long)

    fun getFloat(key: String): Float

    fun getFloat(key: String, defValue: Float): Float

    fun putFloat(key: String, value: Float)

    fun getStringSet(key: String, defValues: Set<String>): Set<String>

    fun putStringSet(key: String, stringSet: Set<String>)

    /**
     * Changes made through the returned Editor take effect only once the caller commits or applies
     * them.
     */
    fun getEditor(): SharedPreferences.Editor

    fun removeAll()
}
