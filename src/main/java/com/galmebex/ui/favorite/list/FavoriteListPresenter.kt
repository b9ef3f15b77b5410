/*
 * Loads one tab's favorites and hands them to the view. fetchFavoriteList turns the spinner on and
 * builds a main-looper Handler around a MyHandlerImpl callback. It then passes that handler to the
 * repository matching the tab id, and the repository's message carries the list in msg.obj. On
 * reply, if the view is still attached, a successful result is bound to the view, and the
 * empty-state check and spinner-off then run whatever the outcome.
 */
package com.galmebex.ui.favorite.list

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.annotation.IdRes
import com.galmebex.R
import com.galmebex.dao.local.BrandRepository
import com.galmebex.dao.local.DealRepository
import com.galmebex.dao.model.favorite.FavoriteCompanies
import com.galmebex.dao.model.favorite.FavoriteOffers
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.helper.mvp.BasePresenter
import com.galmebex.helper.mvp.IDataManager

class FavoriteListPresenter(view: FavoriteListContract.View, private val dataManager: IDataManager) :
        BasePresenter<FavoriteListContract.View>(view), FavoriteListContract.Presenter {

    override fun fetchFavoriteList(@IdRes tabItemId:Int) {
        if (!isViewAttached) {
            return
        }

        view?.swipeRefreshing(true)

        // super.receiveMessage runs before isSuccess and responseCode are read.
        val handler = Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                // A reply that arrives after the view has detached is dropped, and the spinner is
                // left unchanged.
                if (!isViewAttached) {
                    return
                }

                if (isSuccess) {
                    when (tabItemId) {
                        R.id.fav_offer_tab_item_id -> {
                            // These casts are unchecked, so msg.obj must be a list of the matching
                            // detail type.
                            view?.onBindOfferList(msg.obj as MutableList<FavoriteOffers.Detail> )
                        }

                        R.id.fav_brand_tab_item_id -> {
                            view?.onBindBrandList(msg.obj as MutableList<FavoriteCompanies.Detail> )
                        }
                    }
                }
                view?.emptyStateVisibility(responseCode)
                view?.swipeRefreshing(false)
            }
        })

        // The tabItemId captured by the callback above picks the bind method, so it agrees with
        // the repository chosen here. Any other id starts no request.
        when(tabItemId) {
            R.id.fav_offer_tab_item_id -> {
                DealRepository.getInstance(dataManager).getFavoriteOffers(handler)
            }

            R.id.fav_brand_tab_item_id -> {
                BrandRepository.getInstance(dataManager).getFavoriteCompanies(handler)
            }
        }
    }
}
