package com.galmebex.extension

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * Inflates [layoutId] with this group's layout params, not attached to it (the list attaches it).
 */
fun ViewGroup.inflateView(@LayoutRes layoutId: Int): View = inflateView(LayoutInflater.from(context), layoutId)

fun ViewGroup.inflateView(inflater: LayoutInflater, @LayoutRes layoutId: Int): View = inflater.inflate(layoutId, this, false)

@JvmName("inflateViewIn")
fun inflateView(parent: ViewGroup, inflater: LayoutInflater, @LayoutRes layoutId: Int): View =
    parent.inflateView(inflater, layoutId)

fun TextView.setUnderLine() {
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}

/**
 * Sets the height to 0.7 of the screen width (a header image's proportion). The view must already
 * have layout params, because the height is written into the existing object and then set back.
 */
fun View.updateHeight() {
    val layoutParams = layoutParams
    layoutParams.height = ((resources.displayMetrics.widthPixels / 2) * 1.0f * 1.4f).toInt()
    setLayoutParams(layoutParams)
}

/**
 * Tells [listener] whether the bar is fully collapsed each time its offset changes.
 */
fun AppBarLayout.addOnOffsetListener(listener: (collapsed: Boolean) -> Unit) {
    addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
        listener(abs(verticalOffset) >= appBarLayout.totalScrollRange)
    })
}
