/*
 * Shows a mixed list of background and standard gifts in a RecyclerView, using one of three card
 * holders for each item. getItemViewType maps each item's class to a layout id, and for standard
 * gifts it also checks the offer type. onCreateViewHolder turns that id into a holder, and
 * onBindViewHolder hands the item back to that holder, which casts it and fills its card. Every
 * holder gets the adapter as its OnViewClickListener, so card clicks come back through onViewClick
 * and are forwarded with the item looked up by position. The type chosen for a position must match
 * the cast its holder makes.
 */
package com.galmebex.ui.gift

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.bumptech.glide.request.RequestOptions
import com.galmebex.R
import com.galmebex.dao.model.EStandardType
import com.galmebex.dao.model.gift.BgGifts
import com.galmebex.dao.model.gift.StandardGifts
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.OnViewClickListener
import com.galmebex.utils.ColorUtil
import com.galmebex.utils.DrawableUtil

class GiftListAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener
) : BaseRecyclerViewAdapter<Any, BaseRecyclerViewHolder<Any>>(context, onRecyclerViewClickListener), OnViewClickListener {

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<Any>, position: Int) {
        // Binding is fully delegated: the holder receives the raw item and its position and does
        // its own cast.
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // The item is looked up again by position when the click happens; with no listener set,
        // the safe call makes the click do nothing.
        val item = getItem(position)
        onRecyclerViewClickListener?.onItemViewClick(
            item = item,
            parent = parent,
            view = view,
            position = position
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<Any> {
        // Any view type other than the two matched ids falls to StandardGiftViewHolder, including
        // standard_tab_item_id and the value from super.
        return when (viewType) {

            // Background gifts use the same gift_card_item_view layout as standard gifts but get
            // their own holder.
            R.id.bg_tab_item_id -> BgGiftViewHolder(
                view = inflateLayout(parent = parent, layoutId = R.layout.gift_card_item_view),
                onViewClickListener = this
            )

            // Points gifts use point_card_item_view, which must hold text_point as well as the
            // common card views.
            R.id.point_id -> {
                PointGiftVH(
                    view = inflateLayout(
                        parent = parent,
                        layoutId = R.layout.point_card_item_view
                    ),
                    onViewClickListener = this
                )
            }

            else -> StandardGiftViewHolder(
                view = inflateLayout(parent = parent, layoutId = R.layout.gift_card_item_view),
                onViewClickListener = this,
                viewType = viewType
            )

        }


    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // Other item classes get the type from super, which onCreateViewHolder also routes to
        // StandardGiftViewHolder.
        return when (item) {
            is BgGifts.Detail -> R.id.bg_tab_item_id
            is StandardGifts.Detail -> {
                // A standard gift counts as a points gift only when its offer's standardType
                // equals EStandardType.POINTS.type; a null offer or any other type gives the
                // standard card.
                if (item.standardOffer?.standardType == EStandardType.POINTS.type) {
                    R.id.point_id
                } else {
                    R.id.standard_tab_item_id
                }
            }
            else -> super.getItemViewType(position)
        }
    }

    /**
     * Card for a BgGifts.Detail; unlike the other holders, it gives its name text and image
     * transition names for shared-element transitions.
     */
    class BgGiftViewHolder(
        view: View,
        onViewClickListener: OnViewClickListener
    ) : BaseRecyclerViewHolder<Any>(
        view = view,
        onViewClickListener = onViewClickListener
    ) {

        /**
         * One gray drawable per holder, reused on every bind as both the Glide placeholder and the
         * error image.
         */
        private val colorDrawable: ColorDrawable =
            ColorDrawable(ContextCompat.getColor(view.context, android.R.color.darker_gray))

        private val textGiftName: TextView = view.findViewById(R.id.text_gift_name)
        private val textOfferTitle: TextView = view.findViewById(R.id.text_offer_title)
        private val textExpiryDate: TextView = view.findViewById(R.id.text_expiry_date)
        private val textStatusBadge: TextView = view.findViewById(R.id.text_status_badge)

        private val imgOffer: ImageView = view.findViewById(R.id.img_offer)

        init {
            // The transition names come from string resources, so every background card carries
            // the same pair of names.
            ViewCompat.setTransitionName(
                textGiftName,
                view.context.getString(R.string.text_transition_name)
            )

            ViewCompat.setTransitionName(
                imgOffer,
                view.context.getString(R.string.gift_transition_name)
            )
            // The whole card and btn_view_details both go to onClickPerform from the base holder,
            // so either tap is handled the same way.
            view.setOnClickListener(::onClickPerform)
            view.findViewById<View>(R.id.btn_view_details).setOnClickListener(::onClickPerform)
        }

        override fun onBindViewHolder(item: Any, position: Int) {
            // The cast holds only because getItemViewType sends BgGifts.Detail items to this
            // holder.
            val detail = item as BgGifts.Detail

            textGiftName.text = detail.giftName
            textOfferTitle.text = detail.bgOffer?.offerTitle

            // For example, an expiryDate of x gives "Valid Until: x"; when the gift is expired the
            // text becomes "Expired", but the line below hides it.
            textExpiryDate.text = if (detail.isExpired) "Expired"
            else String.format("Valid Until: %s", detail.expiryDate)

            // INVISIBLE keeps the date's layout space when the gift is expired, while the badge
            // uses GONE and takes no space when the gift is not expired.
            textExpiryDate.visibility = if (detail.isExpired) View.INVISIBLE else View.VISIBLE

            textStatusBadge.visibility = if (detail.isExpired) View.VISIBLE else View.GONE

            // centerCrop fills the image bounds and crops whatever overflows.
            val requestOptions = RequestOptions()
                .placeholder(colorDrawable)
                .error(colorDrawable)
                .centerCrop()

            // Background gifts take their image from giftImage, while the standard and points
            // cards use the offer's offerImage.
            imgOffer.onBindThumbnailImage(
                thumbUrl = detail.giftImage,
                requestOptions = requestOptions
            )

        }

    }

    /**
     * Card for a standard gift that is not a points offer; its title comes from the company brand
     * name, not from a gift name.
     */
    class StandardGiftViewHolder(
        view: View,
        onViewClickListener: OnViewClickListener,
        viewType: Int
    ) : BaseRecyclerViewHolder<Any>(
        view = view,
        onViewClickListener = onViewClickListener
    ) {

        private val colorDrawable: ColorDrawable =
            ColorDrawable(ContextCompat.getColor(view.context, android.R.color.darker_gray))

        private val textGiftName: TextView = view.findViewById(R.id.text_gift_name)
        private val textOfferTitle: TextView = view.findViewById(R.id.text_offer_title)
        private val textExpiryDate: TextView = view.findViewById(R.id.text_expiry_date)
        private val textStatusBadge: TextView = view.findViewById(R.id.text_status_badge)

        private val imgOffer: ImageView = view.findViewById(R.id.img_offer)

        init {
            view.setOnClickListener(::onClickPerform)
            view.findViewById<View>(R.id.btn_view_details).setOnClickListener(::onClickPerform)
        }

        override fun onBindViewHolder(item: Any, position: Int) {
            val detail = item as StandardGifts.Detail

            // A null company or offer leaves the text null, which a TextView shows as empty.
            textGiftName.text = detail.company?.brandName
            textOfferTitle.text = detail.standardOffer?.offerTitle

            textExpiryDate.text = if (detail.isExpired) "Expired"
            else String.format("Valid Until: %s", detail.expiryDate)

            textExpiryDate.visibility = if (detail.isExpired) View.INVISIBLE else View.VISIBLE

            textStatusBadge.visibility = if (detail.isExpired) View.VISIBLE else View.GONE

            val imgUrl = detail.standardOffer?.offerImage

            val requestOptions = RequestOptions()
                .placeholder(colorDrawable)
                .error(colorDrawable)
                .centerCrop()

            imgOffer.onBindThumbnailImage(thumbUrl = imgUrl, requestOptions = requestOptions)
        }

    }

    /**
     * Card for a points-type standard gift: the same fields as StandardGiftViewHolder plus a
     * text_point badge.
     */
    class PointGiftVH(
        view: View,
        onViewClickListener: OnViewClickListener
    ) : BaseRecyclerViewHolder<Any>(
        view = view,
        onViewClickListener = onViewClickListener
    ) {

        private val colorDrawable: ColorDrawable =
            ColorDrawable(ContextCompat.getColor(view.context, android.R.color.darker_gray))

        private val textGiftName: TextView = view.findViewById(R.id.text_gift_name)
        private val textOfferTitle: TextView = view.findViewById(R.id.text_offer_title)
        private val textExpiryDate: TextView = view.findViewById(R.id.text_expiry_date)
        private val textStatusBadge: TextView = view.findViewById(R.id.text_status_badge)
        private val textPoint: TextView = view.findViewById(R.id.text_point)
        private val imgOffer: ImageView = view.findViewById(R.id.img_offer)

        init {
            view.setOnClickListener(::onClickPerform)
            view.findViewById<View>(R.id.btn_view_details).setOnClickListener(::onClickPerform)
            // The badge's visibility and background are set once per holder, not on each bind; its
            // fill uses the theme's colorAccent and the value 12f passed to DrawableUtil.
            textPoint.visibility = View.VISIBLE
            textPoint.background = DrawableUtil.getShapeDrawable(
                12f,
                ColorUtil.getAttributeColor(itemView.context, R.attr.colorAccent)
            )
        }

        override fun onBindViewHolder(item: Any, position: Int) {
            val detail = item as StandardGifts.Detail

            // For example, a pointBalance of "150" shows "AED 150"; a null or empty balance leaves
            // text_point untouched.
            if (detail.pointBalance.isNullOrEmpty().not()) {
                textPoint.text = String.format("AED %s", detail.pointBalance)
            }

            textGiftName.text = detail.company?.brandName
            textOfferTitle.text = detail.standardOffer?.offerTitle

            textExpiryDate.text = if (detail.isExpired) "Expired"
            else String.format("Valid Until: %s", detail.expiryDate)

            textExpiryDate.visibility = if (detail.isExpired) View.INVISIBLE else View.VISIBLE

            textStatusBadge.visibility = if (detail.isExpired) View.VISIBLE else View.GONE

            val imgUrl = detail.standardOffer?.offerImage

            val requestOptions = RequestOptions()
                .placeholder(colorDrawable)
                .error(colorDrawable)
                .centerCrop()

            imgOffer.onBindThumbnailImage(thumbUrl = imgUrl, requestOptions = requestOptions)
        }

    }
}
