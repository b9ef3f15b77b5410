/*
 * Fetches one page of a category's companies, filtered by optional offer tag ids, for a
 * BrandPaginationContract.View. fetchOutlets checks the network through the view, then calls the
 * shared BrandRepository with a Handler on the main looper. The handler passes the rows and the
 * returned Pagination to updateOutlets, then settles the empty state and spinner.
 */
package com.galmebex.ui.outlet.page

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.galmebex.R
import com.galmebex.dao.local.BrandRepository
import com.galmebex.dao.model.Pagination
import com.galmebex.dao.model.company.Companies
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.helper.mvp.BasePresenter
import com.galmebex.helper.mvp.IDataManager

class OutletPageListPresenter (view: BrandPaginationContract.View, dataManager: IDataManager)
    : BasePresenter<BrandPaginationContract.View>(view), BrandPaginationContract.Presenter {

    private val repository: BrandRepository = BrandRepository.getInstance(dataManager)

    override fun fetchOutlets(categoryId: Int, offerTagIds: List<Int>?, pagination: Pagination) {

        // A null view also takes this branch. The toast then goes nowhere and the call simply
        // returns.
        if(view?.isNetworkConnected != true) {
            view?.showToastMessage(R.string.no_network)
            view?.swipeRefreshing(false)
            return
        }

        // With no next page there is no request, so the spinner and isLoading on the view stay as
        // they were.
        if(pagination.isNextPageAvailable) {
            repository.getCompanies(categoryId = categoryId, offerTagIds = offerTagIds, pagination = pagination, handler = Handler(Looper.getMainLooper(),
                object : MyHandlerImpl(view) {
                    override fun receiveMessage(msg: Message) {
                        super.receiveMessage(msg)

                        // After onViewDestroy, for example when a refresh replaces this presenter,
                        // a late reply stops here.
                        if (!isViewAttached)
                            return

                        if (isSuccess) {
                            val replyPagination = msg.data.getParcelable<Pagination>("pagination")
                            // A successful reply must carry a Pagination under "pagination", or
                            // replyPagination!! throws.
                            view?.updateOutlets(list = msg.obj as MutableList<Companies.Detail>, pagination = replyPagination!!)
                        }

                        // This runs for both success and failure, so the spinner always stops once
                        // an attached view gets a reply.
                        view?.emptyStateVisibility()
                        view?.swipeRefreshing(false)
                    }
                }))
        }
    }
}
