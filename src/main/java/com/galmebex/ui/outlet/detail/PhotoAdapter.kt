/*
 * Lists photos as cards, each with an image and an optional caption, one per PhotoDetail item
 * inflated from photo_item_view. The adapter builds each PhotoViewHolder with itself as the click
 * listener. Taps on the row or its card view reach onViewClick, which looks up the photo at that
 * position and passes it to the listener given in the constructor.
 */
package com.galmebex.ui.outlet.detail

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.bumptech.glide.request.RequestOptions
import com.galmebex.R
import com.galmebex.dao.api.ApiServiceUtil
import com.galmebex.extension.inflateView
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.helper.gallery.PhotoDetail
import com.galmebex.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.OnViewClickListener

class PhotoAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener) :
    BaseRecyclerViewAdapter<PhotoDetail, BaseRecyclerViewHolder<in PhotoDetail>>(
        context,
        onRecyclerViewClickListener
    ), OnViewClickListener {

    /**
     * Forwards the photo at the tapped position, together with the parent and the clicked view.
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
    ): BaseRecyclerViewHolder<PhotoDetail> =
        PhotoViewHolder(
            parent.inflateView(
                inflater,
                R.layout.photo_item_view
            ), this
        )

    override fun onBindViewHolder(
        viewHolder: BaseRecyclerViewHolder<in PhotoDetail>,
        position: Int
    ) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    inner class PhotoViewHolder(itemView: View, onViewClickListener: OnViewClickListener) :
        BaseRecyclerViewHolder<PhotoDetail>(itemView, onViewClickListener) {

        private lateinit var imgBrand: ImageView
        private lateinit var textLabel: TextView

        init {
            itemView.setOnClickListener { onClickPerform(it) }
            itemView.findViewById<CardView>(R.id.card_item_view)
                .setOnClickListener { onClickPerform(it) }

            imgBrand = itemView.findViewById(R.id.img_brand_pic)
            textLabel = itemView.findViewById(R.id.text_img_label)
        }

        override fun onBindViewHolder(item: PhotoDetail, position: Int) {

            // The caption is hidden when the title is null or empty, so an empty label takes up no
            // space.
            textLabel.visibility = if (!item.title.isNullOrEmpty()) View.VISIBLE else View.GONE
            textLabel.text = item.title

            // imageUrl is passed through ApiServiceUtil.makeUrl before loading rather than used as
            // it is.
            val imgUrl = ApiServiceUtil.makeUrl(item.imageUrl)
            // The same error drawable covers all three Glide cases: a null model (fallback), a
            // load still in progress (placeholder) and a failed load (error).
            val requestOptions = RequestOptions()
                .fallback(R.drawable.img_error_drawable)
                .placeholder(R.drawable.img_error_drawable)
                .error(R.drawable.img_error_drawable)
            imgBrand.onBindThumbnailImage(imgUrl, requestOptions)
        }
    }
}
