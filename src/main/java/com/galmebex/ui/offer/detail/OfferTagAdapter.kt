/*
 * A RecyclerView adapter that shows each OfferTag's name in a deal_detail_tag_item_view row. The
 * adapter passes itself to every holder as the click listener, so row clicks come back to
 * onViewClick. There it looks up the tag at that position and forwards it to the optional outer
 * listener.
 */
package com.galmebex.ui.offer.detail

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galmebex.R
import com.galmebex.dao.model.category.OfferTag
import com.galmebex.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.OnViewClickListener

class OfferTagAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener?)
    : BaseRecyclerViewAdapter<OfferTag, RecyclerView.ViewHolder>(context, onRecyclerViewClickListener), OnViewClickListener {

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        if (onRecyclerViewClickListener != null)
            // The outer listener receives the OfferTag model along with the clicked view and its
            // position.
            onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = inflater.inflate(R.layout.deal_detail_tag_item_view, parent, false)
        // Passing this adapter as the listener routes holder clicks into onViewClick above.
        return CategoryViewHolder(v, this@OfferTagAdapter)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates a CategoryViewHolder.
        val holder = viewHolder as CategoryViewHolder
        val model = getItem(position)

        holder.textCategory.text = model.name
    }

    inner class CategoryViewHolder(view: View, onViewClickListener: OnViewClickListener) : BaseRecyclerViewHolder<OfferTag>(view, onViewClickListener) {
        var textCategory: TextView = view.findViewById(R.id.text_tag)
        var imgCategory: ImageView = view.findViewById(R.id.img_label)

        /**
         * This override is empty, so the tag text is bound by the adapter's onBindViewHolder
         * instead.
         */
        override fun onBindViewHolder(item: OfferTag, position: Int) {}

    }
}
