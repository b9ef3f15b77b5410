/*
 * Defines the MVP contract for a favorites list. The presenter fetches the list for a tab item id,
 * and the view receives the refresh state, offer or brand lists, or an empty state derived from a
 * response code.
 */
package com.galmebex.ui.favorite.list

import com.galmebex.dao.model.favorite.FavoriteCompanies
import com.galmebex.dao.model.favorite.FavoriteOffers
import com.galmebex.helper.mvp.IBasePresenter
import com.galmebex.helper.mvp.IBaseView

interface FavoriteListContract {

    interface View : IBaseView {

        fun swipeRefreshing(refresh: Boolean)
        fun onBindOfferList(favoriteOffers: List<FavoriteOffers.Detail>)
        fun onBindBrandList(favoriteCompanies: List<FavoriteCompanies.Detail>)
        fun emptyStateVisibility(responseCode: Int)

    }

    interface Presenter : IBasePresenter<View> {
        fun fetchFavoriteList(tabItemId: Int)
    }
}
