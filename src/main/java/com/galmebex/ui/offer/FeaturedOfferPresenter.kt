/*
 * Loads category lists from the deal repository and passes the results to the attached view. Each
 * call hands the repository a Handler bound to the main looper, so replies run on the UI thread. A
 * reply is dropped if the view is detached, sent to the view on success, and shown as a toast
 * otherwise.
 */
package com.galmebex.ui.offer

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.galmebex.dao.local.DealRepository
import com.galmebex.dao.model.category.CategoryDetail
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.helper.mvp.BasePresenter
import com.galmebex.helper.mvp.IDataManager
import com.galmebex.network.CacheInterceptor

import java.io.File

class FeaturedOfferPresenter(view: FeaturedOfferContract.View, dataManager: IDataManager) : BasePresenter<FeaturedOfferContract.View>(view), FeaturedOfferContract.Presenter {

  private val dealRepository = DealRepository.getInstance(dataManager)

  override fun getCategories(cacheInterceptor: CacheInterceptor, cacheDir: File) {

    dealRepository.getCategoryList(Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
      override fun receiveMessage(msg: Message) {
        super.receiveMessage(msg)
        if (!isViewAttached) return

        if (isSuccess) {
          // On success msg.obj must hold the category list; any other type throws
          // ClassCastException at this cast.
          view?.populateFilterCategories(msg.obj as MutableList<CategoryDetail>)
        } else {
          view?.showToastMessage(message)
        }
      }
    }))
  }

  override fun getAllCategories(offerTypeId: Int, cacheInterceptor: CacheInterceptor, cacheDir: File) {

    dealRepository.getAllCategoryList(Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
      override fun receiveMessage(msg: Message) {
        super.receiveMessage(msg)
        if (!isViewAttached) return

        if (isSuccess) {
          // offerTypeId is captured from the call, so the view learns which offer type this list
          // belongs to.
          view?.updateCategories(offerTypeId,msg.obj as MutableList<CategoryDetail>)
        } else {
          view?.showToastMessage(message)
        }
      }
    }))
  }
}
