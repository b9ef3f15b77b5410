/*
 * Shared base for the app's screens. It implements the presenters' view contract (toasts, progress
 * and info dialogs, a network check, forced logout, an offline redirect) and the location listener
 * callbacks. onCreate must run first: it pins the font scale, sets the status bar style, stores
 * the context reference and fetches the data manager singleton that logout relies on. Location
 * work goes through one LocationHelper, which whichever getter runs first creates and the others
 * then reuse; permission and activity results are routed back to it. The toast methods and
 * showProgressDialog post to the UI thread, while showInfoDialog and hideProgressDialog run on the
 * caller's thread.
 */
package com.galmebex.ui.base

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import com.facebook.login.LoginManager
import com.google.firebase.iid.FirebaseInstanceId
import com.galmebex.dao.model.LoggedInMode
import com.galmebex.helper.MyLocation
import com.galmebex.helper.location.ILocationListener
import com.galmebex.helper.location.LocationHelper
import com.galmebex.helper.mvp.DataManager
import com.galmebex.helper.mvp.IBaseView
import com.galmebex.helper.mvp.IDataManager
import com.galmebex.ui.OfflineActivity
import com.galmebex.ui.login.main.LoginActivity
import com.galmebex.utils.NetworkUtil
import com.galmebex.utils.StyleUtil

abstract class BaseActivity : AppCompatActivity(), IBaseView, ILocationListener {

    /**
     * Set to this activity in onCreate; while it is still null, showInfoDialog does nothing.
     */
    private var mContext: Context? = null

    /**
     * Fetched from DataManager.getInstance with the application context in onCreate; because it is
     * lateinit, reading it before then throws.
     */
    lateinit var dataManager: IDataManager
        protected set
    /**
     * The JvmName keeps this explicit getter from clashing on the JVM with the property's
     * generated getter.
     */
    @JvmName("dataManagerOf")
    fun getDataManager() = dataManager

    /**
     * Null until lastKnownLocation, fetchHomeLocation or getCurrentLocation creates it; after that
     * the same instance serves all three and receives the forwarded results.
     */
    protected var locationHelper: LocationHelper? = null

    /**
     * Creates the helper on first read, with this activity as both context and listener, then
     * returns the helper's stored location, which may be null.
     */
    val lastKnownLocation: MyLocation?
        get() {
            if (locationHelper == null) {
                locationHelper = LocationHelper(this, this)
            }
            return locationHelper!!.lastKnownLocation
        }
    @JvmName("lastKnownLocationOf")
    fun getLastKnownLocation() = lastKnownLocation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StyleUtil.statusBarLightMode(this, true)

        val configuration = resources.configuration
        adjustFontScale(configuration)
        mContext = this
        dataManager = DataManager.getInstance(applicationContext)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Results are passed on only when a helper exists, and only the request code and grant
        // results are handed over.
        if (locationHelper != null) {
            locationHelper!!.onRequestPermissionsResult(requestCode, grantResults)
        }
    }

    /* Do not allow Dynamic font size*/
    private fun adjustFontScale(configuration: Configuration?) {
        if (configuration == null) {
            return
        }

        val resources = this.resources
        val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager

        if (resources != null) {
            // Setting fontScale to 1 makes scaledDensity equal density, so sp equals dp: with
            // density 2.0 and a system font scale of 1.3, text would use 2.6 pixels per sp but
            // here stays at 2.0.
            configuration.fontScale = 1.0f
            val metrics = resources.displayMetrics
            // Refills the metrics from the real display before scaledDensity is overwritten.
            manager.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }

    /**
     * Call after the layout holding the toolbar is set; the up arrow it enables is handled in
     * onOptionsItemSelected.
     */
    protected fun setUpToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.apply {
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow reports android.R.id.home and acts as back; every other item gets the
        // default handling.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun showToastMessage(message: Int, duration: Int) {
        runOnUiThread {
            // The try means a bad resource id is logged instead of crashing the UI thread; the
            // String overload has no such guard.
            try {
                Toast.makeText(this@BaseActivity, getString(message), duration).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun showToastMessage(message: String?, duration: Int) {
        runOnUiThread { Toast.makeText(this@BaseActivity, message, duration).show() }
    }

    /**
     * The progress dialog this activity owns, or null when none has been shown since the last
     * hideProgressDialog.
     */
    private var dialog: ProgressDialog? = null

    override fun showProgressDialog(msg: String?) {
        runOnUiThread {
            var message = msg

            if (message.isNullOrEmpty()) {
                message = "Processing..."
            }

            // A new dialog is built only when none is visible; a call while one is showing just
            // swaps its text, so repeated calls do not stack dialogs.
            if (dialog == null || !dialog!!.isShowing) {
                dialog = ProgressDialog(this@BaseActivity)
                dialog!!.setMessage(message)
                // Neither back nor a touch outside closes it, so it stays until hideProgressDialog
                // dismisses it.
                dialog!!.setCancelable(false)
                dialog!!.setCanceledOnTouchOutside(false)
                dialog!!.show()
            } else {
                // updating message if dialog is showing
                dialog!!.setMessage(message)
            }
        }
    }

    override fun showProgressDialog(msgId: Int) {
        runOnUiThread {
            var msg = ""
            // A failed lookup still shows a dialog, with fallback text. The inner
            // showProgressDialog posts again, and on the UI thread that runs at once.
            try {
                msg = getString(msgId)
            } catch (e: Exception) {
                Log.e(TAG, "####showProgressDialog " + e.message)
                e.printStackTrace()
                msg = "Some error occurred"
            }
            showProgressDialog(msg)
        }
    }

    override fun showInfoDialog(message: String) {
        if (mContext != null) {
            // Shown only after onCreate and while the activity is not finishing.
            if (!(mContext as Activity).isFinishing) {
                val alertDialog = AlertDialog.Builder(this)
                    .setTitle("Info")
                    .setMessage(message)
                    .setPositiveButton("OK", null)
                    .create()
                alertDialog.setCanceledOnTouchOutside(false)
                alertDialog.setCancelable(false)
                alertDialog.show()
            }
        }
    }

    /**
     * Dismisses only a visible dialog but always clears the field, so the next showProgressDialog
     * builds a fresh one.
     */
    override fun hideProgressDialog() {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }
        dialog = null
    }

    override fun isNetworkConnected(): Boolean = NetworkUtil.isInternetConnected(this)

    override fun forceLogOut(message: String?) {
        // Cleanup runs on a new thread so the table clearing and instance-id deletion stay off the
        // main thread; navigation then goes back to it through runOnUiThread.
        Thread(Runnable {
            try {
                val sharedPrefManager = dataManager.sharedPreferenceManager
                val loggedInMode = sharedPrefManager.userLoggedInMode
                // The Facebook session is ended only when the stored mode is the FB type.
                if (loggedInMode == LoggedInMode.FB.type) {
                    LoginManager.getInstance().logOut()
                }
                // Steps run in order; if one throws, the rest are skipped, but the jump to login
                // below still happens.
                sharedPrefManager.userLoggedInMode = LoggedInMode.LOGGED_OUT
                dataManager.appDatabase.clearAllTables()
                sharedPrefManager.logOut()
                sharedPrefManager.isNotificationRegistered = false
                FirebaseInstanceId.getInstance().deleteInstanceId()

            } catch (e: Exception) {
                e.printStackTrace()
            }
            runOnUiThread {
                val extras = Bundle()
                val mainIntent = Intent(this@BaseActivity, LoginActivity::class.java)
                mainIntent.putExtras(extras)
                // NEW_TASK with CLEAR_TASK makes the login screen the only activity in a fresh
                // task, so back cannot return to signed-in screens.
                mainIntent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(mainIntent)
                finish()
            }
        }).start()
    }

    override fun offlineMode(message: String?) {
        val extras = Bundle()
        // OfflineActivity reads the message under ERR_MESSAGE. The same flags clear the back
        // stack.
        extras.putString(OfflineActivity.ERR_MESSAGE, message)
        val mainIntent = Intent(this@BaseActivity, OfflineActivity::class.java)
        mainIntent.putExtras(extras)
        mainIntent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(mainIntent)
        finish()
    }

    override fun onLocationFailed(message: String) {
        // Shows a fixed text rather than the helper's message; subclasses may override this.
        showToastMessage("Location not found")
    }

    /**
     * Empty by default; subclasses that need location results override this and the other listener
     * callbacks.
     */
    override fun onLocationFound(location: MyLocation) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the helper's own request codes reach it. Every result still goes through super
        // first.
        if ((requestCode == LocationHelper.REQUEST_LOCATION_SETTINGS || requestCode == LocationHelper.REQUEST_LOCATION_PERMISSION)) {
            if (locationHelper != null) {
                locationHelper!!.onActivityResult(requestCode, resultCode)
            }
        }
    }

    /**
     * Reuses or creates the shared helper, then asks it for the home location; results come back
     * through the listener callbacks.
     */
    fun fetchHomeLocation() {
        if (locationHelper == null) {
            locationHelper = LocationHelper(this, this)
        }
        locationHelper!!.getHomeLocation()
    }

    override fun onLocationUpdate(location: MyLocation) {
        //Developers need to override only if location callback required.
    }

    override fun onLocationPermissionDenied(message: String, provideRationale: Boolean) {
        //Developers need to override only if location callback required.
    }

    /**
     * Open so subclasses can change how the current location is requested; by default it uses the
     * shared, lazily created helper.
     */
    open fun getCurrentLocation() {
        if (locationHelper == null) {
            locationHelper = LocationHelper(this, this)
        }
        locationHelper!!.getCurrentLocation()
    }

    companion object {
        private val TAG = BaseActivity::class.java.simpleName

        init {
            // Runs once, when the class loads; below API 21 this compat switch is needed for
            // vector drawables from resources.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
            }
        }
    }
}
