/*
 * Shows trashed hearts as list rows: each row's view holder fills in the offer title, the brand, a
 * thumbnail and a hearts count, and makes the options icon clickable. Each holder is built with
 * the adapter as its OnViewClickListener. The adapter's onViewClick looks up the item at the
 * clicked position and passes the item, the parent and the view to the OnRecyclerViewClickListener
 * given to the constructor.
 */
package com.galmebex.ui.heart.trash

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.galmebex.R
import com.galmebex.dao.model.heart.Hearts
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.OnViewClickListener

class HeartTrashListAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener
) : BaseRecyclerViewAdapter<Hearts.Detail, BaseRecyclerViewHolder<in Hearts.Detail>>(
    context, onRecyclerViewClickListener
), OnViewClickListener {

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // If no listener was supplied, the safe call drops the click.
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<Hearts.Detail> {
        // There is a single row layout, so viewType is ignored.
        return HeartTrashViewHolder(inflateLayout(parent, R.layout.trashed_heart_item_view), this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<in Hearts.Detail>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    class HeartTrashViewHolder(view: View, onViewClickListener: OnViewClickListener) : BaseRecyclerViewHolder<Hearts.Detail>(view, onViewClickListener) {

        private val textOfferTitle = view.findViewById<TextView>(R.id.text_offer_name)
        private val textBrand = view.findViewById<TextView>(R.id.text_brand_name)
        private val textHeartRating = view.findViewById<TextView>(R.id.text_heart_rating)
        private val imgOffer = view.findViewById<ImageView>(R.id.img_offer)

        init {
            // Only the options icon gets the click handler, so a tap on the rest of the row is not
            // reported.
            view.findViewById<AppCompatImageView>(R.id.img_options)
                .setOnClickListener(::onClickPerform)
        }

        override fun onBindViewHolder(item: Hearts.Detail, position: Int) {
            textOfferTitle.text = item.offerTitle
            // A null company leaves the brand text null, which a TextView shows as empty.
            textBrand.text = item.company?.brandName
            onBindThumbnailImage(imgOffer, item.offerImage)
            // A null offerBuy is formatted as 0. For example, 3 confirmed hearts and a null
            // offerBuy give the hearts_value string with 3 and 0.
            textHeartRating.text = itemView.resources.getString(R.string.hearts_value, item.confirmedHearts, item.offerBuy ?: 0)
        }
    }

}
