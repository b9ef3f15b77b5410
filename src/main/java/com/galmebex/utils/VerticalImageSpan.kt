/*
 * Centres an inline image on its text line: getSize spreads the line's ascent and descent around
 * the font's middle, and draw shifts the image there.
 */
package com.galmebex.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * Image span centred on the text line instead of sitting on the baseline; the drawable's bounds
 * give its size.
 */
class VerticalImageSpan(drawable: Drawable) : ImageSpan(drawable) {

    /**
     * Width is bounds.right. Example: ascent -20, descent 5 gives centre -8; a 30-pixel-high image
     * then sets ascent -23 and descent 7.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val rect = drawable.bounds
        if (fm != null) {
            val fontFm = paint.fontMetricsInt
            val fontHeight = fontFm.descent - fontFm.ascent
            val centerY = fontFm.ascent + fontHeight / 2
            fm.ascent = centerY - rect.height() / 2
            fm.top = fm.ascent
            fm.descent = centerY + rect.height() / 2
            fm.bottom = fm.descent
        }
        return rect.right
    }

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val d = drawable
        canvas.save()
        val fm = paint.fontMetricsInt
        // Aligns the image's middle with the text's middle, (ascent + descent) / 2 from baseline
        // y; bounds.top is subtracted out.
        val transY = y + (fm.descent + fm.ascent) / 2 - d.bounds.height() / 2 - d.bounds.top
        canvas.translate(x, transY.toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
