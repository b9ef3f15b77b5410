/*
 * Defines the two sides of the featured offer screen: the presenter fetches categories, and the
 * view receives them through populateFilterCategories or through updateCategories, which gets the
 * requesting offerTypeId echoed back.
 */
package com.galmebex.ui.offer

import com.galmebex.dao.model.category.CategoryDetail
import com.galmebex.helper.mvp.IBasePresenter
import com.galmebex.helper.mvp.IBaseView
import com.galmebex.network.CacheInterceptor

import java.io.File

interface FeaturedOfferContract {

  interface View : IBaseView {
    fun populateFilterCategories(categoryList: List<CategoryDetail>)
    fun updateCategories(offerTypeId: Int, categoryDetails: List<CategoryDetail>)
  }

  interface Presenter : IBasePresenter<View> {
    fun getCategories(cacheInterceptor: CacheInterceptor, cacheDir: File)
    fun getAllCategories(offerTypeId: Int, cacheInterceptor: CacheInterceptor, cacheDir: File)
  }
}
