/*
 * Shows trashed gifts of two kinds in one list: BgGifts.Detail rows, and StandardGifts.Detail rows
 * split into points and non-points types. getItemViewType picks a view type id for each item, and
 * onCreateViewHolder maps that id to a holder, which then casts and binds its item. Both holders
 * inflate the same layout. Each routes clicks on the row and on its un-trash button through
 * onClickPerform to this adapter, which passes the clicked item and view on to the
 * OnRecyclerViewClickListener.
 */
package com.galmebex.ui.gift.trash

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.galmebex.R
import com.galmebex.dao.api.ApiServiceUtil
import com.galmebex.dao.model.EStandardType
import com.galmebex.dao.model.gift.BgGifts
import com.galmebex.dao.model.gift.StandardGifts
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.OnViewClickListener

class GiftTrashListAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener
) : BaseRecyclerViewAdapter<Any, BaseRecyclerViewHolder<Any>>(context, onRecyclerViewClickListener), OnViewClickListener {

    override fun getItemViewType(position: Int): Int {
        // Resource ids serve as view type values. For example, a StandardGifts.Detail whose
        // standardType equals EStandardType.POINTS.type gets R.id.point_id. One with a null
        // standardOffer gives null, which matches no branch, so it gets standard_tab_item_id.
        return when (val item = getItem(position)) {
            is BgGifts.Detail -> R.id.bg_tab_item_id
            is StandardGifts.Detail -> {
                when (item.standardOffer?.standardType) {
                    EStandardType.POINTS.type -> {
                        R.id.point_id
                    }
                    else -> R.id.standard_tab_item_id
                }
            }
            else -> super.getItemViewType(position)
        }
    }

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // The view argument tells the listener which control was tapped, so a tap on the row and a
        // tap on the un-trash button can be told apart.
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<Any> {
        // Only bg_tab_item_id gets the bg holder. Every other view type gets
        // StandardGiftViewHolder, which takes viewType to decide whether the points line shows.
        return when (viewType) {
            R.id.bg_tab_item_id -> BgGiftViewHolder(
                inflateLayout(parent, R.layout.trashed_gifts_item_view), this
            )
            else -> StandardGiftViewHolder(
                inflateLayout(parent, R.layout.trashed_gifts_item_view), this, viewType
            )
        }
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<Any>, position: Int) {
        // Binding is left to the holder, which casts the item to the type its view type implies.
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    //region BgGiftViewHolder

    /**
     * Bg gift view holder
     */
    class BgGiftViewHolder(view: View, onViewClickListener: OnViewClickListener) :
        BaseRecyclerViewHolder<Any>(view, onViewClickListener) {

        //region Private properties

        private val textTitle: TextView = view.findViewById(R.id.text_title)
        private val textBuyGet: TextView = view.findViewById(R.id.text_buy_get)
        private val textExpiryDate: TextView = view.findViewById(R.id.text_expiry_date)
        private val imgOffer: ImageView = view.findViewById(R.id.img_offer)
        private val textPoint: TextView = view.findViewById(R.id.text_point)

        //endregion

        init {
            view.setOnClickListener { onClickPerform(it) }
            // The un-trash button uses the same onClickPerform as the row, so both reach the
            // adapter's onViewClick.
            view.findViewById<View>(R.id.btn_un_trash).setOnClickListener(::onClickPerform)

            // Bg gifts have no points balance, so the points line is hidden once here and never
            // shown on bind.
            textPoint.visibility = View.GONE
        }

        override fun onBindViewHolder(item: Any, position: Int) {
            item.apply {
                // The cast holds because only BgGifts.Detail items get bg_tab_item_id, the one
                // view type that creates this holder.
                this as BgGifts.Detail
                textTitle.text = this.giftName
                textBuyGet.text = this.bgOffer?.offerTitle
                // A null expiry date gives "Valid until " with nothing after it, not the text
                // null.
                textExpiryDate.text = String.format("Valid until %s", this.expiryDate ?: "")

                // The thumbnail address is built from the gift's image field by
                // ApiServiceUtil.makeUrl before loading.
                onBindThumbnailImage(imgOffer, ApiServiceUtil.makeUrl(this.giftImage))
            }
        }
    }

    //endregion

    //region StandardGiftViewHolder

    /**
     * Standard gift view holder
     */
    class StandardGiftViewHolder(view: View, onViewClickListener: OnViewClickListener, viewType: Int) :
        BaseRecyclerViewHolder<Any>(view, onViewClickListener) {

        //region Private properties

        private val textTitle: TextView = view.findViewById(R.id.text_title)
        private val textBuyGet: TextView = view.findViewById(R.id.text_buy_get)
        private val textExpiryDate: TextView = view.findViewById(R.id.text_expiry_date)
        private val imgOffer: ImageView = view.findViewById(R.id.img_offer)
        private val textPoint: TextView = view.findViewById(R.id.text_point)

        //endregion

        init {
            view.setOnClickListener { onClickPerform(it) }
            view.findViewById<View>(R.id.btn_un_trash).setOnClickListener(::onClickPerform)

            // A holder's view type never changes, so the points line's visibility is set once here
            // rather than on every bind.
            when (viewType) {
                R.id.point_id -> {
                    textPoint.visibility = View.VISIBLE
                }
                else -> {
                    textPoint.visibility = View.GONE
                }
            }
        }

        override fun onBindViewHolder(item: Any, position: Int) {
            item.apply {
                this as StandardGifts.Detail
                // The balance text is set for every standard gift, but it only shows in holders
                // created with point_id. A null balance is formatted as null.
                textPoint.text = String.format("Points Balance: AED %s", this.pointBalance)
                textTitle.text = this.standardOffer?.offerTitle
                // Standard rows put the brand name on the second line, where bg rows show the
                // offer title.
                textBuyGet.text = this.company?.brandName
                textExpiryDate.text = String.format("Valid until %s", this.expiryDate ?: "")

                onBindThumbnailImage(
                    imgOffer, ApiServiceUtil.makeUrl(this.standardOffer?.offerImage)
                )
            }
        }
    }

    //endregion
}
