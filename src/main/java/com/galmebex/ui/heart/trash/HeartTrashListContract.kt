/*
 * Defines the MVP pair for the trashed-hearts screen. The presenter loads the trashed hearts and
 * changes a heart's status, and the view shows the results.
 */
package com.galmebex.ui.heart.trash

import com.galmebex.dao.model.heart.Hearts
import com.galmebex.helper.mvp.IBasePresenter
import com.galmebex.helper.mvp.IBaseView

interface HeartTrashListContract {

    interface View : IBaseView {
        fun emptyStateVisibility(responseCode: Int)
        fun refreshList()
        fun onBindTrashedHearts(hearts: List<Hearts.Detail>)
        fun setRefreshing(refresh: Boolean)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchTrashedHearts()
        fun updateHeartStatus(id: Int, status: String)
    }

}
