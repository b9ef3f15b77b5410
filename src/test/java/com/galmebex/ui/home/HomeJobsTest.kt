/*
 * Runs the home-page jobs under Robolectric against the backend that AppRig starts and signs into
 * before each test. launchHome builds HomePageActivity and waits until the Home fragment's list
 * has its seven sections. Tabs are switched through the bottom navigation, and shownDeals reads
 * the titles of whichever child list inside a tab's fragment is visible. Location changes go
 * through the picker: the tests build ChangeLocationActivity from the intent home recorded,
 * search, pick, and hand its result back with receiveResult. Feeds, tabs and dialogs fill in
 * asynchronously, so checks poll with waitUntil, and started screens are read from Robolectric's
 * record of started intents.
 */
package com.galmebex.ui.home

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galmebex.R
import com.galmebex.custom.EmptyStateLayout
import com.galmebex.dao.model.category.CategoryDetail
import com.galmebex.dao.preferences.AppSettingPreference
import com.galmebex.dao.preferences.SharedPreferenceManager
import com.galmebex.ui.favorite.FavoriteActivity
import com.galmebex.ui.filter.FilterDialogFragment
import com.galmebex.ui.AppRig
import com.galmebex.ui.held
import com.google.gson.JsonObject
import com.galmebex.ui.AppRig.Companion.shownTexts
import com.galmebex.ui.AppRig.Companion.waitUntil
import com.galmebex.ui.home.fragment.HomeFragment
import com.galmebex.ui.home.fragment.HomePageAdapter
import com.galmebex.ui.offer.near.DealPaginationActivity
import com.galmebex.ui.outlet.detail.CompanyDetailActivity
import com.galmebex.ui.outlet.page.BrandPaginationActivity
import com.galmebex.ui.point.PointDetailActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Jobs J11-J15 from the home page a signed-in member reaches, against the replacement backend:
 * the shell, the feed, a changed location, the deals tab and the tag filter.
 */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {

    /**
     * Fresh for each test and stopped in tearDown.
     */
    private lateinit var rig: AppRig

    @Before
    fun setUp() {
        rig = AppRig()
        rig.signIn()
    }

    @After
    fun tearDown() = rig.stop()

    private fun launchHome(): HomePageActivity {
        // setup() takes the activity through create, start and resume; the feed loads after that,
        // so it is polled for.
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        // Seven is the count of feed sections that j12 lists by title.
        waitUntil("home feed") { homeList(home)?.adapter?.itemCount == 7 }
        return home
    }

    private fun homeList(home: HomePageActivity): RecyclerView? =
        (home.supportFragmentManager.findFragmentByTag("Home") as HomeFragment?)?.view?.findViewById(R.id.recycler_view)

    private fun selectTab(home: HomePageActivity, itemId: Int) {
        // Selecting by item id goes through the navigation view's own selection handling, as a tap
        // would.
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = itemId
        waitUntil("tab") { true }
    }

    /** The titles shown by the first visible list of the tab [tag] (Deals or Brands), once loaded. */
    private fun shownDeals(home: HomePageActivity, tag: String = "Deals"): List<String> {
        var titles = emptyList<String>()
        // Polls until the visible child list shows at least one title, so an empty result never
        // comes back.
        waitUntil(tag) {
            val tab = home.supportFragmentManager.findFragmentByTag(tag)!!
            // A tab fragment holds one child fragment per list; only the visible one is read.
            val list = tab.childFragmentManager.fragments.firstOrNull { it.isVisible }?.view
                ?.findViewById<RecyclerView>(R.id.recycler_view)
            titles = list?.let { shownTexts(it, R.id.text_title) }.orEmpty()
            titles.isNotEmpty()
        }
        return titles
    }

    /** Picks the first place found for "Downtown" in the picker that [request] opens, for [home]. */
    private fun pickDowntown(home: Activity, request: ShadowActivity.IntentForResult) {
        // Built from the recorded intent, so the picker gets the extras and request that home
        // sent.
        val picker = Robolectric.buildActivity(ChangeLocationActivity::class.java, request.intent).setup().get()
        // Typing the name starts a place search; the results fill the list later.
        picker.findViewById<EditText>(R.id.edit_search).setText("Downtown")
        val places = picker.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("places") { places.childCount > 0 }
        // The first result row is picked, whatever place it names.
        places.getChildAt(0).performClick()
        waitUntil("pick") { picker.isFinishing }
        // The picker's result code and intent are handed to home by hand, as onActivityResult
        // would receive them.
        shadowOf(home).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun j11HomeShellShowsTheMemberAndMovesBetweenTabs() {
        val home = launchHome()
        // The drawer header fills once the member's profile has loaded.
        waitUntil("drawer header") { home.findViewById<TextView>(R.id.text_user_name).text == "Sara Haddad" }
        assertEquals("member@example.com", home.findViewById<TextView>(R.id.text_mail).text)
        // The app's opening was recorded for the member.
        waitUntil("analytics") { rig.rows("analytics").any { it.get("app_user_id").asInt == 1 } }
        // Signed in: the recycle bin is among the seven drawer entries.
        assertEquals(7, home.findViewById<RecyclerView>(R.id.rv_navigation).adapter!!.itemCount)
        // The server's settings were stored: home ads on, brand ads off.
        assertTrue(AppSettingPreference.getInstance(home).getBoolean("ad_home"))
        // The two ad flags come from the settings the server sent at sign-in.
        assertFalse(AppSettingPreference.getInstance(home).getBoolean("ad_brands"))

        selectTab(home, R.id.navigation_deals)
        assertTrue(home.supportFragmentManager.findFragmentByTag("Deals")!!.isVisible)
        // Back from the Deals tab returns to Home rather than leaving the app.
        home.onBackPressed()
        assertTrue(home.supportFragmentManager.findFragmentByTag("Home")!!.isVisible)

        // A single back on Home only warns.
        home.onBackPressed()
        waitUntil("toast") { ShadowToast.getTextOfLatestToast() == "Press back again to exit" }
        // The first Back on Home leaves the activity running.
        assertFalse(home.isFinishing)

        shadowOf(home).clickMenuItem(R.id.item_favorite)
        // The favourites menu item starts FavoriteActivity.
        assertEquals(FavoriteActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun j11WithoutALocationHomeWaitsForOneAndOpensThePicker() {
        SharedPreferenceManager.getInstance(RuntimeEnvironment.getApplication()).apply {
            // Zero coordinates count as no saved location, so home has to ask for one.
            setLatitude(0f)
            setLongitude(0f)
        }
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        // The permission request is made after setup, so it is polled for.
        waitUntil("permission request") { shadowOf(home).lastRequestedPermission != null }
        // Answering request code 17 with a denial must show the empty state and start the picker.
        home.onRequestPermissionsResult(17, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        val empty = home.findViewById<EmptyStateLayout>(R.id.empty_layout)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals("Location permission denied", empty.title)
        // INVISIBLE rather than GONE, so the navigation bar still takes its space.
        assertEquals(View.INVISIBLE, home.findViewById<View>(R.id.bottom_navigation_view).visibility)
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(ChangeLocationActivity::class.java.name, request.intent.component!!.className)
        assertEquals(HomePageActivity.REQUEST_CHANGE_LOCATION, request.requestCode)

        // A place picked there opens the home page as a found location does.
        pickDowntown(home, request)
        // After the pick the feed loads as for a found location; the empty state is then GONE and
        // the navigation shown again.
        waitUntil("home feed") { homeList(home)?.adapter?.itemCount == 7 }
        assertEquals(View.GONE, empty.visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.bottom_navigation_view).visibility)
    }

    @Test
    fun j12HomeFeedShowsTheSectionsNearestFirstAndOpensWhatIsTapped() {
        val home = launchHome()
        // Cast to HomePageAdapter to read the section titles straight from its items.
        val adapter = homeList(home)!!.adapter as HomePageAdapter
        assertEquals(
            listOf("Nearby Deals", "Loyalty Offers", "Loyalty Points", "Recommended", "Brands", "Our Sponsors", "Categories"),
            adapter.getItems().map { it.sectionTitle })
        // Position 0 is Nearby Deals, whose list is ordered nearest first; distances are shown
        // with two decimals and "km", as in "0.08km".
        val nearby = homeList(home)!!.getChildAt(0)
        assertEquals("Nearby Deals", nearby.findViewById<TextView>(R.id.text_section_title).text)
        val deals = nearby.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(listOf("Burger club", "Burger points"), shownTexts(deals, R.id.text_title).take(2))
        assertEquals("0.08km", shownTexts(deals, R.id.text_distance)[0])

        // A points-based promotion opens the points screen.
        deals.getChildAt(1).performClick()
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(PointDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(202, opened.getIntExtra("offer_id", 0))

        // A category tile opens the nearest deals of that category.
        homeList(home)!!.scrollToPosition(6)
        waitUntil("categories") { homeList(home)!!.findViewHolderForAdapterPosition(6) != null }
        val categories = homeList(home)!!.findViewHolderForAdapterPosition(6)!!.itemView.findViewById<RecyclerView>(R.id.recycler_view)
        shownTexts(categories, R.id.text_category)
        // The second category tile must open DealPaginationActivity for "Fashion" with category id
        // 2.
        categories.getChildAt(1).findViewById<View>(R.id.cat_grid_item).performClick()
        val category = shadowOf(home).nextStartedActivity
        assertEquals("Fashion", category.getStringExtra(DealPaginationActivity.TITLE_KEY))
        assertEquals(2, category.getIntExtra(DealPaginationActivity.CATEGORY_ID_KEY, 0))

        // A brand opens its page; a sponsor whose content is a link opens the browser.
        homeList(home)!!.scrollToPosition(4)
        waitUntil("brands") { homeList(home)!!.findViewHolderForAdapterPosition(4) != null }
        // The first brand tile must open CompanyDetailActivity with COMPANY_ID_KEY 1.
        homeList(home)!!.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<RecyclerView>(R.id.recycler_view)
            .getChildAt(0).findViewById<View>(R.id.brand_grid_item).performClick()
        val brand = shadowOf(home).nextStartedActivity
        assertEquals(CompanyDetailActivity::class.java.name, brand.component!!.className)
        assertEquals(1, brand.getIntExtra("COMPANY_ID_KEY", 0))
        homeList(home)!!.scrollToPosition(5)
        waitUntil("sponsors") { homeList(home)!!.findViewHolderForAdapterPosition(5) != null }
        // The sponsors sit in a card stack, so the card is found by its title rather than by
        // position.
        val sponsors = homeList(home)!!.findViewHolderForAdapterPosition(5)!!.itemView.findViewById<RecyclerView>(R.id.card_stack_view)
        (0 until sponsors.childCount).map { sponsors.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.item_title).text == "City Runners" }.performClick()
        // A sponsor whose content is a link must start an intent carrying that link as its data.
        assertEquals("https://runners.example/", shadowOf(home).nextStartedActivity.dataString)

        // "See more" on Loyalty Offers opens the Deals tab on bg offers.
        adapter.actionClickListener!!.onActionClicked(R.id.bg_tab_item_id)
        waitUntil("deals tab") { home.supportFragmentManager.findFragmentByTag("Deals")?.isVisible == true }
        assertEquals(listOf("Burger club", "Sixth coffee on us", "Sock bonus"), shownDeals(home).take(3))
    }

    @Test
    fun j12TappingADealOfflineOnlyExplains() {
        val home = launchHome()
        val deals = homeList(home)!!.getChildAt(0).findViewById<RecyclerView>(R.id.recycler_view)
        // Clearing the active network makes the device look offline before the tap.
        shadowOf(home.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        deals.getChildAt(0).performClick()
        // Offline, the tap starts no screen; it only shows a dialog with msg_no_connection.
        assertNull(shadowOf(home).nextStartedActivity)
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text
        assertEquals(home.getString(R.string.msg_no_connection), message)
    }

    @Test
    fun j13ChangedLocationRefreshesHomeDealsAndBrands() {
        val home = launchHome()
        // The Deals and Brands tabs are loaded for the saved place first, so a later refresh can
        // be told apart.
        selectTab(home, R.id.navigation_deals)
        assertEquals("Burger club", shownDeals(home)[0])
        selectTab(home, R.id.navigation_brands)
        assertEquals("Stack Burgers", shownDeals(home, "Brands")[0])
        selectTab(home, R.id.navigation_home)

        homeList(home)!!.rootView.findViewById<View>(R.id.btn_change).performClick()
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(HomePageActivity.REQUEST_CHANGE_LOCATION, request.requestCode)
        // Leaving the picker without a pick keeps the place.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        val where = homeList(home)!!.rootView.findViewById<TextView>(R.id.text_location)
        // The header text starts with a space, which the comparison keeps.
        assertEquals(" You are in Jumeirah Lake Towers", where.text.toString())
        pickDowntown(home, request)

        // Both parts are needed: the old feed also has seven sections, so only a changed first
        // nearby deal shows the new place was loaded.
        waitUntil("new feed") {
            homeList(home)?.adapter?.itemCount == 7 && homeList(home)!!.getChildAt(0)
                ?.findViewById<RecyclerView>(R.id.recycler_view)?.let { shownTexts(it, R.id.text_title) }
                ?.firstOrNull() == "Sixth coffee on us"
        }
        val header = homeList(home)!!.rootView.findViewById<TextView>(R.id.text_location).text.toString()
        // The header is passed as the assertion message, so a failure shows what it read.
        assertTrue(header, header.startsWith(" You are in ") && header.contains("Downtown"))
        selectTab(home, R.id.navigation_deals)
        assertEquals("Sixth coffee on us", shownDeals(home)[0])
        // The list is loaded once: after two seconds of the looper each deal shows once.
        var turns = 0
        waitUntil("two seconds") { ++turns > 40 }
        // Any deal loaded twice would show up twice, making the list differ from its distinct
        // copy.
        shownDeals(home).let { assertEquals(it.distinct(), it) }
        selectTab(home, R.id.navigation_brands)
        // The brands are reordered for the new place, so the first brand changes.
        waitUntil("brands nearest first") { shownDeals(home, "Brands")[0] == "Bean Street Cafe" }
    }

    @Test
    fun j14DealsTabSwitchesKindAndCategory() {
        val home = launchHome()
        selectTab(home, R.id.navigation_deals)
        // The tab opens on the same three titles that See more on Loyalty Offers showed in j12.
        assertEquals(listOf("Burger club", "Sixth coffee on us", "Sock bonus"), shownDeals(home).take(3))
        val deals = home.supportFragmentManager.findFragmentByTag("Deals")!!.requireView()
        // The standard tab switches the list to the promotions, led by "Burger points".
        deals.findViewById<View>(R.id.standard_tab_item_id).performClick()
        waitUntil("promotions") { shownDeals(home)[0] == "Burger points" }
        val tabs = deals.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout)
        // Tab 0 is "All"; every tab's tag is its CategoryDetail, so the named tab is searched from
        // index 1 up.
        assertEquals("All", (tabs.getTabAt(0)!!.tag as CategoryDetail).name)
        tabs.getTabAt((1 until tabs.tabCount).first {
            (tabs.getTabAt(it)!!.tag as CategoryDetail).name == "Fashion"
        })!!.select()
        waitUntil("fashion") { shownDeals(home) == listOf("Member fitting") }
        // Loyalty offers of Wellness have all ended: the empty state says so.
        deals.findViewById<View>(R.id.bg_tab_item_id).performClick()
        tabs.getTabAt((1 until tabs.tabCount).first {
            (tabs.getTabAt(it)!!.tag as CategoryDetail).name == "Wellness"
        })!!.select()
        waitUntil("no wellness offers") {
            // Each poll moves the looper clock on by 250 ms, so delayed work posted by the tab
            // gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            val list = home.supportFragmentManager.findFragmentByTag("Deals")!!.childFragmentManager.fragments
                .firstOrNull { it.isVisible && it.tag == "${R.id.bg_tab_item_id}_Wellness" }?.view
            list?.findViewById<EmptyStateLayout>(R.id.empty_layout)?.visibility == View.VISIBLE
        }
    }

    @Test
    fun j14TheDealsTabKeepsThePickedKindWhenTheScreenIsRebuilt() {
        // The controller is kept so the same screen can be recreated later.
        val controller = Robolectric.buildActivity(HomePageActivity::class.java).setup()
        waitUntil("home feed") { homeList(controller.get())?.adapter?.itemCount == 7 }
        selectTab(controller.get(), R.id.navigation_deals)
        shownDeals(controller.get())
        controller.get().supportFragmentManager.findFragmentByTag("Deals")!!.requireView()
            .findViewById<View>(R.id.standard_tab_item_id).performClick()
        // The drawer header is also awaited, so the rebuild happens after the header has loaded.
        waitUntil("promotions") { shownDeals(controller.get())[0] == "Burger points" }
        waitUntil("drawer header") { controller.get().findViewById<TextView>(R.id.text_user_name).text == "Sara Haddad" }
        // A rotation rebuilds the screen before the drawer's photo, due a second after the header,
        // has loaded; the Deals tab comes back on the promotions.
        controller.recreate()
        val home = controller.get()
        waitUntil("home feed again") { homeList(home)?.adapter?.itemCount == 7 }
        selectTab(home, R.id.navigation_deals)
        waitUntil("promotions again") {
            // After the rebuild the standard kind is still selected, and its list still starts
            // with the promotion.
            home.supportFragmentManager.findFragmentByTag("Deals")!!.requireView().findViewById<View>(R.id.standard_tab_item_id).isSelected
                && shownDeals(home)[0] == "Burger points"
        }
    }

    @Test
    fun j15FilterNeedsATagAndOpensTheDealsOrBrandsOfTheCheckedOnes() {
        // Categories with id 0 are left out of the filter.
        val categories = rig.server.store().held<MutableList<JsonObject>>("categories")
        categories.add(categories[2].deepCopy().apply { addProperty("id", 0); addProperty("name", "Unsorted") })
        categories.add(categories[2].deepCopy().apply { addProperty("id", 0); addProperty("name", "Unlisted") })
        val home = launchHome()
        selectTab(home, R.id.navigation_deals)
        val dialog = openFilter(home, "Deals")
        val groups = dialog.findViewById<ExpandableListView>(R.id.list)
        // The two added id-0 categories add no groups, so three groups remain.
        assertEquals(3, groups.expandableListAdapter.groupCount)

        // Nothing checked: the dialog explains and stays.
        dialog.findViewById<View>(R.id.btn_filter).performClick()
        waitUntil("toast") { ShadowToast.getTextOfLatestToast() == "Select at-least a tag" }
        // With no tag checked, Filter only shows the toast and keeps the dialog open.
        assertTrue(dialog.isShowing)

        checkTag(groups, 0, "Coffee")
        dialog.findViewById<View>(R.id.btn_filter).performClick()
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(DealPaginationActivity::class.java.name, opened.component!!.className)
        // Coffee's tag id is 1, so the started intent must carry exactly [1] and the title
        // "Filtered deals".
        assertEquals(arrayListOf(1), opened.getIntegerArrayListExtra(DealPaginationActivity.OFFER_TAG_IDS))
        assertEquals("Filtered deals", opened.getStringExtra(DealPaginationActivity.TITLE_KEY))
        assertFalse(dialog.isShowing)

        selectTab(home, R.id.navigation_brands)
        val brandFilter = openFilter(home, "Brands")
        // The same dialog, opened from the Brands tab, gets the brand title.
        assertEquals("Filter brands by tags", brandFilter.findViewById<TextView>(R.id.text_filter_title).text)
        checkTag(brandFilter.findViewById(R.id.list), 2, "Spa")
        brandFilter.findViewById<View>(R.id.btn_filter).performClick()
        val brands = shadowOf(home).nextStartedActivity
        assertEquals(BrandPaginationActivity::class.java.name, brands.component!!.className)
        // Spa, in group 2, has tag id 6, and the brand filter starts BrandPaginationActivity with
        // [6].
        assertEquals(arrayListOf(6), brands.getIntegerArrayListExtra(BrandPaginationActivity.OFFER_TAG_IDS))
    }

    private fun openFilter(home: HomePageActivity, tab: String): android.app.Dialog {
        // The filter icon on the tab's view opens the dialog fragment tagged "filter-tag"; it
        // shows asynchronously, so the test waits for it.
        home.supportFragmentManager.findFragmentByTag(tab)!!.requireView().findViewById<View>(R.id.img_filter).performClick()
        waitUntil("filter") { (home.supportFragmentManager.findFragmentByTag("filter-tag") as FilterDialogFragment?)?.dialog?.isShowing == true }
        return (home.supportFragmentManager.findFragmentByTag("filter-tag") as FilterDialogFragment).dialog!!
    }

    /** Opens category [group] of the filter and ticks its tag [name]. */
    private fun checkTag(groups: ExpandableListView, group: Int, name: String) {
        // The group must be expanded for its tag rows to exist at all.
        groups.expandGroup(group)
        groups.measure(0, 0)
        // A ListView creates child rows only when laid out; measuring and laying it out at 1080 by
        // 4000 builds the rows that fit in that height.
        groups.layout(0, 0, 1080, 4000)
        (0 until groups.childCount).map { groups.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.textTitle)?.text == name && it.findViewById<View>(R.id.child_item_view) != null }
            .findViewById<View>(R.id.child_item_view).performClick()
    }
}
