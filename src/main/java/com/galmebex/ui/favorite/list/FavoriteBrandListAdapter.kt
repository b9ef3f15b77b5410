/*
 * Binds favorite brand entries (FavoriteCompanies.Detail) to rows built from brand_item_view,
 * showing the brand name, score, nearest branch, distance and logo. Each BrandViewHolder receives
 * this adapter as its OnViewClickListener and passes clicks on the row to onClickPerform. The
 * adapter then forwards onViewClick to the recycler listener, together with the item at the
 * clicked position. Binding is delegated, because onBindViewHolder only looks up the item and
 * calls the holder's own bind method.
 */
package com.galmebex.ui.favorite.list

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.galmebex.R
import com.galmebex.dao.api.ApiServiceUtil
import com.galmebex.dao.model.favorite.FavoriteCompanies
import com.galmebex.extension.inflateView
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.extension.toKm
import com.galmebex.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.OnViewClickListener

class FavoriteBrandListAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener) :
    BaseRecyclerViewAdapter<FavoriteCompanies.Detail, BaseRecyclerViewHolder<FavoriteCompanies.Detail>>(
        context,
        onRecyclerViewClickListener
    ),
    OnViewClickListener {

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // The safe call drops the click when no recycler listener was supplied.
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<FavoriteCompanies.Detail> {
        // The adapter passes itself as the click listener, so that holder clicks come back to
        // onViewClick.
        return BrandViewHolder(
            inflateView(
                parent,
                inflater,
                R.layout.brand_item_view
            ), this
        )
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<FavoriteCompanies.Detail>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    inner class BrandViewHolder(
        view: View,
        onViewClickListener: OnViewClickListener
    ) : BaseRecyclerViewHolder<FavoriteCompanies.Detail>(view, onViewClickListener) {
        private var imgBrand: ImageView
        private var textBrand: TextView
        private var textTitle: TextView
        private var textLocation: TextView
        private var textScore: TextView

        init {
            imgBrand = view.findViewById(R.id.img_brand)
            textTitle = view.findViewById(R.id.text_title)
            textBrand = view.findViewById(R.id.text_brand)
            textLocation = view.findViewById(R.id.text_location)
            textScore = view.findViewById(R.id.text_score)
            // Only the view with id brand_item_view reacts to clicks, and the click is routed
            // through the base holder's onClickPerform.
            view.findViewById<View>(R.id.brand_item_view).setOnClickListener { onClickPerform(it) }
        }

        override fun onBindViewHolder(item: FavoriteCompanies.Detail, position: Int) {
            textTitle.text = item.brandName
            textScore.text = item.galmebexScore
            // A missing branch or branch name still shows the label, as "Nearest Branch: "
            // followed by nothing.
            textBrand.text = String.format("Nearest Branch: %s", item.branch?.branchName ?: "")
            // A null branch or distance sets the text to null, which leaves the view empty.
            textLocation.text = item.branch?.distance?.toKm()
            // The logo path is turned into a full URL, and the error drawable is shown when Glide
            // cannot load it.
            ApiServiceUtil.makeUrl(item.brandLogo).let {
                val options = RequestOptions().error(R.drawable.img_error_drawable)
                imgBrand.onBindThumbnailImage(it, options)
            }


        }
    }
}
