/*
 * Defines the MVP pair for the heart list. The presenter loads hearts and trashes one by id, and
 * reports lists, empty-state response codes, refresh state and list reloads back through the view.
 */
package com.galmebex.ui.heart

import com.galmebex.dao.model.heart.Hearts
import com.galmebex.helper.mvp.IBasePresenter
import com.galmebex.helper.mvp.IBaseView

interface HeartListContract {
    interface View: IBaseView {

        fun onBindHearts(bgHearts: List<Hearts.Detail>)

        fun emptyStateVisibility(responseCode: Int)

        fun refreshList()

        fun setRefreshing(refresh: Boolean)

    }

    interface Presenter: IBasePresenter<View> {

        fun fetchHearts()

        fun updateHeartTrashStatus(heartId: Int)

    }
}
