/*
 * Backs a RecyclerView of Companies.Detail rows in which a null entry stands for a loading row.
 * getItemViewType gives nulls their own view type, so onCreateViewHolder builds a
 * ProgressViewHolder for them and a BrandViewHolder for real items. Brand rows get this adapter as
 * their OnViewClickListener, and onViewClick looks the item up by position and passes it to the
 * optional OnRecyclerViewClickListener. Each mutator changes the backing list first and then
 * notifies RecyclerView. addItems replaces the contents and addAllItem appends to them.
 */
package com.galmebex.ui.outlet.list

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.galmebex.R
import com.galmebex.dao.model.company.Companies
import com.galmebex.extension.inflateView
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.extension.toKm
import com.galmebex.helper.recyclerview.AdapterDataHandler
import com.galmebex.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.OnViewClickListener

class BrandListAdapter(private val recyclerViewClickListener: OnRecyclerViewClickListener?) :
    RecyclerView.Adapter<BaseRecyclerViewHolder<Companies.Detail>>(), OnViewClickListener,
    AdapterDataHandler<Companies.Detail> {

    /**
     * Null entries are placeholders and not data. The list is public, so changes made to it
     * directly are not reported to RecyclerView.
     */
    val list: MutableList<Companies.Detail?> = mutableListOf()

    override fun getItemCount(): Int = this.list.size

    /**
     * The item is asserted non-null, so this expects the position to hold a brand and not a
     * placeholder.
     */
    override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
        if (recyclerViewClickListener != null) {
            val item = getItem(position)
            recyclerViewClickListener.onItemViewClick(item!!, parent, view, position)
        }
    }

    /**
     * The resource id serves as the view type for placeholders, which keeps it apart from 0, the
     * type used for every real item.
     */
    override fun getItemViewType(position: Int): Int {

        return if (getItem(position) == null) {
            R.id.progress_view
        } else {
            0
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseRecyclerViewHolder<Companies.Detail> {
        return when (viewType) {
            R.id.progress_view -> {
                // The cast is needed because ProgressViewHolder is typed on the nullable
                // Companies.Detail?.
                ProgressViewHolder(
                    parent.inflateView(R.layout.loading_item_view)
                ) as BaseRecyclerViewHolder<Companies.Detail>
            }
            else -> {
                BrandViewHolder(
                    parent.inflateView(R.layout.brand_item_view),
                    this
                )
            }
        }
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<Companies.Detail>, position: Int) {
        // Placeholder holders receive the nullable item. Every other holder gets it asserted
        // non-null.
        if ((viewHolder as RecyclerView.ViewHolder) is ProgressViewHolder) {
            (viewHolder as ProgressViewHolder).onBindViewHolder(getItem(position), position)
        } else {
            viewHolder.onBindViewHolder(getItem(position)!!, position)
        }
    }

    inner class ProgressViewHolder(view: View) :
        BaseRecyclerViewHolder<Companies.Detail?>(view, null) {
        override fun onBindViewHolder(item: Companies.Detail?, position: Int) {
            // do nothing
        }
    }

    /**
     * Replaces everything and redraws every row.
     */
    override fun addItems(t: List<Companies.Detail>) {
        list.clear()
        list.addAll(t)
        notifyDataSetChanged()
    }

    override fun addItem(t: Companies.Detail?) {
        list.add(t)
        // After the append the new row is the last index, so with 10 rows it is reported at 9.
        notifyItemInserted(itemCount - 1)
    }

    override fun addItemAt(position: Int, t: Companies.Detail?) {
        list.add(position, t)
        notifyItemInserted(position)
    }

    /**
     * Appends to the existing rows but still redraws every row.
     */
    override fun addAllItem(tList: List<Companies.Detail>) {
        list.addAll(tList)
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Companies.Detail? = this.list[position]

    override fun getItems(): MutableList<Companies.Detail?> {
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

    /**
     * Removes only the first equal element, so passing null drops the first placeholder.
     */
    override fun removeItem(t: Companies.Detail?) {
        list.remove(t)
        notifyDataSetChanged()
    }

    class BrandViewHolder(
        view: View, onViewClickListener: OnViewClickListener?
    ) :
        BaseRecyclerViewHolder<Companies.Detail>(view, onViewClickListener) {

        private val imgBrand: ImageView = view.findViewById(R.id.img_brand)
        private val textTitle: TextView = view.findViewById(R.id.text_title)
        private val textBrand: TextView = view.findViewById(R.id.text_brand)
        private val textLocation: TextView = view.findViewById(R.id.text_location)
        private val textScore: TextView = view.findViewById(R.id.text_score)

        init {
            view.findViewById<View>(R.id.brand_item_view).setOnClickListener {
                onClickPerform(it)
            }
        }

        /**
         * If there is no branch the label reads "Nearest Branch: " followed by nothing, and a
         * missing distance leaves the location text null. A logo that fails to load shows
         * img_error_drawable.
         */
        override fun onBindViewHolder(item: Companies.Detail, position: Int) {
            textTitle.text = item.brandName
            textScore.text = item.galmebexScore

            val branchName = item.branch?.branchName ?: ""
            textBrand.text = String.format("Nearest Branch: %s", branchName)
            textLocation.text = item.branch?.distance?.toKm()
            val brandLogo = item.brandLogo
            imgBrand.onBindThumbnailImage(brandLogo, RequestOptions().error(R.drawable.img_error_drawable))
        }

    }
}
