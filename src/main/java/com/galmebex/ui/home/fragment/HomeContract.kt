/*
 * Declares the MVP pairing for the home screen. The Presenter builds on IBasePresenter typed to
 * this View and adds one call, fetchNearbyDeals. The View receives the refresh state and each kind
 * of home content as lists.
 */
package com.galmebex.ui.home.fragment

import com.galmebex.dao.model.category.CategoryDetail
import com.galmebex.dao.model.company.Companies
import com.galmebex.dao.model.offer.BGOffers
import com.galmebex.dao.model.offer.StandardOffers
import com.galmebex.dao.model.sponsor.SponsorDetail
import com.galmebex.helper.mvp.IBasePresenter
import com.galmebex.helper.mvp.IBaseView

/**
 * Interface class is representing for layer between the view and presenter
 */
interface HomeContract {

    interface Presenter : IBasePresenter<View> {

        fun fetchNearbyDeals()

    }

    interface View : IBaseView {

        fun swipeRefreshing(refreshing: Boolean)

        fun updateOffers(offers: List<BGOffers.OfferInfo>)

        fun updatePromotions(promotions: List<StandardOffers.OfferData>)

        /**
         * Callers that omit refreshData pass false.
         */
        fun updateHomeDeals(sections: MutableList<HomeSection<out Any>>, refreshData: Boolean = false)

        fun updateCategories(categories: List<CategoryDetail>)

        fun updateSponsors(sponsors: List<SponsorDetail>)

        fun updateCompanies(companies: List<Companies.Detail>)

        /**
         * Recommended and nearby deals are typed as List<Any>, so implementations must check the
         * element types themselves.
         */
        fun updateRecommendedDeals(deals: List<Any>)

        fun updateNearbyDeals(deals: List<Any>)

    }

}
