/*
 * Callback for a click on a view inside a list row, given the row's position.
 */
package com.galmebex.helper.recyclerview

import android.view.View
import android.view.ViewGroup

interface OnViewClickListener {

    fun onViewClick(parent: ViewGroup?, view: View, position: Int)
}
