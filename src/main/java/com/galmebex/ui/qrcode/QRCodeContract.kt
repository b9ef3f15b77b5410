package com.galmebex.ui.qrcode

import com.galmebex.dao.model.heart.AssignedPointResponse
import com.galmebex.dao.model.user.UserDetail
import com.galmebex.helper.mvp.IBasePresenter
import com.galmebex.helper.mvp.IBaseView

/**
 * Contract between the QR tab and its presenter: the user's own code, and hearts claimed by
 * scanning a prepared code.
 */
interface QRCodeContract {

    interface View : IBaseView {
        fun onBindUserDetail(userDetail: UserDetail)

        fun onAssignedPoint(assignedPointResponse: AssignedPointResponse)

        fun showDialogMessage(message: String)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchUserDetail()

        fun assignPreparedHeart(preparedPointCode: String)
    }
}
