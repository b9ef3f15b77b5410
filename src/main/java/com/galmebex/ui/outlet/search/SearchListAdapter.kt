/*
 * Binds brand search results to list rows. onCreateViewHolder inflates brand_item_view and wraps
 * it in a BrandViewHolder, passing the adapter itself as the click listener. A tap on the row's
 * root view goes through onClickPerform to onViewClick. That method looks up the item at the
 * tapped position and hands it, with the view and position, to the listener given at construction,
 * if there is one.
 */
package com.galmebex.ui.outlet.search

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.galmebex.R
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.OnViewClickListener

class SearchListAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener?) : BaseRecyclerViewAdapter<SearchBrandModel.BrandDetail, BaseRecyclerViewHolder<SearchBrandModel.BrandDetail>>(context, onRecyclerViewClickListener), OnViewClickListener {
    /**
     * The listener is nullable, so with no listener passed to the constructor, taps do nothing.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        getOnRecyclerViewClickListener()?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<SearchBrandModel.BrandDetail> {
        val view = inflateLayout(parent, R.layout.brand_item_view)
        return BrandViewHolder(view, this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<SearchBrandModel.BrandDetail>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    class BrandViewHolder(view: View, onViewClickListener: OnViewClickListener?) : BaseRecyclerViewHolder<SearchBrandModel.BrandDetail>(view, onViewClickListener) {
        private val imgBrand: ImageView = view.findViewById(R.id.img_brand)
        private val textTitle: TextView = view.findViewById(R.id.text_title)
        private val textBrand: TextView = view.findViewById(R.id.text_brand)
        private val textLocation: TextView = view.findViewById(R.id.text_location)
        private val textScore: TextView = view.findViewById(R.id.text_score)

        init {
            // Only the root brand_item_view gets a click listener, so a tap anywhere on the row
            // reports that row's item.
            view.findViewById<View>(R.id.brand_item_view).setOnClickListener { v -> onClickPerform(v) }
        }

        override fun onBindViewHolder(item: SearchBrandModel.BrandDetail, position: Int) {
            textTitle.text = item.brandName
            textScore.text = item.galmebexScore
            // A null branch name yields "Nearest Branch: " with nothing after it.
            textBrand.text = String.format("Nearest Branch: %s", item.branchName ?: "")
            // %s prints the Double as it is, so 2.5 gives "2.5 km" and a null distance gives "0.0
            // km".
            textLocation.text = String.format("%s km", item.distance ?: 0.0)
            val brandLogo = item.brandLogo
            // The error drawable is shown in place of a logo that cannot be loaded.
            val options = RequestOptions().error(R.drawable.img_error_drawable)
            imgBrand.onBindThumbnailImage(brandLogo, options)
        }
    }
}
