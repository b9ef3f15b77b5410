/*
 * Presenter for the profile edit screen that forwards each request to a shared UserRepository and
 * gets the outcome back as a Message on a main-looper Handler. Each callback wraps the view in a
 * MyHandlerImpl and calls its receiveMessage first. It then reads the success flag and message to
 * choose which view method to call. Progress dialogs are shown before a request and hidden in its
 * callback.
 */
package com.galmebex.ui.user.profile

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.galmebex.R
import com.galmebex.dao.local.UserRepository
import com.galmebex.dao.model.user.UpdateProfileRequest
import com.galmebex.dao.model.user.UserDetail
import com.galmebex.helper.MasterData
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.helper.mvp.BasePresenter
import com.galmebex.helper.mvp.IDataManager
import com.galmebex.network.CacheInterceptor

class EditProfilePresenter(
    view: EditProfileContract.View,
    dataManager: IDataManager,
    private val cacheInterceptor: CacheInterceptor
) : BasePresenter<EditProfileContract.View>(view), EditProfileContract.Presenter {

    /**
     * One repository instance, obtained through getInstance with the injected data manager.
     */
    private val userRepository: UserRepository = UserRepository.getInstance(dataManager)


    override fun loadCountryList(viewId: Int, title: String) {
        view?.showProgressDialog(R.string.loading)

        userRepository.getCountries(cacheInterceptor,
            Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    // Once the view is detached, the callback stops here, so neither the list
                    // dialog nor the progress hide reaches it.
                    if (!isViewAttached) return

                    if (isSuccess) {
                        // On success, msg.obj is cast to a list of MasterData, and viewId and
                        // title are passed back to the view unchanged.
                        view?.showListDialog(viewId, title, msg.obj as List<MasterData>)
                    } else {
                        view?.showToastMessage(message)
                    }
                    view?.hideProgressDialog()
                }
            })
        )
    }


    override fun fetchUserDetails() {
        userRepository.getUserDetail(Handler(Looper.getMainLooper(), object :
            MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                if (!isViewAttached) return

                view?.onBindUserDetails(msg.obj as UserDetail)
            }
        }))
    }

    override fun updateProfile(profileRequest: UpdateProfileRequest) {
        view?.showProgressDialog(R.string.updating)

        userRepository.updateProfile(profileRequest, Handler(Looper.getMainLooper(), object :
            MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                view?.hideProgressDialog()
                if (isSuccess) {
                    view?.onUpdateSuccess(message)
                } else {
                    view?.showToastMessage(message)
                }
            }
        }))
    }
}
