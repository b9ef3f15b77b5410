/*
 * Draws the bounds as a row of equal rounded segments, a quarter of the height apart, and fills
 * the first ones according to the level the hosting ProgressBar sets. Level and max changes only
 * invalidate; draw recomputes all geometry from bounds, level and maxHearts each time.
 */
package com.galmebex.custom

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * Progress drawable of a ProgressBar that shows hearts collected out of [maxHearts] as a row of
 * segments: the ProgressBar's level (0..10000 for progress 0..max) decides how many segments are
 * filled with [foregroundColor]; the rest are grey.
 */
class ProgressBarDrawableV2(
    private val foregroundColor: Int,
    private var maxHearts: Int
) : Drawable() {

    constructor(maxHearts: Int) : this(DEFAULT_FOREGROUND, maxHearts)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val segment = RectF()

    fun updateMaxValue(max: Int) {
        maxHearts = max
        invalidateSelf()
    }

    /**
     * Returning true tells Drawable that the look changed and needs a redraw.
     */
    override fun onLevelChange(level: Int): Boolean {
        invalidateSelf()
        return true
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        val count = maxHearts.coerceAtLeast(1)
        val gap = if (count > 1) bounds.height() / 4f else 0f
        val width = (bounds.width() - gap * (count - 1)) / count
        val radius = bounds.height() / 2f
        // For example, bounds 200 by 8 with 4 hearts give gap 2 and segment width (200 - 6) / 4 =
        // 48.5, and level 5000 rounds to 2 filled; maxHearts of 0 or less still draws one grey
        // segment with none filled.
        val filled = if (maxHearts <= 0) 0 else Math.round(level / 10000f * maxHearts)
        for (i in 0 until count) {
            val left = bounds.left + i * (width + gap)
            segment.set(left, bounds.top.toFloat(), left + width, bounds.bottom.toFloat())
            paint.color = if (i < filled) foregroundColor else BACKGROUND
            canvas.drawRoundRect(segment, radius, radius, paint)
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        private const val DEFAULT_FOREGROUND = 0xFFE53935.toInt()
        private val BACKGROUND = Color.rgb(0xE0, 0xE0, 0xE0)
    }
}
