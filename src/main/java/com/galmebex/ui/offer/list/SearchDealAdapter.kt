/*
 * Feeds a list of SearchOfferDetail items to a RecyclerView and picks a holder class for each item
 * from its offerType string. getItemViewType maps "standard" and "bg" to resource IDs used as
 * view-type keys. onCreateViewHolder turns those keys into SearchPromotionViewHolder or
 * SearchOfferViewHolder, both inflated from the same layout, and onBindViewHolder hands the item
 * to the holder. The adapter passes itself to each holder as its click listener, so row clicks
 * come back through onViewClick.
 */
package com.galmebex.ui.offer.list

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.galmebex.R
import com.galmebex.dao.model.offer.SearchOfferDetail
import com.galmebex.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.OnViewClickListener

class SearchDealAdapter(
    context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener
) : BaseRecyclerViewAdapter<Any, BaseRecyclerViewHolder<Any>>(context, onRecyclerViewClickListener), OnViewClickListener {


    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // Looks up the item at the clicked position and forwards it, with the parent, view and
        // position, to the outer listener. If no listener is set, the safe call drops the click.
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    /**
     * Resource IDs serve as view types because they are distinct ints. Any other offerType yields
     * 0, which onCreateViewHolder rejects by throwing. Every item must also be a
     * SearchOfferDetail, or the cast fails.
     */
    override fun getItemViewType(position: Int): Int {
        return when ((getItem(position) as SearchOfferDetail).offerType) {
            "standard" -> R.id.standard_tab_item_id
            "bg" -> R.id.bg_tab_item_id
            else -> 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<Any> {

        return when (viewType) {
            R.id.standard_tab_item_id -> {
                // Both view types inflate deal_item_view; they differ only in holder class and
                // type icon.
                SearchPromotionViewHolder(
                    inflateLayout(parent, R.layout.deal_item_view), this
                )
            }
            R.id.bg_tab_item_id -> {
                SearchOfferViewHolder(
                    inflateLayout(parent, R.layout.deal_item_view), this
                )
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<Any>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

}
