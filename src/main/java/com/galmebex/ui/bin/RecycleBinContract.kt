package com.galmebex.ui.bin

import com.galmebex.dao.model.gift.UpdateGiftRequest
import com.galmebex.helper.mvp.IBasePresenter
import com.galmebex.helper.mvp.IBaseView

interface RecycleBinContract {

    interface View : IBaseView {
        fun refreshList()

        fun setRefreshing(refresh: Boolean)

        fun emptyStateVisibility()

        fun onBindTrashedList(dataSet: RecycleBinDataSet)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchTrashedList()

        /**
         * On success the presenter shows a toast only for a status of "Restore" or "Delete"; a
         * failure shows its message.
         */
        fun updateHeartStatus(id: Int, status: String)

        fun updateGift(request: UpdateGiftRequest)
    }
}
