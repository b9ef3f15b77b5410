/*
 * Shows a drawer menu of NavMenuData rows, all inflated from one layout, and routes each tap
 * either to expanding a submenu header or to the outer click listener. The adapter picks a view
 * type for each row from the item's flags, and each NavViewHolder keeps that type to decide what a
 * click does. Holders call back into the adapter through NavMenuClickListener: onMenuClick flips
 * the item's expanded flag, and onMenuItemClick passes the item on to onRecyclerViewClickListener,
 * which may be null.
 */
package com.galmebex.ui.home

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galmebex.R
import com.galmebex.helper.recyclerview.BaseRecyclerViewAdapter
import com.galmebex.helper.recyclerview.BaseRecyclerViewHolder
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener

class NavMenuAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener?)
    : BaseRecyclerViewAdapter<NavMenuData, BaseRecyclerViewHolder<NavMenuData>>(context, onRecyclerViewClickListener), NavMenuClickListener {

    /**
     * View type codes, returned by getItemViewType and compared against in NavViewHolder when it
     * handles clicks.
     */
    companion object {
        val MENU_TYPE = 1
        val MENU_ITEM_TYPE = 2
        val MENU_ITEM_SWITCH_TYPE = 3
    }

    override fun getItemViewType(position: Int): Int {
        val menuItem = getItem(position)
        // isSubMenu is tested first, so an item that is both a submenu and checkable is treated as
        // a submenu header.
        return when {
            menuItem.isSubMenu -> MENU_TYPE
            menuItem.isCheckable -> MENU_ITEM_SWITCH_TYPE
            else -> MENU_ITEM_TYPE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<NavMenuData> {
        // Every type shares one layout; only the stored viewType changes how the row responds to
        // clicks.
        val inflateView = inflater.inflate(R.layout.nav_menu_item_view, parent, false)
        return NavViewHolder(inflateView, viewType, this)
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<NavMenuData>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    override fun onMenuClick(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val menuItem = getItem(position)
        // The flag is stored on the data item so that a later bind restores it through
        // setExpanded, and it is also copied straight into this holder.
        menuItem.isExpanded = !menuItem.isExpanded
        (viewHolder as NavViewHolder).setExpanded(menuItem.isExpanded)
    }

    override fun onMenuItemClick(viewHolder: RecyclerView.ViewHolder, parent: ViewGroup, view: View, position: Int) {
        onRecyclerViewClickListener?.onItemViewClick(getItem(position), parent, view, position)
    }

    /**
     * Passes null as the base click listener and installs its own itemView click handler instead.
     */
    class NavViewHolder(view: View, private val viewType: Int, private val navMenuClickListener: NavMenuClickListener)
        : BaseRecyclerViewHolder<NavMenuData>(view, null)
        , CompoundButton.OnCheckedChangeListener {

        private var subMenuAvail = false
        private var checkable = false
        private var menuIcon: ImageView
        private var menuTitle: TextView
        private var expanded: Boolean = false

        init {
            menuIcon = view.findViewById(R.id.menu_icon)
            menuTitle = view.findViewById(R.id.menu_title)
            itemView.setOnClickListener { onNavItemClick(it) }
        }

        fun setExpanded(expanded: Boolean) {
            this.expanded = expanded
        }

        fun setSubMenuAvail(checkable: Boolean, subMenuAvail: Boolean) {
            this.checkable = checkable
            this.subMenuAvail = subMenuAvail
        }

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {

            // Only user presses are handled; a check change made from code, with the button not
            // pressed, is ignored.
            if (!buttonView.isPressed) {
                return
            }

            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) {
                // With no adapter position the item can't be looked up, so the switch is flipped
                // back to its earlier state.
                buttonView.isChecked = !isChecked
                return
            }
            if (viewType == MENU_ITEM_SWITCH_TYPE) {
                navMenuClickListener.onMenuItemClick(this, itemView as ViewGroup, buttonView, position)
            }
        }

        private fun onNavItemClick(view: View) {

            // NO_POSITION occurs while the adapter is updating, for example between a removal and
            // the next layout, and such taps are dropped.
            val position = adapterPosition

            if (position == RecyclerView.NO_POSITION) {
                return
            }

            when (viewType) {
                MENU_TYPE -> {
                    //Toggle view
                    navMenuClickListener.onMenuClick(this, position)
                }
                MENU_ITEM_TYPE, MENU_ITEM_SWITCH_TYPE -> {
                    navMenuClickListener.onMenuItemClick(this, itemView as ViewGroup, view, position)
                }
            }
        }

        override fun onBindViewHolder(item: NavMenuData, position: Int) {

            with(itemView) {
                // The row view gets the menu id, so the view handed to the outer listener on a row
                // tap carries the item's menuId.
                id = item.menuId
            }

            setExpanded(item.isExpanded)
            setSubMenuAvail(item.isCheckable, item.isSubMenu)

            menuTitle.text = item.menuTitle
            with(menuIcon) {
                try {
                    // A positive menuIconDrawable is taken as a drawable resource; zero or less
                    // clears the icon, and so does an id that fails to resolve.
                    setImageDrawable(when (item.menuIconDrawable > 0) {
                        true -> ContextCompat.getDrawable(itemView.context, item.menuIconDrawable)
                        else -> null
                    })
                } catch (e: Resources.NotFoundException) {
                    setImageDrawable(null)
                }
            }
        }
    }
}
