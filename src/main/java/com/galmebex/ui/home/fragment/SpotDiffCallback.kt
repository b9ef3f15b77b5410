/*
 * Tells DiffUtil how two sponsor lists differ: two items are the same entry when their ids match,
 * and that entry is unchanged only when the whole objects are equal.
 */
package com.galmebex.ui.home.fragment

import androidx.recyclerview.widget.DiffUtil

import com.galmebex.dao.model.sponsor.SponsorDetail

class SpotDiffCallback(private val old: List<SponsorDetail>, private val new: List<SponsorDetail>)
    : DiffUtil.Callback() {

    override fun getOldListSize(): Int = old.size

    override fun getNewListSize(): Int = new.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return old[oldItemPosition].id == new[newItemPosition].id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Uses equals, so a data-class model compares every property and any other type compares
        // by reference.
        return old[oldItemPosition] == new[newItemPosition]
    }

}
