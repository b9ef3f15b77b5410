/*
 * Describes one entry of the navigation drawer menu and builds the top-level list of entries. Each
 * entry pairs a menu id with a title string and an icon drawable resource. It also holds mutable
 * state for a count, checking, expansion and optional child entries, and getNavMenuList produces a
 * fixed sequence of entries that varies only with login state.
 */
package com.galmebex.ui.home

import android.content.Context
import com.galmebex.R
import com.galmebex.dao.preferences.SharedPreferenceManager

class NavMenuData(var menuId: Int, title: String, drawableResId: Int) {
    var menuTitle: String? = title
    var menuIconDrawable: Int = drawableResId
    var count: Int = 0
    var parentId: Int = 0
    /**
     * Child entries; when this is null or empty, isSubMenu treats the entry as a plain item.
     */
    var subNavMenuDataList: List<NavMenuData>? = null
    var isChecked: Boolean = false
    var isCheckable: Boolean = false
    var isExpanded: Boolean = false

    /**
     * Secondary constructor for entries that can show a checked state, since the primary
     * constructor leaves isCheckable false.
     */
    constructor(menuId: Int, title: String, drawableResId: Int, checkable: Boolean)
            : this(menuId, title, drawableResId) {
        this.isCheckable = checkable
    }

    val isSubMenu: Boolean
        get() = subNavMenuDataList?.isNotEmpty() == true

    companion object {

        fun getNavMenuList(context: Context, sharedPreferenceManager: SharedPreferenceManager): List<NavMenuData> {
            val navMenuList = ArrayList<NavMenuData>()
            navMenuList.add(NavMenuData(R.id.nav_item_about, context.getString(R.string.about_galmebex), R.drawable.ic_outline_info_24px))
            navMenuList.add(NavMenuData(R.id.nav_item_about_ai, context.getString(R.string.about_galmebex_ai), R.drawable.ic_ai_svg))
            navMenuList.add(NavMenuData(R.id.nav_item_rate_us, context.getString(R.string.rate_us), R.drawable.ic_outline_play_arrow_24px))
            navMenuList.add(NavMenuData(R.id.nav_item_terms_of_use, context.getString(R.string.privacy_policy), R.drawable.ic_outline_bug_report_24px))
            navMenuList.add(NavMenuData(R.id.nav_item_feedback, context.getString(R.string.feedback_support), R.drawable.ic_outline_thumb_up_24px))
            // The recycle bin entry is added only for a logged-in user, so the list has seven
            // entries when logged in and six otherwise, with settings always last.
            if (sharedPreferenceManager.isUserLoggedIn()) {
                navMenuList.add(NavMenuData(R.id.nav_item_recycle, context.getString(R.string.recycle_bin), R.drawable.ic_delete_black_24dp))
            }
            navMenuList.add(NavMenuData(R.id.nav_item_settings, context.getString(R.string.settings), R.drawable.ic_outline_settings_24px))


            return navMenuList
        }
    }
}
