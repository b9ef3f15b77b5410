/*
 * Each setter stores one drawable and returns the builder, so calls chain; build adds entries in a
 * fixed order, which matters because a StateListDrawable shows the first entry whose states match
 * the view.
 */
package com.galmebex.helper

import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable

/**
 * Builds a StateListDrawable from one drawable per state. States are tried in the order pressed,
 * selected, disabled, then normal for everything else; a state left unset is skipped.
 */
class StateDrawableBuilder {

    private var normalDrawable: Drawable? = null
    private var selectedDrawable: Drawable? = null
    private var pressedDrawable: Drawable? = null
    private var disabledDrawable: Drawable? = null

    fun setNormalDrawable(drawable: Drawable): StateDrawableBuilder = apply { normalDrawable = drawable }

    fun setSelectedDrawable(drawable: Drawable): StateDrawableBuilder = apply { selectedDrawable = drawable }

    fun setPressedDrawable(drawable: Drawable): StateDrawableBuilder = apply { pressedDrawable = drawable }

    fun setDisabledDrawable(drawable: Drawable): StateDrawableBuilder = apply { disabledDrawable = drawable }

    fun build(): StateListDrawable {
        val stateListDrawable = StateListDrawable()
        // Pressed goes first, so a view both pressed and selected shows the pressed drawable; both
        // require enabled, so a disabled view falls through to the disabled entry.
        pressedDrawable?.let { stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), it) }
        selectedDrawable?.let { stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_selected), it) }
        disabledDrawable?.let { stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), it) }
        // The empty state set matches any state, so it must be added last or it would hide every
        // entry after it.
        normalDrawable?.let { stateListDrawable.addState(intArrayOf(), it) }
        return stateListDrawable
    }
}
