/*
 * Wraps the support-library permission calls: hasPermission checks a grant on the spot, while
 * requestPermission only starts the system prompt, whose answer arrives later.
 */
package com.galmebex.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionUtil {

    /**
     * False for a denied permission and for one never asked for.
     */
    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Asks for [permissions]; the answer comes to the activity's onRequestPermissionsResult with
     * [requestCode].
     */
    @JvmStatic
    fun requestPermission(activity: Activity, permissions: Array<String>, requestCode: Int) =
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
}
