/*
 * Runs one self-reposting Runnable on a main-thread Handler: each run advances a page, wrapping by
 * modulo, and schedules itself again after the interval. Start and stop add or remove that
 * callback, a touch stops and restarts it through stoppedByTouch, and detaching removes it. The
 * page animation is stretched by swapping ViewPager's private scroller for a DurationScroller
 * through reflection while the view is built.
 */
package com.galmebex.custom.autoscrollpager

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.Interpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager that moves to the next page every [setInterval] milliseconds while auto scroll is on,
 * going back to the first page after the last. A touch pauses it until the finger lifts; page
 * changes animate [setScrollDurationFactor] times slower than usual.
 */
class AutoScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    private var interval = DEFAULT_INTERVAL
    private var autoScroll = false
    /**
     * True only while a touch, not the caller, paused auto scroll, so lifting the finger restarts
     * only a pager that was scrolling.
     */
    private var stoppedByTouch = false
    private val handler = Handler(Looper.getMainLooper())
    private var scroller: DurationScroller? = null
    private val next = object : Runnable {
        override fun run() {
            val count = adapter?.count ?: 0
            if (count > 1) {
                // With 3 pages, page 2 goes to (2 + 1) % 3 = 0; with fewer than 2 pages nothing
                // moves, but the Runnable still reposts until stopped.
                setCurrentItem((currentItem + 1) % count, true)
            }
            handler.postDelayed(this, interval)
        }
    }

    init {
        try {
            val scrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            scrollerField.isAccessible = true
            val interpolatorField = ViewPager::class.java.getDeclaredField("sInterpolator")
            interpolatorField.isAccessible = true
            scroller = DurationScroller(context, interpolatorField.get(null) as Interpolator)
            scrollerField.set(this, scroller)
        } catch (e: Exception) {
            scroller = null
        }
    }

    fun startAutoScroll() {
        autoScroll = true
        // Removing first keeps a single pending callback when start is called again.
        handler.removeCallbacks(next)
        handler.postDelayed(next, interval)
    }

    fun stopAutoScroll() {
        autoScroll = false
        handler.removeCallbacks(next)
    }

    fun setInterval(interval: Long) {
        // Takes effect from the next post; a callback already pending keeps its old delay.
        this.interval = interval
    }

    fun setScrollDurationFactor(factor: Double) {
        scroller?.factor = factor
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> if (autoScroll) {
                stoppedByTouch = true
                stopAutoScroll()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (stoppedByTouch) {
                stoppedByTouch = false
                startAutoScroll()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(next)
        super.onDetachedFromWindow()
    }

    private class DurationScroller(context: Context, interpolator: Interpolator) : Scroller(context, interpolator) {
        var factor = 1.0

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy, (duration * factor).toInt())
        }
    }

    companion object {
        private const val DEFAULT_INTERVAL = 1500L
    }
}
