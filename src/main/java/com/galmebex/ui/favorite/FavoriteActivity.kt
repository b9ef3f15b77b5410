/*
 * Shows the user's favorites as two swipeable tabs, offers and brands. onCreate inflates the
 * layout, sets up the toolbar, attaches a SectionsPagerAdapter to the ViewPager and links the
 * TabLayout to the pager. The adapter supplies a FavoriteListFragment for each position and takes
 * its tab titles from pageList, so the fragment order and the title order must stay the same.
 */
package com.galmebex.ui.favorite

import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.galmebex.R
import com.galmebex.ui.base.BaseActivity
import com.galmebex.ui.favorite.list.FavoriteListFragment

class FavoriteActivity : BaseActivity() {

    lateinit var viewPager: ViewPager
    private var mSectionsPagerAdapter: SectionsPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)

        viewPager = findViewById(R.id.view_pager)

        // Create the adapter that will return a fragment for each section
        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)

        viewPager.adapter = mSectionsPagerAdapter
        val tabs = findViewById<TabLayout>(R.id.tabs)
        // The tabs are built from the adapter's page count and titles, so the adapter is attached
        // to the pager before this call.
        tabs.setupWithViewPager(viewPager)

    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches the
     * resumed state.
     */
    inner class SectionsPagerAdapter(
        fm: FragmentManager
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        var pageList: List<String>? = listOf("Offers", "Brands")


        override fun getItem(position: Int): Fragment {
            // getItem is called to instantiate the fragment for the given page.
            return when (position) {
                // Position 0 is offers and every other position, in practice 1, is brands, which
                // matches the order of pageList.
                0 -> FavoriteListFragment.newInstance(R.id.fav_offer_tab_item_id)
                else -> FavoriteListFragment.newInstance(R.id.fav_brand_tab_item_id)
            }


        }

        override fun getCount(): Int {
            // The pager gets two pages from pageList, and a null list gives zero pages.
            return pageList?.size ?: 0
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // The title uses the same index as getItem, so index 0 gives "Offers" and index 1
            // gives "Brands".
            return pageList?.get(position)
        }
    }
}
