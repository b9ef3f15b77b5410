package com.galmebex.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the local "new notification" broadcast while the inbox is shown (NotificationActivity
 * registers it with LocalBroadcastManager between onResume and onPause) and asks [listener] to
 * reload the inbox.
 */
class InboxReceiver(private val listener: INotificationRefreshListener) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        listener.refreshInbox(intent)
    }

    interface INotificationRefreshListener {
        fun refreshInbox(intent: Intent)
    }
}
