/*
 * Defines the MVP contract for the gift list: the presenter fetches gifts and updates their trash
 * status, and the view renders them, refreshes, and shows the empty state.
 */
package com.galmebex.ui.gift

import com.galmebex.helper.mvp.IBasePresenter
import com.galmebex.helper.mvp.IBaseView

interface GiftListContract {

    interface View : IBaseView {
        /**
         * The list mixes background and standard gift details.
         */
        fun onBindGifts(gifts: List<Any>)
        fun setRefreshing(refresh: Boolean)
        fun refreshList()
        fun giftDeleted(giftId: Int)
        fun emptyStateVisibility(responseCode: Int)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchGifts()
        fun updateGiftTrashStatus(giftId: Int, offerTypeId: Int)
    }

}
