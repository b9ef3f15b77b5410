package com.galmebex.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

object ControlUtil {

    /**
     * Gives [recyclerView] a LinearLayoutManager of [orientation] (vertical by default), running
     * backwards when [reverseLayout]; [hasFixedSize] tells it that item changes do not change its
     * own size.
     */
    @JvmStatic
    @JvmOverloads
    fun setUpLinearRecyclerView(
        recyclerView: RecyclerView,
        orientation: Int = RecyclerView.VERTICAL,
        hasFixedSize: Boolean = false,
        reverseLayout: Boolean = false
    ) {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, orientation, reverseLayout)
        recyclerView.setHasFixedSize(hasFixedSize)
    }

    @JvmStatic
    fun setUpLinearRecyclerView(recyclerView: RecyclerView, hasFixedSize: Boolean) =
        setUpLinearRecyclerView(recyclerView, RecyclerView.VERTICAL, hasFixedSize, false)
}

/**
 * A vertical list, as ControlUtil.setUpLinearRecyclerView(recyclerView).
 */
fun setUpLinearRecyclerView(recyclerView: RecyclerView) = ControlUtil.setUpLinearRecyclerView(recyclerView)
