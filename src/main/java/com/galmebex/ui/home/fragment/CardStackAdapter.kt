/*
 * Shows sponsor details as cards in a RecyclerView and reports card taps. Each card is inflated
 * from sponsor_item_view and bound with the sponsor's name, second title and thumbnail. A tap goes
 * from the holder's click listener to an OnViewClickListener created per holder, which looks up
 * the sponsor at that position and passes it to the optional outer listener.
 */
package com.galmebex.ui.home.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galmebex.R
import com.galmebex.dao.model.sponsor.SponsorDetail
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.OnViewClickListener

class CardStackAdapter(
    private val context: Context,
    private val onRecyclerViewClickListener: OnRecyclerViewClickListener?,
    @get:JvmName("getSpotList") @set:JvmName("setSpotList")
    var spots: List<SponsorDetail> = emptyList()
) : RecyclerView.Adapter<CardStackAdapter.SponsorVH>() {


    /**
     * Copy of the list passed to the constructor, taken once at construction and not changed by
     * setSpots.
     */
    val backupSpots: List<SponsorDetail> = ArrayList(spots)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SponsorVH {
        val newView: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.sponsor_item_view, parent, false)
        return SponsorVH(newView, object : OnViewClickListener {
            override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
                onRecyclerViewClickListener?.onItemViewClick(getSpot(position), parent, view, position)
            }
        })
    }

    override fun onBindViewHolder(viewHolder: SponsorVH, position: Int) {
        val spotDetail: SponsorDetail = spots[position]
        viewHolder.title.text = spotDetail.name
        viewHolder.subTitle.text = spotDetail.title2
        onBindThumbnailImage(viewHolder.image, spotDetail.image)
    }

    override fun getItemCount(): Int = spots.size

    fun setSpots(spots: List<SponsorDetail>) {
        this.spots = spots
    }

    fun getSpots(): List<SponsorDetail> = spots


    fun getSpot(position: Int): SponsorDetail {
        return spots[position]
    }

    class SponsorVH(view: View, private val onViewClickListener: OnViewClickListener) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.item_title)
        var subTitle: TextView = view.findViewById(R.id.item_sub_title)
        var image: ImageView = view.findViewById(R.id.item_image)

        init {
            view.setOnClickListener {
                val position = adapterPosition
                // adapterPosition is NO_POSITION while the holder has no current item, for example
                // during a removal, so such taps are dropped instead of indexing the list with -1.
                if (position != RecyclerView.NO_POSITION) {
                    // The cast requires the root view of sponsor_item_view to be a ViewGroup,
                    // otherwise the click throws.
                    onViewClickListener.onViewClick(itemView as ViewGroup, view, position)
                }
            }
        }
    }
}
