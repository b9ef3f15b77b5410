/*
 * Screen with a notification switch and a reminder switch. The notification switch starts from the
 * saved preference. When the user toggles it while online, the screen shows a progress dialog and
 * asks NotificationRepository to register or unregister. The reply, delivered on the main thread,
 * sets both the switch and the stored preference to the status it carries. The reminder switch
 * only logs its state.
 */
package com.galmebex.ui.notification.setting

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.galmebex.R
import com.galmebex.dao.local.NotificationRepository
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.ui.base.BaseActivity

class NotificationSettingActivity : BaseActivity() {
    private var mNotificationRepository: NotificationRepository? = null
    /**
     * Kept so the registration reply can update the switch after onCreate has returned.
     */
    private var switchNotification: SwitchCompat? = null


    companion object {
        var TAG = "NotificationSettingActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_setting)


        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)

        mNotificationRepository = NotificationRepository.getInstance(dataManager)

        // The local view is set up first and then stored in the field at the end.
        val switchNotification = findViewById<SwitchCompat>(R.id.switch_notification)
        switchNotification.isChecked = dataManager.sharedPreferenceManager.isNotificationEnabled
        switchNotification.setOnCheckedChangeListener(onCheckedChangedListener)
        this.switchNotification = switchNotification


        val switchReminder = findViewById<SwitchCompat>(R.id.switch_reminder)
        switchReminder.setOnCheckedChangeListener { _, isChecked ->
            Log.i(TAG, "####is Reminder Checked - $isChecked")
        }

    }

    private val onCheckedChangedListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {


            // Only changes made while the switch is pressed go on. Setting isChecked from code on
            // an unpressed switch, as in onCreate or the reply handler, returns here without
            // starting a request.
            if (!buttonView.isPressed) {
                return
            }

            if (!isNetworkConnected) {
                // When offline, the switch is flipped back to its previous state and nothing is
                // sent.
                buttonView.isChecked = !isChecked
                showToastMessage(R.string.no_network)
                return
            }

            showProgressDialog(R.string.loading)
            invalidateRegNotification(isChecked)
        }
    }

    private fun invalidateRegNotification(isChecked: Boolean) {
        val notificationRepository = NotificationRepository.getInstance(dataManager)
        notificationRepository.registerNotificationUser(
            isChecked,
            Handler(Looper.getMainLooper(), object : MyHandlerImpl(this@NotificationSettingActivity) {
                override fun receiveMessage(msg: Message) {
                    val bundle = msg.data
                    Log.i("Settings", "####RegisterNotificationUser = ${bundle.getString("MESSAGE")}")
                    // STATUS defaults to false, so a reply without it turns both the switch and
                    // the preference off, even after the user switched notifications on.
                    val isNotificationRegistered = bundle.getBoolean("STATUS", false)
                    switchNotification?.isChecked = isNotificationRegistered
                    dataManager.sharedPreferenceManager.setNotificationEnabled(isNotificationRegistered)
                    hideProgressDialog()
                }
            })
        )
    }

    @Synchronized
    private fun registerNotification() {
        val sharedPreferenceManager = dataManager.sharedPreferenceManager
        val isNotificationEnabled =
            sharedPreferenceManager.getBoolean("pref_is_notification_enabled", true)
        val isNotificationRegistered: Boolean =
            sharedPreferenceManager.getBoolean("pref_is_notify_registered")
        val fromDate: String? = sharedPreferenceManager.getString("pref_notify_from_date")
        if (isNotificationEnabled && (!isNotificationRegistered || TextUtils.isEmpty(fromDate))) {
            // register again
            mNotificationRepository?.registerNotificationUser(
                isNotificationEnabled,
                Handler(Looper.getMainLooper(), object : MyHandlerImpl(this@NotificationSettingActivity) {
                    override fun receiveMessage(msg: Message) {
                        // The reply is only logged; the switch and the preferences are left
                        // untouched.
                        super.receiveMessage(msg)
                        Log.i(TAG, "####registerNotification - $isSuccess")
                    }
                })
            )
        }
    }
}
