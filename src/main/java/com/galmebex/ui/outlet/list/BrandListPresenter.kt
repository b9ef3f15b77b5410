/*
 * Loads a category's companies one page at a time for an OutletListContract.View. loadCompanies
 * checks the view's network state, then asks the shared BrandRepository for the page and passes it
 * a Handler on the main looper. The handler's reply goes to updateCompanies along with the
 * Pagination that came back, and the view's loading state is settled afterwards.
 */
package com.galmebex.ui.outlet.list

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.galmebex.dao.local.BrandRepository
import com.galmebex.dao.model.Pagination
import com.galmebex.dao.model.company.Companies
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.helper.mvp.BasePresenter
import com.galmebex.helper.mvp.IDataManager

class BrandListPresenter(view: OutletListContract.View,
                         dataManager: IDataManager)
    : BasePresenter<OutletListContract.View>(view), OutletListContract.Presenter {

    private val repository: BrandRepository = BrandRepository.getInstance(dataManager)

    override fun loadCompanies(categoryId: Int, pagination: Pagination) {

        // A null view counts as offline too, because the check is against true.
        if(view?.isNetworkConnected != true) {
            view?.emptyStateVisibility()
            view?.swipeRefreshing(false)
            return
        }

        // With no next page the call returns without any request, and the swipe spinner is left as
        // it is.
        if(pagination.isNextPageAvailable) {
            repository.getCompanies(categoryId = categoryId, pagination = pagination, handler = Handler(Looper.getMainLooper(),
                object : MyHandlerImpl(view) {
                    override fun receiveMessage(msg: Message) {
                        super.receiveMessage(msg)

                        // A reply that arrives after the view has gone stops here, and nothing
                        // touches the view.
                        if (!isViewAttached)
                            return

                        if (isSuccess) {
                            val replyPagination = msg.data.getParcelable<Pagination>("pagination")
                            // A successful reply must carry a Pagination under "pagination";
                            // without it replyPagination!! throws.
                            view?.updateCompanies(list = msg.obj as MutableList<Companies.Detail>, pagination = replyPagination!!)
                        }

                        // This runs after a success and after a failure, so the empty state is
                        // rechecked and the spinner stops either way.
                        view?.emptyStateVisibility()
                        view?.swipeRefreshing(false)
                    }
                }))
        }
    }
}
