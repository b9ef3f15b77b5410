/*
 * Binds one SearchOfferDetail into a deal row marked with a local-offer icon: title, brand, short
 * description, distance text, thumbnail, and a recommended badge. SearchDealAdapter creates it for
 * the "standard" view type. It shares deal_item_view with SearchOfferViewHolder and differs from
 * it only in the icon. Child views are found once at construction, and clicks on the row container
 * go to onClickPerform from the base class. Binding just copies fields into the cached views.
 */
package com.galmebex.ui.offer.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.request.RequestOptions
import com.galmebex.R
import com.galmebex.dao.model.offer.SearchOfferDetail
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.extension.toKm
import com.galmebex.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.helper.recyclerview.OnViewClickListener

class SearchPromotionViewHolder(
    view: View, onViewClickListener: OnViewClickListener
) : BaseRecyclerViewHolder<Any>(view, onViewClickListener) {

    init {
        view.findViewById<ConstraintLayout>(R.id.offer_item_view).setOnClickListener {
            onClickPerform(it)
        }
    }

    private val imgOffer = view.findViewById<ImageView>(R.id.img_offer)
    private val imgAiBadge = view.findViewById<ImageView>(R.id.img_ai_badge)

    init {
        val imgOfferType = view.findViewById<AppCompatImageView>(R.id.img_offer_type)
        // The type icon does not depend on the item, so it is set once here instead of on every
        // bind.
        imgOfferType.setImageDrawable(
            ContextCompat.getDrawable(
                itemView.context,
                R.drawable.ic_local_offer_black_24dp
            )
        )
    }

    private val textTitle: TextView = view.findViewById<AppCompatTextView>(R.id.text_title)
    private val textBrand: TextView = view.findViewById<AppCompatTextView>(R.id.text_brand)
    private val textShortDesc: TextView = view.findViewById<AppCompatTextView>(R.id.text_short_desc)
    private val textLocation: TextView = view.findViewById<AppCompatTextView>(R.id.text_location)


    /**
     * Any item other than a SearchOfferDetail throws ClassCastException at this cast.
     */
    override fun onBindViewHolder(item: Any, position: Int) {
        (item as SearchOfferDetail).apply {
            textTitle.text = offerTitle
            // The badge shows only when recommended equals 1. Setting GONE otherwise matters
            // because holders are reused.
            imgAiBadge.visibility = if (recommended != 1) View.GONE else View.VISIBLE
            // A null company leaves the brand text empty rather than throwing.
            textBrand.text = company?.brandName
            textShortDesc.text = offerShortDescription
            // With no distance, the label is blanked so stale text from a recycled row does not
            // remain.
            textLocation.text = distance?.toKm() ?: ""
            // If the image fails to load, img_error_drawable is shown in its place.
            imgOffer.onBindThumbnailImage(
                offerImage, RequestOptions().error(R.drawable.img_error_drawable)
            )
        }

    }
}
