/*
 * Shows a list of company offers, each row with a thumbnail, title, short description and a
 * progress bar of confirmed active hearts against the offer's buy target. The adapter creates
 * BgViewHolder instances and passes itself as their click listener. Taps on a row or on its redeem
 * button therefore come back through onViewClick, which forwards them with the offer at that
 * position to the listener given to the constructor. The accent color is resolved once and shared
 * by every holder for its progress drawable.
 */
package com.galmebex.ui.outlet.detail

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.request.RequestOptions
import com.galmebex.R
import com.galmebex.custom.ProgressBarDrawableV2
import com.galmebex.dao.model.HeartStatus
import com.galmebex.dao.model.company.CompanyBgOffer
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.OnViewClickListener
import com.galmebex.utils.ColorUtil
import com.galmebex.utils.RoundOutlineProvider

class CompanyBgAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener)
    : BaseRecyclerViewAdapter<CompanyBgOffer, BaseRecyclerViewHolder<in CompanyBgOffer>>(context, onRecyclerViewClickListener), OnViewClickListener {
    /**
     * Read once from the theme when the adapter is built, so binding a row never resolves the
     * attribute again.
     */
    private val mForegroundColor = ColorUtil.getAttributeColor(context, R.attr.colorAccent)

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // With no listener set, the tap is ignored. Otherwise the listener gets the offer looked
        // up at the same position, together with the tapped view.
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<CompanyBgOffer> {
        return BgViewHolder(inflateLayout(parent, R.layout.company_bg_item_view_v2), mForegroundColor, this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<in CompanyBgOffer>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    /**
     * Finds its views once in init and refills them on every bind. Because it is an inner class,
     * it can read the adapter's state.
     */
    inner class BgViewHolder(itemView: View, private val foregroundColor: Int, onViewClickListener: OnViewClickListener) : BaseRecyclerViewHolder<CompanyBgOffer>(itemView, onViewClickListener) {
        private val mHeartActiveStatus: String = HeartStatus.ACTIVE.status
        private var errorDrawable: Drawable? = ContextCompat.getDrawable(itemView.context, R.drawable.img_error_drawable)
        private lateinit var imgOffer: ImageView
        private lateinit var textOfferName: TextView
        private lateinit var textOfferDesc: TextView
        private lateinit var textHeartRating: TextView
        private lateinit var progressBar: ProgressBar

        init {
            // The whole row and the redeem button both go through onClickPerform, so the listener
            // receives the actual view and can tell the two apart.
            itemView.setOnClickListener { onClickPerform(it) }
            itemView.findViewById<View>(R.id.btn_redeem_offer).setOnClickListener { onClickPerform(it) }
            imgOffer = itemView.findViewById(R.id.img_offer)
            textOfferName = itemView.findViewById(R.id.text_offer_title)
            textOfferDesc = itemView.findViewById(R.id.text_short_desc)
            textHeartRating = itemView.findViewById(R.id.text_heart_rating)
            progressBar = itemView.findViewById(R.id.progressBar2)

            // Outline clipping gives the image rounded corners only on API 21 and above. Older
            // devices show it with square corners.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgOffer.outlineProvider = RoundOutlineProvider()
                imgOffer.clipToOutline = true
            }
        }

        override fun onBindViewHolder(item: CompanyBgOffer, position: Int) {
            textOfferName.text = item.offerTitle
            textOfferDesc.text = item.offerShortDescription
            // Counts only hearts that are both active and confirmed (confirmedStatus 1), and a
            // null list counts as 0. For example, hearts [active/1, active/0, inactive/1] give 1.
            val ratingPoints = item.bgOfferUserHearts?.count { heart ->
                heart.heartStatus == mHeartActiveStatus && heart.confirmedStatus == 1
            } ?: 0
            val maxPoints = item.offerBuy ?: 0
            // The max is set before the progress because ProgressBar clamps progress to its
            // current max. A null offerBuy gives a max of 0. For example, offerBuy 5 with 3
            // counted hearts draws 3 of 5 and formats hearts_value with 3 and 5.
            progressBar.max = maxPoints
            progressBar.progressDrawable = ProgressBarDrawableV2(foregroundColor, maxPoints)
            progressBar.progress = ratingPoints
            textHeartRating.text = itemView.resources.getString(R.string.hearts_value, ratingPoints, maxPoints)

            // Load thumbnail image
            imgOffer.onBindThumbnailImage(item.offerImage, RequestOptions()
                .error(R.drawable.img_error_drawable)
                .centerCrop())
        }
    }
}
