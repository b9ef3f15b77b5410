/*
 * Drives the offer screens under Robolectric against the backend stub through an AppRig that is
 * built and signed in before each test and stopped after it. Each test opens a screen with intent
 * extras or a deep link and waits for the stub's data to fill it. It then clicks through rows,
 * tiles and dialogs and checks the next started intent, the shown texts or the stub's stored rows.
 * The tests cover the mixed nearby deal list with its paging, refresh and empty state, the offer
 * detail screen with favourites, sharing and deep links, a gift's detail, share limits and the
 * points promotion screen.
 */
package com.galmebex.ui.offer

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.share.widget.ShareDialog
import com.galmebex.R
import com.galmebex.custom.EmptyStateLayout
import com.galmebex.custom.FormEditText
import com.galmebex.ui.dialog.TermsDialogFragment
import com.galmebex.ui.gift.GiftAnimationActivity
import com.galmebex.ui.AppRig
import com.galmebex.ui.AppRig.Companion.shownDialog
import com.galmebex.ui.AppRig.Companion.pull
import com.galmebex.ui.AppRig.Companion.shownTexts
import com.galmebex.ui.AppRig.Companion.waitUntil
import com.galmebex.ui.offer.detail.OfferDetailActivity
import com.galmebex.ui.offer.near.DealPaginationActivity
import com.galmebex.ui.point.PointDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J16, J18, J19, J20 and J27 (a gift's details) of reference/jobs.md, driven through their screens against stubs/backend. */
@RunWith(RobolectricTestRunner::class)
class OfferJobsTest {

    /**
     * A fresh rig is built for each test in setUp, so stub data changed by one test does not reach
     * the next.
     */
    private lateinit var rig: AppRig

    @Before
    fun setUp() {
        // The rig is signed in before any screen opens, so every screen sees a member session.
        rig = AppRig()
        rig.signIn()
    }

    @After
    fun tearDown() = rig.stop()

    /**
     * Opens a detail screen for an offer id and kind and waits until the title is filled, so
     * callers read the loaded offer; the kind defaults to bg and the screen to
     * OfferDetailActivity.
     */
    private fun detail(id: Int, type: Int = R.id.bg_tab_item_id, screen: Class<out AppCompatActivity> = OfferDetailActivity::class.java): AppCompatActivity {
        val activity = rig.open(screen, Intent().putExtra(OfferDetailActivity.OFFER_ID_KEY, id).putExtra(OfferDetailActivity.OFFER_TYPE_KEY, type))
        waitUntil("offer $id") { activity.findViewById<TextView>(R.id.text_offer_title).text.isNotEmpty() }
        return activity
    }

    /**
     * Opens the paged deal list with the given extras and returns it once the swipe layout stops
     * refreshing; callers then wait for the row count they expect.
     */
    private fun deals(extras: Bundle): Pair<Activity, RecyclerView> {
        val activity = rig.open(DealPaginationActivity::class.java, Intent().putExtras(extras))
        val list = activity.findViewById<RecyclerView>(R.id.rv_offer)
        waitUntil("the deals") { !activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing }
        return activity to list
    }

    /** Twelve bg offers in Food & Drinks make two bg pages; its two promotions fit on one. */
    private fun twoPageFoodDeals(): Pair<Activity, RecyclerView> {
        // Ten copies join the two bg offers already there, giving twelve bg offers. With the two
        // promotions, the first page shows 12 rows and leaves two bg rows for the second page,
        // which brings the list to 14.
        rig.addCopiesOf(102, 10)
        val (activity, list) = deals(Bundle().apply {
            putInt(DealPaginationActivity.OFFER_LIST_TYPE_KEY, DealPaginationActivity.CLOSEST_OFFER_LIST_TYPE)
            putInt(DealPaginationActivity.CATEGORY_ID_KEY, 1)
        })
        waitUntil("the first page") { list.adapter!!.itemCount == 12 }
        return activity to list
    }

    /**
     * The cast fails if the latest dialog is not an androidx AlertDialog, so call this only right
     * after the screen shows one.
     */
    private fun latestAlert(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun j16_nearbyCategoryListMixesBothKindsByDistanceAndOpensEachKind() {
        val (activity, list) = deals(Bundle().apply {
            putInt(DealPaginationActivity.OFFER_LIST_TYPE_KEY, DealPaginationActivity.CLOSEST_OFFER_LIST_TYPE)
            putInt(DealPaginationActivity.CATEGORY_ID_KEY, 1)
            putString(DealPaginationActivity.TITLE_KEY, "Food & Drinks")
        })
        // Four rows mix two bg offers and two promotions ordered by distance, and the toolbar
        // title comes from the TITLE_KEY extra.
        waitUntil("rows") { list.adapter!!.itemCount == 4 }
        assertEquals("Food & Drinks", activity.findViewById<Toolbar>(R.id.toolbar).title)
        // JLT: Stack Burgers' branch is next door, Bean Street's Marina branch about a kilometre off.
        assertEquals(listOf("Burger club", "Burger points", "Sixth coffee on us", "20% off pastries"), shownTexts(list, R.id.text_title))

        // Row 1 is a promotion, which opens the points screen with its id; row 2 is a bg offer,
        // which opens the offer detail with the bg kind.
        list.getChildAt(1).findViewById<View>(R.id.offer_item_view).performClick()
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(PointDetailActivity::class.java.name, it.component!!.className)
            assertEquals(202, it.getIntExtra(OfferDetailActivity.OFFER_ID_KEY, 0))
        }
        list.getChildAt(2).findViewById<View>(R.id.offer_item_view).performClick()
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(OfferDetailActivity::class.java.name, it.component!!.className)
            assertEquals(R.id.bg_tab_item_id, it.getIntExtra(OfferDetailActivity.OFFER_TYPE_KEY, 0))
        }

        // Recommended, all categories, filtered by the Burgers tag: one offer of each kind.
        val (_, filtered) = deals(Bundle().apply {
            // No category id is passed, so all categories are searched, and the two tag ids narrow
            // the result to one row of each kind.
            putInt(DealPaginationActivity.OFFER_LIST_TYPE_KEY, DealPaginationActivity.RECOMMENDED_OFFER_LIST_TYPE)
            putIntegerArrayList(DealPaginationActivity.OFFER_TAG_IDS, arrayListOf(2, 7))
        })
        waitUntil("filtered rows") { filtered.adapter!!.itemCount == 2 }
        assertEquals(listOf("Burger points", "Gym day pass"), shownTexts(filtered, R.id.text_title))
    }

    @Test
    fun j16_theListPagesOnWhileEitherKindHasAPageLeft() {
        val (_, list) = twoPageFoodDeals()
        // shownTexts lays out every row, which reaches the end of the list and asks for the next
        // page, but the last title still comes from the first page.
        assertEquals("20% off pastries", shownTexts(list, R.id.text_title).last())
        // Reaching the end of the list (all rows laid out) asks for the next bg page only.
        waitUntil("the second page") { list.adapter!!.itemCount == 14 }
        val titles = shownTexts(list, R.id.text_title)
        // Fourteen distinct titles show that the second page added new rows rather than repeating
        // the first.
        assertEquals(14, titles.toSet().size)
        assertEquals("Sixth coffee on us", titles.last())
        // Both kinds are on their last page: the end of the list asks for nothing more.
        assertEquals(14, list.adapter!!.itemCount)
    }

    @Test
    fun j16_aPullWhileTheNextPageLoadsStartsTheListAfresh() {
        val (activity, list) = twoPageFoodDeals()
        // The end of the list asks for the next page (its loading row shows); the pull comes before the reply.
        shownTexts(list, R.id.text_title)
        // Twelve rows plus the loading row make 13 while the next page is still on its way.
        assertEquals(13, list.adapter!!.itemCount)
        // The pull comes before the page reply, and the list goes back to the first page's 12
        // rows.
        pull(activity.findViewById(R.id.swipe_refresh_layout))
        waitUntil("the list afresh") { list.adapter!!.itemCount == 12 }
        shownTexts(list, R.id.text_title)
        waitUntil("the second page") { list.adapter!!.itemCount == 14 }
        // Paging again reaches 14 distinct titles, so the reply that arrived late added no
        // duplicates.
        assertEquals(14, shownTexts(list, R.id.text_title).toSet().size)
    }

    @Test
    fun j16_aTagWhoseOffersAllExpiredShowsTheEmptyState() {
        val (activity, list) = deals(Bundle().apply {
            putInt(DealPaginationActivity.OFFER_LIST_TYPE_KEY, DealPaginationActivity.CLOSEST_OFFER_LIST_TYPE)
            putIntegerArrayList(DealPaginationActivity.OFFER_TAG_IDS, arrayListOf(6))
        })
        // With no live offers for the tag, the empty-state layout shows and the adapter holds 0
        // rows.
        waitUntil("the empty state") { activity.findViewById<EmptyStateLayout>(R.id.empty_layout).visibility == View.VISIBLE }
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun j18_bgOfferDetailShowsTheOfferAndKeepsTheFavourite() {
        val activity = detail(101)
        assertEquals("Sixth coffee on us", activity.findViewById<TextView>(R.id.text_offer_title).text.toString())
        assertEquals("Bean Street Cafe", activity.findViewById<TextView>(R.id.text_brand_name).text.toString())
        assertEquals(listOf("Marina", "Downtown"), shownTexts(activity.findViewById(R.id.branch_rv), R.id.text_branch_name))
        assertEquals("Food & Drinks", activity.findViewById<TextView>(R.id.text_category).text.toString())
        // The gift tile shows the member's confirmed hearts over the offer's buy, and opens the gift.
        assertEquals(activity.getString(R.string.hearts_value, 3, 5), activity.findViewById<TextView>(R.id.text_heart_rating).text.toString())
        activity.findViewById<View>(R.id.offer_item_view).performClick()
        // Clicking the gift tile opens the gift animation screen.
        assertEquals(GiftAnimationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The photo strip opens the gallery.
        val photos = activity.findViewById<RecyclerView>(R.id.rv_photos)
        // One photo is shown, and clicking it must show the gallery under the gallery-tag fragment
        // tag.
        assertEquals(1, shownTexts(photos, R.id.text_img_label).size)
        photos.getChildAt(0).findViewById<View>(R.id.card_item_view).performClick()
        shownDialog(activity, "gallery-tag").dismiss()

        // The T&C link of the description opens the terms.
        val description = activity.findViewById<TextView>(R.id.text_description)
        (description.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).last().onClick(description) }
        // The last clickable span of the description opens TermsDialogFragment under the
        // dialog-tag tag, showing the offer's terms.
        val terms = shownDialog(activity, "dialog-tag")
        assertTrue(terms is TermsDialogFragment)
        assertEquals("One gift per visit.", terms.requireView().findViewById<TextView>(R.id.text_terms).text.toString())
        terms.dismiss()

        val fav = activity.findViewById<View>(R.id.item_fav)
        assertFalse(fav.isSelected)
        fav.performClick()
        // The favourite turns selected only after the backend answers, so the test waits for it.
        waitUntil("the favourite") { fav.isSelected }

        // Share: the chooser gets the title and the store links, with the offer image.
        activity.findViewById<View>(R.id.item_share).performClick()
        var chooser: Intent? = null
        // The chooser is polled for because the image is prepared before it starts, and its
        // EXTRA_INTENT holds the send intent that is checked below.
        waitUntil("the chooser") { chooser = shadowOf(activity).nextStartedActivity; chooser != null }
        val sent = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Sixth coffee on us\n"))
        // The image is sent as a content URI.
        assertTrue(sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().startsWith("content://"))

        // The backend holds the favourite: a fresh screen shows it, and removing it asks first.
        val again = detail(101)
        val favAgain = again.findViewById<View>(R.id.item_fav)
        waitUntil("the kept favourite") { favAgain.isSelected }
        favAgain.performClick()
        // Removing a kept favourite asks first, and the positive button confirms the removal.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("the removal") { !favAgain.isSelected }
    }

    @Test
    fun j27_aGiftsDetailsListTheRedemptionBranchesWithoutTheActions() {
        // Opening from My Gifts with a gift id puts the screen in gift mode. The branches label
        // then reads as redemption branches, and the favourite and the gift tile are hidden.
        val activity = rig.open(OfferDetailActivity::class.java, Intent().putExtra(OfferDetailActivity.OFFER_ID_KEY, 102)
            .putExtra(OfferDetailActivity.OFFER_TYPE_KEY, R.id.bg_tab_item_id).putExtra(OfferDetailActivity.GIFT_ID, 2)
            .putExtra(OfferDetailActivity.NAV_FROM, R.id.nav_from_my_gifts))
        waitUntil("the gift's offer") { activity.findViewById<TextView>(R.id.text_offer_title).text.isNotEmpty() }
        assertEquals(activity.getString(R.string.redeem_branches), activity.findViewById<TextView>(R.id.label_branches).text.toString())
        assertEquals(listOf("JLT"), shownTexts(activity.findViewById(R.id.branch_rv), R.id.text_branch_name))
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.item_fav, R.id.offer_item_view).map { activity.findViewById<View>(it).visibility })
    }

    @Test
    fun j18_deepLinksOpenTheKindTheirPathNames() {
        // With ACTION_VIEW data and no extras, the first path segment picks the kind (std or bg)
        // and the second gives the id.
        val std = rig.open(OfferDetailActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://offers.appbackend.example/std/201")))
        waitUntil("the std link") { std.findViewById<TextView>(R.id.text_offer_title).text.toString() == "20% off pastries" }
        val bg = rig.open(OfferDetailActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://offers.appbackend.example/bg/104")))
        waitUntil("the bg link") { bg.findViewById<TextView>(R.id.text_offer_title).text.toString() == "Sock bonus" }
    }

    @Test
    fun j18_anOfferWithoutAnIdIsRefused() {
        // Only the kind is passed, so with no id the screen shows a toast and finishes at once.
        val activity = rig.open(OfferDetailActivity::class.java, Intent().putExtra(OfferDetailActivity.OFFER_TYPE_KEY, R.id.bg_tab_item_id))
        assertEquals("Invalid offer id", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun j19_sharingByEmailAndOnFacebookEarnsHearts() {
        val activity = detail(104)

        activity.findViewById<View>(R.id.item_share_mail).performClick()
        val form = shownDialog(activity, "dialog-tag").requireView()
        val email = form.findViewById<FormEditText>(R.id.edit_email)
        email.setText("friend@")
        // An address with no domain is refused in the form before anything is sent.
        form.findViewById<View>(R.id.btnShare).performClick()
        assertEquals(activity.getString(R.string.err_invalid_email), email.error)
        email.setText("friend@example.com")
        form.findViewById<View>(R.id.btnShare).performClick()
        // The confirmation takes the form's dialog-tag, so the test waits until that tag names a
        // ConfirmPromptDialogFragment that has a view.
        waitUntil("the e-mail confirmation") { (activity.supportFragmentManager.findFragmentByTag("dialog-tag") as? ConfirmPromptDialogFragment)?.view != null }
        val confirm = activity.supportFragmentManager.findFragmentByTag("dialog-tag")!!.requireView()
        // The confirmation names the friend's address and the count 1, and the stub's outbox holds
        // a mail to that address.
        assertEquals(activity.getString(R.string.success_shared_offer_with_friend, "friend@example.com", 1),
            confirm.findViewById<TextView>(R.id.text_sub_title).text.toString())
        assertTrue(rig.server.store().outbox().any { it.toString().contains("friend@example.com") })

        // Facebook: the image is fetched, the share screen starts, and its result says it was posted.
        activity.findViewById<View>(R.id.item_facebook).performClick()
        var started: ShadowActivity.IntentForResult? = null
        // The Facebook share starts only after the image fetch, so the started intent is polled
        // for.
        waitUntil("the Facebook share") { started = shadowOf(activity).nextStartedActivityForResult; started != null }
        assertEquals(ShareDialog.ACTION_SHARE, started!!.intent.action)
        // A result marked as posted, with a post id, makes the screen show a confirmation of one
        // heart earned.
        shadowOf(activity).receiveResult(started!!.intent, Activity.RESULT_OK,
            Intent().putExtra(ShareDialog.EXTRA_POSTED, true).putExtra(ShareDialog.EXTRA_POST_ID, "p1"))
        waitUntil("the Facebook confirmation") {
            (activity.supportFragmentManager.findFragmentByTag("dialog-tag") as? ConfirmPromptDialogFragment)
                ?.view?.findViewById<TextView>(R.id.text_sub_title)?.text?.startsWith("You earned 1 heart") == true
        }

        // The backend holds the share: on a fresh screen the Facebook limit of 1 is reached.
        detail(104).findViewById<View>(R.id.item_facebook).performClick()
        // A fresh screen reads the share count from the backend, so the second Facebook share is
        // held back with the limit alert naming 1.
        assertEquals(activity.getString(R.string.msg_fb_share_limit, 1), latestAlert().findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun j19_aSharePastTheOfferLimitIsHeldBack() {
        // Offer 102 allows one e-mail share per member.
        val first = detail(102)
        first.findViewById<View>(R.id.item_share_mail).performClick()
        val form = shownDialog(first, "dialog-tag").requireView()
        form.findViewById<FormEditText>(R.id.edit_email).setText("friend@example.com")
        form.findViewById<View>(R.id.btnShare).performClick()
        waitUntil("the share") { first.supportFragmentManager.findFragmentByTag("dialog-tag") is ConfirmPromptDialogFragment }
        // The outbox size after the first share is kept to show that the refused second attempt
        // sends no mail.
        val mails = rig.server.store().outbox().size

        val again = detail(102)
        again.findViewById<View>(R.id.item_share_mail).performClick()
        // Idling the main looper lets the click's work finish before the alert is read.
        shadowOf(Looper.getMainLooper()).idle()
        val alert = latestAlert()
        assertTrue(alert.isShowing)
        assertEquals(again.getString(R.string.msg_email_share_limit), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The refused attempt shows the limit alert instead of the share form.
        assertNull(again.supportFragmentManager.findFragmentByTag("dialog-tag"))
        assertEquals(mails, rig.server.store().outbox().size)
    }

    @Test
    fun j20_pointsPromotionShowsTheMembersBalance() {
        val activity = detail(202, R.id.standard_tab_item_id, PointDetailActivity::class.java)
        assertEquals("Burger points", activity.findViewById<TextView>(R.id.text_offer_title).text.toString())
        // The member's balance is shown with its currency and two decimals.
        assertEquals("AED 45.50", activity.findViewById<TextView>(R.id.text_point).text.toString())
        assertEquals("Valid Until: 31 Dec 2030", activity.findViewById<TextView>(R.id.text_expiry_date).text.toString())
        assertEquals(listOf("JLT", "Deira"), shownTexts(activity.findViewById(R.id.branch_rv), R.id.text_branch_name))

        val fav = activity.findViewById<View>(R.id.item_fav)
        fav.performClick()
        waitUntil("the favourite") { fav.isSelected }
        // A fresh points screen reads the favourite back from the backend.
        val again = detail(202, R.id.standard_tab_item_id, PointDetailActivity::class.java)
        waitUntil("the kept favourite") { again.findViewById<View>(R.id.item_fav).isSelected }
    }

    @Test
    fun j20_anExpiredGiftShowsTheExpiredBadge() {
        // Gift 3 gets an expiry in the past, set under the store's monitor before the points
        // screen loads it.
        synchronized(rig.server.store()) { rig.rows("gifts").first { it["id"].asInt == 3 }.addProperty("gift_expiry_date", "2025-01-01 00:00:00") }
        val activity = detail(202, R.id.standard_tab_item_id, PointDetailActivity::class.java)
        val badge = activity.findViewById<TextView>(R.id.text_status_badge)
        // The expired gift makes the status badge visible with the text Expired.
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("Expired", badge.text.toString())
    }

    @Test
    fun j20_aPromotionWithoutAKindIsRefused() {
        // Only the id is passed, with no kind, so the points screen shows a toast and finishes.
        val activity = rig.open(PointDetailActivity::class.java, Intent().putExtra(OfferDetailActivity.OFFER_ID_KEY, 202))
        assertEquals("Invalid Offer", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
