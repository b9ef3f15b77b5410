/*
 * Base row holder that subclasses bind through onBindViewHolder, and that passes clicks with the
 * row's current adapter position to an optional OnViewClickListener.
 */
package com.galmebex.helper.recyclerview

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerViewHolder<T>(view: View, protected val onViewClickListener: OnViewClickListener?) : RecyclerView.ViewHolder(view) {

    /**
     * Bind adapter values to view
     *
     * @param item  Item to show
     */
    abstract fun onBindViewHolder(item: T, position: Int)

    fun onClickPerform(v: View) {
        val position = adapterPosition
        // NO_POSITION occurs while the row is being removed or a layout is pending, so such clicks
        // are dropped.
        if (position != RecyclerView.NO_POSITION) {
            onViewClickListener?.onViewClick(itemView as ViewGroup, v, position)
        }
    }
}
