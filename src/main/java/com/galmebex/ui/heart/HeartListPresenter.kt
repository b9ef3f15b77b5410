/*
 * Loads active hearts and moves a heart to trash through DealRepository, and reports each result
 * to the view. Each call first checks for an attached view and a network connection. It then
 * builds a main-looper Handler whose MyHandlerImpl callback receives the repository's answer. The
 * callback ignores the answer once the view has detached, and otherwise updates the view and ends
 * the refresh indicator or progress dialog that was started before the request.
 */
package com.galmebex.ui.heart

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.galmebex.R
import com.galmebex.dao.local.DealRepository
import com.galmebex.dao.model.HeartStatus
import com.galmebex.dao.model.heart.Hearts
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.helper.mvp.BasePresenter
import com.galmebex.helper.mvp.IDataManager

class HeartListPresenter(view: HeartListContract.View, dataManager: IDataManager) : BasePresenter<HeartListContract.View>(view), HeartListContract.Presenter {

    private val dealRepository: DealRepository = DealRepository.getInstance(dataManager)

    override fun fetchHearts() {
        // When offline, no request is made: the refresh indicator stops and 500 is passed as the
        // empty-state code.
        if (view == null || !view!!.isNetworkConnected()) {
            view?.setRefreshing(false)
            view?.emptyStateVisibility(500)
            return
        }

        view?.setRefreshing(true)
        // The main looper runs the callback on the UI thread, so it can touch views directly.
        val handler = Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                if (!isViewAttached) {
                    return
                }

                if (isSuccess) {
                    // The cast relies on the repository posting a list of Hearts.Detail in msg.obj
                    // on success.
                    val heartList = msg.obj as MutableList<Hearts.Detail>
                    view?.onBindHearts(heartList)
                    // Both branches pass the response code, so the view decides whether to show
                    // the empty state from the code alone.
                    view?.emptyStateVisibility(responseCode)
                } else {
                    view?.emptyStateVisibility(responseCode)
                }
                view?.setRefreshing(false)
            }
        })
        // Only hearts with the ACTIVE status are requested.
        dealRepository.getHearts(HeartStatus.ACTIVE.status, handler)
    }

    override fun updateHeartTrashStatus(heartId: Int) {
        if (view == null || !view!!.isNetworkConnected()) {
            // When offline, no dialog is shown and no request is sent.
            view?.showToastMessage(R.string.no_network)
            return
        }

        view?.showProgressDialog(R.string.updating)
        val handler = Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                if (!isViewAttached) {
                    return
                }

                // Only a success refreshes the list and confirms the move; a failure shows its
                // message. The dialog is dismissed either way.
                if (isSuccess) {
                    view?.refreshList()
                    view?.showToastMessage(R.string.msg_moved_to_recycle)
                } else {
                    view?.showToastMessage(message)
                }
                view?.hideProgressDialog()
            }
        })

        // The literal status "Trash" is sent, and on success the view reloads its list so the
        // trashed heart drops out.
        dealRepository.updateHeartStatus(heartId, "Trash", handler)
    }
}
