/*
 * Drives the trash screen for hearts. It loads the hearts that have trashed status and changes the
 * status of one heart, each time through DealRepository with a Handler whose callback updates the
 * view. Both paths check connectivity before calling the repository, and both check in the
 * callback that the view is still attached before touching it.
 */
package com.galmebex.ui.heart.trash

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

class HeartTrashListPresenter(view: HeartTrashListContract.View, dataManager: IDataManager)
    : BasePresenter<HeartTrashListContract.View>(view),
    HeartTrashListContract.Presenter {

    private val dealRepository: DealRepository =
        DealRepository.getInstance(dataManager)

    /**
     * Fetch the trash hearts list
     */
    override fun fetchTrashedHearts() {

        // When offline, no repository call is made: the refresh indicator is stopped and a fixed
        // code goes to the same emptyStateVisibility call that the response path uses.
        if (view?.isNetworkConnected() != true) {
            view?.setRefreshing(false)
            view?.emptyStateVisibility(500)
            return
        }

        // Showing swipe refresh
        view?.setRefreshing(true)

        // Replies come back through a Handler bound to the main looper, so receiveMessage runs on
        // the main thread, where the view calls are made.
        dealRepository.getHearts(HeartStatus.TRASHED.status, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {

                // A detached view returns early, so setRefreshing(false) below is skipped in that
                // case.
                if (!isViewAttached()) {
                    return
                }

                if (isSuccess()) {
                    val data = msg.obj as MutableList<Hearts.Detail>
                    view?.onBindTrashedHearts(data)
                }

                // This is called on success and on failure alike with the handler's responseCode,
                // so the view decides the empty state from the code.
                view?.emptyStateVisibility(responseCode)

                // Stopping the swipe refresh
                view?.setRefreshing(false)
            }
        }))
    }

    /**
     * Update heart status
     *
     * @param id - Heart Id
     * @param status - status type
     */
    override fun updateHeartStatus(id: Int, status: String) {

        if (view?.isNetworkConnected() != true) {
            view?.showToastMessage(R.string.no_network)
            return
        }
        view?.showProgressDialog("Updating...")

        dealRepository.updateHeartStatus(id, status, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)

                if (!isViewAttached()) {
                    return
                }

                if (isSuccess()) {
                    view?.refreshList()

                    // Only the exact strings Delete and Restore show a toast; any other status
                    // succeeds with just the list refresh.
                    when (status) {
                        "Delete" -> view?.showToastMessage(R.string.msg_hearts_deleted)
                        "Restore" -> view?.showToastMessage(R.string.msg_hearts_restored)
                    }
                } else {
                    view?.showToastMessage(message)
                }

                // This is reached on both branches, but it is skipped when the view has detached.
                view?.hideProgressDialog()
            }

        }))
    }

}
