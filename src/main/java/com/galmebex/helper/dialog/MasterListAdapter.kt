/*
 * Shows MasterData entries in a RecyclerView with a live text filter. filter rebuilds the visible
 * list from backupList, and binding styles the row text with the accent color while a filter is
 * set. A tap goes from the view holder to the adapter's onViewClick, which looks up the item at
 * that position and passes it to the recycler click listener.
 */
package com.galmebex.helper.dialog

import android.content.Context
import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galmebex.R
import com.galmebex.helper.MasterData
import com.galmebex.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.OnViewClickListener
import com.galmebex.utils.ColorUtil
import java.util.Locale

class MasterListAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener?) : BaseRecyclerViewAdapter<MasterData, RecyclerView.ViewHolder>(context, onRecyclerViewClickListener), OnViewClickListener {

    private val mAccentColor: Int

    init {
        // Resolved once from the theme, so each bind reuses the same color.
        this.mAccentColor = ColorUtil.getAttributeColor(context, R.attr.colorAccent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View = inflater.inflate(R.layout.master_list_item_1, parent, false)
        return MasterViewHolder(itemView, this)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder: MasterViewHolder = viewHolder as MasterViewHolder
        val item: MasterData = getItem(position)
        val text: String? = item.value
        // filter holds the lowercased, trimmed keyword stored by filter(); while it is non-empty,
        // the row shows a spannable built by ColorUtil from the text, the keyword and the accent
        // color.
        if (!filter.isNullOrEmpty()) {
            val spanText: SpannableString = ColorUtil.getSpanText(text ?: "", filter!!, mAccentColor)
            holder.text1.setText(spanText, TextView.BufferType.SPANNABLE)
        } else {
            holder.text1.setText(text)
        }
    }

    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        if (onRecyclerViewClickListener != null) {
            onRecyclerViewClickListener!!.onItemViewClick(getItem(position), parent, view, position)
        }
    }

    fun filter(keyword: String) {
        // Lowercased with the default locale and trimmed of leading and trailing characters up to
        // space, so "  Rice " becomes "rice".
        val filter: String = keyword.toLowerCase(Locale.getDefault()).trim { it <= ' ' }
        this.filter = filter
        val list = this.list
        // Clears the shown list in place and refills it from backupList, so backupList must hold
        // the full set; an empty keyword restores every entry.
        list.clear()
        if (TextUtils.isEmpty(filter)) {
            list.addAll(backupList)
        } else {
            for (masterData: MasterData in backupList) {
                // Values are lowercased too, so matching is a case-insensitive substring test; a
                // null value becomes "" and never matches a non-empty filter.
                val value: String = masterData.value?.toLowerCase() ?: ""
                if (value.contains(filter)) {
                    list.add(masterData)
                }
            }
        }
        // Redraws the whole list, since any number of rows may have changed.
        notifyDataSetChanged()
    }


    class MasterViewHolder(itemView: View, private val onViewClickListener: OnViewClickListener?) : RecyclerView.ViewHolder(itemView) {

        var text1: TextView

        init {
            this.text1 = itemView.findViewById(android.R.id.text1)
            this.text1.setOnClickListener { view -> onItemClick(view) }
        }

        private fun onItemClick(view: View) {
            val itemPosition: Int = adapterPosition
            // adapterPosition is NO_POSITION while the holder is being removed or a layout is
            // pending, so such taps are dropped.
            if (itemPosition == RecyclerView.NO_POSITION) {
                return
            }
            // Passes null for the parent, and the adapter forwards it unchanged to the click
            // listener.
            onViewClickListener?.onViewClick(null, view, itemPosition)
        }
    }
}
