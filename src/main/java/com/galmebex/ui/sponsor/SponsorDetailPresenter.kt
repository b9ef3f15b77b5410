/*
 * Fetches one sponsor from DealRepository and reports back to the attached view, showing the
 * progress bar before the request and hiding it when the reply arrives.
 */
package com.galmebex.ui.sponsor

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.galmebex.dao.local.DealRepository
import com.galmebex.dao.model.sponsor.Data
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.helper.mvp.BasePresenter
import com.galmebex.helper.mvp.IDataManager

class SponsorDetailPresenter(view: SponsorDetailContract.View, dataManager: IDataManager) : BasePresenter<SponsorDetailContract.View>(view), SponsorDetailContract.Presenter {

    var dealRepository: DealRepository = DealRepository.getInstance(dataManager)

    override fun fetchSponsorDetails(sponsorId: Int) {
        view?.showProgressBar()
        // The reply is handled on the main looper, so view callbacks run on the UI thread.
        var handler = Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                if (isSuccess) {
                    // On success, msg.obj must hold a sponsor Data object, or this cast throws.
                    view?.onBindSponsorDetail(msg.obj as Data)
                } else {
                    view?.showDialogMessage(message)
                }
                view?.hideProgressBar()
            }
        })
        dealRepository.getSponsorDetails(sponsorId, handler)
    }

}
