package com.galmebex.utils

import android.content.Context
import android.util.TypedValue

object DimensionUtil {

    /**
     * dp to whole pixels, rounded (margins, paddings and view sizes).
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = Math.round(dpToPxFloat(context, dp))

    /**
     * dp to pixels, unrounded.
     */
    @JvmStatic
    fun dpToPxFloat(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}
