package com.galmebex.helper.recyclerview

import android.view.View
import android.view.ViewGroup

interface OnRecyclerViewClickListener {

    /**
     * The what argument identifies the clicked item or action.
     */
    fun onItemViewClick(what: Any, parent: ViewGroup, view: View, position: Int)
}
