/*
 * Supplies GalleryFragment's pager with one ImageFragment per PhotoDetail, passing on only
 * imageUrl.
 */
package com.galmebex.helper.gallery

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ImagePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(
    fm,
    FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) {

    private var list: List<PhotoDetail> = ArrayList()

    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()

        /**
         * We using key to put the imageUrl in bundle.
         */
        bundle.putString(ImageFragment.IMAGE_URL, list[position].imageUrl)

        return ImageFragment.newInstance(bundle)
    }

    override fun getCount(): Int {
        return list.size
    }


    /**
     * The list is kept by reference; changing it later without calling this again leaves the pager
     * unnotified.
     */
    fun setPhotoDetails(details: List<PhotoDetail>) {
        this.list = details
        notifyDataSetChanged()
    }
}
