/*
 * Builds a horizontal two-tab switch. Construction creates two fixed TabItems and inflates one
 * view per item. Each view gets a state-driven background, text colour and icon tint, so
 * afterwards only the selected flag has to change. A tap calls selectTabItemAt, which first asks
 * tabClickListener and, if the tap is accepted, walks the child views to mark the matching one
 * selected and store its id in selectedTabItemId. That id is the layout's only selection state:
 * onSaveInstanceState writes it to a Bundle, and initWithSaveInstanceState feeds it back through
 * selectTabItemAt with isPressed set to false.
 */
package com.galmebex.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.galmebex.R
import com.galmebex.utils.ColorUtil
import com.galmebex.utils.DrawableUtil
import java.util.ArrayList

/**
 * Toggle between different item called Tab Layout
 */
@Suppress("NAME_SHADOWING")
class SwitchTabLayout : LinearLayout {

    companion object {
        /**
         * Bundle key that onSaveInstanceState writes the selected id under and
         * restoreSelectedTabItemId looks for.
         */
        const val SELECTED_TAB_ITEM_ID: String = "selected_tab_item_id"
    }

    /**
     * Bundle handed to initWithSaveInstanceState, kept so restoreSelectedTabItemId can read it.
     */
    private var savedInstanceState: Bundle? = null
    var tabClickListener: ITabClickListener? = null
    /**
     * The property already produces a JVM setter named setTabClickListener, so this function gets
     * another JVM name to avoid a clash; Kotlin callers still call it as setTabClickListener.
     */
    @JvmName("tabClickListenerSetter") fun setTabClickListener(listener: ITabClickListener?) { tabClickListener = listener }
    /**
     * Child index of the last tab matched in selectTabItemAt; it is -1 until a selection call
     * matches a tab.
     */
    private var mSelectedTabIndex: Int? = -1
    /**
     * Assigned in init, which every constructor calls, so it is set before any tab can be clicked
     * or selected.
     */
    private lateinit var mTabItemList: List<TabItem>
    /**
     * Read from the cornerRadius attribute in init, keeping 8.0 when the attribute is absent.
     */
    private var cornerRadius: Float = 8.0f
    /**
     * Corner radius passed to DrawableUtil for every state shape of a tab background.
     */
    private val curveRadius: Float = 30.0f

    /**
     * Property initializers run after the super constructor and before each constructor body, so
     * this colour is already read when init builds the tabs.
     */
    private val mAccentColor = ColorUtil.getAttributeColor(context, R.attr.colorAccent)

    /**
     * Id of the tab last chosen through selectTabItemAt. While it is -1, the tab at position 0 is
     * drawn selected, but this value stays -1.
     */
    var selectedTabItemId: Int = -1

    /**
     * All three constructors funnel into init, so every way of creating the view produces the same
     * two tabs.
     */
    constructor(context: Context) : super(context) {
        init(context, null)

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    /**
     * Inflates the tabs in list order, so list index, position and child index coincide: 0 for the
     * offers tab and 1 for the promotions tab.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        @Suppress("SpellCheckingInspection")
        val tabItems = ArrayList<TabItem>()
        val offerTitle = context.getString(R.string.label_offers)
        tabItems.add(TabItem(R.id.bg_tab_item_id, offerTitle, R.drawable.ic_favorite_black_24dp))
        val promotionTitle = context.getString(R.string.label_promotions)
        tabItems.add(
            TabItem(
                R.id.standard_tab_item_id,
                promotionTitle,
                R.drawable.ic_local_offer_black_24dp
            )
        )

        mTabItemList = tabItems

        // init orientation for linearLayout
        orientation = HORIZONTAL

        // read attribute
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchTabLayout)
        // getDimension returns pixels scaled from the attribute's unit; the 8.0 default is used as
        // it is.
        cornerRadius = typedArray.getDimension(R.styleable.SwitchTabLayout_cornerRadius, 8.0f)

        // release typedArray
        typedArray.recycle()

        // Starts the loop from an empty layout so child indices line up with tab positions.
        removeAllViews()

        for ((index, item) in mTabItemList.withIndex()) {
            // position decides both the initial selection (position 0) and which side of the tab
            // gets a margin in addOfferTab.
            item.position = index

            // add tab
            addOfferTab(item)
        }
    }

    /**
     * Binds one item to an inflated view (id, tag, background, colours, icon, click handler) and
     * appends it; init calls this once per item.
     */
    private fun addOfferTab(tabItem: TabItem) {
        // inflate tab view
        val tabView =
            LayoutInflater.from(context).inflate(R.layout.offer_switch_tab_view, this, false)

        // alloc indices for UI
        tabView.id = tabItem.tabItemId
        // The TabItem tag is how selectTabItemAt recognises tab children and updates their
        // selected flag.
        tabView.tag = tabItem
        // A new drawable is built per tab, so each view keeps its own drawable state.
        tabView.background = getSelectionDrawable()
        // With no selection yet (-1) the first tab starts selected; otherwise the tab whose id
        // matches the stored id does.
        tabView.isSelected =
            if (selectedTabItemId == -1) tabItem.position == 0 else tabView.id == selectedTabItemId

        // set title
        val titleTextView = tabView.findViewById<TextView>(R.id.text_tab_title)
        titleTextView.apply {
            text = tabItem.tabTitle
            // The first matching state wins: selected or pressed gives white text, and anything
            // else gives the accent colour, which contrasts with the matching background shape.
            val colorState = ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf(android.R.attr.state_pressed),
                    intArrayOf()
                ),
                intArrayOf(
                    Color.WHITE, Color.WHITE, mAccentColor
                )
            )
            setTextColor(colorState)
        }

        // set icon
        val iconImageView = tabView.findViewById<AppCompatImageView>(R.id.image_tab_icon)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iconImageView.imageTintList = ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf(android.R.attr.state_pressed),
                    intArrayOf()
                ),
                intArrayOf(
                    Color.WHITE, Color.WHITE, mAccentColor
                )
            )
        } else {
            // Negated states such as -state_pressed match any view lacking that state, so the
            // order selected, pressed, unpressed, unselected gives the same white-or-accent result
            // as the Lollipop list.
            ImageViewCompat.setImageTintList(
                iconImageView, ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_selected),
                        intArrayOf(android.R.attr.state_pressed),
                        intArrayOf(-android.R.attr.state_pressed),
                        intArrayOf(-android.R.attr.state_selected)
                    ),
                    intArrayOf(
                        Color.WHITE,
                        Color.WHITE,
                        mAccentColor,
                        mAccentColor
                    )
                )
            )
        }
        iconImageView.setImageDrawable(
            ContextCompat.getDrawable(iconImageView.context, tabItem.iconResId)
        )

        // The view id was set to tabItemId above; isPressed true lets the listener reject the tap.
        tabView.setOnClickListener {
            selectTabItemAt(it.id, true)
        }

        val layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        // Even positions get an end margin and odd positions a start margin, so tabs 0 and 1 leave
        // 12 + 12 = 24 raw pixels between them. Weight 1 on both MATCH_PARENT widths splits the
        // row equally.
        if (tabItem.position % 2 == 0) {
            // marginEnd and marginStart need API 17; older versions use right and left.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                layoutParams.marginEnd = 12
            else layoutParams.rightMargin = 12
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                layoutParams.marginStart = 12
            else layoutParams.leftMargin = 12
        }

        addView(tabView, layoutParams)
    }

    /**
     * Same binding steps as addOfferTab, but it inflates the standard layout and uses 10 px per
     * side, leaving 20 px between adjacent tabs.
     */
    private fun addTab(tabItem: TabItem) {
        // inflate tab view
        val tabView =
            LayoutInflater.from(context).inflate(R.layout.standard_switch_tab_view, this, false)

        // alloc indices for UI
        tabView.id = tabItem.tabItemId
        tabView.tag = tabItem
        tabView.background = getSelectionDrawable()
        tabView.isSelected =
            if (selectedTabItemId == -1) tabItem.position == 0 else tabView.id == selectedTabItemId

        // set title
        val titleTextView = tabView.findViewById<TextView>(R.id.text_tab_title)
        titleTextView.apply {
            text = tabItem.tabTitle
            val colorState = ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf(android.R.attr.state_pressed),
                    intArrayOf()
                ),
                intArrayOf(
                    Color.WHITE, Color.WHITE, mAccentColor
                )
            )
            setTextColor(colorState)
        }

        // set icon
        val iconImageView = tabView.findViewById<AppCompatImageView>(R.id.image_tab_icon)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iconImageView.imageTintList = ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf(android.R.attr.state_pressed),
                    intArrayOf()
                ),
                intArrayOf(
                    Color.WHITE, Color.WHITE, mAccentColor
                )
            )
        } else {
            ImageViewCompat.setImageTintList(
                iconImageView, ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_selected),
                        intArrayOf(android.R.attr.state_pressed),
                        intArrayOf(-android.R.attr.state_pressed),
                        intArrayOf(-android.R.attr.state_selected)
                    ),
                    intArrayOf(
                        Color.WHITE,
                        Color.WHITE,
                        mAccentColor,
                        mAccentColor
                    )
                )
            )
        }
        iconImageView.setImageDrawable(
            ContextCompat.getDrawable(iconImageView.context, tabItem.iconResId)
        )

        tabView.setOnClickListener {
            selectTabItemAt(it.id, true)
        }

        val layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        if (tabItem.position % 2 == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                layoutParams.marginEnd = 10
            else layoutParams.rightMargin = 10
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                layoutParams.marginStart = 10
            else layoutParams.leftMargin = 10
        }

        addView(tabView, layoutParams)
    }

    /**
     * StateListDrawable uses the first entry whose states match, so a selected tab that is pressed
     * still shows the selected shape. The empty state set comes last as the fallback. The 200 ms
     * fades animate changes of isSelected.
     */
    private fun getSelectionDrawable(): Drawable {
        val selectorDrawable = StateListDrawable()
        selectorDrawable.setEnterFadeDuration(200)
        selectorDrawable.setExitFadeDuration(200)
        selectorDrawable.addState(
            intArrayOf(android.R.attr.state_selected),
            DrawableUtil.getShapeDrawable(curveRadius, mAccentColor)
        )
        // The pressed shape is filled with ColorUtil.manipulateColor's variant of the accent
        // colour.
        selectorDrawable.addState(
            intArrayOf(android.R.attr.state_pressed),
            DrawableUtil.getShapeDrawable(curveRadius, ColorUtil.manipulateColor(mAccentColor))
        )
        // The fallback uses the four-argument getShapeDrawable overload with the accent colour.
        selectorDrawable.addState(
            intArrayOf(),
            DrawableUtil.getShapeDrawable(curveRadius, 0, 2, mAccentColor)
        )
        return selectorDrawable
    }

    /**
     * Marks the tab whose view id equals tabItemId. isPressed is true for taps and false for
     * restored state. Example: selecting the promotions id marks child 1, sets mSelectedTabIndex
     * to 1 and clears child 0.
     */
    fun selectTabItemAt(tabItemId: Int, isPressed: Boolean) {
        Log.d("Switch", "####selectTabItemAt -> $tabItemId")
        // check if tab already selected
        if (selectedTabItemId == tabItemId) {
            // Repeating the current selection neither changes views nor notifies the listener.
            return
        }

        // The listener is asked before any tab changes; a press it rejects leaves every tab, and
        // the stored id, as they were.
        val accepted = mTabItemList.firstOrNull { it.tabItemId == tabItemId }
            ?.let { tabClickListener?.onTabSelected(it, isPressed) } ?: true
        // Only taps can be rejected: when isPressed is false the listener is still called, but its
        // answer is ignored. An id with no TabItem, or a null listener, counts as accepted.
        if (isPressed && !accepted) return

        // if not then traverse all children of LinearLayout until found the child match with the id if we found then set like it's selected
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val tag = child.tag
            // Only tagged children, which are the tab views, are touched. The stored id is written
            // in this branch whether or not any child's id matched.
            if (tag != null) {
                val isSelected = child.id == tabItemId
                if (isSelected) {
                    mSelectedTabIndex = i
                }

                (tag as TabItem).selected = isSelected

                // Setting selected on the tab, its title and its icon drives the background and
                // colour state lists.
                child.isSelected = isSelected
                val textTitle = child.findViewById<TextView>(R.id.text_tab_title)
                textTitle.isSelected = isSelected

                val imageTabItem = child.findViewById<AppCompatImageView>(R.id.image_tab_icon)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imageTabItem.isSelected = isSelected
                } else {
                    // Before Lollipop the icon colour is set directly by a colour filter: white
                    // for the chosen tab, accent for the others.
                    imageTabItem.setColorFilter(if (isSelected) Color.WHITE else mAccentColor)
                }

                // save selected tab id
                selectedTabItemId = tabItemId
            }
        }
    }

    /**
     * Plain method, not the framework's View save callback, so the owner must call it. It writes
     * -1 if no selection call has happened yet.
     */
    fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(SELECTED_TAB_ITEM_ID, selectedTabItemId)
    }

    /**
     * Tabs already exist after construction, so this can be called any time afterwards. A saved -1
     * equal to the current -1 hits the early return and changes nothing.
     */
    fun initWithSaveInstanceState(savedInstanceState: Bundle?) {
        // Keeps the bundle and selects the tab saved in it.
        this.savedInstanceState = savedInstanceState
        restoreSelectedTabItemId()
    }

    private fun restoreSelectedTabItemId() {
        // A null bundle or a missing key leaves the selection as it is.
        if (savedInstanceState != null && savedInstanceState!!.containsKey(SELECTED_TAB_ITEM_ID)) {
            // isPressed false means the listener is told but cannot block the restore.
            selectTabItemAt(savedInstanceState!!.getInt(SELECTED_TAB_ITEM_ID, -1), false)
        }
    }

    /**
     * Returning false rejects a tap; the return value is ignored for restored selections.
     */
    interface ITabClickListener {
        fun onTabSelected(tabItem: TabItem, isPressed: Boolean): Boolean
    }

}
