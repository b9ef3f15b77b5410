/*
 * Performs a keyword offer search through DealRepository and turns the result into view updates:
 * the spinner, the bound list and the empty state. The reply arrives in a Handler on the main
 * looper, so every view call runs on the UI thread. Results are applied only while the view is
 * still attached.
 */
package com.galmebex.ui.search

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.galmebex.R
import com.galmebex.dao.local.DealRepository
import com.galmebex.dao.model.offer.SearchOfferDetail
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.helper.mvp.BasePresenter
import com.galmebex.helper.mvp.IDataManager
import com.galmebex.network.CacheInterceptor

import java.io.File

class SearchPresenter(
    view: SearchContract.View,
    dataManager: IDataManager,
    private val cacheInterceptor: CacheInterceptor,
    private val cacheDir: File
) : BasePresenter<SearchContract.View>(view), SearchContract.Presenter {
    private val dealRepository = DealRepository.getInstance(dataManager)

    override fun searchOffers(queryString: String) {
        // With no network connection, only a toast is shown and no request is made.
        if (view?.isNetworkConnected() == true) {
            // The empty state is hidden and the spinner shown before the request goes out.
            view?.showEmptyLayout(false)
            view?.progressbarVisibility(true)

            dealRepository.searchOffers(
                queryString,
                Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
                    override fun receiveMessage(msg: Message) {
                        // super.receiveMessage runs before isSuccess() is read.
                        super.receiveMessage(msg)
                        if (isViewAttached()) {
                            var hasOffers = false
                            if (isSuccess()) {
                                // On success, msg.obj is expected to hold the list of results.
                                val searchOfferDetails = msg.obj as MutableList<SearchOfferDetail>
                                hasOffers = searchOfferDetails.isNotEmpty()
                                view?.onBindOffers(searchOfferDetails)
                            }
                            view?.progressbarVisibility(false)
                            // The empty state shows on failure or when the list is empty. For
                            // example, a successful reply with zero items binds the empty list and
                            // then shows the empty layout.
                            view?.showEmptyLayout(!hasOffers)
                        }
                    }
                })
            )
        } else {
            view?.showToastMessage(R.string.no_network)
        }
    }

}
