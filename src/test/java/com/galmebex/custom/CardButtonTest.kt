package com.galmebex.custom

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.ContextThemeWrapper
import com.galmebex.R
import com.galmebex.utils.ColorUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's buttons show their state: the colour given to them, a darker shade while pressed and
 * grey while disabled.
 */
@RunWith(RobolectricTestRunner::class)
class CardButtonTest {

    @Test
    fun backgroundFollowsEnabledAndPressedState() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val button = CardButton(context)
        button.updateCardBackgroundColor(Color.rgb(200, 100, 50))
        val background = button.background as StateListDrawable

        assertEquals(Color.rgb(200, 100, 50), colorOf(background, intArrayOf(android.R.attr.state_enabled)))
        assertEquals(Color.rgb(160, 80, 40), colorOf(background, intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed)))
        assertEquals(Color.LTGRAY, colorOf(background, intArrayOf()))
        assertEquals(Color.LTGRAY, colorOf(background, intArrayOf(android.R.attr.state_pressed)))

        // Without attributes the button takes the theme's accent colour.
        val accent = ColorUtil.getAttributeColor(context, R.attr.colorAccent)
        assertEquals(accent, colorOf(CardButton(context).background as StateListDrawable, intArrayOf(android.R.attr.state_enabled)))
    }

    private fun colorOf(drawable: StateListDrawable, state: IntArray): Int {
        drawable.state = state
        return (drawable.current as GradientDrawable).color!!.defaultColor
    }
}
