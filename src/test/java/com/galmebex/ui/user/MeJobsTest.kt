/*
 * Robolectric tests drive the Me tab, the favourites screen, the gift reveal and both forms of the
 * recycle bin against the backend that AppRig holds. Each test checks what the screens show and
 * also what the backend's rows hold afterwards. A test signs in as a member or a guest, then opens
 * activities and clicks their views. Screen and backend changes land asynchronously, so the tests
 * poll with waitUntil instead of asserting at once. The tests that expect a refusal first alter a
 * backend row behind the app's back with change. Prompts are always answered through answerPrompt,
 * which waits for the dialog tagged "dialog-tag" before clicking.
 */
package com.galmebex.ui.user

import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galmebex.R
import com.galmebex.dao.local.BrandRepository
import com.galmebex.dao.local.DealRepository
import com.galmebex.ui.bin.RecycleBinActivity
import com.galmebex.ui.bin.RecycleBinV2Activity
import com.galmebex.ui.favorite.FavoriteActivity
import com.galmebex.ui.gift.GiftAnimationActivity
import com.galmebex.ui.gift.trash.GiftTrashListFragment
import com.galmebex.ui.heart.trash.HeartTrashListFragment
import com.galmebex.ui.home.HomePageActivity
import com.galmebex.ui.login.main.LoginActivity
import com.galmebex.ui.offer.detail.OfferDetailActivity
import com.galmebex.ui.AppRig
import com.galmebex.ui.held
import com.galmebex.ui.AppRig.Companion.clickPopupItem
import com.galmebex.ui.AppRig.Companion.rowOf
import com.galmebex.ui.AppRig.Companion.shownTexts
import com.galmebex.ui.AppRig.Companion.waitUntil
import com.galmebex.ui.outlet.detail.CompanyDetailActivity
import com.galmebex.ui.point.PointDetailActivity
import com.galmebex.ui.user.profile.EditProfileActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/** Jobs J25-J29 (favourites, hearts, gifts, the recycle bin in both forms, the Me tab) against the replacement backend. */
@RunWith(RobolectricTestRunner::class)
class MeJobsTest {

    /**
     * Built anew in setUp and stopped in tearDown, so each test gets its own AppRig; every helper
     * reaches the app and the backend through it.
     */
    private lateinit var rig: AppRig

    @Before
    fun setUp() {
        rig = AppRig()
    }

    @After
    fun tearDown() = rig.stop()

    /**
     * singleOrNull gives null when no row has the id or when several do, and a missing field also
     * gives null. For example, status("hearts", 5, "heart_status") reads "Active" before a
     * confirmed hide and "Trashed" after it.
     */
    private fun status(kind: String, id: Int, field: String) =
        rig.rows(kind).singleOrNull { it["id"].asInt == id }?.get(field)?.asString

    /** Sets [field] of row [id] of [kind] on the backend, as another device's change would. */
    private fun change(kind: String, id: Int, field: String, value: String) = synchronized(rig.server.store()) {
        // The write holds the store object's lock, so it cannot interleave with code that locks
        // the same object. single throws unless exactly one row has the id, so a wrong id fails
        // the test here rather than later.
        rig.server.store().held<List<JsonObject>>(kind).single { it["id"].asInt == id }.addProperty(field, value)
    }

    /** Confirms the prompt and waits for the toast that answers it. */
    private fun confirmAndToast(host: FragmentActivity): String {
        // The count is taken before confirming, so the wait ends only on a toast shown after this
        // prompt, even if an earlier step left a toast with the same text.
        val before = ShadowToast.shownToastCount()
        answerPrompt(host, confirm = true)
        waitUntil("toast") { ShadowToast.shownToastCount() > before }
        return ShadowToast.getTextOfLatestToast()
    }

    /** The list of the Me tab's page [index], once it shows rows. */
    private fun mePage(me: Fragment, index: Int, listId: Int): RecyclerView {
        me.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(index)!!.select()
        var list: RecyclerView? = null
        waitUntil("page $index") {
            // The page is looked up again on each poll as the first resumed child fragment,
            // because selecting a tab may create or resume its fragment only later.
            list = me.childFragmentManager.fragments.firstOrNull { it.isResumed }?.view?.findViewById(listId)
            // A page counts as ready once its list shows any offer title or title text. An empty
            // page never passes, so mePage suits only pages that have rows.
            list?.let { shownTexts(it, R.id.text_offer_title) + shownTexts(it, R.id.text_title) }.orEmpty().isNotEmpty()
        }
        // list keeps the value from the last poll, the one that made the condition true.
        return list!!
    }

    /** Answers the prompt shown under "dialog-tag" with its confirm or its cancel button. */
    private fun answerPrompt(host: FragmentActivity, confirm: Boolean) {
        var prompt: Fragment? = null
        // Polling stops only once the tagged fragment exists and its view is created, since the
        // buttons live in that view.
        waitUntil("prompt") { prompt = host.supportFragmentManager.findFragmentByTag("dialog-tag"); prompt?.view != null }
        // The confirm side is btn_delete whatever the prompt asks; the tests use it for hide and
        // restore as well as delete.
        prompt!!.requireView().findViewById<View>(if (confirm) R.id.btn_delete else R.id.btn_cancel).performClick()
    }

    @Test
    fun j29MeTabGreetsTheMemberAndOpensEditProfile() {
        rig.signIn()
        val (home, me) = rig.homeTab(R.id.navigation_me)
        val greeting = me.requireView().findViewById<TextView>(R.id.text_user_name)
        // Polled rather than asserted, since the name may be filled in after the tab first shows.
        waitUntil("greeting") { greeting.text == "Hello Sara Haddad" }
        assertEquals("120", me.requireView().findViewById<TextView>(R.id.text_galmebex_score).text)
        val tabs = me.requireView().findViewById<TabLayout>(R.id.tab_layout)
        // The tab titles carry line breaks, so the expected strings must match them exactly.
        assertEquals(listOf("My Gifts\n& Points", "My\nHearts", "My Favorite\nBrands", "My Favorite\nDeals"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        me.requireView().findViewById<View>(R.id.btn_edit_profile).performClick()
        // The edit screen must be started for a result with request code 12, not with a plain
        // start.
        val edit = shadowOf(home).nextStartedActivityForResult
        assertEquals(EditProfileActivity::class.java.name, edit.intent.component!!.className)
        assertEquals(12, edit.requestCode)
    }

    @Test
    fun j29AGiftRequestOpensTheGiftsTabOverTheLastViewedOne() {
        rig.signIn()
        val (home, me) = rig.homeTab(R.id.navigation_me)
        // Selecting page 1 (hearts) first makes the Me tab's last viewed page differ from the
        // gifts page 0 that the request must show.
        mePage(me, 1, R.id.rv_hearts)
        val bar = home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        bar.selectedItemId = R.id.navigation_home
        // A gift push sets navTo and opens the Me tab again, as the home page does once it has its location.
        home.navTo = "gift"
        bar.selectedItemId = R.id.navigation_me
        waitUntil("Me again") { me.view != null }
        // Page 0 is shown, not page 1 as last viewed, and navTo is cleared once used.
        assertEquals(0, me.requireView().findViewById<ViewPager>(R.id.view_pager).currentItem)
        assertEquals(null, home.navTo)
    }

    @Test
    fun j29AGuestTappingMeIsSentToSignIn() {
        rig.signInAsGuest()
        val (home, _) = rig.homeTab(R.id.navigation_home)
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.navigation_me
        // The guest is sent to sign in, and the bar stays off the Me item.
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertNotEquals(R.id.navigation_me, home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId)
    }

    @Test
    fun j25FavouritesListTheSavedOffersAndBrands() {
        rig.signIn()
        // Offer 101 and company 4 are favourited through the repositories before the screen opens,
        // so its first load already holds them.
        rig.await { DealRepository.getInstance(rig.data).postFavoriteOffer(101, R.id.bg_tab_item_id, true, it) }
        rig.await { BrandRepository.getInstance(rig.data).postFavoriteCompany(4, true, it) }
        val favourites = Robolectric.buildActivity(FavoriteActivity::class.java).setup().get()
        // Gives an empty list while no page is resumed, so the waits below keep polling instead of
        // failing.
        fun shown(): List<String> = favourites.supportFragmentManager.fragments.firstOrNull { it.isResumed }?.view
            ?.findViewById<RecyclerView>(R.id.rv_favorite)?.let { shownTexts(it, R.id.text_title) }.orEmpty()
        waitUntil("offers") { shown() == listOf("Sixth coffee on us") }
        favourites.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        waitUntil("brands") { shown() == listOf("Calm Spa") }
        val brands = favourites.supportFragmentManager.fragments.first { it.isResumed }.requireView()
            .findViewById<RecyclerView>(R.id.rv_favorite)
        rowOf(brands, 0).findViewById<View>(R.id.brand_item_view).performClick()
        val opened = shadowOf(favourites).nextStartedActivity
        assertEquals(CompanyDetailActivity::class.java.name, opened.component!!.className)
        // The default 0 would show up as a missing extra; 4 is the company favourited above.
        assertEquals(4, opened.getIntExtra(CompanyDetailActivity.COMPANY_ID_KEY, 0))
    }

    @Test
    fun j25AGuestSeesEmptyFavourites() {
        rig.signInAsGuest()
        val favourites = Robolectric.buildActivity(FavoriteActivity::class.java).setup().get()
        val page = favourites.supportFragmentManager.fragments.first { it.isResumed }.requireView()
        waitUntil("empty state") { page.findViewById<View>(R.id.empty_layout).visibility == View.VISIBLE }
        // The empty state is awaited first, then the adapter must hold no rows at all.
        assertEquals(0, page.findViewById<RecyclerView>(R.id.rv_favorite).adapter!!.itemCount)
    }

    @Test
    fun j26MyHeartsShowProgressAndHideMovesThemToTheBin() {
        rig.signIn()
        val (home, me) = rig.homeTab(R.id.navigation_me)
        val hearts = mePage(me, 1, R.id.rv_hearts)
        assertEquals(listOf("Sixth coffee on us", "Spa loyalty"), shownTexts(hearts, R.id.text_title))
        // The rating text has the form "3 / 5", one entry per heart in the same order as the
        // titles.
        assertEquals(listOf("3 / 5", "1 / 4"), shownTexts(hearts, R.id.text_heart_rating))

        // Cancelling the prompt keeps the hearts.
        rowOf(hearts, 1).findViewById<View>(R.id.img_options).performClick()
        clickPopupItem(R.id.item_hide)
        answerPrompt(home, confirm = false)
        // Checked right after cancelling. Row 1 is heart 5, as the status after the confirmed hide
        // shows.
        assertEquals("Active", status("hearts", 5, "heart_status"))

        rowOf(hearts, 1).findViewById<View>(R.id.img_options).performClick()
        clickPopupItem(R.id.item_hide)
        answerPrompt(home, confirm = true)
        // The row leaves the list only after the confirm; the backend then holds heart 5 as
        // Trashed.
        waitUntil("hidden") { shownTexts(hearts, R.id.text_title) == listOf("Sixth coffee on us") }
        assertEquals("Moved to the recycle bin", ShadowToast.getTextOfLatestToast())
        assertEquals("Trashed", status("hearts", 5, "heart_status"))
    }

    @Test
    fun j27MyGiftsRevealAGiftAndHideIt() {
        rig.signIn()
        val (home, me) = rig.homeTab(R.id.navigation_me)
        val gifts = mePage(me, 0, R.id.rv_gifts)
        // Compared as a set because the order of the rows is not asserted. Only one gift shows a
        // point text.
        assertEquals(setOf("Free coffee", "Free fries", "Stack Burgers"), shownTexts(gifts, R.id.text_gift_name).toSet())
        assertEquals(listOf("AED 45.50"), shownTexts(gifts, R.id.text_point))
        // The row is found by its shown name among the attached children, not by adapter position.
        val coffee = (0 until gifts.childCount).map { gifts.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.text_gift_name).text == "Free coffee" }

        coffee.performClick()
        val reveal = shadowOf(home).nextStartedActivity
        assertEquals(GiftAnimationActivity::class.java.name, reveal.component!!.className)
        var sound: MediaPlayer? = null
        // Both hooks are set before the reveal activity is built. The player it creates then gets
        // media info and is captured in sound.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        ShadowMediaPlayer.setCreateListener { player, _ -> sound = player }
        val revealed = Robolectric.buildActivity(GiftAnimationActivity::class.java, reveal).setup()
        val shown = revealed.get()
        assertEquals("Free coffee", shown.findViewById<TextView>(R.id.text_gift_name).text)
        assertEquals("Sixth coffee on us", shown.findViewById<TextView>(R.id.text_offer_title).text)
        // Closing the reveal releases its sound.
        revealed.pause().stop().destroy()
        // END is the shadow player's state after release, so destroying the reveal must release
        // its player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound!!).state)

        // The menu's Details opens a points gift on the points screen, as a gift of the member.
        val points = (0 until gifts.childCount).map { gifts.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.text_gift_name).text == "Stack Burgers" }
        points.findViewById<View>(R.id.btn_view_details).performClick()
        clickPopupItem(R.id.item_details)
        val details = shadowOf(home).nextStartedActivity
        assertEquals(PointDetailActivity::class.java.name, details.component!!.className)
        // getIntExtra defaults to 0, so a missing extra fails here. The expected values are offer
        // 202, gift 3 and the my-gifts origin.
        assertEquals(listOf(202, 3, R.id.nav_from_my_gifts), listOf(OfferDetailActivity.OFFER_ID_KEY,
            OfferDetailActivity.GIFT_ID, OfferDetailActivity.NAV_FROM).map { details.getIntExtra(it, 0) })

        coffee.findViewById<View>(R.id.btn_view_details).performClick()
        clickPopupItem(R.id.item_hide)
        answerPrompt(home, confirm = true)
        // Both the backend status of gift 1 and the list's drop from 3 rows to 2 are awaited,
        // since they settle separately.
        waitUntil("hidden") { "Trashed" == status("gifts", 1, "gift_status") && gifts.adapter!!.itemCount == 2 }
        assertEquals(setOf("Free fries", "Stack Burgers"), shownTexts(gifts, R.id.text_gift_name).toSet())
    }

    @Test
    fun j27GiftPushLinkOpensTheGiftOnTheMeTab() {
        rig.signIn()
        val push = Intent(rig.app, HomePageActivity::class.java)
            .putExtra("nav_to", "gift").putExtra("gift_id", "3").putExtra("gift_type", "standard")
        val home = Robolectric.buildActivity(HomePageActivity::class.java, push).setup().get()
        var reveal: Intent? = null
        // Each poll takes one started intent off the queue, so any earlier starts are skipped
        // until the reveal appears.
        waitUntil("reveal") { reveal = shadowOf(home).nextStartedActivity; reveal?.component?.className == GiftAnimationActivity::class.java.name }
        assertEquals(R.id.navigation_me, home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId)
        // The reveal carries gift 3's own name and brand from the backend.
        assertEquals("Burger points", reveal!!.getStringExtra(GiftAnimationActivity.GIFT_NAME_KEY))
        assertEquals("Stack Burgers", reveal!!.getStringExtra(GiftAnimationActivity.BRAND_NAME_KEY))
    }

    @Test
    fun j27APushForAGiftNoLongerHeldOnlyOpensTheGifts() {
        rig.signIn()
        val push = Intent(rig.app, HomePageActivity::class.java)
            .putExtra("nav_to", "gift").putExtra("gift_id", "99").putExtra("gift_type", "bg")
        val home = Robolectric.buildActivity(HomePageActivity::class.java, push).setup().get()
        var me: Fragment? = null
        waitUntil("Me tab") { me = home.supportFragmentManager.findFragmentByTag("Me"); me?.view != null }
        val gifts = mePage(me!!, 0, R.id.rv_gifts)
        // All three gifts are still listed even though the pushed gift was not found.
        assertEquals(3, gifts.adapter!!.itemCount)
        // Drains every started intent, so none of the starts, at any position in the queue, may be
        // the reveal.
        var opened: Intent? = shadowOf(home).nextStartedActivity
        while (opened != null) {
            assertNotEquals(GiftAnimationActivity::class.java.name, opened.component!!.className)
            opened = shadowOf(home).nextStartedActivity
        }
        // giftId is cleared even though no gift matched.
        assertEquals(null, home.giftId)
    }

    @Test
    fun j28RecycleBinRestoresAHeartAndDeletesAGift() {
        rig.signIn()
        val bin = Robolectric.buildActivity(RecycleBinV2Activity::class.java).setup().get()
        val hearts = bin.findViewById<RecyclerView>(R.id.rv_hearts)
        val gifts = bin.findViewById<RecyclerView>(R.id.rv_gifts)
        // Both lists sit on one screen in this form of the bin, so the test waits until both are
        // shown.
        waitUntil("bin") { hearts.isShown && gifts.isShown }
        assertEquals(listOf("Burger club"), shownTexts(hearts, R.id.text_offer_name))
        assertEquals(listOf("Spa points"), shownTexts(gifts, R.id.text_title))

        rowOf(hearts, 0).findViewById<View>(R.id.img_options).performClick()
        clickPopupItem(R.id.item_restore)
        answerPrompt(bin, confirm = true)
        // Restoring heart 4 empties the hearts list, while the gift list keeps its single row.
        waitUntil("restored") { status("hearts", 4, "heart_status") == "Active" && hearts.adapter!!.itemCount == 0 && gifts.adapter!!.itemCount == 1 }

        // Cancelling keeps the gift; confirming deletes it.
        rowOf(gifts, 0).findViewById<View>(R.id.btn_un_trash).performClick()
        clickPopupItem(R.id.item_delete)
        answerPrompt(bin, confirm = false)
        // Checked right after the cancel: gift 4 is still Trashed.
        assertEquals("Trashed", status("gifts", 4, "gift_status"))
        rowOf(gifts, 0).findViewById<View>(R.id.btn_un_trash).performClick()
        clickPopupItem(R.id.item_delete)
        answerPrompt(bin, confirm = true)
        // Accepts any status but Trashed, including null when the row is gone, since singleOrNull
        // then gives null.
        waitUntil("deleted") { status("gifts", 4, "gift_status") != "Trashed" && gifts.adapter!!.itemCount == 0 }
        waitUntil("empty bin") { bin.findViewById<View>(R.id.text_empty_state).visibility == View.VISIBLE }
    }

    @Test
    fun j27j28AMoveTheServerRefusesIsReportedNotConfirmed() {
        rig.signIn()
        val (home, me) = rig.homeTab(R.id.navigation_me)
        val gifts = mePage(me, 0, R.id.rv_gifts)
        // The gift is trashed on the backend after the list loaded, so the app still offers to
        // hide it and the server refuses.
        change("gifts", 1, "gift_status", "Trashed")
        (0 until gifts.childCount).map { gifts.getChildAt(it) }.first { it.findViewById<TextView>(R.id.text_gift_name).text == "Free coffee" }
            .findViewById<View>(R.id.btn_view_details).performClick()
        clickPopupItem(R.id.item_hide)
        // The toast carries the server's refusal text, not a success message.
        assertEquals("A trashed gift cannot be moved by trash.", confirmAndToast(home))

        val bin = Robolectric.buildActivity(RecycleBinV2Activity::class.java).setup().get()
        val hearts = bin.findViewById<RecyclerView>(R.id.rv_hearts)
        waitUntil("bin") { hearts.isShown }
        // Heart 4 is made Active while the bin still lists it as trashed, so the restore is
        // refused.
        change("hearts", 4, "heart_status", "Active")
        rowOf(hearts, 0).findViewById<View>(R.id.img_options).performClick()
        clickPopupItem(R.id.item_restore)
        assertEquals("There are no trashed hearts on this offer.", confirmAndToast(bin))
    }

    @Test
    fun j28TabbedRecycleBinRestoresAGift() {
        rig.signIn()
        val bin = Robolectric.buildActivity(RecycleBinActivity::class.java).setup().get()
        // A heart restored meanwhile elsewhere: the server's refusal is shown, not a restore.
        var list: RecyclerView? = null
        waitUntil("hearts") {
            // Polls for the resumed hearts page of the tabbed bin until its list holds a row.
            list = bin.supportFragmentManager.fragments.firstOrNull { it is HeartTrashListFragment && it.isResumed }?.view?.findViewById(R.id.rv_trash)
            (list?.adapter?.itemCount ?: 0) > 0
        }
        change("hearts", 4, "heart_status", "Active")
        rowOf(list!!, 0).findViewById<View>(R.id.img_options).performClick()
        clickPopupItem(R.id.item_restore)
        assertEquals("There are no trashed hearts on this offer.", confirmAndToast(bin))

        // Tab 1 holds the trashed gifts.
        bin.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        waitUntil("gifts") {
            list = bin.supportFragmentManager.fragments.firstOrNull { it is GiftTrashListFragment && it.isResumed }?.view?.findViewById(R.id.rv_trash)
            list?.let { shownTexts(it, R.id.text_title) } == listOf("Spa points")
        }
        rowOf(list!!, 0).findViewById<View>(R.id.btn_un_trash).performClick()
        clickPopupItem(R.id.item_restore)
        answerPrompt(bin, confirm = true)
        // A restored gift goes back to Valid on the backend.
        waitUntil("restored") { status("gifts", 4, "gift_status") == "Valid" }
    }
}
