/*
 * Base for fragments that forwards the view contract to the host BaseActivity, so toasts, progress
 * dialogs, logout and offline redirects use that activity's single dialog and navigation logic.
 * onAttach stores the host when it is a BaseActivity and fetches the data manager singleton.
 * Because dataManager is lateinit, reading it before attach throws. Without a BaseActivity host,
 * the forwarding calls do nothing and isNetworkConnected returns false.
 */
package com.galmebex.ui.base

import android.content.Context
import android.content.res.Configuration
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.galmebex.R
import com.galmebex.helper.MyLocation
import com.galmebex.helper.mvp.DataManager
import com.galmebex.helper.mvp.IBaseView
import com.galmebex.helper.mvp.IDataManager

abstract class BaseFragment : Fragment(), IBaseView {

    var baseActivity: BaseActivity? = null
        protected set
    /**
     * The JvmName avoids a JVM clash with the property's generated getter; the same applies to
     * getDataManager below.
     */
    @JvmName("baseActivityOf")
    fun getBaseActivity() = baseActivity
    protected lateinit var dataManager: IDataManager
    @JvmName("dataManager")
    protected fun getDataManager() = dataManager


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseActivity) {
            this.baseActivity = context
        }
        // Set for any host, since only the application context is needed.
        dataManager = DataManager.getInstance(context.applicationContext)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only logs; nothing is rebuilt here.
        Log.d(TAG, "####onConfigurationChanged")
    }

    /**
     * False both when offline and when there is no BaseActivity host.
     */
    override fun isNetworkConnected(): Boolean = baseActivity != null && baseActivity!!.isNetworkConnected()

    override fun showToastMessage(message: String?, duration: Int) {
        if (baseActivity != null) {
            baseActivity!!.showToastMessage(message, duration)
        }
    }

    override fun showToastMessage(message: Int, duration: Int) {
        if (baseActivity != null) {
            baseActivity!!.showToastMessage(message, duration)
        }
    }

    override fun showProgressDialog(message: String?) {
        if (baseActivity != null) {
            baseActivity!!.showProgressDialog(message)
        }
    }

    override fun showProgressDialog(messageId: Int) {
        if (baseActivity != null) {
            baseActivity!!.showProgressDialog(messageId)
        }
    }

    override fun showInfoDialog(message: String) {
        if (baseActivity != null) {
            baseActivity!!.showInfoDialog(message)
        }
    }

    override fun hideProgressDialog() {
        if (baseActivity != null) {
            baseActivity!!.hideProgressDialog()
        }
    }

    override fun forceLogOut(message: String?) {
        if (baseActivity != null) {
            baseActivity!!.forceLogOut(message)
        }
    }

    override fun offlineMode(message: String?) {
        if (baseActivity != null) {
            baseActivity!!.offlineMode(message)
        }
    }

    /**
     * Empty hook; subclasses override it to receive locations handed to them.
     */
    open fun updateLocation(location: MyLocation) {}

    fun showErrorDialog(message: String) {
        // Unlike the forwarding methods, this builds its own dialog and needs a BaseActivity host,
        // since baseActivity!! throws when the reference is null.
        val alertDialog = AlertDialog.Builder(baseActivity!!)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .create()
        // The dialog can be closed only with its OK button.
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    companion object {
        private const val TAG = "BaseFragment"
    }
}
