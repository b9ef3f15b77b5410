/*
 * Extension functions on Activity and CoordinatorLayout for everyday screen tasks: toasts, a
 * snackbar with white text, an alert dialog that cannot be dismissed without a button, showing and
 * hiding the soft keyboard, and starting other activities. They also open system settings, mail,
 * dialer and map apps, and read a persisted device identifier. Only getDeviceId keeps state, in a
 * private shared-preferences file, so later calls return the same string. The functions marked
 * @JvmName forward to the matching extension so Java callers get a plain static method.
 */
package com.galmebex.extension

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmebex.R
import com.galmebex.dao.preferences.SharedPreferenceManager
import com.galmebex.utils.NetworkUtil

import java.util.UUID

/**
 * opens chrome browser
 */
fun Activity.openChromeBrowser(url: String?) {
    // Delegates entirely to NetworkUtil, passing a null url through unchanged.
    NetworkUtil.openChromeBrowser(this, url)
}

/**
 * Both this function and the extension compile to a static method taking an Activity and a String,
 * so the distinct JVM name keeps their signatures from clashing.
 */
@JvmName("openChromeBrowserFrom")
fun openChromeBrowser(activity: Activity, url: String?) = activity.openChromeBrowser(url)

fun Activity.toast(msg: String, duration: Int = Toast.LENGTH_LONG) =
    Toast.makeText(this, msg, duration).show()

fun CoordinatorLayout.showSnackBarMessage(message: String, duration: Int = Snackbar.LENGTH_LONG) {
    val snackbar = Snackbar.make(this, message, duration)
    val snackbarView = snackbar.view
    // Looks up the snackbar's own message TextView by its library id, so only the text colour
    // changes.
    val textView = snackbarView.findViewById<TextView>(R.id.snackbar_text)
    textView.setTextColor(Color.WHITE)
    snackbar.show()
}

fun Activity.showAlertDialog(
    title: String? = null,
    message: String,
    onClickListener: DialogInterface.OnClickListener? = null,
    negativeButton: DialogInterface.OnClickListener? = null
) {
    val builder = AlertDialog.Builder(this)
    // A null or empty title leaves the dialog without a title.
    if (!title.isNullOrEmpty())
        builder.setTitle(title)
    builder
        .setMessage(message)
        .setPositiveButton(R.string.ok, onClickListener)
    // Cancel appears only when a negative listener is given, while OK is always shown; a null
    // positive listener still lets OK close the dialog.
    if (negativeButton != null)
        builder.setNegativeButton(R.string.cancel, negativeButton)
    val dialog: AlertDialog = builder.create()
    // Back presses and outside taps cannot close it, so the user must press a button.
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

fun Activity.hideSoftInput() {
    // Does nothing when no view in the window has focus, because the window token comes from the
    // focused view.
    this.currentFocus?.let {
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(it.windowToken, 0)
    }
}

/**
 * Uses the given view's window token whether or not that view has focus.
 */
fun Activity.hideSoftInput(view: View) {
    view.let {
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(it.windowToken, 0)
    }
}

fun Activity.showSoftInput(edit: EditText) {
    edit.let {
        // showSoftInput acts on the view with input focus, so the field is made focusable and
        // given focus first.
        it.isFocusable = true
        it.isFocusableInTouchMode = true
        it.requestFocus()
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(it, 0)
    }
}

fun Activity.toggleSoftInput() {
    val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Shows the keyboard if it is hidden and hides it if it is shown, using the forced-show flag.
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}

fun Activity.gotoApplicationSetting() {
    val intent = Intent()
    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    // The package scheme with this app's package name opens this app's own details screen.
    val uri = Uri.fromParts("package", packageName, null)
    intent.data = uri
    startActivity(intent)
}

/**
 * Navigate to a different activity
 */
fun Activity.navigateTo(aClass: Class<*>, bundle: Bundle? = null, requestCode: Int? = null) {
    val intent = Intent(this, aClass)
    if (bundle != null)
        intent.putExtras(bundle)
    // Any non-null request code, including 0, goes through startActivityForResult, while null
    // starts the activity without expecting a result.
    if (requestCode != null)
        startActivityForResult(intent, requestCode)
    else
        startActivity(intent)
}

@JvmName("navigateFrom")
fun navigateTo(activity: Activity, aClass: Class<*>, bundle: Bundle? = null, requestCode: Int? = null) =
    activity.navigateTo(aClass, bundle, requestCode)

fun Activity.navigateTo(
    aClass: Class<*>,
    bundle: Bundle = Bundle(),
    activityOptionsCompat: ActivityOptionsCompat,
    requestCode: Int = 0
) {
    val intent = Intent(this, aClass)
    intent.putExtras(bundle)
    // Unlike the nullable overload, only a positive code requests a result here, so the default
    // requestCode = 0 starts a plain activity.
    if (requestCode > 0)
        ActivityCompat.startActivityForResult(
            this,
            intent,
            requestCode,
            activityOptionsCompat.toBundle()
        )
    else
        ActivityCompat.startActivity(this, intent, activityOptionsCompat.toBundle())
}

/**
 * Get device ID
 */
@Synchronized
fun Activity.getDeviceId(): String? {
    // @Synchronized on this top-level function locks the file's class, so concurrent callers
    // cannot each create and store a different ID.
    return try {
        val sharedPrefs = getSharedPreferences(SharedPreferenceManager.PREF_UNIQUE_FILE_NAME, Context.MODE_PRIVATE)
        var uniqueID = sharedPrefs.getString(SharedPreferenceManager.PREF_UNIQUE_ID, null)
        // Only on the first call: it tries ANDROID_ID, falls back to a random UUID when that is
        // null or empty, then stores the result for every later call.
        if (uniqueID == null) {
            try {
                uniqueID = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (TextUtils.isEmpty(uniqueID)) {
                uniqueID = UUID.randomUUID().toString()
            }
            val editor = sharedPrefs.edit()
            editor.putString(SharedPreferenceManager.PREF_UNIQUE_ID, uniqueID)
            editor.apply()
        }
        uniqueID
    } catch (e: Exception) {
        // Any failure while reading or writing the preferences returns null instead of throwing.
        null
    }
}

/**
 * Open email in other app
 */
fun Activity.openEmailApp(emailId: String) {
    try {
        // The address is inserted as is after mailto:, and ACTION_SENDTO with a mailto URI limits
        // the handlers to mail apps.
        val uri = Uri.parse("mailto:$emailId").buildUpon().build()
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(Intent.createChooser(intent, "Send Email"))
        } else {
            toast("Email apps not found")
        }
    } catch (e: Exception) {
        // Any exception is shown as an invalid address and recorded in Crashlytics as a non-fatal.
        toast("Invalid email")
        FirebaseCrashlytics.getInstance().recordException(e)
    }

}

/**
 * Open dial app
 */
fun Activity.openDialApp(dialNumber: String?) {
    try {
        // Throwing sends a null number through the catch block, so it gets the same toast and
        // Crashlytics report as other failures.
        if (dialNumber == null)
            throw Exception("Invalid number")
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$dialNumber"))
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            toast("Phone apps not found")
        }
    } catch (e: Exception) {
        toast("Invalid number")
        FirebaseCrashlytics.getInstance().recordException(e)
    }

}

fun Activity.openGoogleMaps(gmmUri: Uri) {
    try {
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmUri)
        // Because the package is fixed, resolveActivity finds a handler only if that maps app is
        // installed.
        mapIntent.setPackage("com.google.android.apps.maps")
        if (mapIntent.resolveActivity(packageManager) != null) {
            startActivity(mapIntent)
        } else {
            toast("Google maps not found")
        }
    } catch (e: Exception) {
        e.printStackTrace()
        toast("Address not found")
    }

}
