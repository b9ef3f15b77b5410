/*
 * Runs BrandRepository, and one DealRepository search, against the seeded server that BackendTest
 * starts. Each repository call posts its result to the shared handler, and reply() takes the next
 * message. So calls and replies must alternate one for one, and unread replies must be drained.
 * Every test signs in first. One test edits the server's branch store before it asks for a brand
 * page.
 */
package com.galmebex.dao.local

import com.galmebex.dao.model.Pagination
import com.galmebex.dao.model.company.Companies
import com.galmebex.dao.model.company.CompanyDetail
import com.galmebex.dao.model.favorite.FavoriteCompanies
import com.galmebex.dao.model.offer.SearchOfferDetail
import com.galmebex.ui.held
import com.galmebex.ui.outlet.search.SearchBrandModel
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Brands, their pages, follows and search through BrandRepository (and offer search). */
@Suppress("UNCHECKED_CAST")
class BrandRepositoryTest : BackendTest() {

    /**
     * A getter, so each use calls getInstance again; the singleton still keeps the first data
     * manager it was given.
     */
    private val brands get() = BrandRepository.getInstance(dataManager)

    @Test
    fun brandsAreFilteredByCategoryAndTagsNearestFirst() {
        signIn()
        // Category 1, no tags, and a fresh Pagination ask for the first page; the two food brands
        // come with one branch each and fit on that single page.
        brands.getCompanies(1, null, Pagination(), handler)
        val food = reply()
        val list = food.obj as List<Companies.Detail>
        assertEquals(listOf("Bean Street Cafe", "Stack Burgers"), list.map { it.brandName })
        assertEquals(listOf("Marina", "JLT"), list.map { it.branch!!.branchName })
        assertTrue(list[0].branch!!.distance!! < list[1].branch!!.distance!!)
        assertTrue(food.data.getParcelable<Pagination>("pagination")!!.isLastPage)

        // Category 3 filtered by tag 7 leaves only brand 4.
        brands.getCompanies(3, listOf(7), Pagination(), handler)
        assertEquals(listOf(4), (reply().obj as List<Companies.Detail>).map { it.id })
    }

    @Test
    fun followedBrandShowsOnItsPageAndInFavourites() {
        signIn()
        brands.postFavoriteCompany(4, true, handler)
        assertTrue(reply().data.getBoolean("SUCCESS"))

        brands.getCompanyDetail(4, handler)
        val detail = reply().obj as CompanyDetail
        // The follow shows on the brand page as a userFavorite entry with status 1.
        assertEquals(listOf(4 to 1), detail.userFavorite!!.map { it.companyId to it.status })
        val spa = detail.data!!.companyBgOffers!!.single()
        assertEquals("Expired", spa.status)
        assertEquals(listOf(5), spa.bgOfferUserHearts!!.map { it.id })

        brands.getFavoriteCompanies(handler)
        val favourites = reply().obj as List<FavoriteCompanies.Detail>
        assertEquals(listOf(4), favourites.map { it.companyId })
        assertEquals("Jumeirah", favourites[0].branch!!.branchName)

        brands.postFavoriteCompany(4, false, handler)
        // The unfollow reply is taken here so it is not read as the favourites list below.
        reply()
        brands.getFavoriteCompanies(handler)
        assertEquals(emptyList<Any>(), reply().obj)
    }

    @Test
    fun brandPageListsBranchesNearestFirstAndUnmappedOnesLast() {
        signIn()
        // held gives the server's live branch map; the edits are made under the store's lock
        // because the server thread reads the same map.
        val branches = server.store().held<MutableMap<Int, JsonObject>>("branches")
        synchronized(server.store()) {
            // Branch 13 has no location; branch 14 is a copy of branch 21 moved to brand 1.
            branches[13] = JsonObject().apply { addProperty("id", 13); addProperty("branch_name", "Unmapped"); addProperty("company_id", 1) }
            branches[14] = branches[21]!!.deepCopy().apply { addProperty("id", 14); addProperty("company_id", 1) }
        }
        brands.getCompanyDetail(1, handler)
        val names = (reply().obj as CompanyDetail).data!!.branches!!.map { it.branchName }
        // A branch with no location sorts after every located one.
        assertEquals("Unmapped", names.last())
        assertTrue(names.indexOf("JLT") < names.indexOf("Downtown"))
    }

    @Test
    fun searchFindsBrandsAndActiveOffersNearestFirst() {
        signIn()
        brands.searchBrands("spa", handler)
        val found = reply().obj as List<SearchBrandModel.BrandDetail>
        assertEquals(listOf(4), found.map { it.companyId })
        // A distance above 0 shows it was measured from the Dubai Marina location that BackendTest
        // stores.
        assertTrue(found[0].distance!! > 0)

        DealRepository.getInstance(dataManager).searchOffers("burger", handler)
        val offers = reply().obj as List<SearchOfferDetail>
        // Only active offers matching "burger" are returned, nearest first.
        assertEquals(listOf(102, 202), offers.map { it.id })
        assertEquals("Stack Burgers", offers[0].company!!.brandName)
    }
}
