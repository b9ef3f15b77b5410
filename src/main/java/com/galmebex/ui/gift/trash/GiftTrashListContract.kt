/*
 * Declares what the trashed-gift screen and its presenter offer each other. The view binds gift
 * lists, toggles refreshing and shows the empty state. The presenter fetches trashed gifts and
 * sends status and gift updates.
 */
package com.galmebex.ui.gift.trash

import com.galmebex.dao.model.gift.UpdateGiftRequest
import com.galmebex.helper.mvp.IBasePresenter
import com.galmebex.helper.mvp.IBaseView

interface GiftTrashListContract {

    interface View : IBaseView {
        fun onBindTrashGifts(gifts: List<Any>)
        fun setRefreshing(refresh: Boolean)
        fun refreshList()
        fun emptyStateVisibility(responseCode: Int)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchTrashGifts()
        fun updateBgGiftStatus(bgGiftId: Int, status: String)
        fun updateStandardGiftStatus(stdGiftId: Int, status: String)
        fun updateGift(request: UpdateGiftRequest)
    }

}
