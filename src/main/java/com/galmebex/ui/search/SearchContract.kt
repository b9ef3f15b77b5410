/*
 * Declares the MVP contract for offer search: the presenter runs a text query, and the view
 * toggles progress, binds the matching offers, shows or hides an empty layout, and fills filter
 * categories.
 */
package com.galmebex.ui.search

import com.galmebex.dao.model.category.CategoryDetail
import com.galmebex.dao.model.offer.SearchOfferDetail
import com.galmebex.helper.mvp.IBasePresenter
import com.galmebex.helper.mvp.IBaseView

interface SearchContract {

    interface View : IBaseView {
        fun progressbarVisibility(isVisible: Boolean)
        fun onBindOffers(offers: List<SearchOfferDetail>)
        fun showEmptyLayout(isVisible: Boolean)
        fun populateFilterCategories(payload: List<CategoryDetail>)
    }

    interface Presenter : IBasePresenter<View> {
        fun searchOffers(query: String)
    }

}
