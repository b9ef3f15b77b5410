/*
 * Serves IDataManager from the Context given at construction, which supplies the cache directory,
 * assets, content resolver and network check, while the database and preference manager come from
 * their own getInstance calls with the application context. The private constructor leaves the
 * companion SingletonHolder, given ::DataManager as factory and a Context as argument, as the only
 * way to create one.
 */
package com.galmebex.helper.mvp

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.res.AssetManager
import com.galmebex.dao.db.AppDatabase
import com.galmebex.dao.preferences.SharedPreferenceManager
import com.galmebex.helper.SingletonHolder
import com.galmebex.utils.NetworkUtil
import com.galmebex.utils.PhoneUtils
import java.io.File

@SuppressLint("StaticFieldLeak")
class DataManager private constructor(private val context: Context) : IDataManager {

    override fun getAppUniqueId() = PhoneUtils.getAppUniqueId(context)

    override fun isNetworkConnected(): Boolean {
        return NetworkUtil.isInternetConnected(context)
    }

    override fun getLocalCacheDir(): File {
        return context.cacheDir
    }

    override fun getAppDatabase(): AppDatabase {
        return AppDatabase.getInstance(context.applicationContext)
    }

    override fun getSharedPreferenceManager(): SharedPreferenceManager {
        return SharedPreferenceManager.getInstance(context.applicationContext)
    }

    override fun getAssetManager(): AssetManager {
        return context.assets
    }

    override fun getAppContentResolver(): ContentResolver {
        return context.contentResolver
    }

    companion object : SingletonHolder<DataManager, Context>(::DataManager)

}
