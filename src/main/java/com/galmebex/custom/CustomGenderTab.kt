/*
 * A horizontal two-option selector. init builds a fixed list of tab items, turns each into a card
 * with a centred label, and selects the first. Tapping a card selects it by its view id:
 * selectTabItemAt walks all children, marks the matching card and its TabItem selected, raises it
 * with elevation, and records its child index. The card and text colour lists follow the selected
 * state. The child index also serves as the index into mTabItemList, which holds only while cards
 * are added in list order and no other children are added.
 */
package com.galmebex.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.galmebex.R
import com.galmebex.utils.DimensionUtil

class CustomGenderTab : LinearLayout {
    private var mSelectedTabItem: TabItem? = null
    /**
     * Stays -1 until the first selection in init; getSelectedText indexes the list with it.
     */
    private var mSelectedTabIndex = -1
    private val mTabItemList: MutableList<TabItem> = ArrayList()
    private var tabClickListener: ITabClickListener? = null
    private var cornerRadius = 8f

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        orientation = HORIZONTAL

        mTabItemList.add(
            TabItem(R.id.male_id, "Male", R.drawable.ic_favorite_black_24dp)
        )
        mTabItemList.add(
            TabItem(
                R.id.female_id,
                "Female",
                R.drawable.ic_local_offer_black_24dp
            )
        )

        // Clears any children so that child i matches list item i, which selectTabItemAt relies
        // on.
        removeAllViews()
        var index = 0
        for (item in mTabItemList) {
            item.position = index++
            addTab(item)
        }
        // Runs inside the constructor, before a listener can be set, so this first selection
        // notifies nobody.
        selectTabItemAt(R.id.male_id)
    }

    private fun addTab(tabItem: TabItem) {
        val cardView = CardView(context)
        // The id is what a click passes to selectTabItemAt, and the tag carries the item whose
        // selected flag gets updated.
        cardView.id = tabItem.tabItemId
        cardView.tag = tabItem
        cardView.radius = 12f

        val states = arrayOf(
            intArrayOf(android.R.attr.state_selected),
            intArrayOf()
        )
        // Selected cards use the first colour; every other state falls through to the empty state
        // set and uses grey.
        val colors = intArrayOf(
            Color.parseColor("#3A3A59"),
            ContextCompat.getColor(cardView.context, R.color.md_grey_400)
        )

        cardView.setCardBackgroundColor(ColorStateList(states, colors))

        val paddingHorizontal =
            context.resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)


        val textView = TextView(context)
        textView.setPadding(
            paddingHorizontal,
            (paddingHorizontal * 0.5).toInt(),
            paddingHorizontal,
            (paddingHorizontal * 0.5).toInt()
        )
        textView.text = tabItem.tabTitle
        textView.textSize = 11f
        textView.gravity = Gravity.CENTER

        val tabTextTagStates = arrayOf(
            intArrayOf(android.R.attr.state_selected),
            intArrayOf()
        )
        val tabTextTagColors = intArrayOf(
            Color.WHITE,
            Color.parseColor("#869099")
        )
        textView.setTextColor(ColorStateList(tabTextTagStates, tabTextTagColors))
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        cardView.addView(textView, params)

        cardView.setOnClickListener { v: View -> selectTabItemAt(v.id) }

        val cardViewLayoutParams = LayoutParams(
            DimensionUtil.dpToPx(context, 82f),
            DimensionUtil.dpToPx(context, 36f)
        )
        // marginEnd respects right-to-left layouts from API 17; earlier versions only have
        // rightMargin. The margins of 20 and 10 are raw pixels, unlike the size, which is
        // converted from dp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            cardViewLayoutParams.marginEnd = 20
        } else {
            cardViewLayoutParams.rightMargin = 20
        }
        cardViewLayoutParams.topMargin = 10
        cardViewLayoutParams.bottomMargin = 10
        addView(cardView, cardViewLayoutParams)
    }

    private fun selectTabItemAt(viewId: Int) {
        val size = this.childCount
        for (i in 0 until size) {
            val item = this.getChildAt(i)
            // Every child is visited, so the card that was selected before is cleared in the same
            // pass.
            val select = item.id == viewId
            val tag = item.getTag() ?:       // This case should never happen. All TabItem views must have a TabItem instance in their view tag property.
        continue
            (tag as TabItem).selected = select
            item.setSelected(select)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Elevation lifts the selected card only from Lollipop.
                val elevation = if (select) 12f else 0f
                item.elevation = elevation
            }
            if (select) {
                mSelectedTabIndex = i
                // The listener fires on each selection, including a tap on the tab that is already
                // selected.
                tabClickListener?.onTabSelected(mTabItemList[i])
            }
        }
    }

    /**
     * Needs a selection to have happened; init always makes one, so after construction the index
     * is 0 or 1, not -1.
     */
    fun getSelectedText(): String? {
        return mTabItemList[mSelectedTabIndex].tabTitle
    }

    fun getTabClickListener(): ITabClickListener? {
        return tabClickListener
    }

    fun setTabClickListener(tabClickListener: ITabClickListener?) {
        this.tabClickListener = tabClickListener
    }


    interface ITabClickListener {
        fun onTabSelected(tabItem: TabItem)
    }
}
