/*
 * Pairs a presenter that requests category lists, each call taking a CacheInterceptor and one also
 * an offer type id, with a view that receives CategoryDetail lists for filters or for its category
 * display.
 */
package com.galmebex.ui.outlet

import com.galmebex.dao.model.category.CategoryDetail
import com.galmebex.helper.mvp.IBasePresenter
import com.galmebex.helper.mvp.IBaseView
import com.galmebex.network.CacheInterceptor

interface BrandContract {

    interface Presenter : IBasePresenter<View> {
        fun getCategories(cacheInterceptor: CacheInterceptor)
        fun getAllCategories(offerTypeId: Int, cacheInterceptor: CacheInterceptor)
    }

    interface View : IBaseView {
        fun populateFilterCategories(categoryList: List<CategoryDetail>)
        fun updateCategories(categories: MutableList<CategoryDetail>)
    }
}
