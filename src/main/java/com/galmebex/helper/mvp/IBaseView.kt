/*
 * Declares what a screen offers its presenter: toasts, an info dialog and a progress dialog, plus
 * the network check and credential callbacks it inherits.
 */
package com.galmebex.helper.mvp

import android.widget.Toast
import androidx.annotation.StringRes

interface IBaseView : INetworkManager, ICredentialCallback {
    fun showToastMessage(@StringRes message: Int, duration: Int = Toast.LENGTH_LONG)

    fun showToastMessage(message: String?, duration: Int = Toast.LENGTH_LONG)

    fun showInfoDialog(message: String)

    fun showProgressDialog(message: String? = null)

    fun showProgressDialog(@StringRes messageId: Int)

    fun hideProgressDialog()
}
