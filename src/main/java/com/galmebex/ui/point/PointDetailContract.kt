/*
 * Declares the MVP contract for the point detail screen. The presenter loads an offer's detail and
 * posts favorite changes, and the view shows progress, the loaded detail, errors and the resulting
 * favorite state.
 */
package com.galmebex.ui.point

import com.galmebex.dao.model.offer.StandardOfferDetail
import com.galmebex.helper.mvp.IBasePresenter
import com.galmebex.helper.mvp.IBaseView

interface PointDetailContract {

    interface View : IBaseView {
        fun onBindPointDetail(detail: StandardOfferDetail)
        fun invalidateFavorite(isFavorite: Boolean)
        fun showProgressBar()
        fun hideProgressBar()
        fun showDialogMessage(msg: String)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchPointDetail(offerId: Int, offerTypeId:Int)
        fun postFavoriteOffer(favorite: Boolean,offerId: Int,offerTypeId:Int)
    }
}
