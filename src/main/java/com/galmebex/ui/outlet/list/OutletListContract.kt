/*
 * Defines the view and presenter pair for the paged company list. The presenter fetches a page for
 * a category, and the view takes the rows with the next Pagination, toggles the refresh spinner
 * and rechecks its empty state.
 */
package com.galmebex.ui.outlet.list

import com.galmebex.dao.model.Pagination
import com.galmebex.dao.model.company.Companies
import com.galmebex.helper.mvp.IBasePresenter
import com.galmebex.helper.mvp.IBaseView

interface OutletListContract {

    interface View : IBaseView {

        fun updateCompanies(list: List<Companies.Detail>, pagination: Pagination)

        fun swipeRefreshing(refreshing: Boolean)

        fun emptyStateVisibility()
    }

    interface Presenter : IBasePresenter<View> {
        fun loadCompanies(categoryId: Int, pagination: Pagination)
    }
}
