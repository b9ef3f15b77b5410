/*
 * Implements the point detail presenter, which forwards requests to a shared DealRepository and
 * gets the replies through MyHandlerImpl callbacks on main-looper Handlers. Each request's reply
 * drives the attached view: fetching shows a progress bar, then binds the detail or reports an
 * error, and hides the bar again. Posting a favorite first checks connectivity. It then confirms
 * the requested state on success, or pushes the opposite state back to the view on failure or when
 * offline, which undoes the toggle the user made.
 */
package com.galmebex.ui.point

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.galmebex.R
import com.galmebex.dao.local.DealRepository
import com.galmebex.dao.model.offer.StandardOfferDetail
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.helper.mvp.BasePresenter
import com.galmebex.helper.mvp.IDataManager

class PointDetailPresenter(view: PointDetailContract.View, dataManager: IDataManager) :
        BasePresenter<PointDetailContract.View>(view), PointDetailContract.Presenter {

    /**
     * Obtained through DealRepository.getInstance with the injected data manager, so instances
     * built with the same manager can share one repository.
     */
    var dealRepository: DealRepository = DealRepository.getInstance(dataManager)

    override fun fetchPointDetail(offerId: Int, offerTypeId: Int) {
        view?.showProgressBar()
        // isSuccess and message are read only after super.receiveMessage has handled the message,
        // and the bar is hidden whichever branch runs.
        val callBack = object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                if (isSuccess) {
                    if (msg.obj is StandardOfferDetail) {
                        val offerDetail = msg.obj as StandardOfferDetail
                        this@PointDetailPresenter.view?.onBindPointDetail(offerDetail)

                    } else {
                        this@PointDetailPresenter.view?.showToastMessage("Details not found")
                    }
                } else {
                    this@PointDetailPresenter.view?.showDialogMessage(message)
                }
                this@PointDetailPresenter.view?.hideProgressBar()

            }
        }

        // offerTypeId is matched against a view id, and only the standard tab's id reaches the
        // repository. For example, an id equal to R.id.standard_tab_item_id requests detail for
        // offerId, while any other value shows the not-found dialog and sends no request.
        when (offerTypeId) {
            R.id.standard_tab_item_id ->
                dealRepository.getStandardOfferDetail(offerId, Handler(Looper.getMainLooper(), callBack))

            else -> view?.showDialogMessage("Details not found")
        }
    }

    override fun postFavoriteOffer(favorite: Boolean, offerId: Int, offerTypeId: Int) {
        val view = this.view
        // The view is copied into a local value so the null check and the connectivity check act
        // on the same reference.
        if (view != null && view.isNetworkConnected()) {

            dealRepository.postFavoriteOffer(offerId, offerTypeId, favorite
                    , Handler(Looper.getMainLooper(), object : MyHandlerImpl(this.view) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)

                    // If the view has detached before the reply arrives, the reply is dropped and
                    // no view methods are called.
                    if (isViewAttached.not()) {
                        return
                    }

                    if (isSuccess) {
                        this@PointDetailPresenter.view?.invalidateFavorite(favorite)
                    } else {
                        this@PointDetailPresenter.view?.invalidateFavorite(!favorite)
                    }
                    this@PointDetailPresenter.view?.hideProgressDialog()
                }
            }))

        } else {
            this.view?.showToastMessage(R.string.msg_no_connection)
            // The favorite is never posted while offline, so the opposite state is sent back to
            // return the toggle to where it was.
            this.view?.invalidateFavorite(!favorite)
        }
    }
}
