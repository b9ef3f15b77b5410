/*
 * MVP contract for the deal list: the view takes pages of items with their Pagination and controls
 * its spinner and empty state, and the presenter loads one page per call.
 */
package com.galmebex.ui.offer.list

import androidx.annotation.IdRes
import com.galmebex.dao.model.Pagination
import com.galmebex.helper.mvp.IBasePresenter
import com.galmebex.helper.mvp.IBaseView

interface OfferListContract {
    interface View : IBaseView {
        fun updateDeals(
            @IdRes offerTypeId: Int,
            list: MutableList<Any>,
            pagination: Pagination
        )

        fun swipeRefreshing(refreshing: Boolean)

        fun emptyStateVisibility()
    }

    interface Presenter : IBasePresenter<View> {
        fun loadDeals(offerTypeId: Int, categoryId: Int, pagination: Pagination)
    }
}
