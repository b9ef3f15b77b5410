/*
 * Loads the notification list from the shared NotificationRepository and reports the outcome to
 * the view. fetchNotifications turns on the refresh spinner, then gives the repository a Handler
 * bound to the main looper, so the reply is handled on the UI thread.
 */
package com.galmebex.ui.notification

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.galmebex.dao.local.NotificationRepository
import com.galmebex.dao.model.notification.NotificationDetail
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.helper.mvp.BasePresenter
import com.galmebex.helper.mvp.IDataManager

/**
 * Notification Presenter class
 */
class NotificationPresenter(view: NotificationContract.View, private val dataManager: IDataManager)
    : BasePresenter<NotificationContract.View>(view), NotificationContract.Presenter {

    /* Notification local repository */
    private val notificationRepository = NotificationRepository.getInstance(dataManager)

    /**
     * Request to get notification list
     */
    override fun fetchNotifications() {

        view?.swipeRefreshing(true)

        notificationRepository.getNotificationList(Handler(Looper.getMainLooper(), object: MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                // The base handling runs first; isSuccess and responseCode are read after it.
                super.receiveMessage(msg)
                // Once the view has detached, the reply is dropped before any view call.
                if (!this@NotificationPresenter.isViewAttached) return
                if (isSuccess) {
                    // msg.obj must be a list; any other object throws ClassCastException here.
                    this@NotificationPresenter.view?.onBindData(msg.obj as MutableList<NotificationDetail>)
                }
                // Runs on success and failure alike, and after onBindData, so the view's delayed
                // empty check sees the new rows; the spinner stops in both cases.
                this@NotificationPresenter.view?.emptyStateVisibility(responseCode)
                this@NotificationPresenter.view?.swipeRefreshing(false)
            }
        }))
    }
}
