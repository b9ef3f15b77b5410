package com.galmebex.utils

import android.app.Activity
import android.os.Build
import android.view.View

object StyleUtil {

    /**
     * [light] true gives dark status-bar icons for a light bar, false light icons for a dark one
     * (API 23 and up; older systems keep their icons).
     */
    @JvmStatic
    fun statusBarLightMode(activity: Activity, light: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decorView = activity.window.decorView
        @Suppress("DEPRECATION")
        decorView.systemUiVisibility = if (light)
            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else
            decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}
