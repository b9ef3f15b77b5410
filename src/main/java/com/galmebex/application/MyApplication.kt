/*
 * Process-wide setup that runs when the application is created: it turns on crash report
 * collection, forces the light theme for all AppCompat screens, then starts the audience network
 * ads and the social SDK before logging that the app was activated.
 */
package com.galmebex.application

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import com.facebook.FacebookSdk
import com.facebook.ads.AudienceNetworkAds
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics

class MyApplication : MultiDexApplication() {
    var analyticsRegistered = false
    override fun onCreate() {
        super.onCreate()
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        AudienceNetworkAds.initialize(this)
        // sdkInitialize runs before activateApp, because activation logs through the already
        // set-up SDK.
        FacebookSdk.sdkInitialize(this)
        AppEventsLogger.activateApp(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        analyticsRegistered = false
    }

    companion object {
        const val DB_NAME = "GalmebexDB.db"
        const val DB_VERSION = 2
    }
}
