/*
 * MVP contract for the sponsor detail screen: the view binds data, toggles a progress bar and
 * shows messages; the presenter fetches one sponsor by id.
 */
package com.galmebex.ui.sponsor

import com.galmebex.dao.model.sponsor.Data
import com.galmebex.helper.mvp.IBasePresenter
import com.galmebex.helper.mvp.IBaseView

interface SponsorDetailContract {

    interface View : IBaseView {
        fun onBindSponsorDetail(data: Data)
        fun showProgressBar()
        fun hideProgressBar()
        fun showDialogMessage(message:String)
    }

    interface Presenter: IBasePresenter<View> {
        fun fetchSponsorDetails(sponsorId: Int)
    }
}
