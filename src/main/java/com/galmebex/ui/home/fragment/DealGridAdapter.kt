/*
 * Renders a mixed list of deal offers as cards, and the section holder in this package places it
 * in a horizontal row. Items may be BGOffers.OfferInfo or StandardOffers.OfferData.
 * getItemViewType tags each item by its class, but every type inflates the same
 * deal_grid_item_view layout, and the holder picks its fields by checking the item's class again.
 * Card clicks reach the adapter in its role as OnViewClickListener, which resolves the item at the
 * clicked position and hands it to the optional outer listener.
 */
package com.galmebex.ui.home.fragment

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.galmebex.R
import com.galmebex.dao.api.ApiServiceUtil
import com.galmebex.dao.model.offer.BGOffers
import com.galmebex.dao.model.offer.StandardOffers
import com.galmebex.extension.inflateView
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.extension.toKm
import com.galmebex.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.OnViewClickListener

class DealGridAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener?)
    : BaseRecyclerViewAdapter<Any, BaseRecyclerViewHolder<Any>>(context, onRecyclerViewClickListener), OnViewClickListener {

    /**
     * Returns a different resource id for each offer class, so RecyclerView keeps a separate
     * holder pool for each class; any other item gets 0.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is BGOffers.OfferInfo -> R.id.bg_tab_item_id
            is StandardOffers.OfferData -> R.id.standard_tab_item_id
            else -> 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<Any> {
        val itemView = inflateView(parent, inflater, R.layout.deal_grid_item_view)
        return DealGridViewHolder(itemView, this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<Any>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    class DealGridViewHolder(itemView: View, onViewClickListener: OnViewClickListener) :
        BaseRecyclerViewHolder<Any>(itemView, onViewClickListener) {
        private val imgOffer: ImageView = itemView.findViewById(R.id.img_offer)
        private val textTitle: TextView = itemView.findViewById(R.id.text_title)
        private val textBrand: TextView = itemView.findViewById(R.id.text_brand)
        private val textDistance: TextView = itemView.findViewById(R.id.text_distance)
        private val textOfferDesc: TextView = itemView.findViewById(R.id.text_offer_desc)

        init {
            // Card taps go through onClickPerform from the base holder, which was constructed with
            // this adapter as its OnViewClickListener.
            itemView.setOnClickListener(::onClickPerform)
        }

        /**
         * Both offer classes expose the same field names but share no shown type, so each branch
         * copies the fields into local values before binding; an item of any other class blanks
         * every text.
         */
        override fun onBindViewHolder(item: Any, position: Int) {
            val imageUrl: String?
            val title: String?
            val brand: String?
            val distance: String?
            val descOffer: String?
            when (item) {
                is BGOffers.OfferInfo -> {
                    imageUrl = item.offerImage
                    title = item.offerTitle
                    brand = item.brandName
                    // toKm runs only on a non-null distance, and a missing distance leaves the
                    // distance text empty.
                    distance = if (item.distance != null) item.distance!!.toKm() else null
                    descOffer = item.offerShortDescription

                }
                is StandardOffers.OfferData -> {
                    imageUrl = item.offerImage
                    title = item.offerTitle
                    brand = item.brandName
                    distance = if (item.distance != null) item.distance!!.toKm() else null
                    descOffer = item.offerShortDescription
                }
                else -> {
                    imageUrl = null
                    title = null
                    brand = null
                    distance = null
                    descOffer = null

                }
            }
            textTitle.text = title
            textBrand.text = brand
            textDistance.text = distance
            textOfferDesc.text = descOffer

            // makeUrl is called even when imageUrl is null, so every card gets a URL string from
            // it; the request options show img_error_drawable if loading fails.
            val imgUrl: String = ApiServiceUtil.makeUrl(imageUrl)
            val requestOption: RequestOptions = RequestOptions().error(R.drawable.img_error_drawable)

            onBindThumbnailImage(imgOffer, imgUrl, requestOption)
        }
    }
}
