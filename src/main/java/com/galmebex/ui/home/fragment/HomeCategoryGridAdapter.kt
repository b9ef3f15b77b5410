/*
 * Supplies a RecyclerView with CategoryDetail entries, showing each entry's name as text and its
 * image as a thumbnail. Holders are inflated from home_category_item_view and receive the adapter
 * as their OnViewClickListener. A tap on the cat_grid_item frame goes through onClickPerform to
 * the adapter's onViewClick. That method then looks up the item at the reported position and
 * passes it to the optional OnRecyclerViewClickListener.
 */
package com.galmebex.ui.home.fragment

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.galmebex.R
import com.galmebex.dao.api.ApiServiceUtil
import com.galmebex.dao.model.category.CategoryDetail
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.OnViewClickListener

/**
 * Class is representing for category adapter
 */
class HomeCategoryGridAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener?
) : BaseRecyclerViewAdapter<CategoryDetail, BaseRecyclerViewHolder<in CategoryDetail>>(
    context,
    onRecyclerViewClickListener
), OnViewClickListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<CategoryDetail> {
        // A single layout serves every viewType.
        return CategoryViewHolder(inflateLayout(parent, R.layout.home_category_item_view), this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<in CategoryDetail>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // If no OnRecyclerViewClickListener was given, the safe call drops the tap without doing
        // anything.
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    class CategoryViewHolder(
        itemView: View,
        onViewClickListener: OnViewClickListener
    ) : BaseRecyclerViewHolder<CategoryDetail>(itemView, onViewClickListener) {
        /**
         * Both views are looked up once per holder, so rebinding does not search the layout again.
         */
        private val textCategory: TextView = itemView.findViewById(R.id.text_category)
        private val imgCategory: AppCompatImageView = itemView.findViewById(R.id.img_category)

        init {
            // Only the cat_grid_item frame gets a click handler, so a tap counts only if that
            // frame receives it.
            itemView.findViewById<FrameLayout>(R.id.cat_grid_item).setOnClickListener { onClickPerform(it) }
        }

        /**
         * Unlike the brand holder, this load passes no RequestOptions, so no error drawable is set
         * for a failed image.
         */
        override fun onBindViewHolder(item: CategoryDetail, position: Int) {
            textCategory.text = item.name

            // Set the category logo image
            imgCategory.onBindThumbnailImage(ApiServiceUtil.makeUrl(item.categoryImage))
        }
    }

}
