/*
 * Shows a list of Hearts.Detail records. Each row is inflated from user_heart_item_view and shows
 * a title, brand, short description, an expiry badge, a thumbnail and a progress bar of confirmed
 * hearts against the buy target. The adapter reads the accent color once, at construction, and
 * passes it to every holder, and each holder builds its own progress drawable from it. Each holder
 * is also given the adapter as its OnViewClickListener. Taps on a row's container or its options
 * icon go to onClickPerform, and the adapter's onViewClick looks up the item at the position and
 * passes it to the outer click listener.
 */
package com.galmebex.ui.heart

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.bumptech.glide.request.RequestOptions
import com.galmebex.R
import com.galmebex.custom.ProgressBarDrawableV2
import com.galmebex.dao.model.heart.Hearts
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.OnViewClickListener
import com.galmebex.utils.ColorUtil

class HeartListAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener) : BaseRecyclerViewAdapter<Hearts.Detail, BaseRecyclerViewHolder<in Hearts.Detail>>(context, onRecyclerViewClickListener), OnViewClickListener {
    private val mBackgroundColor: Int
    /**
     * Resolved from the theme's colorAccent attribute, so it follows the active theme; every
     * holder receives this same value.
     */
    private val mForegroundColor: Int
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // The item is looked up by position here, so the outer listener gets the model together
        // with the tapped view; if the listener is null, the click is dropped.
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<Hearts.Detail> {
        // The viewType is ignored, so every row uses the same layout and holder class.
        return HeartViewHolder(inflateLayout(parent, R.layout.user_heart_item_view), mForegroundColor, this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<in Hearts.Detail>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    class HeartViewHolder(view: View, foregroundColor: Int, onViewClickListener: OnViewClickListener) : BaseRecyclerViewHolder<Hearts.Detail>(view, onViewClickListener) {
        private val progressBarDrawable: ProgressBarDrawableV2
        private lateinit var imgOffer: ImageView
        private lateinit var textTitle: TextView
        private lateinit var textBrandName: TextView
        private lateinit var textShortDesc: TextView
        private lateinit var textHeartRating: TextView
        private lateinit var progressBar: ProgressBar
        private lateinit var textExpiryBadge: TextView

        init {
            // Each holder keeps one drawable and reuses it on every bind; its max starts at 0 and
            // is reset for each item.
            progressBarDrawable = ProgressBarDrawableV2(foregroundColor, 0)
            val constraintLayout = view.findViewById<ConstraintLayout>(R.id.offer_item_view)
            // Both this container and the options icon go through onClickPerform, so a listener
            // can tell the row tap from the options tap by the view it receives.
            constraintLayout.setOnClickListener { view -> onClickPerform(view) }
            imgOffer = view.findViewById<ImageView>(R.id.img_offer)
            textTitle = view.findViewById<TextView>(R.id.text_title)
            textBrandName = view.findViewById<TextView>(R.id.text_brand_name)
            textShortDesc = view.findViewById<TextView>(R.id.text_short_desc)
            textHeartRating = view.findViewById<TextView>(R.id.text_heart_rating)
            progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
            textExpiryBadge = view.findViewById<TextView>(R.id.text_expiry_badge)
            val imgOptions = view.findViewById<AppCompatImageView>(R.id.img_options)
            imgOptions.setOnClickListener { view -> onClickPerform(view) }
        }

        override fun onBindViewHolder(item: Hearts.Detail, position: Int) {

            // A missing offerBuy becomes 0, so the bar gets max 0; ProgressBar then clamps any
            // progress to 0.
            val targetBuy = item.offerBuy ?: 0

            progressBar.tag = item.offerTitle
            textTitle.text = item.offerTitle
            textBrandName.text = item.company?.brandName
            textShortDesc.text = item.offerShortDescription
            // The match is exact and case-sensitive; every other status sets GONE, so a recycled
            // row never keeps an earlier badge.
            textExpiryBadge.visibility = if (item.status == "Expired") View.VISIBLE else View.GONE

            val confirmedHearts: Int = item.confirmedHearts
            progressBar.progressDrawable = progressBarDrawable
            // The drawable's max and the bar's max are set before the progress. For example, with
            // offerBuy 20 and 5 confirmed hearts, the bar is a quarter full and hearts_value is
            // formatted with 5 and 20.
            progressBarDrawable.updateMaxValue(targetBuy)
            progressBar.max = targetBuy
            progressBar.progress = confirmedHearts
            textHeartRating.text = itemView.resources.getString(R.string.hearts_value, confirmedHearts, targetBuy)

            val drawableRequestOptions: RequestOptions = RequestOptions()
                .placeholder(R.drawable.img_error_drawable)
                .error(R.drawable.img_error_drawable)
                .centerCrop()
            // The same drawable serves as both placeholder and error image, and these options are
            // handed to onBindThumbnailImage along with the image value.
            imgOffer.onBindThumbnailImage(item.offerImage, drawableRequestOptions)
        }
    }

    init {
        mBackgroundColor = ContextCompat.getColor(context, R.color.md_grey_300)
        // The colors are read here because they need the constructor's context.
        mForegroundColor = ColorUtil.getAttributeColor(context, R.attr.colorAccent)
    }
}
