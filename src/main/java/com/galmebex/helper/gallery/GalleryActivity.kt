/*
 * Sets up a full-screen gallery screen. onCreate inflates the layout, hands the toolbar to the
 * base class, looks up the pager and its page indicator, and reads a brand name and logo from the
 * launching intent's extras. The brand name becomes the window title.
 */
package com.galmebex.helper.gallery

import android.os.Bundle
import android.util.Log
import androidx.viewpager.widget.ViewPager
import com.galmebex.R
import com.galmebex.ui.base.BaseActivity
import com.rd.PageIndicatorView
import kotlinx.android.synthetic.main.activity_gallery.*

class GalleryActivity : BaseActivity() {

    private var mSelectedPosition = 0

    private lateinit var viewPager: ViewPager

    private var mProductImageList = listOf<Any>()

    private var mTitle: String? = null

    private var brandLogo: String? = null

    private lateinit var mPageIndicatorView: PageIndicatorView

    private val pageChangeListener: ViewPager.OnPageChangeListener =
        object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {}

            // Moves the indicator's highlighted dot to the page the pager settles on; both count
            // from zero.
            override fun onPageSelected(position: Int) {
                mPageIndicatorView.setSelected(position)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        setUpToolbar(toolbar)
        viewPager = findViewById(R.id.view_pager)
        mPageIndicatorView = findViewById(R.id.pageIndicatorView)

        var title: String? = null
        // With no extras both values stay null, so the title is set to null.
        intent?.extras?.let {
            title = it.getString("brand_name_key")
            brandLogo = it.getString("brand_logo_key")
        }

        Log.i("Gallery", "####Title -> ${mTitle}")

        // this. is needed because the local title shadows the Activity's title property.
        this.title = title
    }

    companion object
}
