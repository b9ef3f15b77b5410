/*
 * One Robolectric test drives SearchDealActivity. A two-character keyword only raises a toast and
 * leaves the list empty. "burger" lists two deals, and tapping each opens a different screen
 * depending on its kind. A keyword with no match shows the empty state. A fresh signed-in AppRig
 * is built before each test and stopped after it.
 */
package com.galmebex.ui.search

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.galmebex.R
import com.galmebex.ui.AppRig
import com.galmebex.ui.AppRig.Companion.shownTexts
import com.galmebex.ui.AppRig.Companion.waitUntil
import com.galmebex.ui.offer.detail.OfferDetailActivity
import com.galmebex.ui.point.PointDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J17: searching deals by keyword against the replacement backend. */
@RunWith(RobolectricTestRunner::class)
class SearchDealActivityTest {

    /**
     * Created in setUp for every test and stopped in tearDown.
     */
    private lateinit var rig: AppRig

    @Before
    fun setUp() {
        rig = AppRig()
        rig.signIn()
    }

    @After
    fun tearDown() = rig.stop()

    @Test
    fun j17SearchNeedsThreeCharactersAndOpensTheOfferFound() {
        val search = Robolectric.buildActivity(SearchDealActivity::class.java).setup().get()
        val field = search.findViewById<EditText>(R.id.edit_search)
        val list = search.findViewById<RecyclerView>(R.id.recycler_view)

        // Two characters: only a hint, nothing searched.
        field.setText("bu")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("Keyword must be at least 3 characters.", ShadowToast.getTextOfLatestToast())
        // No search ran, so the list stays empty.
        assertEquals(0, list.adapter!!.itemCount)

        field.setText("burger")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Waits until both rows are laid out as child views, because getChildAt is used below.
        waitUntil("results") { list.childCount == 2 }
        assertEquals(listOf("Burger club", "Burger points"), shownTexts(list, R.id.text_title))

        // The second row, "Burger points", opens PointDetailActivity with offer id 202.
        list.getChildAt(1).findViewById<View>(R.id.offer_item_view).performClick()
        val points = shadowOf(search).nextStartedActivity
        assertEquals(PointDetailActivity::class.java.name, points.component!!.className)
        assertEquals(202, points.getIntExtra(OfferDetailActivity.OFFER_ID_KEY, 0))
        // The first row, "Burger club", opens OfferDetailActivity instead.
        list.getChildAt(0).findViewById<View>(R.id.offer_item_view).performClick()
        val offer = shadowOf(search).nextStartedActivity
        assertEquals(OfferDetailActivity::class.java.name, offer.component!!.className)
        // The type extra carries R.id.bg_tab_item_id.
        assertEquals(R.id.bg_tab_item_id, offer.getIntExtra(OfferDetailActivity.OFFER_TYPE_KEY, 0))

        field.setText("zzz")
        // "zzz" matches no deal.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil("empty state") { search.findViewById<View>(R.id.empty_layout).visibility == View.VISIBLE }
        // The empty state replaces the earlier "burger" rows.
        assertEquals(0, list.adapter!!.itemCount)
    }
}
