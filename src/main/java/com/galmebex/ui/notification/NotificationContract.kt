/*
 * Defines the MVP pair for the notification screen: a single fetchNotifications request on the
 * presenter, and the View callbacks through which it reports rows, spinner, empty state and
 * messages.
 */
package com.galmebex.ui.notification

import com.galmebex.dao.model.notification.NotificationDetail
import com.galmebex.helper.mvp.IBasePresenter
import com.galmebex.helper.mvp.IBaseView

/**
 * Notification Activity Contract Class
 */

interface NotificationContract {

    interface View : IBaseView {

        fun onBindData(list: MutableList<NotificationDetail>)

        fun setLoading(loading : Boolean)

        fun swipeRefreshing(refreshing: Boolean)

        /**
         * The activity's implementation ignores the code and checks only its row count.
         */
        fun emptyStateVisibility(responseCode: Int)

        fun showSnackBarMessage(message: String)
    }

    interface Presenter : IBasePresenter<View> {

        fun fetchNotifications()
    }
}
