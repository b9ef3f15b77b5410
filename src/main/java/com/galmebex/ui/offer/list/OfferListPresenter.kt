/*
 * Requests one page of deals from DealRepository for each loadDeals call and reports it to the
 * attached view through a main-looper Handler. The tab id picks both the repository method and the
 * key under which the reply's Pagination is read. A category id of 0 or less is sent as null. Each
 * reply first passes isViewAttached, so one arriving after the view detaches changes nothing.
 */
package com.galmebex.ui.offer.list

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.galmebex.R
import com.galmebex.dao.local.DealRepository
import com.galmebex.dao.model.Pagination
import com.galmebex.dao.model.offer.OfferRequest
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.helper.mvp.BasePresenter
import com.galmebex.helper.mvp.IDataManager
import com.galmebex.ui.offer.near.DealPaginationActivity

class OfferListPresenter(view: OfferListContract.View, dataManager: IDataManager) :
    BasePresenter<OfferListContract.View>(view), OfferListContract.Presenter {
    private val dealRepository: DealRepository = DealRepository.getInstance(dataManager)

    override fun loadDeals(offerTypeId: Int, categoryId: Int, pagination: Pagination) {
        // With no next page, no request is made and no callback reaches the view.
        if (!pagination.isNextPageAvailable) return
        // Any other tab id sends no request.
        when (offerTypeId) {
            R.id.bg_tab_item_id -> dealRepository.getBgOffer(OfferRequest().apply {
                pageLimit = DealPaginationActivity.PER_PAGE_COUNT
                offerCategoryId = if (categoryId > 0) categoryId else null
                page = pagination.nextPage()
            }, Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    if (!isViewAttached()) return
                    // On failure, only the empty state and spinner are updated. On success,
                    // updateDeals runs first with msg.obj as the page items.
                    if (isSuccess) {
                        // The reply must carry "bg_pagination", or the !! below throws.
                        val replyPagination: Pagination? = msg.data.getParcelable("bg_pagination")
                        view?.updateDeals(offerTypeId, msg.obj as MutableList<Any>, replyPagination!!)
                    }
                    view?.emptyStateVisibility()
                    view?.swipeRefreshing(false)
                }
            }))

            R.id.standard_tab_item_id -> dealRepository.getStandardPromotions(
                OfferRequest().apply {
                    pageLimit = DealPaginationActivity.PER_PAGE_COUNT
                    offerCategoryId = if (categoryId > 0) categoryId else null
                    page = pagination.nextPage()
                },
                Handler(Looper.getMainLooper(), object : MyHandlerImpl(view) {
                    override fun receiveMessage(msg: Message) {
                        super.receiveMessage(msg)
                        if (!isViewAttached()) return
                        if (isSuccess) {
                            // The reply must carry "standard_pagination", or the !! below throws.
                            val replyPagination: Pagination? =
                                msg.data.getParcelable("standard_pagination")
                            view?.updateDeals(offerTypeId, msg.obj as MutableList<Any>, replyPagination!!)
                        }
                        view?.emptyStateVisibility()
                        view?.swipeRefreshing(false)
                    }
                }))
        }
    }
}
