/*
 * Pairs the search screen with its presenter: searchBrands starts a query, and the presenter
 * answers through progress, empty-state and updateBrands calls.
 */
package com.galmebex.ui.outlet.search

import com.galmebex.helper.mvp.IBasePresenter
import com.galmebex.helper.mvp.IBaseView

interface SearchOutletContract {

    interface Presenter : IBasePresenter<View> {
        fun searchBrands(queryString: String)
    }

    interface View : IBaseView {
        fun updateBrands(list: List<SearchBrandModel.BrandDetail>)

        fun showEmptyLayout(visibility: Boolean)

        fun progressbarVisibility(visibility: Boolean)
    }
}
