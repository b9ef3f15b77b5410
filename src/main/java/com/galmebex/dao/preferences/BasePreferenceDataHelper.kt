/*
 * Wraps one SharedPreferences file, chosen by the subclass through prefName, behind the
 * IPreferenceDataHelper typed getters and setters. Each single-argument getter passes a fixed
 * default to the overload that takes one. Each put opens its own editor and applies it at once.
 * Callers that need several writes in one edit use getEditor instead.
 */
package com.galmebex.dao.preferences

import android.content.Context
import android.content.SharedPreferences

abstract class BasePreferenceDataHelper(context: Context, prefName: String) : IPreferenceDataHelper {

    /**
     * The file is opened once, at construction, in MODE_PRIVATE. Every call on this instance then
     * reads and writes that same file.
     */
    private var preferences: SharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)

    /**
     * Missing keys read as 0, null or false, so a stored zero cannot be told apart from an absent
     * key.
     */
    override fun getInt(key: String) = preferences.getInt(key, 0)

    override fun getInt(key: String, defaultValue: Int) = preferences.getInt(key, defaultValue)

    /**
     * Every put uses a fresh editor and apply(), so consecutive puts are separate edits and none
     * of them reports a failure to persist.
     */
    override fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    override fun getString(key: String) = preferences.getString(key, null)

    override fun getString(key: String, defValue: String?) = preferences.getString(key, defValue)

    override fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    override fun getBoolean(key: String) = preferences.getBoolean(key, false)

    override fun getBoolean(key: String, defValue: Boolean) = preferences.getBoolean(key, defValue)

    override fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    override fun getLong(key: String) = preferences.getLong(key, 0)

    override fun getLong(key: String, defValue: Long) = preferences.getLong(key, defValue)

    override fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    override fun getFloat(key: String) = preferences.getFloat(key, 0f)

    override fun getFloat(key: String, defValue: Float) = preferences.getFloat(key, defValue)

    override fun putFloat(key: String, value: Float) = preferences.edit().putFloat(key, value).apply()

    /**
     * If the platform yields null, an empty HashSet is returned instead, so the result is never
     * null.
     */
    override fun getStringSet(key: String, defValues: Set<String>): Set<String> =
        preferences.getStringSet(key, defValues)
            ?: HashSet<String>()

    override fun putStringSet(key: String, stringSet: Set<String>) =
        preferences.edit().putStringSet(key, stringSet).apply()

    /**
     * The editor is not applied here; the caller must apply or commit it for the changes to take
     * effect.
     */
    override fun getEditor(): SharedPreferences.Editor = preferences.edit()

    /**
     * Clears every key in this one file only.
     */
    override fun removeAll() {
        val editor = preferences.edit()
        editor.clear()
        editor.apply()
    }
}
