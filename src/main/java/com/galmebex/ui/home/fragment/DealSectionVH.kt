/*
 * Binds one titled home-screen section that contains a horizontal row of deals. The title and the
 * row's RecyclerView are found inside item_container. The section's action text reports the holder
 * position to one listener, while taps on individual deals go through the nested DealGridAdapter
 * to the other.
 */
package com.galmebex.ui.home.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galmebex.R
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.OnViewClickListener
import com.galmebex.utils.ControlUtil

class DealSectionVH(view: View, private val onActionClickListener: OnViewClickListener?,
                    private val onRecyclerViewClickListener: OnRecyclerViewClickListener?) : RecyclerView.ViewHolder(view) {

    private val textSectionTitle: TextView
    private val recyclerView: RecyclerView

    init {
        val layoutContainer = view.findViewById<ConstraintLayout>(R.id.item_container)
        textSectionTitle = layoutContainer.findViewById(R.id.text_section_title)
        recyclerView = layoutContainer.findViewById(R.id.recycler_view)
        val textAction = layoutContainer.findViewById<AppCompatTextView>(R.id.text_action)
        // Uses the holder's current position and ignores taps while it is NO_POSITION.
        textAction.setOnClickListener { v: View ->
            val position = adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                onActionClickListener?.onViewClick(itemView as ViewGroup, v, position)
            }
        }
    }

    fun onBindViewHolder(section: HomeSection<out Any>) {
        textSectionTitle.text = section.sectionTitle
        ControlUtil.setUpLinearRecyclerView(recyclerView, LinearLayoutManager.HORIZONTAL, true, false)
        recyclerView.setHasFixedSize(true)
        // Each bind creates a new adapter filled with section.list, so a recycled holder never
        // shows items from the section it displayed before.
        val adapter = DealGridAdapter(recyclerView.context, onRecyclerViewClickListener)
        adapter.addItems(section.list)
        recyclerView.adapter = adapter
    }
}
