/*
 * Defines the MVP pair for a company detail screen. The presenter loads a company by id and sets
 * following, and the view shows the details, progress, errors and follow state.
 */
package com.galmebex.ui.outlet.detail

import com.galmebex.dao.model.company.CompanyDetail
import com.galmebex.helper.mvp.IBasePresenter
import com.galmebex.helper.mvp.IBaseView

interface CompanyDetailContract {
    interface View : IBaseView {
        fun onBindCompanyDetail(companyDetail: CompanyDetail)

        fun invalidateFollowing(following: Boolean)

        fun showProgressBar()

        fun hideProgressBar()

        fun showErrorDialog(message: String)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchCompanyDetail(companyId: Int)

        fun postFollowingCompany(companyId: Int, following: Boolean)
    }
}
