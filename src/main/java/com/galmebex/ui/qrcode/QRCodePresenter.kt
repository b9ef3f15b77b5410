/*
 * Fetches the user detail and claims a prepared heart through the repositories, and passes each
 * answer back to the weakly held view on the main thread. Replies that arrive after the view is
 * destroyed are dropped.
 */
package com.galmebex.ui.qrcode

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.galmebex.R
import com.galmebex.dao.local.DealRepository
import com.galmebex.dao.local.UserRepository
import com.galmebex.dao.model.heart.AssignedPointResponse
import com.galmebex.dao.model.user.UserDetail
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.helper.mvp.BasePresenter
import com.galmebex.helper.mvp.IDataManager

class QRCodePresenter(view: QRCodeContract.View, dataManager: IDataManager) :
    BasePresenter<QRCodeContract.View>(view), QRCodeContract.Presenter {

    private val userRepository = UserRepository.getInstance(dataManager)
    private val dealRepository = DealRepository.getInstance(dataManager)

    override fun fetchUserDetail() {
        userRepository.getUserDetail(Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                // The view may be gone by the time the reply arrives; the reply is then dropped.
                if (!isViewAttached()) return
                // isSuccess and message come from MyHandlerImpl and are read only after its
                // receiveMessage has run on this msg.
                if (isSuccess) view?.onBindUserDetail(msg.obj as UserDetail)
                else view?.showToastMessage(message)
            }
        }))
    }

    override fun assignPreparedHeart(preparedPointCode: String) {
        // A missing view compares as not true, so it is treated like having no connection and
        // nothing is sent.
        if (view?.isNetworkConnected() != true) {
            view?.showToastMessage(R.string.msg_no_connection)
            return
        }
        view?.showProgressDialog(R.string.loading)
        dealRepository.assignPreparedHeart(preparedPointCode, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                if (!isViewAttached()) return
                // The progress dialog shown before the call is hidden before either outcome is
                // reported.
                view?.hideProgressDialog()
                if (isSuccess) view?.onAssignedPoint(msg.obj as AssignedPointResponse)
                else view?.showDialogMessage(message)
            }
        }))
    }
}
