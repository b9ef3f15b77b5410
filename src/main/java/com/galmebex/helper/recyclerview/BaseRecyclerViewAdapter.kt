package com.galmebex.helper.recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.galmebex.helper.recyclerview.section.ISectionPosition

/**
 * list is what is shown, and backupList keeps the unfiltered items. Only the add, remove and clear
 * methods change both.
 */
abstract class BaseRecyclerViewAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>, AdapterDataHandler<T> {

    protected var context: Context
    protected var onRecyclerViewClickListener: OnRecyclerViewClickListener? = null
    @JvmName("onRecyclerViewClickListener")
    protected fun getOnRecyclerViewClickListener() = onRecyclerViewClickListener
    protected val inflater: LayoutInflater
    protected var list: MutableList<T>
    val backupList: MutableList<T>

    protected var filter: String? = null

    var filterType: Int = 0
    var sectionListener: ISectionPosition? = null

    constructor(context: Context) {
        list = ArrayList()
        backupList = ArrayList()

        this.context = context
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    constructor(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener?) {
        list = ArrayList()
        backupList = ArrayList()
        this.context = context
        this.onRecyclerViewClickListener = onRecyclerViewClickListener
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * This method is to inflate a layout into the parent ViewGroup
     *
     * @param layoutId   Id to inflate
     * @return Inflated view, not yet attached to the parent
     */
    protected fun inflateLayout(parent: ViewGroup, @LayoutRes layoutId: Int): View {
        // attachToRoot is false. The parent only supplies layout params, and RecyclerView
        // attaches the view itself.
        return LayoutInflater
                .from(parent.context)
                .inflate(layoutId, parent, false)
    }

    fun setFilterKeyword(filterKeyword: String) {
        this.filter = filterKeyword
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * View bind
     *
     * @param viewHolder View container holder
     * @param position   Position of current position
     */
    override fun onBindViewHolder(viewHolder: VH, position: Int) {
    }

    /**
     * Update UI
     */
    fun updateUI() {}

    /**
     * After the add, itemCount - 1 is the new last index: with 3 items the insert is reported at 3.
     */
    override fun addItem(t: T) {
        list.add(t)
        backupList.add(t)
        notifyItemInserted(itemCount - 1)
    }

    override fun addItemAt(position: Int, t: T) {
        // Under a filter the visible index differs from backupList's, so the item goes in before
        // the one it now precedes there, or last.
        val backupPosition = if (position < list.size) backupList.indexOf(list[position]) else -1
        backupList.add(if (backupPosition < 0) backupList.size else backupPosition, t)
        list.add(position, t)
        notifyItemInserted(position)
    }

    override fun addItems(tList: List<T>) {
        // Both lists are cleared first, so they start out equal before the shared append.
        backupList.clear()
        list.clear()
        addAllItem(tList)
    }

    override fun addAllItem(tList: List<T>) {
        list.addAll(tList)
        backupList.addAll(tList)
        // This triggers one full refresh instead of a per-item notification.
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): T {
        return list[position]
    }

    override fun getItems(): List<T> {
        // This returns the live backing list, not a copy.
        return list
    }

    /** Property form of getItems(), as some screens read it. */
    @get:JvmName("itemList")
    val items: List<T> get() = getItems()

    override fun removeAll() {
        list.clear()
        backupList.clear()
        notifyDataSetChanged()
    }

    override fun removeItemAt(position: Int) {
        // The position is a visible index, so backupList drops the item itself.
        backupList.remove(list.removeAt(position))
        notifyItemRemoved(position)
    }

    override fun removeItem(t: T) {
        val position = list.indexOf(t)

        // The item is absent, so nothing changes and nothing is notified.
        if (position == -1) {
            return
        }

        list.remove(t)
        backupList.remove(t)
        notifyItemRemoved(position)
    }

    /**
     * Update Search items
     *
     * @param list List of item to show
     */
    fun addFilterItems(list: List<T>) {
        // Only the visible list is replaced. backupList keeps every item, so the filter can be
        // cleared later.
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

}

