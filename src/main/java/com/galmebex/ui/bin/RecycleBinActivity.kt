/*
 * Shows the recycle bin as two swipeable pages, hearts and gifts, each backed by its own trash
 * list fragment. onCreate builds the tab list, hands it to a BinPagerAdapter that maps each tab id
 * to a fragment, and ties the TabLayout to the ViewPager. Only after that does invalidateTabLayout
 * put a custom view on each generated tab, holding the title and icon tinted by theme attributes
 * for the selected and unselected states.
 */
package com.galmebex.ui.bin

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.galmebex.R
import com.galmebex.custom.TabItem
import com.galmebex.extension.applyImageColorState
import com.galmebex.ui.base.BaseActivity
import com.galmebex.ui.gift.trash.GiftTrashListFragment
import com.galmebex.ui.heart.trash.HeartTrashListFragment
import com.galmebex.utils.ColorUtil
import com.galmebex.utils.DrawableUtil

class RecycleBinActivity : BaseActivity() {
    private lateinit var pageList: List<TabItem>
    private lateinit var pagerAdapter: BinPagerAdapter
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recycle_bin)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setUpToolbar(toolbar)

        // This order sets the page order: index 0 is hearts and index 1 is gifts, and both the
        // adapter and the tab styling loop index into this list.
        pageList = mutableListOf<TabItem>().apply {
            add(TabItem(R.id.heart_tab_item_id, getString(R.string.hearts), R.drawable.ic_heart_24dp))
            add(TabItem(R.id.gift_tab_item_id, getString(R.string.gifts), R.drawable.ic_card_giftcard_svg))
        }

        viewPager = findViewById(R.id.view_pager)
        tabLayout = findViewById(R.id.tab_layout)

        pagerAdapter = BinPagerAdapter(supportFragmentManager, pageList)
        viewPager.adapter = pagerAdapter
        // setupWithViewPager creates the tabs from the adapter's page titles, so the tabs exist
        // only after this call; passing true lets the TabLayout rebuild them if the adapter
        // reports a change.
        tabLayout.setupWithViewPager(viewPager, true)

        // Must follow setupWithViewPager, since it sets custom views on the tabs that call just
        // created.
        invalidateTabLayout()
    }

    private fun invalidateTabLayout() {
        val selectedTabColor = ColorUtil.getAttributeColor(this, R.attr.tabItemSelectedColor)
        val unselectedTabColor = ColorUtil.getAttributeColor(this, R.attr.tabItemUnSelectedColor)
        val selectedIconTabColor = ColorUtil.getAttributeColor(this, R.attr.tabItemIconSelectedColor)
        val unselectedIconTabColor = ColorUtil.getAttributeColor(this, R.attr.tabItemIconUnSelectedColor)

        val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Tab positions match list indices, so index 1 styles the gifts tab; getTabAt returns null
        // for an index with no tab, and that item is then skipped.
        pageList.forEachIndexed { index, tabItem ->
            val tabItemView = layoutInflater.inflate(R.layout.recycle_tab_item_view, tabLayout, false)
            tabItemView.findViewById<TextView>(R.id.text_view).apply {
                text = tabItem.tabTitle

                setTextColor(
                    DrawableUtil.getTabTextColorStateList(
                        selectedTabColor,
                        unselectedTabColor
                    )
                )
            }
            tabItemView.findViewById<AppCompatImageView>(R.id.image_view).apply {
                setImageDrawable(ContextCompat.getDrawable(this@RecycleBinActivity, tabItem.iconResId))
                applyImageColorState(
                    selectedIconTabColor,
                    unselectedIconTabColor
                )
            }
            tabLayout.getTabAt(index)?.customView = tabItemView
        }
    }

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the page on screen reach the resumed state,
     * while other created pages stay at started.
     */
    inner class BinPagerAdapter(fm: FragmentManager, private val pageList: List<TabItem>) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            val item = pageList[position]
            // Picks the fragment by tab id rather than by position, so reordering pageList moves
            // the pages with it; position 1 yields the gift list, and an unknown id falls back to
            // the heart list.
            return when (item.tabItemId) {
                R.id.heart_tab_item_id -> {
                    HeartTrashListFragment.newInstance()
                }
                R.id.gift_tab_item_id -> {
                    GiftTrashListFragment.newInstance()
                }
                else -> {
                    HeartTrashListFragment.newInstance()
                }
            }
        }

        override fun getCount(): Int = pageList.size

        override fun getPageTitle(position: Int): CharSequence? {
            return pageList[position].tabTitle
        }
    }

}
