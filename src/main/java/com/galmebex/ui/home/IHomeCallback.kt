package com.galmebex.ui.home

import androidx.appcompat.widget.Toolbar
import com.galmebex.R

/**
 * If titleResId is omitted, setupDrawerToggle gets R.string.empty_string, so the toolbar title is
 * empty.
 */
interface IHomeCallback {

    /**
     * Toggling drawer
     *
     * @param toolbar - Toolbar
     * @param titleResId - Title resource id
     */
    public fun setupDrawerToggle(toolbar: Toolbar, titleResId: Int = R.string.empty_string)

    /**
     * Set status flag
     *
     * @param dark - Status flag dark icons
     */
    public fun setStatusFlag(dark: Boolean)

    /**
     * Navigate from drawer menu
     *
     * @param itemId - Menu id
     */
    public fun navigateBottomMenu(itemId: Int)

    /**
     * Navigation type
     */
    public var navTo: String?

}
