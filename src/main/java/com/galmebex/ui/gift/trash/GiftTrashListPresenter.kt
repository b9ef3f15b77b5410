/*
 * Loads the gifts whose status is trashed, and sends restore or delete updates for single gifts,
 * reporting spinners, dialogs, empty states and toasts back to the view. Each method first checks
 * that the view exists and is online. It then hands the repository a Handler on the main looper,
 * whose MyHandlerImpl callback updates the view. Every callback stops early once the view has
 * detached, and every successful update asks the view to refresh its list.
 */
package com.galmebex.ui.gift.trash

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

class GiftTrashListPresenter(view: GiftTrashListContract.View, dataManager: IDataManager) : BasePresenter<GiftTrashListContract.View>(view), GiftTrashListContract.Presenter {

    /**
     * Set once in init from DealRepository.getInstance. Every network call in this presenter goes
     * through it.
     */
    private val dealRepository: DealRepository
    override fun fetchTrashGifts() {
        // Stops before the repository is called when the view is gone or offline, and turns the
        // refresh spinner off so it does not stay on.
        if (view == null || !view!!.isNetworkConnected) {
            view?.setRefreshing(false)
            // No connection: show the empty state as a server error
            view?.emptyStateVisibility(500)
            return
        }
        view?.setRefreshing(true)
        // Because the Handler is bound to the main looper, receiveMessage runs on the UI thread
        // and may call view methods directly.
        dealRepository.getGifts(GiftStatus.TRASHED.status, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                // The reply can arrive after the view has detached. Returning here skips all view
                // updates.
                if (!isViewAttached) return
                if (isSuccess) {
                    val gifts = msg.obj as MutableList<Any>
                    view?.onBindTrashGifts(gifts)
                }
                // This runs on success and on failure alike, so the view chooses its empty state
                // from the response code, the same way as with 500 above.
                view?.emptyStateVisibility(responseCode)
                view?.setRefreshing(false)
            }
        }))
    }

    override fun updateGift(request: UpdateGiftRequest) {
        if (view == null || !view!!.isNetworkConnected) {
            view?.showToastMessage(R.string.no_network)
            return
        }
        // The dialog opened here is closed at the end of the callback, after any toast.
        view?.showProgressDialog(R.string.updating)
        dealRepository.updateGift(request, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                if (!isViewAttached) return
                if (isSuccess) {
                    view?.refreshList()
                    val action = request.action
                    // The toast depends on request.action. RESTORE shows the restored message and
                    // DELETE shows the deleted one. Any other action refreshes the list with no
                    // toast.
                    if (action == EGiftAction.RESTORE.value) {
                        view?.showToastMessage(R.string.msg_gift_restored)
                    } else if (action == EGiftAction.DELETE.value) {
                        view?.showToastMessage(R.string.msg_gift_deleted)
                    }
                } else {
                    // On failure the toast shows the message held by the handler.
                    view?.showToastMessage(message)
                }
                view?.hideProgressDialog()
            }
        }))
    }

    override fun updateBgGiftStatus(bgGiftId: Int, status: String) {
        if (view == null || !view!!.isNetworkConnected) {
            view?.showToastMessage(R.string.no_network)
            return
        }
        view?.showProgressDialog(R.string.updating)
        dealRepository.updateBgGiftStatus(bgGiftId, status, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                if (!isViewAttached) return
                if (isSuccess) {
                    view?.refreshList()
                    // The status decides the toast: VALID counts as restored and DELETED as
                    // deleted. Any other status only refreshes.
                    if (status == GiftStatus.VALID.status) {
                        view?.showToastMessage(R.string.msg_gift_restored)
                    } else if (status == GiftStatus.DELETED.status) {
                        view?.showToastMessage(R.string.msg_gift_deleted)
                    }
                } else {
                    view?.showToastMessage(message)
                }
                view?.hideProgressDialog()
            }
        }))
    }

    override fun updateStandardGiftStatus(stdGiftId: Int, status: String) {
        if (view == null || !view!!.isNetworkConnected) {
            view?.showToastMessage(R.string.no_network)
            return
        }
        view?.showProgressDialog(R.string.updating)
        // Same flow as updateBgGiftStatus, but it uses the repository's standard-gift call with
        // stdGiftId.
        dealRepository.updateStandardGiftStatus(stdGiftId, status, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                if (!isViewAttached) return
                if (isSuccess) {
                    view?.refreshList()
                    if (status == GiftStatus.VALID.status) {
                        view?.showToastMessage(R.string.msg_gift_restored)
                    } else if (status == GiftStatus.DELETED.status) {
                        view?.showToastMessage(R.string.msg_gift_deleted)
                    }
                } else {
                    view?.showToastMessage(message)
                }
                view?.hideProgressDialog()
            }
        }))
    }

    /**
     * The property has no initializer, so this block is what assigns it when the presenter is
     * constructed.
     */
    init {
        dealRepository = DealRepository.getInstance(dataManager)
    }
}
