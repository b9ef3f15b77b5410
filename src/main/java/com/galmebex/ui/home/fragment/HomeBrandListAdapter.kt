/*
 * Supplies a RecyclerView with Companies.Detail brand entries and shows each entry's logo as a
 * thumbnail loaded from a server path. The adapter inflates home_brand_item_view for every holder
 * and passes itself in as that holder's OnViewClickListener. A tap on the brand_grid_item frame is
 * handed to onClickPerform. The adapter's onViewClick then looks up the item at the given position
 * and reports it to the optional OnRecyclerViewClickListener.
 */
package com.galmebex.ui.home.fragment

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.request.RequestOptions
import com.galmebex.R
import com.galmebex.dao.api.ApiServiceUtil
import com.galmebex.dao.model.company.Companies
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.OnViewClickListener

/**
 * Class is representing for home page brand list adapter
 */
class HomeBrandListAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener?) :
    BaseRecyclerViewAdapter<Companies.Detail, BaseRecyclerViewHolder<in Companies.Detail>>(
        context,
        onRecyclerViewClickListener
    ),
    OnViewClickListener {

    /**
     * With no OnRecyclerViewClickListener supplied, the safe call makes taps do nothing. Otherwise
     * the listener receives the item at position along with the parent and the tapped view.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<Companies.Detail> {
        // Every viewType gets the same layout, so viewType is never read.
        return BrandViewHolder(inflateLayout(parent, R.layout.home_brand_item_view), this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<in Companies.Detail>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    class BrandViewHolder(
        itemView: View,
        onViewClickListener: OnViewClickListener
    ) : BaseRecyclerViewHolder<Companies.Detail>(itemView, onViewClickListener) {
        /**
         * The view is looked up once when the holder is built and reused on every rebind.
         */
        private val imgBrand: AppCompatImageView = itemView.findViewById(R.id.img_brand)

        init {
            itemView.findViewById<FrameLayout>(R.id.brand_grid_item).setOnClickListener { onClickPerform(it) }
        }

        /**
         * ApiServiceUtil.makeUrl turns brandLogo into a full address, and Glide shows
         * img_error_drawable if that load fails.
         */
        override fun onBindViewHolder(item: Companies.Detail, position: Int) {
            // Set the brand logo image
            imgBrand.onBindThumbnailImage(
                ApiServiceUtil.makeUrl(item.brandLogo),
                RequestOptions().error(R.drawable.img_error_drawable)
            )
        }
    }

}
