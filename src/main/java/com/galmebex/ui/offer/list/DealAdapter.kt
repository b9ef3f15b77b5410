/*
 * Feeds a RecyclerView a mixed list of offers in which a null entry stands for a loading row.
 * getItemViewType maps each entry's class to a view type, and onCreateViewHolder builds the
 * matching holder. Row clicks come back through onViewClick and reach the outer listener with the
 * item. Each data method changes the list and then sends the matching notify call.
 */
package com.galmebex.ui.offer.list

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galmebex.R
import com.galmebex.dao.model.offer.BGOffers
import com.galmebex.dao.model.offer.StandardOffers
import com.galmebex.extension.inflateView
import com.galmebex.helper.recyclerview.AdapterDataHandler
import com.galmebex.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.OnViewClickListener

class DealAdapter(private val recyclerViewClickListener: OnRecyclerViewClickListener?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), OnViewClickListener, AdapterDataHandler<Any?> {

    /**
     * Nulls are allowed and mark the progress row; editing this list directly skips the notify
     * calls.
     */
    val list: MutableList<Any?> = mutableListOf()


    override fun getItemCount(): Int = list.size

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        // The item must be non-null; the progress holder gets no click listener, so clicks only
        // come from offer rows.
        recyclerViewClickListener?.onItemViewClick(getItem(position)!!, parent, view, position)
    }

    /**
     * Resource ids serve as view types because they are unique ints; an unknown class gives 0,
     * which onCreateViewHolder rejects.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            null -> R.id.progress_view
            is BGOffers.OfferInfo -> R.id.bg_tab_item_id
            is StandardOffers.OfferData -> R.id.standard_tab_item_id
            else -> 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<Any> {
        return when (viewType) {
            R.id.bg_tab_item_id -> BgOfferViewHolder(parent.inflateView(R.layout.deal_item_view), this)
            R.id.standard_tab_item_id -> PromotionViewHolder(parent.inflateView(R.layout.deal_item_view), this)
            R.id.progress_view -> ProgressViewHolder(parent.inflateView(R.layout.loading_item_view))
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        onBindViewHolder(holder as BaseRecyclerViewHolder<Any>, position)
    }

    fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<Any>, position: Int) {
        if (viewHolder is ProgressViewHolder)
            // The base bind takes a non-null Any, so the null progress entry is passed as Unit.
            viewHolder.onBindViewHolder(getItem(position) ?: Unit, position)
        else viewHolder.onBindViewHolder(getItem(position)!!, position)
    }

    override fun addItem(t: Any?) {
        list.add(t)
        // After the add, itemCount - 1 is the new last index: 3 items become 4, and index 3 is
        // reported.
        notifyItemInserted(itemCount - 1)
    }

    override fun addItemAt(position: Int, t: Any?) {
        list.add(position, t)
        notifyItemInserted(position)
    }

    /**
     * Replaces the whole content, so a full refresh is sent.
     */
    override fun addItems(t: List<Any?>) {
        list.apply {
            clear()
            addAll(t)
        }
        notifyDataSetChanged()
    }

    override fun addAllItem(tList: List<Any?>) {
        // Read before addAll: 5 items plus 3 new ones report start 5, count 3.
        val initialPos = list.size
        list.addAll(tList)
        notifyItemRangeInserted(initialPos, tList.size)
    }

    override fun getItem(position: Int) = list[position]

    override fun getItems(): List<Any?> {
        // Returns the adapter's own list, not a copy.
        return list
    }

    override fun removeAll() {
        list.clear()
        notifyDataSetChanged()
    }

    override fun removeItemAt(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun removeItem(t: Any?) {
        if (list.remove(t))
            // Only the first equal entry is removed, and its position isn't known here, so the
            // whole list is refreshed.
            notifyDataSetChanged()
    }

    inner class ProgressViewHolder(view: View) : BaseRecyclerViewHolder<Any>(view, null) {
        /**
         * The loading row shows no item data, so there is nothing to bind.
         */
        override fun onBindViewHolder(item: Any, position: Int) {}
    }
}
