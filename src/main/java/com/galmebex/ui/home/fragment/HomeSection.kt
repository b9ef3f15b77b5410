/*
 * Holds one home section: its id, its title and its list of items.
 */
package com.galmebex.ui.home.fragment

class HomeSection<T>(
    val sectionId: Int = 0,
    val sectionTitle: String?) {
    var list: MutableList<T> = ArrayList()
    @JvmName("listSetter") fun setList(value: List<T>) { list = value.toMutableList() }
}
