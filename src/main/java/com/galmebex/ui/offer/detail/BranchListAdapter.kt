/*
 * Supplies branch rows for a RecyclerView by binding each OfferBranch from the base adapter's item
 * list into an inflated branch_item_view through an inner view holder. Clicks on a row's call and
 * logo icons go through the holder's onClickPerform back to this adapter as OnViewClickListener.
 * The adapter then looks the branch up by position and hands it to the optional outer listener.
 */
package com.galmebex.ui.offer.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.galmebex.R
import com.galmebex.dao.model.offer.OfferBranch
import com.galmebex.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.OnViewClickListener

class BranchListAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener?) :
    BaseRecyclerViewAdapter<OfferBranch, BaseRecyclerViewHolder<in OfferBranch>>(
        context, onRecyclerViewClickListener
    ),
    OnViewClickListener {

    /**
     * Receives the holder's click callbacks and resolves the position to its OfferBranch; with no
     * outer listener the click is dropped.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        if (onRecyclerViewClickListener != null)
            onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<in OfferBranch> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.branch_item_view, parent, false)
        // Passes the adapter itself as click listener, so both icons report through onViewClick.
        return BranchViewHolder(view, this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<in OfferBranch>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    inner class BranchViewHolder(view: View, onViewClickListener: OnViewClickListener) :
        BaseRecyclerViewHolder<OfferBranch>(view, onViewClickListener) {

        private val imgCall: ImageView = view.findViewById(R.id.img_call)
        private val textBranchName: TextView = view.findViewById(R.id.text_branch_name)
        private val imgBranchLogo: ImageView = view.findViewById(R.id.img_branch_logo)
        private val textDistance: TextView = view.findViewById(R.id.text_distance)

        init {
            // Only these two icons forward clicks; the branch name and distance text have no
            // listener.
            imgCall.setOnClickListener { onClickPerform(it) }
            imgBranchLogo.setOnClickListener { onClickPerform(it) }
        }

        override fun onBindViewHolder(item: OfferBranch, position: Int) {
            textBranchName.text = item.branchName
            val phone = item.branchPhone
            // Call button only shown when calling is enabled and a phone number exists
            imgCall.visibility = if (item.callOption == 1 && !phone.isNullOrEmpty()) View.VISIBLE else View.GONE

            if (item.distance != null)
                // Distance is shown with two decimals and a km suffix, so 3.456 becomes "3.46km".
                // A null distance clears the text so a recycled row keeps no stale value.
                textDistance.text = String.format("%.2f%s", item.distance, "km")
            else
                textDistance.text = null
        }

    }
}
