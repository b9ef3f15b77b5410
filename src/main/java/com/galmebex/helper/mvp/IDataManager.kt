package com.galmebex.helper.mvp

import android.content.ContentResolver
import android.content.res.AssetManager
import com.galmebex.dao.db.AppDatabase
import com.galmebex.dao.preferences.SharedPreferenceManager
import java.io.File

/**
 * This shares the connectivity query with views, so both layers can check the network the same
 * way.
 */
interface IDataManager : INetworkManager {

    /**
     * App Cache Dir
     */
    fun getLocalCacheDir(): File

    /**
     * App Database [com.galmebex.dao.db.AppDatabase]
     */
    fun getAppDatabase(): AppDatabase

    /**
     * App SharedPreference Manager
     */
    fun getSharedPreferenceManager(): SharedPreferenceManager

    fun getAssetManager(): AssetManager

    fun getAppContentResolver(): ContentResolver

    /**
     * The value depends on the context passed to the implementation.
     */
    fun getAppUniqueId(): String

    /**
     * Property forms of the getters above, for the callers that read them as properties.
     */
    val localCacheDir: File
        @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("localCacheDir") get() = getLocalCacheDir()

    val appDatabase: AppDatabase
        @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("appDatabase") get() = getAppDatabase()

    val sharedPreferenceManager: SharedPreferenceManager
        @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("sharedPreferenceManager") get() = getSharedPreferenceManager()

}
