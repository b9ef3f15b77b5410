/*
 * Declares the view and presenter roles for editing a user profile: the presenter fetches details,
 * loads a country list and sends updates, and the view shows the results or a pick-list dialog.
 */
package com.galmebex.ui.user.profile

import com.galmebex.dao.model.user.UpdateProfileRequest
import com.galmebex.dao.model.user.UserDetail
import com.galmebex.helper.MasterData
import com.galmebex.helper.mvp.IBasePresenter
import com.galmebex.helper.mvp.IBaseView

interface EditProfileContract {
    interface View : IBaseView {
        fun onBindUserDetails(userDetail: UserDetail)
        fun onUpdateSuccess(message: String)
        fun showListDialog(viewId: Int, title: String, masterDataList: List<MasterData>)
    }

    interface Presenter : IBasePresenter<View> {
        fun fetchUserDetails()
        fun loadCountryList(viewId: Int, title: String)
        fun updateProfile(profileRequest: UpdateProfileRequest)
    }
}
