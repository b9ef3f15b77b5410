/*
 * Shows a company's standard offers in a RecyclerView list, one card per CompanyStandardOffer,
 * inflated from company_std_item_view_v2. The adapter creates StandardViewHolder instances with
 * itself as their OnViewClickListener, and binds each one by passing the item at that position to
 * the holder's own onBindViewHolder. Taps on the row or its card view go through onClickPerform.
 * onViewClick looks the offer up by position and forwards it, with the view, to the listener given
 * in the constructor. A points-type offer with at least one gift also shows its first gift's
 * balance and expiry date.
 */
package com.galmebex.ui.outlet.detail

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.bumptech.glide.request.RequestOptions
import com.galmebex.R
import com.galmebex.dao.model.EStandardType
import com.galmebex.dao.model.company.CompanyStandardOffer
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.OnViewClickListener
import com.galmebex.utils.ColorUtil
import com.galmebex.utils.DateTimeUtil
import com.galmebex.utils.DrawableUtil

class CompanyStandardAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener) :
    BaseRecyclerViewAdapter<CompanyStandardOffer, BaseRecyclerViewHolder<in CompanyStandardOffer>>(
        context,
        onRecyclerViewClickListener
    ), OnViewClickListener {

    /**
     * Resolves the tapped position back to its offer, so the outer listener receives the data item
     * and not just the clicked view.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        onRecyclerViewClickListener?.onItemViewClick(
            getItem(position),
            parent,
            view,
            position
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseRecyclerViewHolder<CompanyStandardOffer> = StandardViewHolder(
        inflateLayout(
            parent,
            R.layout.company_std_item_view_v2
        ), this
    )

    override fun onBindViewHolder(
        viewHolder: BaseRecyclerViewHolder<in CompanyStandardOffer>,
        position: Int
    ) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    inner class StandardViewHolder(itemView: View, onViewClickListener: OnViewClickListener) :
        BaseRecyclerViewHolder<CompanyStandardOffer>(itemView, onViewClickListener) {

        /**
         * This gray fill is used both as the placeholder while the image loads and as the image
         * shown when loading fails.
         */
        val colorDrawable = ColorDrawable(
            ContextCompat.getColor(
                itemView.context,
                android.R.color.darker_gray
            )
        )

        private var errorDrawable: Drawable? = ContextCompat.getDrawable(
            itemView.context,
            R.drawable.img_error_drawable
        )

        private lateinit var imgOffer: ImageView
        private lateinit var textOfferTitle: TextView
        private lateinit var textDesc: TextView
        private lateinit var textPoint: TextView
        private lateinit var textExpiryDate: TextView
        private lateinit var groupBalance: Group

        init {
            // Both the row and its inner card view take clicks, so a tap reaches onClickPerform
            // whichever of the two receives it.
            itemView.setOnClickListener { onClickPerform(it) }
            itemView.findViewById<View>(R.id.card_view).setOnClickListener { onClickPerform(it) }

            imgOffer = itemView.findViewById(R.id.img_offer)
            textOfferTitle = itemView.findViewById(R.id.text_offer_title)
            textDesc = itemView.findViewById(R.id.text_description)
            // The rounded accent background does not depend on the item, so it is built once per
            // holder here rather than on every bind.
            textPoint = itemView.findViewById<TextView>(R.id.text_point).apply {
                background =
                    DrawableUtil.getShapeDrawable(
                        12f,
                        ColorUtil.getAttributeColor(context, R.attr.colorAccent)
                    )
            }
            textExpiryDate = itemView.findViewById(R.id.text_expiry_date)
            groupBalance = itemView.findViewById(R.id.group_balance)
        }

        override fun onBindViewHolder(item: CompanyStandardOffer, position: Int) {
            textOfferTitle.text = item.offerTitle
            textDesc.text = item.offerShortDescription

            val imgUrl = item.offerImage
            val requestOption = RequestOptions()
                .placeholder(colorDrawable)
                .error(colorDrawable)
                .centerCrop()

            imgOffer.onBindThumbnailImage(imgUrl, requestOption)

            // Gift details count only for points offers, so any other standardType hides the
            // balance even when gifts exist.
            val hasGiftAvailable =
                item.standardOfferGifts?.isNotEmpty() == true &&
                        item.standardType == EStandardType.POINTS.type

            val pointsBalance = if (hasGiftAvailable) {
                // hasGiftAvailable guarantees the list is non-empty, so get(0) returns the first
                // gift, and only that gift is read. The expiry text is set here even if the
                // balance later turns out to be empty, in which case the text is hidden.
                item.standardOfferGifts?.get(0).let {
                    textExpiryDate.text = itemView.context.getString(
                        R.string.valid_until,
                        DateTimeUtil.getServiceDateAsString(
                            it?.giftExpiryDate,
                            "dd MMM yyyy"
                        )
                    )

                    return@let it?.pointsBalance
                }
            } else null

            // Balance and expiry date are only shown together when there is a points balance
            val showBalance = hasGiftAvailable && pointsBalance?.isNotEmpty() == true
            groupBalance.visibility = if (showBalance) View.VISIBLE else View.GONE
            textExpiryDate.visibility = if (showBalance) View.VISIBLE else View.GONE

            // When the balance is hidden, textPoint keeps whatever text a recycled row last bound.
            // For example, a balance of "150" is shown as "AED 150".
            if (showBalance)
                textPoint.text = "AED %s".format(pointsBalance)
        }
    }
}
