package com.galmebex.helper.recyclerview.section

/**
 * An interface that needs to be implemented and passed to the {@link SectionedObjectsRecyclerAdapter}
 * for finding out the sectioned position of a normal position of an item.
 * Normally, when you add items to your Adapter, you will refer to the position within your items list,
 * and not refer the position within a sectioned list which contains items along with headers.
 * But to bind the data correctly with the view holder, we need the position within the sectioned list.
 */
interface ISectionPosition {
    /**
     * Takes an index in the plain items list and returns the index of the same item once headers
     * are counted in.
     */
    fun getSectionedPosition(position: Int): Int
}
