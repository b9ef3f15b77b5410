/*
 * Connects the detail screen to NotificationRepository. Each call hands the repository a Handler
 * on the main looper that wraps a MyHandlerImpl, so results arrive on the UI thread. The fetch
 * result is forwarded to the view, while the read-status result is only logged.
 */
package com.galmebex.ui.notification.detail

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.galmebex.dao.local.NotificationRepository
import com.galmebex.dao.model.notification.NotificationDetail
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.helper.mvp.BasePresenter
import com.galmebex.helper.mvp.IDataManager

class NotificationDetailPresenter(view: NotificationDetailContract.View, dataManager: IDataManager) :
    BasePresenter<NotificationDetailContract.View>(view), NotificationDetailContract.Presenter {

    /**
     * Obtained from getInstance with the data manager the activity passes in.
     */
    private val repository: NotificationRepository = NotificationRepository.getInstance(dataManager)

    companion object {
        private const val TAG = "NotificationDetail"
    }

    override fun fetchNotificationDetail(id: Int) {
        repository.getNotificationDetail(id, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                // Drops the result if the view was detached before the reply arrived.
                if (!this@NotificationDetailPresenter.isViewAttached()) return
                if (this.isSuccess) {
                    // On success msg.obj must hold a NotificationDetail; the cast is unchecked and
                    // throws for any other type.
                    view?.onBindNotificationDetail(msg.obj as NotificationDetail)
                } else {
                    view?.onErrorMessage(this.message)
                }
            }
        }))
    }

    override fun updateReadStatus(inboxId: Int) {
        repository.updateReadStatus(inboxId, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                // Runs the base handling before logging isSuccess and message; nothing reaches the
                // view.
                super.receiveMessage(msg)
                Log.d(TAG, "####readStatus  - $isSuccess")
                Log.d(TAG, "####message  - $message")

            }
        }))
    }
}
