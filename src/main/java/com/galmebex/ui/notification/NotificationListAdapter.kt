/*
 * Renders NotificationDetail items as rows showing a title, an HTML message and a duration, and
 * routes row taps back to the activity. Each view holder reports a tap to the adapter through
 * OnViewClickListener, which the adapter implements itself. The adapter turns the position into
 * its item and forwards both to the OnRecyclerViewClickListener given at construction. Item
 * storage, getItem and the inflater come from BaseRecyclerViewAdapter.
 */
package com.galmebex.ui.notification

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galmebex.R
import com.galmebex.dao.model.notification.NotificationDetail
import com.galmebex.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.OnViewClickListener

/**
 * Notification List Adapter
 */

class NotificationListAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener)
    : BaseRecyclerViewAdapter<NotificationDetail, BaseRecyclerViewHolder<NotificationDetail>>(context, onRecyclerViewClickListener),
        OnViewClickListener {

    /**
     * The position comes from a holder that has already rejected NO_POSITION, so getItem receives
     * a current adapter index.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<NotificationDetail> {
        val itemView = inflater.inflate(R.layout.notification_item_view, parent, false)
        // Passes the adapter itself as the holder's click listener, which closes the tap path back
        // to onViewClick.
        return NotificationViewHolder(itemView, this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<NotificationDetail>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    /**
     * Notification view holder
     */

    inner class NotificationViewHolder(itemView: View, onViewClickListener: OnViewClickListener)
        : BaseRecyclerViewHolder<NotificationDetail>(itemView, onViewClickListener) {

        /* UI Widgets */
        private lateinit var textTitle: TextView
        private lateinit var textDescription: TextView
        private lateinit var textDate: TextView

        init {
            textTitle = itemView.findViewById(R.id.text_title)
            textDescription = itemView.findViewById(R.id.text_description)
            textDate = itemView.findViewById(R.id.text_date)

            // Only the view with id item_view reacts to taps. It must exist in
            // notification_item_view, or findViewById returns null and this call throws.
            itemView.findViewById<View>(R.id.item_view).setOnClickListener {
                onItemClick(it)
            }
        }

        /**
         * On Item Click here
         */
        private fun onItemClick(view: View) {
            val position = adapterPosition
            // NO_POSITION means the row was removed or the data changed before a new layout;
            // dropping the tap avoids reading a missing item.
            if (position == RecyclerView.NO_POSITION) return
            // The cast requires the row layout's root to be a ViewGroup; any other root throws
            // ClassCastException.
            onViewClickListener?.onViewClick(itemView as ViewGroup, view, position)
        }

        /**
         * Bind data into list item view here
         */
        @Suppress("DEPRECATION")
        override fun onBindViewHolder(item: NotificationDetail, position: Int) {

            textTitle.text = item.title

            // API 24 and later take the FROM_HTML_MODE_LEGACY flag. Older versions use the
            // one-argument fromHtml, which is why deprecation warnings are suppressed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textDescription.setText(Html.fromHtml(item.message, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
            } else {
                textDescription.setText(Html.fromHtml(item.message), TextView.BufferType.SPANNABLE)
            }

            textDate.text = item.duration

            // Unread items get a bold title. The typeface is set on every bind because a recycled
            // holder would otherwise keep the style of its last item.
            textTitle.setTypeface(null, if (item.isRead) Typeface.NORMAL else Typeface.BOLD)
        }
    }

}
