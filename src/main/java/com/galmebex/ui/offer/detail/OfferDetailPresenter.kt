/*
 * A presenter that loads an offer's detail and sends follow, favorite and share requests through
 * the deal and brand repositories. Each action wraps a MyHandlerImpl callback in a Handler on the
 * main looper and passes it to a repository call, so the later reply reaches the view on the UI
 * thread. The follow, favorite and share actions first read the view's isNetworkConnected flag,
 * and they do nothing at all when that flag is null.
 */
package com.galmebex.ui.offer.detail

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.galmebex.R
import com.galmebex.dao.local.BrandRepository
import com.galmebex.dao.local.DealRepository
import com.galmebex.dao.model.offer.BgOfferDetail
import com.galmebex.dao.model.offer.StandardOfferDetail
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.helper.mvp.BasePresenter
import com.galmebex.helper.mvp.IDataManager

class OfferDetailPresenter(view: OfferDetailContract.View, dataManager: IDataManager) : BasePresenter<OfferDetailContract.View>(view), OfferDetailContract.Presenter {
    var dealRepository = DealRepository.getInstance(dataManager)
    var brandRepository = BrandRepository.getInstance(dataManager)

    override fun fetchOfferDetail(offerId: Int, offerTypeId: Int) {

        // The progress bar shown here is hidden on every path below: by the callback once a
        // request completes, or at once for an unknown type.
        view?.showProgressBar()

        val responseObject = Handler(Looper.getMainLooper(),
                object : MyHandlerImpl(view) {
                    override fun receiveMessage(msg: Message) {
                        // The super call runs before isSuccess and message are read.
                        super.receiveMessage(msg)
                        if (isSuccess) {
                            msg.obj?.let {
                                // Dispatch is by runtime type. A BgOfferDetail goes to
                                // onBindBgDetail, a StandardOfferDetail goes to
                                // onBindStandardDetail, and any other object yields Unit, which is
                                // not null, so no toast appears. Only a null obj reaches the elvis
                                // and shows the toast.
                                if (it is BgOfferDetail) view?.onBindBgDetail(it)
                                else if (it is StandardOfferDetail) view?.onBindStandardDetail(it) else Unit
                            } ?: view?.showToastMessage("Details not found")
                        } else view?.showDialogMessage(message)

                        view?.hideProgressBar()
                    }
                })

        // The offer type is matched against the tab item view ids. Any other id fails at once
        // without touching a repository.
        when (offerTypeId) {
            R.id.bg_tab_item_id -> dealRepository.getBgOfferDetail(offerId, responseObject)
            R.id.standard_tab_item_id -> dealRepository.getStandardOfferDetail(offerId, responseObject)
            else -> {
                view?.showDialogMessage("Details not found")
                view?.hideProgressBar()
            }
        }
    }

    override fun postFollowingCompany(companyId: Int, following: Boolean) {

        // The block runs only when the flag is non-null, so a null flag silently skips both the
        // request and the rollback.
        view?.isNetworkConnected?.let {
            if (it) {
                val responseObject = Handler(Looper.getMainLooper(),
                        object : MyHandlerImpl(view) {
                            override fun receiveMessage(msg: Message) {
                                super.receiveMessage(msg)
                                // A reply that arrives after the view has detached is dropped
                                // before any view call.
                                if (!isViewAttached) return
                                // On success the view keeps the requested state. On failure the
                                // opposite value is passed, putting the follow state back to what
                                // it was before the request. For example, following=true with a
                                // failed reply calls invalidateBrandFollow(false).
                                if (isSuccess) view?.invalidateBrandFollow(following)
                                else view?.invalidateBrandFollow(!following)
                                view?.hideProgressDialog()
                            }
                        })
                brandRepository.postFavoriteCompany(companyId, following, responseObject)

            } else {
                view?.showToastMessage(R.string.msg_no_connection)
                // When offline, no request is sent and the state is rolled back at once, the same
                // way a failed reply rolls it back.
                view?.invalidateBrandFollow(!following)
            }
        }
    }

    override fun postFavoriteOffer(favorite: Boolean, offerId: Int, offerTypeId: Int) {

        view?.isNetworkConnected?.let {
            if (it) {
                val responseObject = Handler(Looper.getMainLooper(),
                        object : MyHandlerImpl(view) {
                            override fun receiveMessage(msg: Message) {
                                super.receiveMessage(msg)
                                if (!isViewAttached) return
                                // This uses the same success-keeps and failure-reverts rule as the
                                // follow callback, applied to the favorite flag.
                                if (isSuccess) view?.invalidateFavorite(favorite)
                                else view?.invalidateFavorite(!favorite)
                                view?.hideProgressDialog()
                            }
                        })

                dealRepository.postFavoriteOffer(offerId, offerTypeId, favorite, responseObject)

            } else {
                view?.showToastMessage(R.string.msg_no_connection)
                view?.invalidateFavorite(!favorite)
            }
        }
    }

    override fun assignHeartByEmailShare(offerId: Int, email: String) {

        view?.isNetworkConnected?.let {
            if (it) {

                // The sharing dialog is shown only after the connectivity check passes, and the
                // callback hides it.
                view?.showProgressDialog("Sharing...")

                val responseObject = Handler(Looper.getMainLooper(),
                        object : MyHandlerImpl(view) {
                            override fun receiveMessage(msg: Message) {
                                super.receiveMessage(msg)
                                if (!isViewAttached) return
                                // The success flag, the email and the reply message all go to the
                                // view together, so the view decides how to report the result.
                                view?.onSharedResponse(isSuccess, email, message)
                                view?.hideProgressDialog()
                            }
                        })

                dealRepository.assignEmailShareHeart(offerId, email, responseObject)

            } else view?.showToastMessage(R.string.msg_no_connection)
        }
    }

    override fun assignHeartByFbShare(offerId: Int) {

        view?.isNetworkConnected?.let {
            if (it) {

                view?.showProgressDialog("Sharing...")

                val responseObject = Handler(Looper.getMainLooper(),
                        object : MyHandlerImpl(view) {
                            override fun receiveMessage(msg: Message) {
                                super.receiveMessage(msg)
                                if (!isViewAttached) return
                                view?.onFBSharedResponse(isSuccess, message)
                                view?.hideProgressDialog()
                            }
                        })

                // This works like the email share, but it needs only the offer id and reports
                // through onFBSharedResponse.
                dealRepository.assignFBShareHeart(offerId, responseObject)

            } else view?.showToastMessage(R.string.msg_no_connection)
        }
    }
}
