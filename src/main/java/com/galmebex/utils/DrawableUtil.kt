package com.galmebex.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Shapes and colour states built in code for buttons, tabs and badges.
 */
object DrawableUtil {

    /**
     * Rounded rectangle filled with [color]; [radius] is the corner radius in pixels.
     */
    @JvmStatic
    fun getShapeDrawable(radius: Number, color: Int): Drawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radius.toFloat()
            setColor(color)
        }
    }

    /**
     * Rounded rectangle filled with [fillColor] and outlined [strokeWidth] pixels wide in
     * [strokeColor]; a width of 0 draws no outline.
     */
    @JvmStatic
    fun getShapeDrawable(radius: Number, fillColor: Int, strokeWidth: Int, strokeColor: Int): Drawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radius.toFloat()
            setColor(fillColor)
            if (strokeWidth > 0) setStroke(strokeWidth, strokeColor)
        }
    }

    @JvmStatic
    fun getOvalShapeDrawable(color: Int): Drawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
        }
    }

    /**
     * Drawable of a theme attribute such as selectableItemBackground, or null if it names none.
     */
    @JvmStatic
    fun getAttributeDrawable(context: Context, attr: Int): Drawable? {
        val typedValue = TypedValue()
        if (!context.theme.resolveAttribute(attr, typedValue, true) || typedValue.resourceId == 0) return null
        return ContextCompat.getDrawable(context, typedValue.resourceId)
    }

    /**
     * A copy of [drawable] tinted with [color]; the original, which may be shared, is left as is.
     */
    @JvmStatic
    fun applyDrawableColor(drawable: Drawable?, color: Int): Drawable? {
        if (drawable == null) return null
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTint(wrapped, color)
        return wrapped
    }

    /**
     * Text colours of a tab: [selectedColor] when selected, [unSelectedColor] otherwise.
     */
    @JvmStatic
    fun getTabTextColorStateList(selectedColor: Int, unSelectedColor: Int): ColorStateList {
        return ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
            intArrayOf(selectedColor, unSelectedColor)
        )
    }
}
