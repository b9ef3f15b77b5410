/*
 * Pairs the presenter and view of the offer detail screen. The presenter fetches a detail by offer
 * id and type, posts favorite and brand-follow changes, and requests hearts after email or
 * Facebook sharing. The view receives standard or buy-get details, refreshed favorite and follow
 * states, share results, and progress or message prompts.
 */
package com.galmebex.ui.offer.detail

import com.galmebex.dao.model.offer.BgOfferDetail
import com.galmebex.dao.model.offer.StandardOfferDetail
import com.galmebex.helper.mvp.IBasePresenter
import com.galmebex.helper.mvp.IBaseView

interface OfferDetailContract {

    interface Presenter : IBasePresenter<View> {
        fun fetchOfferDetail(offerId: Int, offerTypeId: Int)

        fun postFavoriteOffer(
            favorite: Boolean,
            offerId: Int,
            offerTypeId: Int
        )

        fun postFollowingCompany(companyId: Int, following: Boolean)

        fun assignHeartByEmailShare(offerId: Int, email: String)

        fun assignHeartByFbShare(offerId: Int)
    }

    interface View : IBaseView {

        fun onBindStandardDetail(standardOfferDetail: StandardOfferDetail)

        fun onBindBgDetail(bgOfferDetail: BgOfferDetail)

        fun invalidateFavorite(favorite: Boolean)

        fun invalidateBrandFollow(following: Boolean)

        fun onSharedResponse(success: Boolean, email: String?, message: String)

        fun showProgressBar()

        fun showDialogMessage(message: String)

        fun hideProgressBar()

        fun onFBSharedResponse(success: Boolean, message: String)
    }
}
