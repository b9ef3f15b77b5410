/*
 * Settings screen with a notification switch and a sign-out row. The switch starts from the stored
 * preference. When the user toggles it while online, a progress dialog appears and the new value
 * goes through NotificationRepository. Its main-thread Handler reply then sets both the switch and
 * the stored preference to the returned status. The sign-out row is shown only to logged-in users
 * and asks for confirmation before logging out.
 */
package com.galmebex.ui.setting

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.galmebex.R
import com.galmebex.dao.local.NotificationRepository
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.ui.base.BaseActivity

class SettingActivity : BaseActivity() {

    private lateinit var layoutNotification: ViewGroup
    private lateinit var switchNotification: SwitchCompat

    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.card_background_color))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)
        layoutNotification = findViewById(R.id.layout_notification)
        switchNotification = findViewById(R.id.switch_notification)
        // Restored before the listener is attached on the next line, so setting the initial state
        // does not trigger a registration request.
        switchNotification.isChecked = dataManager.sharedPreferenceManager.isNotificationEnabled
        switchNotification.setOnCheckedChangeListener(onCheckedChangedListener)

        val layoutLogout = findViewById<ConstraintLayout>(R.id.layout_logout)
        if (dataManager.sharedPreferenceManager.isUserLoggedIn) {
            layoutLogout.visibility = View.VISIBLE
            layoutLogout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onClickSignOut()
                }
            })
        } else {
            layoutLogout.visibility = View.GONE
        }
    }

    private val onCheckedChangedListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, checkedValue: Boolean) {
            // Only presses by the user pass; changes made in code, such as the switch update in
            // the registration reply, do not call the server again.
            if (compoundButton.isPressed) {
                if (isNetworkConnected()) {
                    showProgressDialog(R.string.loading)
                    invalidateRegNotification(checkedValue)
                } else {
                    // When offline, the switch is put back to its previous state and the
                    // preference is left unchanged.
                    compoundButton.isChecked = !checkedValue
                    showToastMessage(R.string.no_network)
                }
            }
        }
    }

    private fun invalidateRegNotification(value: Boolean) {
        NotificationRepository.getInstance(dataManager).registerNotificationUser(value, Handler(Looper.getMainLooper(), object : MyHandlerImpl(this) {
            override fun receiveMessage(msg: Message) {
                val bundle = msg.data
                Log.i("Settings", "####RegisterNotificationUser = " + bundle.getString("MESSAGE"))
                // The switch and preference follow the returned STATUS, not the requested value,
                // and a missing key counts as false: turning the switch on and getting STATUS
                // false leaves it off.
                val status = bundle.getBoolean("STATUS", false)
                switchNotification.isChecked = status
                dataManager.sharedPreferenceManager.setNotificationEnabled(status)
                // The progress dialog shown before the request is only hidden here.
                hideProgressDialog()
            }
        }))
    }

    private fun onClickSignOut() {
        val alertDialog = AlertDialog.Builder(this)
            .setTitle(R.string.sign_out)
            .setMessage(R.string.sign_out_message)
            .setPositiveButton(R.string.confirm, object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                    forceLogOut(null)
                }
            })
            .setNegativeButton(R.string.cancel, null)
            .create()
        // With both flags off, back presses and outside taps do not close the dialog; only Confirm
        // or Cancel does.
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }
}
