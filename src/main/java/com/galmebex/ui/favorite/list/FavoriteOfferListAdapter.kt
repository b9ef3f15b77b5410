/*
 * Shows favorite deals in a RecyclerView and picks one of two holder classes per item, based on
 * which offer id is positive. getItemViewType maps each item to a resource id, onCreateViewHolder
 * builds the matching holder with this adapter as its click listener, and onBindViewHolder passes
 * the item to the holder's own bind method. A tap on an item's container calls the holder's
 * onClickPerform. The adapter receives clicks in onViewClick and forwards the item at that
 * position to the optional outer listener. Both holders inflate the same deal layout and differ
 * only in the icon drawn in the favorite image slot.
 */
package com.galmebex.ui.favorite.list

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.galmebex.R
import com.galmebex.dao.api.ApiServiceUtil
import com.galmebex.dao.model.favorite.FavoriteOffers
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.extension.toKm
import com.galmebex.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.OnViewClickListener

class FavoriteOfferListAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener?
) : BaseRecyclerViewAdapter<FavoriteOffers.Detail, BaseRecyclerViewHolder<FavoriteOffers.Detail>>(context, onRecyclerViewClickListener), OnViewClickListener {

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // When no outer listener is set the click is dropped. The item is read again by position,
        // so the listener gets the adapter's current data for that row.
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    // Offers with a bg offer id use the offer layout, those with a standard offer id the promotion layout
    override fun getItemViewType(position: Int): Int {
        val data = getItem(position)

        return when {
            // Elvis binds tighter than the comparison, so a null id counts as 0. The bg id is
            // checked first: an item with bgOfferId 5 and standardOfferId 9 gets the offer type.
            data.bgOfferId ?: 0 > 0 -> {
                R.id.bg_tab_item_id
            }

            // Reached only when the bg id is null or not positive. If neither id is positive the
            // type is 0, which onCreateViewHolder rejects by throwing.
            data.standardOfferId ?: 0 > 0 -> {
                R.id.standard_tab_item_id
            }

            else -> 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<FavoriteOffers.Detail> {
        return when (viewType) {
            // Resource ids are used as the view type ints because they are unique within the app.
            R.id.bg_tab_item_id -> {
                OfferViewHolder(inflateLayout(parent, R.layout.deal_item_view), this)
            }

            R.id.standard_tab_item_id -> {
                PromotionViewHolder(inflateLayout(parent, R.layout.deal_item_view), this)
            }

            else -> throw IllegalArgumentException("Invalid view type")
        }

    }


    class OfferViewHolder(view: View, onViewClickListener: OnViewClickListener?) :
        BaseRecyclerViewHolder<FavoriteOffers.Detail>(view, onViewClickListener) {

        /**
         * Only the container view forwards clicks. This init and the one below run in declaration
         * order when the holder is built.
         */
        init {
            view.findViewById<View>(R.id.layout_deal_user_item_container).setOnClickListener {
                onClickPerform(it)
            }
        }

        private lateinit var imgOffer: ImageView
        private lateinit var textTitle: TextView
        private lateinit var textBrand: TextView
        private lateinit var textShortDesc: TextView
        private lateinit var textLocation: TextView

        init {
            imgOffer = view.findViewById(R.id.img_offer)
            val favoriteImg = view.findViewById<ImageView>(R.id.img_favorite_item)
            // The heart icon is set once at creation rather than per bind, because every holder of
            // this type shows the same icon.
            favoriteImg.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_favorite_black_24dp))
            textTitle = view.findViewById(R.id.text_title)
            textBrand = view.findViewById(R.id.text_brand)
            textShortDesc = view.findViewById(R.id.text_short_desc)
            textLocation = view.findViewById(R.id.text_location)
        }


        override fun onBindViewHolder(item: FavoriteOffers.Detail, position: Int) {
            textTitle.text = item.offerTitle

            textBrand.text = item.brandName

            textShortDesc.text = item.offerShortDescription

            // A null distance writes an empty string, so a recycled view does not keep the
            // previous item's distance.
            textLocation.text = item.distance?.toKm() ?: ""

            imgOffer.onBindThumbnailImage(ApiServiceUtil.makeUrl(item.offerImage))
        }

    }

    /**
     * Same structure and binding as OfferViewHolder; only the tag icon set at creation differs.
     */
    class PromotionViewHolder(view: View, onViewClickListener: OnViewClickListener?) :
        BaseRecyclerViewHolder<FavoriteOffers.Detail>(view, onViewClickListener) {

        init {
            view.findViewById<View>(R.id.layout_deal_user_item_container).setOnClickListener {
                onClickPerform(it)
            }
        }


        private lateinit var imgOffer: ImageView
        private lateinit var textTitle: TextView
        private lateinit var textBrand: TextView
        private lateinit var textShortDesc: TextView
        private lateinit var textLocation: TextView

        init {
            imgOffer = view.findViewById(R.id.img_offer)
            val promotionImg = view.findViewById<ImageView>(R.id.img_favorite_item)
            promotionImg.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_local_offer_black_24dp))
            textTitle = view.findViewById(R.id.text_title)
            textBrand = view.findViewById(R.id.text_brand)
            textShortDesc = view.findViewById(R.id.text_short_desc)
            textLocation = view.findViewById(R.id.text_location)
        }


        override fun onBindViewHolder(item: FavoriteOffers.Detail, position: Int) {
            textTitle.text = item.offerTitle

            textBrand.text = item.brandName

            textShortDesc.text = item.offerShortDescription

            textLocation.text = item.distance?.toKm() ?: ""

            imgOffer.onBindThumbnailImage(ApiServiceUtil.makeUrl(item.offerImage))
        }

    }

    override fun onBindViewHolder(
        viewHolder: BaseRecyclerViewHolder<FavoriteOffers.Detail>,
        position: Int
    ) {
        // Binding is delegated to whichever holder type onCreateViewHolder built for this
        // position.
        viewHolder.onBindViewHolder(getItem(position), position)
    }

}
