/*
 * Shows a titled row of sponsors as a ViewPager whose pages are drawn stacked like cards instead
 * of sliding side by side. onBindViewHolder sets the title, builds a ViewPagerAdapter over the
 * section's list and installs ViewPagerStack as the page transformer. The adapter inflates one
 * sponsor page per list entry and uses each page's View as its key object.
 */
package com.galmebex.ui.home.fragment

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.galmebex.R
import com.galmebex.dao.model.sponsor.SponsorDetail
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener

class SponsorPagerVH(
    view: View,
    val viewType: Int,
    val onRecyclerViewClickListener: OnRecyclerViewClickListener?
) : RecyclerView.ViewHolder(view) {
    private val textTitle: TextView = view.findViewById(R.id.text_section_title)
    private val viewPager: ViewPager = view.findViewById(R.id.view_pager)

    fun onBindViewHolder(section: HomeSection<SponsorDetail>) {
        textTitle.text = section.sectionTitle
        // Keeping as many offscreen pages as there are sponsors keeps every page attached, so the
        // cards behind the current one can be drawn.
        viewPager.offscreenPageLimit = section.list.size
        // With reverse drawing order, earlier pages are drawn last, so the current page sits on
        // top of the ones stacked behind it.
        viewPager.setPageTransformer(true, ViewPagerStack())
        viewPager.adapter = ViewPagerAdapter(itemView.context, section.list)
    }

    class ViewPagerAdapter(
        context: Context,
        private val list: List<SponsorDetail>
    ) : PagerAdapter() {
        val inflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount(): Int {
            return list.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object` // Return true if the object is the view, false otherwise
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The object is the View returned by instantiateItem, so it can be removed from the
            // container directly.
            container.removeView(`object` as View?)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val data: SponsorDetail = list[position]
            val view = inflater.inflate(R.layout.sponsor_item_view, container, false)
            // The page stores its list index in its tag.
            view.tag = position
            view.findViewById<TextView>(R.id.item_title).text = data.name
            view.findViewById<ImageView>(R.id.item_image).onBindThumbnailImage(data.image)
            container.addView(view)
            return view
        }

        override fun getItemPosition(`object`: Any): Int {
            // Forces pages to be recreated whenever the data set changes
            return POSITION_NONE
        }
    }

    class ViewPagerStack : ViewPager.PageTransformer {
        override fun transformPage(page: View, position: Float) {
            Log.d("transformPage","####transformPage.position - $position")
            // Only the current page and the pages to its right are transformed. Pages swiped off
            // to the left keep the values they last received.
            if (position >= 0) {

                page.scaleX = 0.9f - position * 0.05f
                page.scaleY = 0.9f

                // Shifting each page back by its width times position cancels the normal sideways
                // offset, so the pages pile up in place. The current page (position 0) has scaleX
                // 0.9 and no shift, and the next page (position 1) has scaleX 0.85 and sits 20 px
                // lower, beneath it.
                page.translationX = -page.width * position
                page.translationY = 20 * position

            }
        }
    }
}
