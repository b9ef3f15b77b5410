/*
 * MVP contract for the detail screen: the view takes a loaded detail or an error text, and the
 * presenter fetches by id and updates read status.
 */
package com.galmebex.ui.notification.detail

import com.galmebex.dao.model.notification.NotificationDetail
import com.galmebex.helper.mvp.IBasePresenter
import com.galmebex.helper.mvp.IBaseView

interface NotificationDetailContract {
    interface View : IBaseView {
        fun onBindNotificationDetail(detail: NotificationDetail)

        fun onErrorMessage(message: String)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchNotificationDetail(id: Int)

        fun updateReadStatus(inboxId: Int)
    }
}
