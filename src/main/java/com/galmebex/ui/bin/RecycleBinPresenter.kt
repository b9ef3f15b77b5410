/*
 * Loads the recycle bin contents and restores or deletes single hearts and gifts, reporting each
 * result to the view. Every public method first asks the view whether the network is connected. If
 * it is, the method shows a busy indicator, builds a Handler on the main looper whose callback
 * receives the repository's reply, and passes that handler to DealRepository. The callback drops
 * the reply once the view has detached; otherwise it binds data or asks the view to reload, picks
 * a toast, and clears the indicator. Without a connection nothing reaches the repository.
 */
package com.galmebex.ui.bin

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.galmebex.R
import com.galmebex.dao.local.DealRepository
import com.galmebex.dao.model.gift.EGiftAction
import com.galmebex.dao.model.gift.UpdateGiftRequest
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.helper.mvp.BasePresenter
import com.galmebex.helper.mvp.IDataManager

class RecycleBinPresenter(view: RecycleBinContract.View, dataManager: IDataManager) :
    BasePresenter<RecycleBinContract.View>(view), RecycleBinContract.Presenter {

    /**
     * Shared by all three operations; each call passes its own one-off handler.
     */
    private val dealRepository = DealRepository.getInstance(dataManager)

    override fun fetchTrashedList() {
        if (getView()?.isNetworkConnected() == true) {
            getView()?.run { setRefreshing(true) }
            // The main looper delivers the reply on the UI thread, so the callback may touch the
            // view directly.
            val handler = Handler(Looper.getMainLooper(),
                object : MyHandlerImpl(getView()) {
                    override fun receiveMessage(msg: Message) {
                        if (!isViewAttached()) {
                            return
                        }
                        if (isSuccess()) {
                            // On success msg.obj is expected to be a RecycleBinDataSet; any other
                            // object makes this cast throw.
                            getView()?.run { onBindTrashedList(msg.obj as RecycleBinDataSet) }
                        } else {
                            getView()?.run { emptyStateVisibility() }
                        }
                        getView()?.run { setRefreshing(false) }
                    }
                })
            dealRepository.getTrashedHeartGift(handler)
        } else {
            // When offline, the spinner is cleared and the empty state is shown without asking the
            // repository.
            getView()?.run { setRefreshing(false) }
            getView()?.run { emptyStateVisibility() }
        }
    }

    override fun updateHeartStatus(id: Int, status: String) {
        if (getView()?.isNetworkConnected() == true) {
            getView()?.run { showProgressDialog("Updating...") }
            val handler = Handler(Looper.getMainLooper(),
                object : MyHandlerImpl(getView()) {
                    override fun receiveMessage(msg: Message) {
                        super.receiveMessage(msg)
                        if (!isViewAttached()) {
                            return
                        }
                        if (isSuccess()) {
                            // Asks the view to reload the list after a successful change.
                            getView()?.run { refreshList() }

                            // The toast follows the requested status. Any other status shows no
                            // toast.
                            when (status) {
                                "Restore" -> {
                                    getView()?.run { showToastMessage(R.string.msg_hearts_restored) }
                                }
                                "Delete" -> {
                                    getView()?.run { showToastMessage(R.string.msg_hearts_deleted) }
                                }
                            }
                        } else {
                            // Copied to a local first so that inside run, where the view is the
                            // nearest receiver, the name refers to the handler's message.
                            val errorMessage = message
                            getView()?.run { showToastMessage(errorMessage) }
                        }

                        // Runs on success and failure alike, but not when the view detached early.
                        getView()?.run { hideProgressDialog() }
                    }
                })
            dealRepository.updateHeartStatus(id, status, handler)
        } else {
            getView()?.run { showToastMessage(R.string.no_network) }
        }
    }

    override fun updateGift(request: UpdateGiftRequest) {
        if (getView()?.isNetworkConnected() == true) {
            getView()?.run { showProgressDialog(R.string.updating) }
            val handler = Handler(Looper.getMainLooper(),
                object : MyHandlerImpl(getView()) {
                    override fun receiveMessage(msg: Message) {
                        super.receiveMessage(msg)
                        if (!isViewAttached()) {
                            return
                        }
                        if (isSuccess()) {
                            getView()?.run { refreshList() }
                            // The toast follows the request's action: RESTORE and DELETE each have
                            // a message, and any other action shows none.
                            if (request.action == EGiftAction.RESTORE.value) {
                                getView()?.run { showToastMessage(R.string.msg_gift_restored) }
                            } else if (request.action == EGiftAction.DELETE.value) {
                                getView()?.run { showToastMessage(R.string.msg_gift_deleted) }
                            }
                        } else {
                            val errorMessage = message
                            getView()?.run { showToastMessage(errorMessage) }
                        }
                        getView()?.run { hideProgressDialog() }
                    }
                })
            dealRepository.updateGift(request, handler)
        } else {
            // When offline, no progress dialog is shown, so nothing needs hiding.
            getView()?.run { showToastMessage(R.string.no_network) }
        }
    }
}
