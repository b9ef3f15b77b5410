/*
 * Feeds a ViewPager with one HeaderImageFragment per PhotoDetail; setPhotoDetails swaps the list
 * and notifies the pager.
 */
package com.galmebex.helper.gallery

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class HeaderImagePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(
    fm,
    FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) {

    private var list: List<PhotoDetail> = ArrayList()

    /**
     * The pager calls this only when no fragment exists yet for a position, so cached pages are
     * not rebuilt.
     */
    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()

        // The whole PhotoDetail is passed through.
        bundle.putParcelable(HeaderImageFragment.PHOTO_DETAILS, list[position])

        return HeaderImageFragment.newInstance(bundle)
    }

    override fun getCount(): Int {
        return list.size
    }


    fun setPhotoDetails(details: List<PhotoDetail>) {
        this.list = details
        notifyDataSetChanged()
    }
}
