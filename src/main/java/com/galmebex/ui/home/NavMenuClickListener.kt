package com.galmebex.ui.home

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Click routing for the drawer rows of NavMenuAdapter: a sub-menu row toggles, an item row (or its
 * switch) is reported with the clicked view.
 */
interface NavMenuClickListener {

    fun onMenuClick(viewHolder: RecyclerView.ViewHolder, position: Int)

    fun onMenuItemClick(viewHolder: RecyclerView.ViewHolder, parent: ViewGroup, view: View, position: Int)
}
