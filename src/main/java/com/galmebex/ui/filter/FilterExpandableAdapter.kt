/*
 * Backs an Android expandable list in which each group is a category and each child is one of that
 * category's offer tags, shown with a checkbox. Selection is stored in the model itself: tapping a
 * child row flips the tag's isChecked flag. The selectedTagIds, selectedTags and
 * selectedCategories properties read those flags back out each time they are accessed.
 * resetSelection clears the flags and redraws the list. Group rows reuse convertView through a
 * holder, while child rows are inflated fresh on every call.
 */
package com.galmebex.ui.filter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat

import com.bumptech.glide.request.RequestOptions
import com.galmebex.R
import com.galmebex.dao.api.ApiServiceUtil
import com.galmebex.dao.model.category.CategoryDetail
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.utils.DrawableUtil

class FilterExpandableAdapter(private val context: Context, private val categoryDetails: MutableList<CategoryDetail>)
    : BaseExpandableListAdapter() {

    /**
     * Built once and shared by every group row as the image shown while a category icon loads.
     */
    private val mPlaceHolderDrawable: Drawable =
            DrawableUtil.getShapeDrawable(8f, ContextCompat.getColor(context, android.R.color.transparent))

    /**
     * Walks categories in list order and collects the ids of checked tags, skipping categories
     * whose tag list is null. For example, [tag 1 checked, tag 2] and [tag 3 checked] give [1, 3];
     * with nothing checked, the result is empty.
     */
    val selectedTagIds: List<Int>
        get() {
            val tagIds = ArrayList<Int>()
            for (category in categoryDetails) {
                val offerTags = category.getOfferTags() ?: continue
                for (offerTag in offerTags) {
                    if (offerTag.isChecked) {
                        tagIds.add(offerTag.id)
                    }
                }
            }
            return tagIds
        }

    /**
     * Same walk, but it returns the tag objects themselves rather than copies, so changing their
     * isChecked also changes what this adapter shows.
     */
    val selectedTags: MutableList<CategoryDetail.OfferTag>
        get() {
            val tags = ArrayList<CategoryDetail.OfferTag>()
            for (category in categoryDetails) {
                val offerTagList = category.getOfferTags()
                if (offerTagList != null && offerTagList.isNotEmpty())
                    tags.addAll(offerTagList.filter { it.isChecked })
            }
            return tags
        }

    //Get List of selected categories, only Categories have at least one selected tag
    val selectedCategories : MutableList<CategoryDetail>
        get() {
            val selectedCategories = ArrayList<CategoryDetail>()
            for (categoryDetail in categoryDetails) {
                // The comparison with true turns a null tag list into false, so such categories
                // are left out.
                if (categoryDetail.getOfferTags()?.any {it.isChecked} == true)
                    selectedCategories.add(categoryDetail)
            }
            return selectedCategories
        }

    override fun getGroupCount(): Int {
        return categoryDetails.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // A null tag list counts as zero children, so the list view never asks getChild or
        // getChildId for positions in that group.
        return categoryDetails[groupPosition].getOfferTags()?.size ?: 0
    }

    override fun getGroup(groupPosition: Int): Any {
        return categoryDetails[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return categoryDetails[groupPosition].getOfferTags()!![childPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        // Throws if the category id is null.
        return categoryDetails[groupPosition].id!!.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return categoryDetails[groupPosition].getOfferTags()!![childPosition].id.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    fun resetSelection() {
        for (categoryDetail in categoryDetails) {
            val offerTags = categoryDetail.getOfferTags() ?: continue
            for (tag in offerTags) {
                tag.isChecked = false
            }
        }
        // Needed because child checkboxes only reflect isChecked as it stands when getChildView
        // runs.
        notifyDataSetChanged()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val viewHolder: GroupViewHolder?
        val categoryDetail = getGroup(groupPosition) as CategoryDetail

        // Views are inflated and looked up only when there is no recycled row; a recycled row
        // brings its holder back through the view tag.
        if (view == null) {
            val inflater = LayoutInflater.from(context)
            view = inflater.inflate(R.layout.filter_group_item_view, parent, false)
            viewHolder = GroupViewHolder()
            viewHolder.imgIcon = view!!.findViewById(R.id.imgIcon)
            viewHolder.textTitle = view.findViewById(R.id.textTitle)
            viewHolder.imgArrow = view.findViewById(R.id.imgArrow)
            viewHolder.position = groupPosition
            view.tag = viewHolder
        } else {
            viewHolder = view.tag as GroupViewHolder
        }
        if (viewHolder!!.textTitle != null) {
            viewHolder.textTitle!!.text = categoryDetail.getName()
        }

        if (viewHolder.imgIcon != null) {
            // The icon path is turned into a full URL and loaded with the shared placeholder.
            val iconUrl = ApiServiceUtil.makeUrl(categoryDetail.getCategoryIcon())
            val options = RequestOptions().placeholder(mPlaceHolderDrawable)
            viewHolder.imgIcon!!.onBindThumbnailImage(iconUrl, options)
        }

        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val offerTag = getChild(groupPosition, childPosition) as CategoryDetail.OfferTag
        val view: View?

        val inflater = LayoutInflater.from(context)
        // convertView is ignored, so every child row is new and its checkbox always starts from
        // the tag's current isChecked.
        view = inflater.inflate(R.layout.filter_child_item_view, parent, false)

        val textTitle: TextView = view.findViewById(R.id.textTitle)
        val itemView: ViewGroup = view.findViewById(R.id.child_item_view)
        val checkBox: CheckBox = view.findViewById(R.id.checkBox)

        textTitle.text = offerTag.name
        checkBox.isChecked = offerTag.isChecked

        // The row carries its own checkbox and positions as tags, so the listener looks up the tag
        // from the clicked view rather than from captured variables.
        itemView.setTag(R.id.check_box, checkBox)
        itemView.setTag(R.id.group_position, groupPosition)
        itemView.setTag(R.id.child_position, childPosition)
        itemView.setOnClickListener { clickedView ->
            val clickedCheckBox = clickedView.getTag(R.id.check_box) as CheckBox
            val clickedGroupPosition = clickedView.getTag(R.id.group_position) as Int
            val clickedChildPosition = clickedView.getTag(R.id.child_position) as Int
            val item = getChild(clickedGroupPosition, clickedChildPosition) as CategoryDetail.OfferTag
            // Model and checkbox are flipped together to stay in step: an unchecked tag becomes
            // checked in both, and a second tap unchecks both.
            val checked = item.isChecked
            clickedCheckBox.isChecked = !checked
            item.isChecked = !checked
        }
        return view
    }

    /**
     * Caches the group row's subviews so recycled rows skip findViewById.
     */
    private class GroupViewHolder {
        internal var imgIcon: ImageView? = null
        internal var textTitle: TextView? = null
        internal var imgArrow: ImageView? = null
        internal var position: Int = 0
    }

    private class ChildViewHolder {
        internal var textTitle: TextView? = null
        internal var checkBox: AppCompatCheckBox? = null
        internal var itemView: ViewGroup? = null
        internal var groupPosition: Int = 0
        internal var childPosition: Int = 0
    }
}
