/*
 * Shows a row of four pill-shaped tabs inside a horizontally scrolling view with its scroll bar
 * hidden. Construction installs a LinearLayout strip as the first child, builds the TabItem list,
 * numbers each item by position and inflates one view per item. Each view's id is the item's id
 * and its tag is the item itself. A tap goes through selectTabItemAt, which asks tabClickListener
 * first, scrolls the chosen tab toward the center, then updates the selected state of each tab
 * view with its title and icon. Tab colors derive from the theme accent color, which is read once
 * when the view is created.
 */
package com.galmebex.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.galmebex.R
import com.galmebex.helper.StateDrawableBuilder
import com.galmebex.utils.ColorUtil
import com.galmebex.utils.DrawableUtil

class HScrollTabLayout : HorizontalScrollView {

    /**
     * Consulted by selectTabItemAt before any tab state changes; when it is null, the change goes
     * ahead.
     */
    var tabClickListener: ITabClickListener? = null
    /**
     * Holds the strip index of the last tab whose id matched in selectTabItemAt, and -1 before any
     * match.
     */
    private var mSelectedTabIndex: Int? = -1

    /**
     * Corner radius shared by the four state shapes built in getSelectionDrawable.
     */
    private val curveRadius = 30f

    /**
     * Property initializers run before any constructor body calls init, so addTab and
     * getSelectionDrawable can already use this color.
     */
    private var mAccentColor = ColorUtil
        .getAttributeColor(context, R.attr.colorAccent)

    /**
     * Assigned in init, which every constructor calls, so it is set before any public method can
     * run.
     */
    private lateinit var linearLayout: LinearLayout
    private var mTabItemList: MutableList<TabItem> = mutableListOf()

    /**
     * The return value decides whether a tapped tab becomes selected: true lets the change
     * through, false leaves every tab's selection as it was.
     */
    interface ITabClickListener {
        fun onTabSelected(tabItem: TabItem): Boolean
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    /**
     * Called from each constructor; it clears existing children, installs the strip and adds the
     * tabs in list order.
     */
    fun init(context: Context) {
        isHorizontalScrollBarEnabled = false

        removeAllViews()

        val linearLayout = LinearLayout(context)
        this.linearLayout = linearLayout
        // Index 0 makes the strip the child that calculateScrollXForTab reads with getChildAt(0).
        // WRAP_CONTENT width lets the strip grow wider than this view, so it can scroll.
        super.addView(linearLayout, 0, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        linearLayout.removeAllViews()

        mTabItemList.add(TabItem(R.id.heart_tab_item_id, context.getString(R.string.my_hearts), R.drawable.ic_favorite_black_24dp))
        mTabItemList.add(TabItem(R.id.gift_tab_item_id, context.getString(R.string.my_gifts), R.drawable.ic_card_giftcard_svg))
        mTabItemList.add(TabItem(R.id.fav_offer_tab_item_id, context.getString(R.string.favorite_offers), R.drawable.ic_offer_twotone_24dp))
        mTabItemList.add(TabItem(R.id.fav_brand_tab_item_id, context.getString(R.string.following_brands), R.drawable.ic_store_mall_directory_twotone_24dp))

        // The index becomes each item's position, which addTab uses as the insertion index in the
        // strip and to mark position 0 as initially selected.
        mTabItemList.forEachIndexed { index, tabItem ->
            tabItem.position = index
            addTab(tabItem)
        }

    }

    /**
     * Inflating with this as parent but without attaching resolves the layout attributes. The
     * TabItem stored as the tag is how selectTabItemAt recognizes tab views among the strip's
     * children.
     */
    private fun addTab(tabItem: TabItem) {
        val layoutInflater = LayoutInflater.from(context)
        val tabItemView = layoutInflater.inflate(R.layout.scroll_tab_item_view, this, false)

        tabItemView.id = tabItem.tabItemId
        tabItemView.tag = tabItem

        tabItemView.background = getSelectionDrawable()
        // Only the first tab starts selected; a ViewGroup passes its selected state down to its
        // children, so its title and icon switch too.
        tabItemView.isSelected = (tabItem.position == 0)

        val textTabTitle = tabItemView.findViewById<TextView>(R.id.text_tab_title)
        textTabTitle.text = tabItem.tabTitle

        // ColorStateList uses the first state set that matches. Selected or pressed gives white
        // over the filled accent shape, and the empty set matches anything else, giving accent
        // over the outlined shape.
        val textColorStateList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf(android.R.attr.state_pressed), intArrayOf()),
            intArrayOf(Color.WHITE, Color.WHITE, mAccentColor))

        textTabTitle.setTextColor(textColorStateList)

        val imgCircle = tabItemView.findViewById<AppCompatImageView>(R.id.img_circle)

        // Below Lollipop the tint goes through ImageViewCompat. Its list adds explicit unpressed
        // and unselected entries, but it gives the same colors for every combination of the two
        // states.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgCircle.imageTintList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf(android.R.attr.state_pressed), intArrayOf()),
                intArrayOf(Color.WHITE, Color.WHITE, mAccentColor))
        } else {
            ImageViewCompat.setImageTintList(imgCircle, ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf(android.R.attr.state_pressed),
                    intArrayOf(-android.R.attr.state_pressed),
                    intArrayOf(-android.R.attr.state_selected)
                ),
                intArrayOf(Color.WHITE, Color.WHITE, mAccentColor, mAccentColor)))
        }
        imgCircle.setImageDrawable(ContextCompat.getDrawable(imgCircle.context, tabItem.iconResId))

        // Clicks pass the view id, which equals the TabItem id, with pressed set to true so the
        // listener can veto the change.
        tabItemView.setOnClickListener { v -> selectTabItemAt(v.id, true) }

        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val tabMargin = context.resources.getDimensionPixelSize(R.dimen.activity_h_h_m)
        // marginEnd exists only from API 17; older versions use rightMargin. Every tab, including
        // the last, gets this gap after it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            lp.marginEnd = tabMargin
        } else {
            lp.rightMargin = tabMargin
        }

        linearLayout.addView(tabItemView, tabItem.position, lp)
    }

    private fun getSelectionDrawable(): Drawable {

        val disabledColor = ContextCompat.getColor(context,R.color.md_grey_300)

        val normalDrawable = DrawableUtil.getShapeDrawable(curveRadius, 0, 2, mAccentColor)
        val selectedDrawable = DrawableUtil.getShapeDrawable(curveRadius, mAccentColor)
        val disabledDrawable = DrawableUtil.getShapeDrawable(curveRadius, disabledColor)
        val pressedDrawable = DrawableUtil.getShapeDrawable(curveRadius, ColorUtil.manipulateColor(mAccentColor))

        return StateDrawableBuilder()
            .setNormalDrawable(normalDrawable)
            .setDisabledDrawable(disabledDrawable)
            .setSelectedDrawable(selectedDrawable)
            .setPressedDrawable(pressedDrawable)
            .build()
    }

    /**
     * Centers the tab at position, then shifts toward the next tab by positionOffset times half
     * their summed widths, which is the distance between their centers. Example: left 300, width
     * 200, view width 400 gives base 200; with next width 100 and offset 0.5, it adds 75, giving
     * 275. smoothScrollTo clamps results outside the scroll range, so a negative value for the
     * first tab scrolls to 0.
     */
    private fun calculateScrollXForTab(position: Int, positionOffset: Float): Int {
        val tabStrip = getChildAt(0) as ViewGroup
        val selectedChild = tabStrip.getChildAt(position)
        val nextChild =
            if (position + 1 < tabStrip.childCount) tabStrip.getChildAt(position + 1) else null
        val selectedWidth = selectedChild?.width ?: 0
        val nextWidth = nextChild?.width ?: 0

        // base scroll amount: places center of tabView in center of parent
        val scrollBase = selectedChild!!.left + selectedWidth / 2 - width / 2
        // offset amount: fraction of the distance between centers of tabViews
        val scrollOffset = ((selectedWidth + nextWidth) * 0.5f * positionOffset).toInt()

        return scrollBase + scrollOffset
    }

    /**
     * The listener is called whether or not the change came from a press, but its answer matters
     * only when pressed is true. An id with no matching item gives changeTab true, so every tab is
     * deselected and no scroll happens.
     */
    fun selectTabItemAt(viewId: Int, pressed: Boolean) {

        val count = linearLayout.childCount
        // The listener is asked before any tab changes, so a pressed tab it rejects leaves every
        // tab as it was.
        val changeTab = mTabItemList.firstOrNull { it.tabItemId == viewId }
            ?.let { tabClickListener?.onTabSelected(it) } ?: true
        // Walks every strip child; only views carrying a TabItem tag are treated as tabs.
        for (index in 0 until count) {
            val child = linearLayout.getChildAt(index)
            val tag = child.tag
            if(tag!=null) {

                val isTargetTab = (child.id == viewId)

                if(isTargetTab) {
                    // The scroll and the stored index happen even when the listener rejects a
                    // pressed tab.
                    smoothScrollTo(calculateScrollXForTab(index, 0f), 0)
                    mSelectedTabIndex = index
                }

                // a pressed tab only changes when the listener accepts it
                if(!pressed || changeTab) {
                    (tag as TabItem).selected = isTargetTab
                    child.isSelected = isTargetTab

                    child.findViewById<View>(R.id.text_tab_title).isSelected = isTargetTab
                    child.findViewById<View>(R.id.img_circle).isSelected = isTargetTab
                }
            }
        }

    }

    /**
     * Wraps the state-dependent selection drawable in a ripple that is transparent normally and
     * uses the theme highlight color when pressed, focused or activated. With a null mask, the
     * ripple is clipped to the selection drawable's shape.
     */
    private val rippleSelectionDrawable: Drawable
        get() {
            // Lollipop and later read the platform attribute; earlier versions read the app's own
            // attribute with the same name.
            val colorControlHighlight =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    ColorUtil.getAttributeColor(context, android.R.attr.colorControlHighlight)
                else
                    ColorUtil.getAttributeColor(context, R.attr.colorControlHighlight)

            return RippleDrawable(
                getPressedColorSelector(Color.TRANSPARENT, colorControlHighlight),
                getSelectionDrawable(), null)
        }

    /**
     * The first matching entry wins, so the empty set must stay last as the fallback to
     * normalColor.
     */
    private fun getPressedColorSelector(normalColor: Int, pressedColor: Int): ColorStateList {
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_focused),
                intArrayOf(android.R.attr.state_activated),
                intArrayOf()
            ),
            intArrayOf(
                pressedColor,
                pressedColor,
                pressedColor,
                normalColor
            )
        )
    }

}
