/*
 * Robolectric tests of the app's custom views under AppTheme: CardButton's state-list background,
 * layout attributes reaching ActionButton, FormEditText and CustomLoginButton, and the two tab
 * strips refusing a press and restoring a saved tab. Views are built in a ContextThemeWrapper so
 * theme attributes such as colorAccent resolve, and colorOf reads the colour a background shows
 * for a forced state.
 */
package com.galmebex.custom

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat
import com.galmebex.R
import com.galmebex.utils.ColorUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
        // Given rgb(200, 100, 50), the pressed shade expected below is each channel times 0.8, the
        // default factor of ColorUtil.manipulateColor: 160, 80, 40.
        button.updateCardBackgroundColor(Color.rgb(200, 100, 50))
        val background = button.background as StateListDrawable

        assertEquals(Color.rgb(200, 100, 50), colorOf(background, intArrayOf(android.R.attr.state_enabled)))
        assertEquals(Color.rgb(160, 80, 40), colorOf(background, intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed)))
        // States without state_enabled fall to the disabled entry, so grey wins even when pressed.
        assertEquals(Color.LTGRAY, colorOf(background, intArrayOf()))
        assertEquals(Color.LTGRAY, colorOf(background, intArrayOf(android.R.attr.state_pressed)))

        // Without attributes the button takes the theme's accent colour.
        val accent = ColorUtil.getAttributeColor(context, R.attr.colorAccent)
        assertEquals(accent, colorOf(CardButton(context).background as StateListDrawable, intArrayOf(android.R.attr.state_enabled)))
    }

    @Test
    fun layoutAttributesReachTheViews() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

        // An opaque white icon tint is kept, not taken for a missing one.
        val action = ActionButton(context, Robolectric.buildAttributeSet().addAttribute(R.attr.iconTintColor, "#FFFFFFFF").build())
        // The !! makes the test fail at once if the icon view has no tint list at all.
        val tint = ImageViewCompat.getImageTintList(action.findViewById<ImageView>(R.id.colorChange))!!
        assertEquals(Color.WHITE, tint.getColorForState(intArrayOf(android.R.attr.state_enabled), 0))

        // A field given attributes but no imeOptions keeps the Done action.
        val field = FormEditText(context, Robolectric.buildAttributeSet().addAttribute(android.R.attr.hint, "Name").build())
        assertEquals(EditorInfo.IME_ACTION_DONE, field.editText!!.imeOptions)

        // The sign-in button shows the title and icon its layout gives.
        val login = CustomLoginButton(context, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.buttonText, "Continue with Email")
            .addAttribute(R.attr.buttonIcon, "@drawable/ic_favorite_black_24dp").build())
        assertEquals("Continue with Email", login.textBtnLabel.text.toString())
        // Only checks that some drawable was set, not which one.
        assertNotNull(login.btnImage.drawable)
    }

    @Test
    fun aRejectedTabPressKeepsTheSelectionAndASavedTabComesBack() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val strip = HScrollTabLayout(context)
        // Returning false rejects the press, so the strip must leave the heart tab selected.
        strip.tabClickListener = object : HScrollTabLayout.ITabClickListener {
            override fun onTabSelected(tabItem: TabItem) = false
        }
        strip.findViewById<View>(R.id.gift_tab_item_id).performClick()
        assertTrue(strip.findViewById<View>(R.id.heart_tab_item_id).isSelected)
        assertFalse(strip.findViewById<View>(R.id.gift_tab_item_id).isSelected)

        val switch = SwitchTabLayout(context)
        // Same check for the two-tab switch, whose callback also gets isPressed.
        switch.tabClickListener = object : SwitchTabLayout.ITabClickListener {
            override fun onTabSelected(tabItem: TabItem, isPressed: Boolean) = false
        }
        switch.findViewById<View>(R.id.standard_tab_item_id).performClick()
        assertTrue(switch.findViewById<View>(R.id.bg_tab_item_id).isSelected)
        assertFalse(switch.findViewById<View>(R.id.standard_tab_item_id).isSelected)

        // An accepted press is saved and shown again by the recreated layout.
        switch.tabClickListener = null
        // With no listener the press is taken, selecting the standard tab.
        switch.findViewById<View>(R.id.standard_tab_item_id).performClick()
        // onSaveInstanceState writes into the given Bundle, which the new layout reads back in
        // initWithSaveInstanceState.
        val saved = Bundle().also { switch.onSaveInstanceState(it) }
        val recreated = SwitchTabLayout(context)
        recreated.initWithSaveInstanceState(saved)
        // Both asserts show the restored selection replaced the default rather than adding to it.
        assertTrue(recreated.findViewById<View>(R.id.standard_tab_item_id).isSelected)
        assertFalse(recreated.findViewById<View>(R.id.bg_tab_item_id).isSelected)
    }

    /**
     * Forcing a state makes the StateListDrawable pick its matching item; the cast and !! make the
     * test fail if that item is not a GradientDrawable with a colour.
     */
    private fun colorOf(drawable: StateListDrawable, state: IntArray): Int {
        drawable.state = state
        return (drawable.current as GradientDrawable).color!!.defaultColor
    }
}
