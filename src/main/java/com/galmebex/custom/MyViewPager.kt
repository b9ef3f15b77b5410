/*
 * Turns a ViewPager's touch paging on and off through swipeable. When it is false, touches are
 * neither intercepted nor handled here, while page changes made from code still work.
 */
package com.galmebex.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

import com.galmebex.R

class MyViewPager : ViewPager {

    /**
     * Instances built in code start with swipeable false; instances inflated from XML default to
     * true.
     */
    var swipeable: Boolean = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyViewPager)

        try {
            swipeable = typedArray.getBoolean(R.styleable.MyViewPager_swipeable, true)
        } finally {
            typedArray.recycle()
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // && short-circuits, so super never sees the event while swiping is disabled.
        return swipeable && super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return swipeable && super.onTouchEvent(event)
    }
}
