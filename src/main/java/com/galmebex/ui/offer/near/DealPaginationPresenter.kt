/*
 * Drives paged loading of deals for a view through DealRepository, which reports back by sending a
 * Message to a Handler bound to the main looper. Each load method builds a MyHandlerImpl callback
 * that stops early if the view has detached. Otherwise it either passes the list in msg.obj and
 * the updated Pagination from msg.data to the view, or shows the error message. Two page streams
 * are kept apart: "bg_pagination" for offers and "standard_pagination" for promotions.
 * loadNearbyDeals sends and receives both at once.
 */
package com.galmebex.ui.offer.near

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.galmebex.dao.local.DealRepository
import com.galmebex.dao.model.Pagination
import com.galmebex.dao.model.offer.OfferRequest
import com.galmebex.helper.MyHandlerImpl
import com.galmebex.helper.mvp.BasePresenter
import com.galmebex.helper.mvp.IDataManager
import java.util.Collections

class DealPaginationPresenter(view: DealPaginationContract.View, dataManager: IDataManager) :
        BasePresenter<DealPaginationContract.View?>(view), DealPaginationContract.Presenter {

    private val dealRepository: DealRepository = DealRepository.getInstance(dataManager)

    /**
     * Passes both paginations and the optional filters to the repository as given. A success reply
     * must carry both updated paginations under "bg_pagination" and "standard_pagination", because
     * the !! operators throw if either key is missing.
     */
    override fun loadNearbyDeals(categoryId: Int, offerTagIds: List<Int>?, bgPagination: Pagination, standardPagination: Pagination, recommended: Int?) {
        dealRepository.getNearbyDeals(Handler(Looper.getMainLooper(), object : MyHandlerImpl(getView()) {

            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                // A reply that arrives after the view has detached does nothing at all, not even
                // stopping the refresh indicator.
                if (!isViewAttached) return

                if (isSuccess) {
                    val data = msg.data
                    val bgPag = data.getParcelable<Pagination>("bg_pagination")
                    val standardPag = data.getParcelable<Pagination>("standard_pagination")
                    view?.updateNearByDeals(msg.obj as MutableList<Any>, bgPag!!, standardPag!!)
                } else {
                    view?.showToastMessage(message)
                }
                // Runs after both success and failure, so the empty state and the swipe-refresh
                // indicator are updated whatever the outcome.
                view?.emptyStateVisibility()
                view?.swipeRefreshing(false)
            }
        }), categoryId, offerTagIds, bgPagination, standardPagination, recommended)
    }


    override fun loadOffers(pagination: Pagination) {
        // When no page is left, no request is made and the view gets an empty list with the
        // caller's own pagination; swipeRefreshing is not called on this path.
        if (pagination.isNextPageAvailable) {
            val request = OfferRequest()
            // The view later receives the Pagination returned in the reply, not the object passed
            // in here.
            request.page = pagination.nextPage()
            dealRepository.getBgOffer(request, Handler(Looper.getMainLooper(), object : MyHandlerImpl(getView()) {

                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    if (!isViewAttached) return

                    if (isSuccess) {
                        val data = msg.data
                        val bgPag = data.getParcelable<Pagination>("bg_pagination")
                        view?.updateOffers(msg.obj as MutableList<Any>, bgPag!!)
                    } else {
                        view?.showToastMessage(message)
                        // Unlike the other two loaders, this one refreshes the empty state only on
                        // failure.
                        view?.emptyStateVisibility()
                    }
                    view?.swipeRefreshing(false)
                }
            }))

        } else {
            view?.updateOffers(Collections.emptyList(), pagination)
        }
    }

    override fun loadPromotions(pagination: Pagination) {
        if (pagination.isNextPageAvailable) {
            val request = OfferRequest()
            request.page = pagination.nextPage()
            dealRepository.getStandardPromotions(request, Handler(Looper.getMainLooper(), object : MyHandlerImpl(getView()) {

                override fun receiveMessage(msg: Message) {
                    super.receiveMessage(msg)
                    if (!isViewAttached) return

                    if (isSuccess) {
                        val data = msg.data
                        val standardPag = data.getParcelable<Pagination>("standard_pagination")
                        view?.updatePromotions(msg.obj as MutableList<Any>, standardPag!!)
                    } else {
                        view?.showToastMessage(message)
                    }
                    view?.emptyStateVisibility()
                    view?.swipeRefreshing(false)
                }
            }))
        } else {
            // Same no-request path as loadOffers: an empty list and the unchanged pagination.
            view?.updatePromotions(Collections.emptyList(), pagination)
        }
    }
}
