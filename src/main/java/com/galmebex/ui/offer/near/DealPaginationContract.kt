/*
 * Sets out the contract between the deal list screen and its presenter. The presenter has one load
 * call per source. It replies through the view's update callbacks, each carrying a page of items
 * and the cursor for the next request.
 */
package com.galmebex.ui.offer.near

import com.galmebex.dao.model.Pagination
import com.galmebex.helper.mvp.IBasePresenter
import com.galmebex.helper.mvp.IBaseView

interface DealPaginationContract {

    interface View: IBaseView {
        fun startLoading()
        fun stopLoading()
        fun updateOffers(list: MutableList<Any>, pagination: Pagination)
        fun updatePromotions(list: MutableList<Any>, pagination: Pagination)
        fun updateNearByDeals(list: MutableList<Any>, bgPagination : Pagination, standardPagination: Pagination)
        fun swipeRefreshing(refreshing: Boolean)
        fun emptyStateVisibility()
    }

    interface Presenter: IBasePresenter<View> {
        fun loadOffers(pagination: Pagination)
        fun loadPromotions(pagination: Pagination)
        /**
         * recommended defaults to null; the activity passes 1 only for its recommended list type.
         */
        fun loadNearbyDeals(categoryId: Int, offerTagIds : List<Int>?, bgPagination : Pagination, standardPagination: Pagination, recommended : Int? = null)
    }
}
