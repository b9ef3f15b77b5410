/*
 * Runs the gift list screen. fetchGifts loads valid and expired gifts through DealRepository and
 * hands them to the view, and updateGiftTrashStatus moves one gift to the recycle bin. Both
 * methods check the network first. Each passes the repository a Handler on the main looper, and
 * its receiveMessage updates the view only while the view is still attached. The success flag,
 * response code and message it reads come from the MyHandlerImpl object.
 */
package com.galmebex.ui.gift

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.galmebex.R
import com.galmebex.dao.local.DealRepository
import com.galmebex.dao.model.GiftStatus
import com.galmebex.dao.model.gift.EGiftAction
import com.galmebex.dao.model.gift.UpdateGiftRequest
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.helper.mvp.BasePresenter
import com.galmebex.helper.mvp.IDataManager

class GiftListPresenter(view: GiftListContract.View, dataManager: IDataManager) :
    BasePresenter<GiftListContract.View>(view), GiftListContract.Presenter {

    //region Private properties

    private val dealRepository: DealRepository = DealRepository.getInstance(dataManager)

    //endregion

    override fun fetchGifts() {
        when {
            getView()?.isNetworkConnected() == true -> {
                getView()?.setRefreshing(true)
                dealRepository.getGifts(
                    "${GiftStatus.VALID.status},${GiftStatus.EXPIRED.status}",
                    Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
                        override fun receiveMessage(msg: Message) {
                            // The response may arrive after the view has detached. Returning early
                            // skips every view call, setRefreshing(false) included.
                            if (!isViewAttached) {
                                return
                            }
                            when {
                                isSuccess -> {
                                    // msg.obj is cast without a check, so a success message must
                                    // carry a list of gift items.
                                    val gifts = msg.obj as MutableList<Any>
                                    view?.onBindGifts(gifts)
                                    // The response code goes to the view on both branches, so the
                                    // view decides on the empty state even after binding a list.
                                    view?.emptyStateVisibility(responseCode)
                                }
                                else -> view?.emptyStateVisibility(responseCode)
                            }
                            view?.setRefreshing(false)
                        }
                    })
                )
            }
            else -> {
                getView()?.setRefreshing(false)
                // When offline, no request is made and 500 is passed to the view as the response
                // code.
                getView()?.emptyStateVisibility(500)
            }
        }
    }

    override fun updateGiftTrashStatus(giftId: Int, offerTypeId: Int) {
        when {
            getView()?.isNetworkConnected() == true -> {
                getView()?.showProgressDialog(R.string.updating)

                val handler = Handler(Looper.getMainLooper(), object : MyHandlerImpl(getView()) {
                    override fun receiveMessage(msg: Message) {
                        super.receiveMessage(msg)
                        if (!isViewAttached) {
                            return
                        }
                        when {
                            isSuccess -> {
                                // On success the view reloads its whole list rather than removing
                                // the item locally.
                                view?.refreshList()
                                view?.showToastMessage(R.string.msg_moved_to_recycle)
                            }
                            else -> view?.showToastMessage(message)
                        }
                        view?.hideProgressDialog()
                    }
                })

                // The tab id picks the type string sent with the request. bg_tab_item_id gives
                // "bg" and standard_tab_item_id gives "standard". Any other id sends no request.
                when (offerTypeId) {
                    R.id.bg_tab_item_id -> {
                        val request = UpdateGiftRequest().apply {
                            this.id = giftId
                            this.type = "bg"
                            this.action = EGiftAction.TRASH.value
                        }
                        dealRepository.updateGift(request, handler)
                    }
                    R.id.standard_tab_item_id -> {
                        val request = UpdateGiftRequest().apply {
                            this.id = giftId
                            this.type = "standard"
                            this.action = EGiftAction.TRASH.value
                        }
                        dealRepository.updateGift(request, handler)
                    }
                }
            }
            else -> {
                getView()?.showToastMessage(R.string.no_network)
            }
        }
    }
}
