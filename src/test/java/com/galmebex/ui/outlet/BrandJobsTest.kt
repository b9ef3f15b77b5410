/*
 * Robolectric tests drive the brand screens: the Brands tab with its category pages, the
 * tag-filtered brand list, brand search, the brand page and its photo gallery. Each test reads
 * what the screens show and which activity a tap starts. Every test gets a fresh AppRig that is
 * signed in before the test and stopped after it. Replies arrive asynchronously, so the tests poll
 * with waitUntil until the expected state appears. Helpers seed extra data straight into the
 * server's store and read stored rows back to check what a tap wrote.
 */
package com.galmebex.ui.outlet

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galmebex.R
import com.galmebex.custom.ActionButton
import com.galmebex.custom.EmptyStateLayout
import com.galmebex.network.ApiRetrofit
import com.galmebex.ui.AppRig
import com.galmebex.ui.held
import com.galmebex.ui.AppRig.Companion.pull
import com.galmebex.ui.AppRig.Companion.shownTexts
import com.galmebex.ui.AppRig.Companion.waitUntil
import com.galmebex.helper.gallery.GalleryActivity
import com.galmebex.helper.gallery.GalleryFragment
import com.galmebex.helper.gallery.PhotoDetail
import com.galmebex.ui.login.main.LoginActivity
import com.galmebex.ui.outlet.detail.CompanyDetailActivity
import com.galmebex.ui.outlet.page.BrandPaginationActivity
import com.galmebex.ui.outlet.search.SearchOutletActivity
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs J21-J24 (brands tab, tag-filtered list, search, brand page) against the replacement backend. */
@RunWith(RobolectricTestRunner::class)
class BrandJobsTest {

    /**
     * Built anew in setUp for every test; lateinit, so touching it before setUp throws.
     */
    private lateinit var rig: AppRig

    @Before
    fun setUp() {
        rig = AppRig()
        // Screens therefore load as a signed-in member; j24A switches to a guest inside the test.
        rig.signIn()
    }

    /**
     * JUnit runs this after every test, failed ones included, so one test's rig never outlives it.
     */
    @After
    fun tearDown() = rig.stop()

    /** The brand names the Brands tab's visible category page shows, once loaded. */
    private fun shownBrands(brands: BrandFragment): List<String> {
        // Starts empty, so if no page is on screen yet the condition below stays false and
        // waitUntil keeps polling.
        var names = emptyList<String>()
        waitUntil("brands") {
            // Several category pages can be attached at once, so only the page that is both
            // visible and resumed counts as the one shown.
            val page = brands.childFragmentManager.fragments.firstOrNull { it.isVisible && it.isResumed }
            // A missing page, view or list anywhere in the chain yields null, which orEmpty turns
            // into an empty list.
            names = page?.view?.findViewById<RecyclerView>(R.id.recycler_view)?.let { shownTexts(it, R.id.text_title) }.orEmpty()
            // An empty category would never satisfy this, so the wait times out rather than
            // returning an empty list.
            names.isNotEmpty()
        }
        return names
    }

    @Test
    fun j21BrandsTabListsEachCategoryNearestFirst() {
        val (home, tab) = rig.homeTab(R.id.navigation_brands)
        val brands = tab as BrandFragment
        val tabs = brands.requireView().findViewById<TabLayout>(R.id.tab_layout)
        // Four tabs are expected: "All" plus three categories.
        waitUntil("categories") { tabs.tabCount == 4 }
        assertEquals(listOf("All", "Food & Drinks", "Fashion", "Wellness"),
            (0 until 4).map { tabs.getTabAt(it)!!.text.toString() })
        // The All page shows every brand, in the nearest-first order the test name asserts.
        assertEquals(listOf("Stack Burgers", "Bean Street Cafe", "Stride Shoes", "Calm Spa"), shownBrands(brands))

        // Selecting index 1 ("Food & Drinks") switches pages, and the wait runs until that page
        // shows its two brands.
        tabs.getTabAt(1)!!.select()
        waitUntil("food") { shownBrands(brands).size == 2 }
        // Looked up again because the visible page changed with the tab.
        val page = brands.childFragmentManager.fragments.first { it.isVisible && it.isResumed }
        val list = page.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(listOf("Nearest Branch: JLT", "Nearest Branch: Marina"), shownTexts(list, R.id.text_brand))

        // On the Food page the second row is Bean Street Cafe, the brand with id 1 (companyPage(1)
        // in j24 shows the same name).
        list.getChildAt(1).findViewById<View>(R.id.brand_item_view).performClick()
        // nextStartedActivity takes the next intent the home activity started.
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(CompanyDetailActivity::class.java.name, opened.component!!.className)
        // The default 0 makes a missing extra fail the check.
        assertEquals(1, opened.getIntExtra(CompanyDetailActivity.COMPANY_ID_KEY, 0))
    }

    /**
     * Starts CompanyDetailActivity with the given company id and takes it through setup() to the
     * resumed state.
     */
    private fun companyPage(id: Int) = Robolectric.buildActivity(CompanyDetailActivity::class.java,
        Intent(rig.app, CompanyDetailActivity::class.java).putExtra(CompanyDetailActivity.COMPANY_ID_KEY, id)).setup().get()

    /**
     * singleOrNull gives null when the company has no row or more than one, so a duplicated row
     * would also make the waits on it time out.
     */
    private fun favouriteStatus(companyId: Int) =
        rig.rows("favCompanies").singleOrNull { it["company_id"].asInt == companyId }?.get("status")?.asInt

    /** Eleven copies of Calm Spa, each with a copy of its Fitness offer. */
    private fun addElevenSpaBrands() {
        // The seeded copies go into the lists the store holds, so later replies include them.
        val companies = rig.server.store().held<MutableList<JsonObject>>("companies")
        val offers = rig.server.store().held<MutableList<JsonObject>>("offers")
        // Company 4 is Calm Spa (see j24A), and offer 205 is its Fitness offer.
        val spa = companies.first { it["id"].asInt == 4 }
        val fitness = offers.first { it["id"].asInt == 205 }
        // n = 1..11 gives companies 101–111, each linked by company_id to its own offer 2001–2011;
        // deepCopy leaves the original Calm Spa untouched.
        for (n in 1..11) {
            companies.add(spa.deepCopy().apply { addProperty("id", 100 + n); addProperty("brand_name", "Calm Spa $n") })
            offers.add(fitness.deepCopy().apply { addProperty("id", 2000 + n); addProperty("company_id", 100 + n) })
        }
    }

    @Test
    fun j21APullWhileTheNextPageLoadsStartsTheListAfresh() {
        // Eleven more brands with a Fitness offer make fifteen: two pages.
        addElevenSpaBrands()
        val brands = rig.homeTab(R.id.navigation_brands).second as BrandFragment
        var page: View? = null
        // With fifteen brands, the first page holds ten.
        waitUntil("the first page") {
            page = brands.childFragmentManager.fragments.firstOrNull { it.isVisible && it.isResumed }?.view
            page?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter?.itemCount == 10
        }
        val list = page!!.findViewById<RecyclerView>(R.id.recycler_view)
        // The end of the list asks for the next page (its loading row shows); the pull comes before the reply.
        shownTexts(list, R.id.text_title)
        // Laying out every row with shownTexts reached the end of the list, so ten brands plus one
        // loading row make eleven.
        assertEquals(11, list.adapter!!.itemCount)
        // The pull happens while the next-page request is still outstanding.
        pull(page!!.findViewById(R.id.swipe_refresh_layout))
        // The refresh drops the loading row and starts again from a first page of ten.
        waitUntil("the list afresh") { list.adapter!!.itemCount == 10 }
        // Laying out all rows again reaches the end, which asks for the second page.
        shownTexts(list, R.id.text_title)
        // 10 + 5 = 15 brands.
        waitUntil("the second page") { list.adapter!!.itemCount == 15 }
        // Fifteen distinct names means the reply to the older next-page request added no repeated
        // rows; any repeat would shrink the set.
        assertEquals(15, shownTexts(list, R.id.text_title).toSet().size)
    }

    @Test
    fun j22TagFilteredBrandListShowsTheBrandsWithThoseTags() {
        // Filters by offer tag id 7 and sets a toolbar title.
        val intent = Intent(rig.app, BrandPaginationActivity::class.java)
            .putExtra(BrandPaginationActivity.TITLE_KEY, "Filtered brands")
            .putIntegerArrayListExtra(BrandPaginationActivity.OFFER_TAG_IDS, arrayListOf(7))
        val page = Robolectric.buildActivity(BrandPaginationActivity::class.java, intent).setup().get()
        assertEquals("Filtered brands", page.findViewById<Toolbar>(R.id.toolbar).title)
        val list = page.findViewById<RecyclerView>(R.id.rv_outlet)
        waitUntil("brands") { shownTexts(list, R.id.text_title).isNotEmpty() }
        // Of the four brands, only Calm Spa is expected under tag 7.
        assertEquals(listOf("Calm Spa"), shownTexts(list, R.id.text_title))
        list.getChildAt(0).findViewById<View>(R.id.brand_item_view).performClick()
        // Calm Spa is company 4.
        assertEquals(4, shadowOf(page).nextStartedActivity.getIntExtra(CompanyDetailActivity.COMPANY_ID_KEY, 0))
    }

    @Test
    fun j22TheTagFilteredListPagesOnWithoutRepeats() {
        // Eleven more brands with a Fitness offer make twelve: two pages.
        addElevenSpaBrands()
        // No TITLE_KEY this time; only the tag filter is set.
        val intent = Intent(rig.app, BrandPaginationActivity::class.java)
            .putIntegerArrayListExtra(BrandPaginationActivity.OFFER_TAG_IDS, arrayListOf(7))
        val list = Robolectric.buildActivity(BrandPaginationActivity::class.java, intent).setup().get()
            .findViewById<RecyclerView>(R.id.rv_outlet)
        // Twelve brands match tag 7, so the first page stops at ten.
        waitUntil("the first page") { list.adapter!!.itemCount == 10 }
        // Reaching the end of the list (all rows laid out) asks for the next page.
        assertEquals(10, shownTexts(list, R.id.text_title).size)
        // 10 + 2 = 12.
        waitUntil("the second page") { list.adapter!!.itemCount == 12 }
        // Distinct names prove the second page repeats nothing from the first.
        assertEquals(12, shownTexts(list, R.id.text_title).toSet().size)
    }

    @Test
    fun j22ATagNoBrandHasShowsTheEmptyState() {
        val intent = Intent(rig.app, BrandPaginationActivity::class.java)
            .putIntegerArrayListExtra(BrandPaginationActivity.OFFER_TAG_IDS, arrayListOf(99))
        val page = Robolectric.buildActivity(BrandPaginationActivity::class.java, intent).setup().get()
        waitUntil("empty state") { page.findViewById<View>(R.id.empty_layout).visibility == View.VISIBLE }
        assertEquals("No brands found", page.findViewById<EmptyStateLayout>(R.id.empty_layout).title)
        // The empty state replaces the rows rather than sitting above stale ones.
        assertEquals(0, page.findViewById<RecyclerView>(R.id.rv_outlet).adapter!!.itemCount)
    }

    @Test
    fun j23SearchNeedsThreeLettersAndOpensTheBrandFound() {
        val search = Robolectric.buildActivity(SearchOutletActivity::class.java).setup().get()
        val field = search.findViewById<EditText>(R.id.edit_search)
        val list = search.findViewById<RecyclerView>(R.id.recycler_view)
        // Two letters are one short of the minimum.
        field.setText("sp")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("Keyword must be at least 3 characters.", ShadowToast.getTextOfLatestToast())
        // No search ran, so the list stays empty.
        assertEquals(0, list.adapter!!.itemCount)

        field.setText("spa")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil("results") { list.adapter!!.itemCount > 0 }
        assertEquals(listOf("Calm Spa"), shownTexts(list, R.id.text_title))
        // The row also carries the brand's nearest-branch label.
        assertEquals(listOf("Nearest Branch: Jumeirah"), shownTexts(list, R.id.text_brand))
        list.getChildAt(0).findViewById<View>(R.id.brand_item_view).performClick()
        assertEquals(4, shadowOf(search).nextStartedActivity.getIntExtra(CompanyDetailActivity.COMPANY_ID_KEY, 0))
    }

    @Test
    fun j23ASecondSearchShowsOnlyItsOwnResults() {
        val search = Robolectric.buildActivity(SearchOutletActivity::class.java).setup().get()
        val field = search.findViewById<EditText>(R.id.edit_search)
        val list = search.findViewById<RecyclerView>(R.id.recycler_view)
        // This snapshot of the live threads lets the next step pick out only the threads the first
        // search starts.
        val threads = Thread.getAllStackTraces().keys
        field.setText("burger")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The search's worker ends once it has handed its reply to the main thread.
        (Thread.getAllStackTraces().keys - threads).filter { it.name.startsWith("Thread-") }.forEach { it.join(15_000) }
        // The first reply waits on the main thread as the second search starts; its call is held.
        synchronized(ApiRetrofit) {
            // The second search starts while this test holds the monitor of ApiRetrofit, so any
            // code that synchronizes on that object waits until the block ends.
            field.setText("spa")
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            // Runs the pending main-thread work, which includes the "burger" reply, while the
            // "spa" search is still unanswered.
            shadowOf(Looper.getMainLooper()).idle()
            // The stale "burger" reply must not fill the list.
            assertEquals(0, list.adapter!!.itemCount)
            // The spinner stays up because the current search has had no reply yet.
            assertEquals(View.VISIBLE, search.findViewById<View>(R.id.progress_bar).visibility)
        }
        // Once the lock is released, the "spa" reply arrives.
        waitUntil("results") { list.adapter!!.itemCount > 0 }
        // Only the second search's brand shows, with no "burger" rows mixed in.
        assertEquals(listOf("Calm Spa"), shownTexts(list, R.id.text_title))
    }

    @Test
    fun j24BrandPageShowsTheBrandAndFollowsThenUnfollowsAfterConfirming() {
        val page = companyPage(1)
        val name = page.findViewById<TextView>(R.id.text_brand_name)
        // Company 1 is Bean Street Cafe.
        waitUntil("brand") { name.text == "Bean Street Cafe" }
        assertEquals("4.6", page.findViewById<TextView>(R.id.text_score).text)
        assertEquals(listOf("Sixth coffee on us"), shownTexts(page.findViewById(R.id.rv_offer), R.id.text_offer_title))
        // The member holds 3 of the offer's 5 hearts.
        assertEquals(listOf("3 / 5"), shownTexts(page.findViewById(R.id.rv_offer), R.id.text_heart_rating))
        val follow = page.findViewById<ActionButton>(R.id.item_fav)
        // The label is set once the follow state has loaded.
        waitUntil("follow state") { follow.text == "Follow Brand" }

        follow.performClick()
        // A followed brand has a favCompanies row with status 1.
        waitUntil("followed") { favouriteStatus(1) == 1 }
        assertEquals("Following Brand", follow.text)

        // Unfollowing asks first: Cancel keeps the brand followed.
        follow.performClick()
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Unfollow Bean Street Cafe?", prompt.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The negative button is Cancel, which leaves the label and the stored row unchanged.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertEquals("Following Brand", follow.text)
        follow.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Unfollowing keeps the row and sets its status to 0; if the row were removed,
        // favouriteStatus would return null and this wait would time out.
        waitUntil("unfollowed") { favouriteStatus(1) == 0 }
        assertEquals("Follow Brand", follow.text)
    }

    @Test
    fun j24AGuestIsSentToSignInAndAMissingBrandIsExplained() {
        // Switches the same rig to a guest session before the page opens.
        rig.signInAsGuest()
        val page = companyPage(4)
        waitUntil("brand") { page.findViewById<TextView>(R.id.text_brand_name).text == "Calm Spa" }
        page.findViewById<View>(R.id.item_fav).performClick()
        // A guest's follow tap opens the sign-in screen instead of writing a favourite.
        assertEquals(LoginActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        // No favourite row was stored.
        assertTrue(rig.rows("favCompanies").isEmpty())

        // Id 0 matches no brand, so the page shows a not-found dialog instead.
        companyPage(0)
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals("Brand details not found", message.text.toString())
    }

    @Test
    fun j39GalleryOpensOnTheTappedPhotoOfTheBrand() {
        val page = companyPage(1)
        val photos = page.findViewById<RecyclerView>(R.id.rv_photos)
        // Company 1 has two photos.
        waitUntil("photos") { shownTexts(photos, R.id.text_img_label).size == 2 }
        // Tapping the second photo (index 1) should open the gallery on that photo.
        photos.getChildAt(1).findViewById<View>(R.id.card_item_view).performClick()
        // The gallery fragment is added under the tag "gallery-tag"; the wait runs until its view
        // exists.
        waitUntil("gallery") { page.supportFragmentManager.findFragmentByTag("gallery-tag")?.view != null }
        val gallery = page.supportFragmentManager.findFragmentByTag("gallery-tag") as GalleryFragment
        val toolbar = gallery.requireView().findViewById<Toolbar>(R.id.gallery_toolbar)
        assertEquals("Bean Street Cafe", toolbar.title)
        val pager = gallery.requireView().findViewById<ViewPager>(R.id.view_pager)
        assertEquals(2, pager.adapter!!.count)
        // The pager opens on the tapped index.
        assertEquals(1, pager.currentItem)
        assertFalse(gallery.isHidden)

        // a gallery given no photos opens on no page
        val empty = GalleryFragment.newInstance(Bundle().apply {
            putParcelableArrayList(GalleryFragment.GALLERY_IMAGES, arrayListOf<PhotoDetail>())
        })
        empty.show(page.supportFragmentManager, "empty-gallery")
        waitUntil("empty gallery") { empty.view != null }
        // No photos means no pages.
        assertEquals(0, empty.requireView().findViewById<ViewPager>(R.id.view_pager).adapter!!.count)

        // the gallery screen started by an Intent names the brand in its toolbar
        val intent = Intent(page, GalleryActivity::class.java).putExtra("brand_name_key", "Bean Street Cafe")
        val screen = Robolectric.buildActivity(GalleryActivity::class.java, intent).setup().get()
        assertEquals("Bean Street Cafe", screen.findViewById<Toolbar>(R.id.toolbar).title)
    }
}
