/*
 * Runs brand searches for the view. It checks the network, shows the progress bar and hands the
 * keyword to BrandRepository together with a main-looper Handler. The handler's receiveMessage
 * then updates the list, hides the progress bar and sets the empty layout.
 */
package com.galmebex.ui.outlet.search

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.galmebex.R
import com.galmebex.dao.local.BrandRepository
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.helper.mvp.BasePresenter
import com.galmebex.helper.mvp.IDataManager

class SearchOutletPresenter(view: SearchOutletContract.View, dataManager: IDataManager) : BasePresenter<SearchOutletContract.View>(view), SearchOutletContract.Presenter    {

    private val repository: BrandRepository = BrandRepository.getInstance(dataManager)
    /**
     * Keyword of the newest search; each handler compares its own keyword against it.
     */
    private var lastQuery: String? = null

    override fun searchBrands(queryString: String) {
        if (getView()?.isNetworkConnected() == true) {
            getView()?.showEmptyLayout(false)
            getView()?.progressbarVisibility(true)
            lastQuery = queryString
            // The main looper makes receiveMessage run on the UI thread, where it can touch views.
            repository.searchBrands(queryString, Handler(Looper.getMainLooper(), SearchBrandsHandler(queryString)))
        } else {
            getView()?.showToastMessage(R.string.no_network)
        }
    }

    private inner class SearchBrandsHandler(private val queryString: String) : MyHandlerImpl(getView()) {
        override fun receiveMessage(msg: Message) {
            super.receiveMessage(msg)
            // Results that arrive after the view has detached, or for an earlier search, are dropped.
            if (isViewAttached() && queryString == lastQuery) {
                var isDataPresent = false
                if (isSuccess()) {
                    // On success, obj holds the result list.
                    val list = msg.obj as MutableList<SearchBrandModel.BrandDetail>
                    isDataPresent = list.size > 0
                    getView()?.updateBrands(list)
                }
                getView()?.progressbarVisibility(false)
                // The empty layout shows when the search failed or returned no entries.
                getView()?.showEmptyLayout(!isDataPresent)
            }
        }
    }

}
