/*
 * Shows the home screen as a list of sections, where each HomeSection's sectionId also serves as
 * its view type and selects the row layout and holder. onCreateViewHolder gives each holder the
 * matching click listener when the holder is built, so listeners set later never reach rows that
 * already exist. The one exception is the header action, which reads actionClickListener at click
 * time. onBindViewHolder then dispatches on the holder's class and casts the section to the
 * element type that holder expects. The attached sponsor card-stack holder is tracked so
 * startSwipe and stopSwipe can control its swiping from outside.
 */
package com.galmebex.ui.home.fragment

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galmebex.R
import com.galmebex.dao.model.category.CategoryDetail
import com.galmebex.dao.model.company.Companies
import com.galmebex.dao.model.sponsor.SponsorDetail
import com.galmebex.extension.inflateView
import com.galmebex.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.OnViewClickListener
import com.galmebex.utils.ControlUtil
import com.yuyakaido.android.cardstackview.CardStackView

class HomePageAdapter(context: Context) : BaseRecyclerViewAdapter<HomeSection<out Any>, RecyclerView.ViewHolder>(context, null) {

    /**
     * Recommended and nearby sections both receive this listener.
     */
    var nearByClickListener: OnRecyclerViewClickListener? = null
    var bgItemClickListener: OnRecyclerViewClickListener? = null
    var standardItemClickListener: OnRecyclerViewClickListener? = null

    var brandItemClickListener: OnRecyclerViewClickListener? = null
    var categoryItemClickListener: OnRecyclerViewClickListener? = null
    var sponsorItemClickListener: OnRecyclerViewClickListener? = null
    /**
     * Read on every click through onActionViewClickListener, so changing it affects rows that
     * already exist.
     */
    var actionClickListener: IActionClickListener? = null

    // Setter forms of the listeners above, as HomeFragment calls them.
    @JvmName("nearBySetter") fun setNearByClickListener(listener: OnRecyclerViewClickListener?) { nearByClickListener = listener }
    @JvmName("bgItemSetter") fun setBgItemClickListener(listener: OnRecyclerViewClickListener?) { bgItemClickListener = listener }
    @JvmName("standardItemSetter") fun setStandardItemClickListener(listener: OnRecyclerViewClickListener?) { standardItemClickListener = listener }
    @JvmName("brandItemSetter") fun setBrandItemClickListener(listener: OnRecyclerViewClickListener?) { brandItemClickListener = listener }
    @JvmName("categoryItemSetter") fun setCategoryItemClickListener(listener: OnRecyclerViewClickListener?) { categoryItemClickListener = listener }
    @JvmName("sponsorItemSetter") fun setSponsorItemClickListener(listener: OnRecyclerViewClickListener?) { sponsorItemClickListener = listener }
    @JvmName("actionSetter") fun setActionClickListener(listener: IActionClickListener?) { actionClickListener = listener }
    /**
     * The SponsorSectionVH most recently attached to the window, or null after it detaches;
     * startSwipe and stopSwipe act only on this holder.
     */
    private var sponsorHolder: SponsorSectionVH? = null

    interface IActionClickListener {
        fun onActionClicked(sectionId: Int)
    }

    /**
     * Shared by every header action: it turns the clicked row's adapter position back into its
     * section and reports that section's sectionId.
     */
    private val onActionViewClickListener = object : OnViewClickListener {
        override fun onViewClick(parent: ViewGroup?, view: View, position: Int) {
            val sectionItem = getItem(position)
            actionClickListener?.onActionClicked(sectionItem.sectionId)
        }
    }

    /**
     * Because the view type is the section id, each id must match one branch of
     * onCreateViewHolder. A section left with the default id 0 reaches the else branch and throws.
     */
    override fun getItemViewType(position: Int): Int {
        return list[position].sectionId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                R.id.recommended_section_id -> RecommendSectionVH(parent.inflateView(inflater,
                        R.layout.recommend_section_item_view), viewType, onActionViewClickListener, nearByClickListener)
                R.id.category_section_id -> CategoryViewHolder(parent.inflateView(inflater,
                        R.layout.category_section_item_view), viewType, categoryItemClickListener)
                R.id.brand_tab_item_id -> BrandViewHolder(parent.inflateView(inflater,
                        R.layout.brand_section_item_view_2), viewType, onActionViewClickListener, brandItemClickListener)
                R.id.nearby_tab_item_id -> DealSectionVH(parent.inflateView(inflater,
                        R.layout.deal_section_item_view_2), onActionViewClickListener, nearByClickListener)
                R.id.standard_tab_item_id -> DealSectionVH(parent.inflateView(inflater,
                        R.layout.deal_section_item_view_2), onActionViewClickListener, standardItemClickListener)
                R.id.bg_tab_item_id -> DealSectionVH(parent.inflateView(inflater,
                        R.layout.deal_section_item_view_2), onActionViewClickListener, bgItemClickListener)
                // The card stack's height is set once, when the holder is created, and is not
                // recalculated on rebind.
                R.id.sponsor_section_id -> {
                    val view = parent.inflateView(inflater, R.layout.layout_home_sponsor_item)
                    val cardStackView = view.findViewById<CardStackView>(R.id.card_stack_view)
                    cardStackView.updateHeight()
                    SponsorSectionVH(view,
                            viewType,sponsorItemClickListener)
                }
                R.id.sponsor_pager_section_id-> {
                    val view = parent.inflateView(inflater, R.layout.layout_home_sponsor_pager)
                    SponsorPagerVH(view,
                            viewType,sponsorItemClickListener)
                }
                else -> throw IllegalArgumentException("View type not found")
            }

    fun startSwipe() {
        sponsorHolder?.startSwipe()
    }

    fun stopSwipe() {
        sponsorHolder?.stopSwipe()
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Swiping begins as soon as the sponsor row comes on screen.
        if (holder is SponsorSectionVH) {
            sponsorHolder = holder
            holder.startSwipe()
        }
        Log.d("HomeAdapter", "####onViewAttachedToWindow -> $holder")
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        Log.d("HomeAdapter", "####onViewDetachedFromWindow -> $holder")
        // The reference is cleared before stopping, so a later startSwipe call from outside does
        // nothing until the row is attached again.
        if (holder is SponsorSectionVH) {
            sponsorHolder = null
            holder.stopSwipe()
        }
    }

    /**
     * Generic types are erased at runtime, so these casts are unchecked. A section whose list
     * holds another element type passes the cast and fails only when its items are used. Holder
     * types not listed here are left unbound.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is DealSectionVH) {
            viewHolder.onBindViewHolder(getItem(position))
        } else if (viewHolder is RecommendSectionVH) {
            viewHolder.onBindViewHolder(getItem(position))
        } else if (viewHolder is BrandViewHolder) {
            viewHolder.onBindViewHolder(getItem(position) as HomeSection<Companies.Detail>)
        } else if (viewHolder is CategoryViewHolder) {
            viewHolder.onBindViewHolder(getItem(position) as HomeSection<CategoryDetail>)
        } else if (viewHolder is SponsorSectionVH) {
            viewHolder.onBindViewHolder(getItem(position) as HomeSection<SponsorDetail>)
        } else if (viewHolder is SponsorPagerVH) {
            viewHolder.onBindViewHolder(getItem(position) as HomeSection<SponsorDetail>)
        }
    }

    /**
     * A titled horizontal row of brands with a header action whose click is reported with this
     * row's position.
     */
    class BrandViewHolder(view: View,
                          val viewType: Int,
                          private val onActionClickListener: OnViewClickListener?,
                          private val recyclerViewClickListener: OnRecyclerViewClickListener?) : RecyclerView.ViewHolder(view) {
        private val textSectionTitle = view.findViewById<TextView>(R.id.text_section_title)
        private val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        init {
            view.findViewById<TextView>(R.id.text_action_view)
                    .setOnClickListener {
                        // The position is read at click time, so it stays correct after rows move.
                        // NO_POSITION while the row is being removed or re-laid out, and then the
                        // click is dropped.
                        val adapterPosition = adapterPosition
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            onActionClickListener?.onViewClick(itemView as ViewGroup, it, adapterPosition)
                        }
                    }
        }

        /**
         * Every bind sets up the list again and creates a new child adapter, so recycled holders
         * never show the previous section's items.
         */
        fun onBindViewHolder(section: HomeSection<Companies.Detail>) {
            textSectionTitle.text = section.sectionTitle
            ControlUtil.setUpLinearRecyclerView(recyclerView, 0, false, false)
            recyclerView.setHasFixedSize(true)
            val adapter = HomeBrandListAdapter(recyclerView.context, recyclerViewClickListener)
            adapter.addItems(section.list)
            recyclerView.adapter = adapter
        }
    }

    class CategoryViewHolder(view: View, val viewType: Int,
                             private val recyclerViewClickListener: OnRecyclerViewClickListener?)
        : RecyclerView.ViewHolder(view) {

        private var recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        private var textSectionTitle = view.findViewById<TextView>(R.id.text_section_title)

        /**
         * Same approach as BrandViewHolder, but in a three-column grid and without a header
         * action.
         */
        fun onBindViewHolder(section: HomeSection<CategoryDetail>) {
            textSectionTitle.text = section.sectionTitle
            // The layout manager is replaced on each bind, which also throws away any earlier
            // scroll state.
            recyclerView.layoutManager = GridLayoutManager(itemView.context, 3, RecyclerView.VERTICAL, false)
            recyclerView.setHasFixedSize(true)
            val adapter = HomeCategoryGridAdapter(recyclerView.context, recyclerViewClickListener)
            adapter.addItems(section.list)
            recyclerView.adapter = adapter
        }
    }
}

/**
 * Sets the height to 1.4 times half the screen width. For example, a screen 1080 px wide gives 540
 * × 1.4 = 756 px.
 */
private fun View.updateHeight(){
    val layoutParams = layoutParams
    layoutParams.height = ((resources.displayMetrics.widthPixels / 2) * 1.0f * 1.4f).toInt()
    setLayoutParams(layoutParams)
}
