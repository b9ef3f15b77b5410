package com.galmebex.helper.recyclerview

import android.view.View
import android.view.ViewGroup

interface OnRecyclerViewClickListener {

    /**
     * The item argument identifies the clicked item or action.
     */
    fun onItemViewClick(item: Any, parent: ViewGroup?, view: View, position: Int)
}
