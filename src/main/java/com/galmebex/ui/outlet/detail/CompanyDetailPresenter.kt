/*
 * Loads a company's details and posts follow changes through BrandRepository. Each result arrives
 * as a Message on a Handler bound to the main looper. Each callback calls super.receiveMessage
 * first, so that isSuccess and message are set before it branches. It then reaches the view
 * through the presenter's current reference, which is null once the view is gone.
 */
package com.galmebex.ui.outlet.detail

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.galmebex.R
import com.galmebex.dao.local.BrandRepository
import com.galmebex.dao.model.company.CompanyDetail
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.helper.mvp.BasePresenter
import com.galmebex.helper.mvp.IDataManager

class CompanyDetailPresenter(
    view: CompanyDetailContract.View,
    dataManager: IDataManager) : BasePresenter<CompanyDetailContract.View>(view), CompanyDetailContract.Presenter {
    private var brandRepository: BrandRepository = BrandRepository.getInstance(dataManager)

    override fun fetchCompanyDetail(companyId: Int) {
        view?.showProgressBar()
        // Binding the Handler to the main looper makes every view call below run on the UI thread,
        // whichever thread the repository replies from.
        brandRepository.getCompanyDetail(companyId, Handler(Looper.getMainLooper(), object : MyHandlerImpl(this.view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                if (isSuccess) {
                    this@CompanyDetailPresenter.view?.onBindCompanyDetail(msg.obj as CompanyDetail)
                } else {
                    this@CompanyDetailPresenter.view?.showErrorDialog(message)
                }
                // The progress bar is hidden on both success and failure.
                this@CompanyDetailPresenter.view?.hideProgressBar()
            }
        }))
    }

    override fun postFollowingCompany(companyId: Int, following: Boolean) {
        // When no view is attached, nothing is sent.
        view?.let { view ->
            if (view.isNetworkConnected()) {
                brandRepository.postFavoriteCompany(companyId, following, Handler(Looper.getMainLooper(),
                        object : MyHandlerImpl(view) {
                            override fun receiveMessage(msg: Message) {
                                super.receiveMessage(msg)
                                // Results that arrive after the view detaches are dropped.
                                if (!this@CompanyDetailPresenter.isViewAttached) return

                                if (isSuccess) {
                                    this@CompanyDetailPresenter.view?.invalidateFollowing(following)
                                } else {
                                    // On failure the toggle is undone by reporting the opposite of
                                    // the requested state. For example, a failed follow request
                                    // with true calls invalidateFollowing(false).
                                    this@CompanyDetailPresenter.view?.invalidateFollowing(!following)
                                }
                            }
                        }))
            } else {
                // Without a connection the repository is never called. The toast is shown and the
                // toggle is reverted at once.
                view.showToastMessage(R.string.msg_no_connection)
                view.invalidateFollowing(!following)
            }
        }
    }
}
