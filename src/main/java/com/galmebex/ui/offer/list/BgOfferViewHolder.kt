/*
 * Binds one BG offer to a list row. The constructor looks up the child views once and wires the
 * row click. Each bind fills them from a BGOffers.OfferInfo and sets every field, so a recycled
 * row keeps nothing from an earlier offer.
 */
package com.galmebex.ui.offer.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.bumptech.glide.request.RequestOptions
import com.galmebex.R
import com.galmebex.dao.model.offer.BGOffers
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.extension.toKm
import com.galmebex.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.helper.recyclerview.OnViewClickListener

class BgOfferViewHolder(view: View, onViewClickListener: OnViewClickListener?) : BaseRecyclerViewHolder<Any>(view,
    onViewClickListener) {

    private var textTitle: TextView
    private var textBrand: TextView
    private var imgOffer: ImageView
    private var imgAiBadge: ImageView
    private var textShortDesc: TextView
    private var textLocation: TextView

    init {
        // Clicks anywhere on the item container go to onClickPerform from the base holder.
        itemView.findViewById<ConstraintLayout>(R.id.offer_item_view).setOnClickListener(::onClickPerform)
        imgOffer = itemView.findViewById(R.id.img_offer)
        imgAiBadge = itemView.findViewById(R.id.img_ai_badge)
        // The type icon is the same for every offer, so it is set once here rather than on each
        // bind.
        itemView.findViewById<ImageView>(R.id.img_offer_type)
            .setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_favorite_black_24dp))
        textTitle = itemView.findViewById(R.id.text_title)
        textBrand = itemView.findViewById(R.id.text_brand)
        textShortDesc = itemView.findViewById(R.id.text_short_desc)
        textLocation = itemView.findViewById(R.id.text_location)
    }

    override fun onBindViewHolder(item: Any, position: Int) {
        // Any other item type throws ClassCastException; DealAdapter only builds this holder for
        // OfferInfo items.
        val info = item as BGOffers.OfferInfo
        textTitle.text = info.offerTitle
        // Only a recommended value of exactly 1 shows the badge; GONE also frees its space in the
        // layout.
        imgAiBadge.visibility = if (info.recommended == 1) View.VISIBLE else View.GONE
        textBrand.text = info.brandName
        textShortDesc.text = info.offerShortDescription
        // A null distance clears the text so a reused row shows no stale distance.
        textLocation.text = info.distance?.toKm() ?: ""
        imgOffer.onBindThumbnailImage(info.offerImage, RequestOptions().error(R.drawable.img_error_drawable))
    }
}
