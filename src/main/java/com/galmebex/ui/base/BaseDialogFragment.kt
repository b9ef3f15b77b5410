/*
 * Gives dialog fragments the same view contract as screens by forwarding each call to the host
 * BaseActivity captured in onAttach. If the host is any other activity, the reference stays null:
 * the show, hide, logout and offline calls do nothing and isNetworkConnected returns false. The
 * data manager comes from the application context on attach and is null before that.
 */
package com.galmebex.ui.base

import android.content.Context
import androidx.fragment.app.DialogFragment
import com.galmebex.helper.mvp.DataManager
import com.galmebex.helper.mvp.IBaseView
import com.galmebex.helper.mvp.IDataManager

abstract class BaseDialogFragment : DialogFragment(), IBaseView {

    protected var baseActivity: BaseActivity? = null
    protected var dataManager: IDataManager? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseActivity) {
            baseActivity = context
        }
        // Fetched for any host, not only a BaseActivity, since it needs only the application
        // context.
        dataManager = DataManager.getInstance(context.applicationContext)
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

    override fun showInfoDialog(message: String) {
        if (baseActivity != null) {
            baseActivity!!.showInfoDialog(message)
        }
    }
}
