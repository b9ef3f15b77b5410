/*
 * Feeds the recommended section's inner list with two kinds of items, BGOffers.OfferInfo and
 * StandardOffers.OfferData, each shown in the same grid-item layout by its own holder class.
 * getItemViewType maps each item's class to a resource id, and onCreateViewHolder turns that id
 * into the matching holder. onBindViewHolder then hands the item down for that holder to cast and
 * display. Each holder receives the adapter itself as its OnViewClickListener, and the adapter's
 * onViewClick looks the item up again by position and passes it, with the tapped view, to the
 * outer OnRecyclerViewClickListener.
 */
package com.galmebex.ui.home.fragment

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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

class RecommendedDealAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener?
) : BaseRecyclerViewAdapter<Any, BaseRecyclerViewHolder<Any>>(context, onRecyclerViewClickListener), OnViewClickListener {

    /**
     * Resource ids serve as view-type numbers because they are distinct ints. Any other item class
     * yields 0, which onCreateViewHolder rejects by throwing, so the list must hold only these two
     * offer classes.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is BGOffers.OfferInfo -> {
                R.id.bg_tab_item_id
            }

            is StandardOffers.OfferData -> {
                R.id.standard_tab_item_id
            }

            else -> 0
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<Any> {
        return when (viewType) {
            // Both branches inflate recommended_grid_item_view. The two types differ only in which
            // holder class reads which model's fields.
            R.id.bg_tab_item_id -> RecommendedOfferViewHolder(
                inflateView(
                    parent,
                    inflater,
                    R.layout.recommended_grid_item_view
                ), this
            )

            R.id.standard_tab_item_id -> RecommendedPromotionViewHolder(
                inflateView(
                    parent,
                    inflater,
                    R.layout.recommended_grid_item_view
                ), this
            )

            else -> throw IllegalArgumentException("View type not found")
        }
    }

    class RecommendedOfferViewHolder(
        itemView: View,
        onViewClickListener: OnViewClickListener?
    ) : BaseRecyclerViewHolder<Any>(itemView, onViewClickListener) {
        private val imgOffer: ImageView = itemView.findViewById(R.id.img_offer)
        private val textTitle: TextView = itemView.findViewById(R.id.text_title)
        private val textBrand: TextView = itemView.findViewById(R.id.text_brand)
        private val textDistance: TextView = itemView.findViewById(R.id.text_distance)
        private val textOfferDesc: TextView = itemView.findViewById(R.id.text_offer_desc)

        init {
            // The whole card is the tap target, and the click is handed to the base holder's
            // onClickPerform.
            itemView.setOnClickListener { v -> this@RecommendedOfferViewHolder.onClickPerform(v) }
        }

        override fun onBindViewHolder(item: Any, position: Int) {
            // The cast holds because this holder is created only for bg_tab_item_id, which
            // getItemViewType returns only for OfferInfo items.
            val offer: BGOffers.OfferInfo = item as BGOffers.OfferInfo

            textTitle?.text = offer.offerTitle
            textBrand?.text = offer.brandName
            // A null distance sets null text, which leaves the view empty instead of keeping a
            // distance from a recycled item.
            textDistance?.text = offer.distance?.let { toKm(it) }
            textOfferDesc?.text = offer.offerShortDescription

            // The offer's image field is passed through ApiServiceUtil.makeUrl before the
            // thumbnail is loaded.
            imgOffer.onBindThumbnailImage(ApiServiceUtil.makeUrl(offer.offerImage))
        }
    }

    class RecommendedPromotionViewHolder(
        itemView: View,
        onViewClickListener: OnViewClickListener?
    ) : BaseRecyclerViewHolder<Any>(itemView, onViewClickListener) {

        private val imgOffer: ImageView = itemView.findViewById(R.id.img_offer)
        private val textTitle: TextView = itemView.findViewById(R.id.text_title)
        private val textBrand: TextView = itemView.findViewById(R.id.text_brand)
        private val textDistance: TextView = itemView.findViewById(R.id.text_distance)
        private val textOfferDesc: TextView = itemView.findViewById(R.id.text_offer_desc)

        init {
            itemView.setOnClickListener { v -> this@RecommendedPromotionViewHolder.onClickPerform(v) }
        }

        override fun onBindViewHolder(item: Any, position: Int) {

            // The cast matches the standard_tab_item_id type, which getItemViewType returns only
            // for StandardOffers.OfferData.
            val promotion : StandardOffers.OfferData = item as StandardOffers.OfferData

            textTitle?.text = promotion.offerTitle
            textBrand?.text = promotion.brandName
            // As in the other holder, a null distance clears the view instead of leaving stale
            // text.
            textDistance?.text = promotion.distance?.let { toKm(it) }
            textOfferDesc?.text = promotion.offerShortDescription

            imgOffer.onBindThumbnailImage(ApiServiceUtil.makeUrl(promotion.offerImage))

        }
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder<Any>, position: Int) {
        // The item is read from the current data at bind time, and the holder decides how to cast
        // and show it.
        holder.onBindViewHolder(getItem(position), position)
    }


    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // The position comes from the holder's click and is used to fetch the item again, so the
        // outer listener receives the model object and not just an index.
        if (onRecyclerViewClickListener != null) {
            onRecyclerViewClickListener?.onItemViewClick(
                item = getItem(position),
                parent = parent,
                view = view,
                position = position
            )
        }
    }


}
