/*
 * Builds one home-screen section row with a fixed caption that ends in a tinted icon, above a
 * horizontal list of recommended deals. The constructor looks up the views, wires the action link
 * to the host's OnViewClickListener and builds the title once. onBindViewHolder then fills the
 * inner list from a HomeSection through a new RecommendedDealAdapter, which forwards item taps to
 * the OnRecyclerViewClickListener given here.
 */
package com.galmebex.ui.home.fragment

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.galmebex.R
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.OnViewClickListener
import com.galmebex.utils.ColorUtil
import com.galmebex.utils.ControlUtil

class RecommendSectionVH(
    view: View,
    val viewType: Int,
    private val onActionClickListener: OnViewClickListener?,
    val onRecyclerViewClickListener: OnRecyclerViewClickListener?
) : RecyclerView.ViewHolder(view) {
    private val recyclerView: RecyclerView
    private val textSectionTitle: TextView
    private val textAction: TextView

    init {
        recyclerView = view.findViewById(R.id.recycler_view)
        textSectionTitle = view.findViewById(R.id.text_section_title)
        textAction = view.findViewById(R.id.text_action)
        textAction.setOnClickListener { v: View ->
            val position = adapterPosition
            // adapterPosition is NO_POSITION while the holder is removed or not yet laid out, so
            // such taps are dropped, as are all taps when no listener was passed in.
            if (position != RecyclerView.NO_POSITION && onActionClickListener != null) {
                onActionClickListener.onViewClick(
                    itemView as ViewGroup,
                    v,
                    position
                )
            }
        }

        // The icon is a square sized from the extra-large font-size dimension so it sits in line
        // with large caption text.
        val iconSize =
            view.resources.getDimensionPixelSize(R.dimen.text_font_size_x_lg)
        val prefix = "Recommended By  "
        val suffix = ""
        val title = SpannableString(prefix + suffix)

        // The icon replaces the last space of the prefix
        ContextCompat.getDrawable(view.context, R.drawable.ic_ai_svg)
            ?.apply {
                // Bounds must be set before the span is made, because ImageSpan draws the drawable
                // at its bounds, here an iconSize by iconSize square.
                setBounds(0, 0, iconSize, iconSize)
                val wrapDrawable = DrawableCompat.wrap(this)
                // The tint is the theme's colorAccent, resolved against this view's context so it
                // follows the current theme.
                DrawableCompat.setTint(wrapDrawable,ColorUtil.getAttributeColor(view.context, R.attr.colorAccent))
                // The prefix is 16 characters long, so the span covers index 15 up to 16, exactly
                // one character.
                title.setSpan(wrapDrawable?.let { ImageSpan(it) }, prefix.length - 1, prefix.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        // The SPANNABLE buffer type keeps the text as a Spannable, so the icon span can still be
        // changed after it is set.
        textSectionTitle.setText(title, TextView.BufferType.SPANNABLE)
    }

    fun onBindViewHolder(section: HomeSection<out Any>) {
        // The layout manager and fixed size are applied on every bind, and a fresh adapter is
        // built each time, so a recycled holder shows only the newly bound section's items.
        ControlUtil.setUpLinearRecyclerView(recyclerView, StaggeredGridLayoutManager.HORIZONTAL, false, false)
        recyclerView.setHasFixedSize(true)

        val context = recyclerView.context
        val dataAdapter = RecommendedDealAdapter(context, onRecyclerViewClickListener)

        // Items are added before the adapter is attached, so the first layout already has the full
        // list.
        dataAdapter.addItems(section.list)
        recyclerView.adapter = dataAdapter
    }
}
