/*
 * Carries trashed hearts and gifts to the view; either list may stay null.
 */
package com.galmebex.ui.bin

import com.galmebex.dao.model.heart.Hearts

class RecycleBinDataSet {

    var trashedHearts: MutableList<Hearts.Detail>? = null

    var trashedGifts: MutableList<Any>? = null
}
