/*
 * Loads category lists through DealRepository and hands them to the view, with each reply
 * delivered as a Message to a Handler on the main looper. Both methods follow the same path: stop
 * if the view has detached, cast msg.obj to a list of CategoryDetail on success, and otherwise
 * show the error message. getCategories feeds populateFilterCategories, while getAllCategories
 * feeds updateCategories.
 */
package com.galmebex.ui.outlet

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.galmebex.dao.local.DealRepository
import com.galmebex.dao.model.category.CategoryDetail
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.helper.mvp.BasePresenter
import com.galmebex.helper.mvp.IDataManager
import com.galmebex.network.CacheInterceptor

class BrandPresenter(view: BrandContract.View,dataManager: IDataManager) : BasePresenter<BrandContract.View?>(view), BrandContract.Presenter {

    private val dealRepository: DealRepository = DealRepository.getInstance(dataManager)

    override fun getCategories(cacheInterceptor: CacheInterceptor) {
        dealRepository.getCategoryList(Handler(Looper.getMainLooper(), object : MyHandlerImpl(getView()) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                // A reply that arrives after the view detaches is dropped, so no view method runs.
                if (!isViewAttached) return

                if (isSuccess) {
                    // msg.obj must hold a list of CategoryDetail; any other type makes this cast
                    // throw.
                    view?.populateFilterCategories(msg.obj as MutableList<CategoryDetail>)
                } else {
                    view?.showToastMessage(message)
                }
            }
        }))
    }

    override fun getAllCategories(offerTypeId: Int, cacheInterceptor: CacheInterceptor) {
        dealRepository.getAllCategoryList(Handler(Looper.getMainLooper(), object : MyHandlerImpl(getView()) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                if (!isViewAttached) return

                if (isSuccess) {
                    view?.updateCategories(msg.obj as MutableList<CategoryDetail>)
                } else {
                    view?.showToastMessage(message)
                }
            }
        }))
    }
}
