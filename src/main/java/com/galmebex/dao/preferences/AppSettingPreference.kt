/*
 * A preference store over the com.galmebex.app_settings file; its companion SingletonHolder
 * receives the private constructor as its factory.
 */
package com.galmebex.dao.preferences

import android.content.Context
import com.galmebex.helper.SingletonHolder

class AppSettingPreference private constructor(context: Context) : BasePreferenceDataHelper(context, "com.galmebex.app_settings") {

    companion object : SingletonHolder<AppSettingPreference, Context>(::AppSettingPreference)
}
