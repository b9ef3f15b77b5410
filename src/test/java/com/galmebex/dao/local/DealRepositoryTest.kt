/*
 * Runs DealRepository against the seeded server and checks what the app shows for deals. That
 * covers the home sections, one paged deals tab with its filters, favourites, hearts earned by
 * sharing, and the bin for hearts and gifts. Replies are read strictly in call order through
 * reply(), so the replies to calls whose result is not checked are still drained. Heart and gift
 * tests depend on the seed counts, which the assertions expose as they go. One route is called
 * straight through Retrofit, with the token kept in the preferences.
 */
package com.galmebex.dao.local

import com.galmebex.R
import com.galmebex.dao.api.ApiService
import com.galmebex.dao.model.Pagination
import com.galmebex.dao.model.favorite.FavoriteOffers
import com.galmebex.dao.model.gift.BgGifts
import com.galmebex.dao.model.gift.EGiftAction
import com.galmebex.dao.model.gift.StandardGifts
import com.galmebex.dao.model.gift.UpdateGiftRequest
import com.galmebex.dao.model.heart.AssignPreparedHeartRequest
import com.galmebex.dao.model.heart.Hearts
import com.galmebex.dao.model.offer.BGOffers
import com.galmebex.dao.model.offer.OfferRequest
import com.galmebex.dao.model.offer.StandardOfferDetail
import com.galmebex.dao.model.offer.StandardOffers
import com.galmebex.network.ApiRetrofit
import com.galmebex.ui.bin.RecycleBinDataSet
import com.galmebex.ui.home.fragment.HomeSection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Deals, details, favourites, hearts, shares and gifts through DealRepository. */
@Suppress("UNCHECKED_CAST")
class DealRepositoryTest : BackendTest() {

    private val deals get() = DealRepository.getInstance(dataManager)

    /**
     * Home sections mix bg and standard offers; idOf reads the id from either kind and gives null
     * for any other item. distanceOf does the same, and its !! fails the test on another kind or a
     * missing distance.
     */
    private fun idOf(deal: Any) = when (deal) {
        is BGOffers.OfferInfo -> deal.id
        is StandardOffers.OfferData -> deal.id
        else -> null
    }

    private fun distanceOf(deal: Any) = when (deal) {
        is BGOffers.OfferInfo -> deal.distance
        is StandardOffers.OfferData -> deal.distance
        else -> null
    }!!

    @Test
    fun homeListsActiveDealsNearestFirstInItsSections() {
        signIn()
        // getHomeDealsV2 sends two messages: what 0 carries the four deal sections, then what 1
        // carries the other three.
        deals.getHomeDealsV2(handler)
        val first = reply()
        assertEquals(0, first.what)
        val sections = first.obj as List<HomeSection<Any>>
        assertEquals(listOf("Nearby Deals", "Loyalty Offers", "Loyalty Points", "Recommended"), sections.map { it.sectionTitle })
        val nearby = sections[0].list
        assertEquals(setOf(101, 102, 104, 201, 202, 203, 205), nearby.map { idOf(it) }.toSet())
        // Equal to its own sorted copy means ascending distance across both offer kinds together.
        assertEquals(nearby.map { distanceOf(it) }.sorted(), nearby.map { distanceOf(it) })
        assertEquals(setOf(101, 104, 202, 205), sections[3].list.map { idOf(it) }.toSet())

        val second = reply()
        assertEquals(1, second.what)
        assertEquals(listOf("Brands", "Our Sponsors", "Categories"), (second.obj as List<HomeSection<Any>>).map { it.sectionTitle })
    }

    @Test
    fun dealsTabPagesOneKindOfOfferAndFiltersIt() {
        signIn()
        val request = OfferRequest().apply {
            // Three bg offers match, so with pageLimit 2 the pages hold 101, 102 and then 104; the
            // paging comes back in the reply data under bg_pagination.
            offerType = "bg"
            lat = prefs.latitude
            lng = prefs.longitude
            page = 1
            pageLimit = 2
        }
        deals.getBgOffer(request, handler)
        val firstPage = reply()
        assertEquals(listOf(101, 102), (firstPage.obj as List<BGOffers.OfferInfo>).map { it.id })
        val pagination = firstPage.data.getParcelable<Pagination>("bg_pagination")!!
        assertEquals(2, pagination.totalPages)
        assertTrue(pagination.isNextPageAvailable)

        // The request object is reused; nextPage() on page 1 of 2 gives 2.
        deals.getBgOffer(request.apply { page = pagination.nextPage() }, handler)
        assertEquals(listOf(104), (reply().obj as List<BGOffers.OfferInfo>).map { it.id })

        // Back to page 1, with pageLimit still 2; category 1 and the comma-joined tags 2 and 5
        // narrow the result to 102.
        deals.getBgOffer(request.apply { page = 1; offerCategoryId = 1; offerTags = "2,5" }, handler)
        assertEquals(listOf(102), (reply().obj as List<BGOffers.OfferInfo>).map { it.id })
    }

    @Test
    fun favouriteOfferShowsInItsDetailAndTheFavouritesList() {
        signIn()
        // The standard tab id marks this as a standard-offer favourite.
        deals.postFavoriteOffer(202, R.id.standard_tab_item_id, true, handler)
        assertTrue(reply().data.getBoolean("SUCCESS"))

        deals.getStandardOfferDetail(202, handler)
        val detail = reply().obj as StandardOfferDetail
        assertEquals(listOf(202 to 1), detail.userFavorite!!.map { it.standardOfferId to it.status })
        // The gift's balance comes as a string with two decimals.
        assertEquals("45.50", detail.userGifts!![0].pointsBalance)

        deals.getFavoriteOffers(handler)
        assertEquals(listOf(202), (reply().obj as List<FavoriteOffers.Detail>).map { it.standardOfferId })

        deals.postFavoriteOffer(202, R.id.standard_tab_item_id, false, handler)
        // Drains the unfollow reply.
        reply()
        deals.getFavoriteOffers(handler)
        assertEquals(emptyList<Any>(), reply().obj)
    }

    @Test
    fun sharesAndCodesAddHeartsUntilTheOfferTurnsIntoAGift() {
        signIn()
        deals.assignFBShareHeart(101, handler)
        assertEquals("You earned 1 heart.", reply().data.getString("MESSAGE"))
        deals.getHearts("Active", handler)
        // 4 confirmed hearts after one share means the seed held 3.
        assertEquals(4, (reply().obj as List<Hearts.Detail>).single { it.id == 101 }.confirmedHearts)

        // the fifth heart completes offer_buy: the hearts are spent on a new gift
        deals.assignEmailShareHeart(101, "friend@example.com", handler)
        // 4 + 1 = 5 hearts complete the offer, so the hearts are spent on a gift. Offer 101 then
        // leaves the active hearts, and two bg gifts for 101 are listed: the new one and one
        // already in the seed.
        assertEquals("You earned 1 heart. Your gift Free coffee is ready.", reply().data.getString("MESSAGE"))
        deals.getHearts("Active", handler)
        assertEquals(listOf(103), (reply().obj as List<Hearts.Detail>).map { it.id })
        deals.getGifts("Valid,Expired", handler)
        assertEquals(2, (reply().obj as List<Any>).count { it is BgGifts.Detail && it.bgOfferId == 101 })

        // flags and limits
        deals.assignEmailShareHeart(101, "friend@example.com", handler)
        // A second share to the same address is refused with 422 and a message naming it.
        reply().data.let {
            assertEquals(422, it.getInt("response_code"))
            assertEquals("You have already shared this offer with friend@example.com.", it.getString("MESSAGE"))
        }
        deals.assignFBShareHeart(102, handler)
        assertEquals(422, reply().data.getInt("response_code"))

        // a prepared point code counts once (no repository calls this route)
        val api = ApiRetrofit.createServiceWithAuth(ApiService::class.java, prefs)
        val code = AssignPreparedHeartRequest().apply { appUserId = 1; preparedPointCode = "HEART-1001" }
        assertEquals(1, api.assignPreparedHeart(code).execute().body()!!.heartCount)
        // The first use of the code gives 1 heart; the second is refused with 422.
        assertEquals(422, api.assignPreparedHeart(code).execute().code())
    }

    @Test
    fun heartsAndGiftsMoveToTheBinAndBack() {
        signIn()
        deals.updateHeartStatus(103, "Trash", handler)
        assertTrue(reply().data.getBoolean("SUCCESS"))
        deals.getTrashedHeartGift(handler)
        val bin = reply().obj as RecycleBinDataSet
        // The bin then holds the hearts of 102 and 103 and standard gift 4, none of which this
        // test put there except 103.
        assertEquals(setOf(102, 103), bin.trashedHearts!!.map { it.id }.toSet())
        assertEquals(listOf(4), bin.trashedGifts!!.map { (it as StandardGifts.Detail).id })

        // Offer 103 has no active hearts left after the first trash, so a second trash is refused.
        deals.updateHeartStatus(103, "Trash", handler)
        reply().data.let {
            assertEquals(422, it.getInt("response_code"))
            assertEquals("There are no active hearts on this offer.", it.getString("MESSAGE"))
        }

        // Both helpers act on bg gift 1; validBgGifts lists the ids of the bg gifts shown under
        // Valid and Expired.
        fun moveGift(action: EGiftAction) = deals.updateGift(UpdateGiftRequest().apply { id = 1; type = "bg"; this.action = action.value }, handler)
        fun validBgGifts(): List<Int?> {
            deals.getGifts("Valid,Expired", handler)
            return (reply().obj as List<Any>).filterIsInstance<BgGifts.Detail>().map { it.id }
        }
        moveGift(EGiftAction.TRASH)
        assertTrue(reply().data.getBoolean("SUCCESS"))
        // Gift 1 in the bin leaves only gift 2 in the list; the restore below brings it back.
        assertEquals(listOf(2), validBgGifts())
        moveGift(EGiftAction.RESTORE)
        reply()
        assertEquals(setOf(1, 2), validBgGifts().toSet())
        // A DELETE right after the restore is refused with 422.
        moveGift(EGiftAction.DELETE)
        assertEquals(422, reply().data.getInt("response_code"))
    }

    @Test
    fun maintenanceAnswers503WithItsMessage() {
        signIn()
        server.store().setMaintenance("Back at noon")
        deals.getHomeDealsV2(handler)
        val reply = reply()
        // The failure message is what -1, with the HTTP code and the server's text in its data.
        assertEquals(-1, reply.what)
        assertEquals(503, reply.data.getInt("response_code"))
        assertEquals("Back at noon", reply.data.getString("MESSAGE"))
    }
}
