/*
 * Defines the view and presenter pair for the paged brand screen. Besides taking rows with the
 * next Pagination, the view toggles the spinner, rechecks its empty state and marks a scroll load
 * as started or stopped.
 */
package com.galmebex.ui.outlet.page

import com.galmebex.dao.model.Pagination
import com.galmebex.dao.model.company.Companies
import com.galmebex.helper.mvp.IBasePresenter
import com.galmebex.helper.mvp.IBaseView

interface BrandPaginationContract {

    interface View : IBaseView {

        fun updateOutlets(list: List<Companies.Detail>, pagination: Pagination)

        fun swipeRefreshing(refreshing: Boolean)

        fun emptyStateVisibility()

        /**
         * In BrandPaginationActivity this flag gates scroll loads and adds a placeholder row.
         */
        fun startLoading()

        fun stopLoading()
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchOutlets(categoryId: Int, offerTagIds: List<Int>?, pagination: Pagination)
    }
}
