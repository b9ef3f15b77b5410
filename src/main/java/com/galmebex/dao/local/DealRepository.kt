/*
 * Loads deals, offer details, categories, gifts, hearts, favorites and search results from the
 * authenticated REST service, and sends user actions such as favoriting, sharing, redeeming and
 * trashing back to it. Every public method starts a new thread and does blocking Retrofit calls on
 * it, then posts exactly one Message to the caller's Handler; the home feed is the exception and
 * can post two. On success the message's Bundle carries "SUCCESS" set to true and obj holds the
 * result. On failure the Bundle holds "MESSAGE" and "response_code" taken from
 * ApiValidationUtil.validateApiException, and "SUCCESS" is left out. The user id comes from the
 * local user table, and latitude and longitude come from shared preferences, both reached through
 * the injected IDataManager.
 */
package com.galmebex.dao.local

import android.os.Bundle
import android.os.Handler
import com.galmebex.R
import com.galmebex.dao.api.ApiService
import com.galmebex.dao.api.ApiServiceUtil
import com.galmebex.dao.model.GenericResponse
import com.galmebex.dao.model.GiftStatus
import com.galmebex.dao.model.HeartStatus
import com.galmebex.dao.model.HomeDealRequest
import com.galmebex.dao.model.Pagination
import com.galmebex.dao.model.category.CategoryDetail
import com.galmebex.dao.model.company.Companies
import com.galmebex.dao.model.favorite.FavoriteDealRequest
import com.galmebex.dao.model.favorite.FavoriteOffers
import com.galmebex.dao.model.favorite.PostFavOfferRequest
import com.galmebex.dao.model.gift.BgGifts
import com.galmebex.dao.model.gift.GiftRequest
import com.galmebex.dao.model.gift.StandardGifts
import com.galmebex.dao.model.gift.UpdateGiftRequest
import com.galmebex.dao.model.heart.AssignHeartRequest
import com.galmebex.dao.model.heart.AssignPreparedHeartRequest
import com.galmebex.dao.model.heart.OfferHeartRequest
import com.galmebex.dao.model.heart.UpdateHeartRequest
import com.galmebex.dao.model.offer.BGOffers
import com.galmebex.dao.model.offer.OfferBranch
import com.galmebex.dao.model.offer.OfferRequest
import com.galmebex.dao.model.offer.ShareEmailResponse
import com.galmebex.dao.model.offer.StandardOffers
import com.galmebex.dao.model.search.SearchRequest
import com.galmebex.exception.ApiServiceException
import com.galmebex.helper.SingletonHolder
import com.galmebex.helper.mvp.IDataManager
import com.galmebex.network.ApiRetrofit
import com.galmebex.ui.bin.RecycleBinDataSet
import com.galmebex.ui.home.fragment.HomeSection
import com.galmebex.utils.ApiValidationUtil
import com.galmebex.utils.DateTimeUtil
import com.galmebex.utils.PhoneUtils
import com.google.gson.GsonBuilder

/**
 * The constructor is private, so instances come only through the companion SingletonHolder, which
 * is built from the constructor reference and takes an IDataManager. Callers therefore share the
 * dataManager they pass in, and the repository holds no other state.
 */
class DealRepository private constructor(private val dataManager: IDataManager) {

    companion object : SingletonHolder<DealRepository, IDataManager>(::DealRepository)

    /**
     * Orders offer tags by name, ignoring case, with tags whose name is null placed last. For
     * example, "b", null and "A" sort to "A", "b", null, and two null names count as equal.
     */
    object TagNameComparator : Comparator<CategoryDetail.OfferTag> {
        override fun compare(a: CategoryDetail.OfferTag, b: CategoryDetail.OfferTag): Int {
            val lhsName = a.name
            val rhsName = b.name
            // The two null checks come before compareTo so the non-null branch can compare without
            // a null test.
            return when {
                lhsName == null && rhsName == null -> 0
                lhsName == null -> 1
                rhsName == null -> -1
                else -> lhsName.compareTo(rhsName, ignoreCase = true)
            }
        }
    }


    /**
     * The Retrofit calls in HomeDealsTask use blocking execute(), so the work runs on a new thread.
     * Results come back only as messages on the given handler.
     */
    fun getHomeDealsV2(handler: Handler) {
        Thread(HomeDealsTask(handler)).start()
    }


    /**
     * An inner class, because it reads the outer dataManager. It sends results in two stages:
     * what=0 carries the deal sections (nearby, loyalty offers, loyalty points, recommended), and
     * what=1 carries the brand, sponsor and category sections. A failure in the first stage sends
     * only what=-1 and skips the second stage.
     */
    private inner class HomeDealsTask(
        private val handler: Handler
    ) : Runnable {
        override fun run() {
            try {
                val preferenceManager = dataManager.sharedPreferenceManager

                // Sections are collected in display order. Each HomeSection pairs a menu or
                // section resource id with a title and an item list, and the receiver tells them
                // apart by that id.
                val dealSections = ArrayList<Any>()

                val dataResponse = ArrayList<Any>()
                val companyResp = ArrayList<Companies.Detail>()

                /**
                 * Fetching Nearby
                 */
                val service = ApiRetrofit.createServiceWithAuth(ApiService::class.java, preferenceManager)

                val homeDealRequest = HomeDealRequest()
                homeDealRequest.lat = preferenceManager.getLatitude()
                homeDealRequest.lng = preferenceManager.getLongitude()

                // A single request returns both the bg and standard offer sets for the stored
                // location, plus their recommended subsets. Any transport or validation error here
                // jumps to the outer catch and ends the task with what=-1.
                val response = service.getMultipleNearbyOffers(homeDealRequest).execute()
                ApiValidationUtil.validateApiResponse(response)

                val body = response.body()

                val nearbyBg = body?.bg?.offerData
                val nearbyStandard = body?.standard?.offerData

                /**
                 * Section: Nearby Deals
                 */
                if (nearbyBg != null)
                    // bg items go in before standard items, so on equal distance the final order
                    // depends on whatever order the sort keeps.
                    dataResponse.addAll(nearbyBg)

                if (nearbyStandard != null)
                    dataResponse.addAll(nearbyStandard)

                // dataResponse is sorted and then used as the Nearby list itself, not a copy. The
                // return value of sortByDistance is ignored, so the list goes on in whatever state
                // that call leaves it.
                val tempNearbyDeals = if (dataResponse.isNotEmpty()) {
                    dataResponse.also { BGOffers.sortByDistance(it) }
                }else null

                if(tempNearbyDeals != null) {
                    val sectionNearby = HomeSection<Any>(R.id.nearby_tab_item_id ,"Nearby Deals")
                    sectionNearby.list = tempNearbyDeals
                    dealSections.add(sectionNearby)
                }

                /**
                 * Section: BG Offers
                 */
                val tempBgDeals = nearbyBg?.let{ if(it.isEmpty()) null else it }

                if(tempBgDeals != null) {
                    val sectionBgOffers = HomeSection<Any>(R.id.bg_tab_item_id,"Loyalty Offers")
                    sectionBgOffers.list = tempBgDeals.toMutableList()
                    dealSections.add(sectionBgOffers)
                }

                /**
                 * Section: Standard Offers
                 */
                val tempStandardDeals = nearbyStandard?.let { if (it.isEmpty()) null else it }

                if(tempStandardDeals != null) {
                    val sectionStandardOffers = HomeSection<Any>(R.id.standard_tab_item_id,"Loyalty Points")
                    sectionStandardOffers.list = tempStandardDeals.toMutableList()
                    dealSections.add(sectionStandardOffers)
                }

                /**
                 * Section: Recommended
                 */
                val recommended = ArrayList<Any>()
                // Recommended bg and standard offers are merged into one list and sorted the same
                // way as Nearby. If both are missing or empty, the Recommended section is left
                // out.
                body?.bgRecommended?.offerData?.let { recommended.addAll(it) }
                body?.standardRecommended?.offerData?.let { recommended.addAll(it) }

                val recommendedOffers = if (recommended.isEmpty()) null else recommended.also {
                    BGOffers.sortByDistance(it)
                }

                if (recommendedOffers != null) {
                    val sectionRecommended = HomeSection<Any>(R.id.recommended_section_id, "Recommended")
                    sectionRecommended.list = recommendedOffers
                    dealSections.add(sectionRecommended)
                }

                // With no deal section at all, this throw sends control to the outer catch, which
                // reports a what=-1 error carrying "No Results" (as mapped by
                // validateApiException). The companies, sponsors and categories are then never
                // fetched.
                if (dealSections.isEmpty())
                    throw NullPointerException("No Results")

                // what=0 is sent before the second stage starts, so the screen can show deals
                // while the rest is still loading over the network.
                val dealsMessage = handler.obtainMessage().apply {
                    what = 0
                    data = Bundle().apply {
                        putBoolean("SUCCESS", true)
                    }
                    obj = dealSections
                }
                handler.sendMessage(dealsMessage)
                /**
                 * Fetching Companies, Sponsors And Categories
                 */
                val otherSections = ArrayList<Any>()

                // Each second-stage fetch has its own try, so a failure only drops that one
                // section and is printed to the log. A failure in one never stops the others or
                // the what=1 message.
                try {
                    // The brands request always sends empty lat and lng values and asks for page
                    // 1. Only that first page of companies reaches the Brands section.
                    val paramMap = HashMap<String, String>()
                    paramMap["lat"] = ""
                    paramMap["lng"] = ""
                    paramMap["page"] = 1.toString()

                    val companyResponse = ApiRetrofit.createServiceWithAuth(ApiService::class.java, preferenceManager).getCompanies(paramMap).execute()
                    ApiValidationUtil.validateApiResponse(companyResponse, "Something went wrong, Try again")

                    // A null body or null data adds nothing, and an empty companyResp then leaves
                    // out the Brands section.
                    companyResp.addAll(companyResponse.body()?.data  ?: ArrayList())

                    /**
                     * Section: Companies
                     */
                    val tempCompanies = if (companyResp.isNotEmpty()) companyResp else null
                    if(tempCompanies != null) {
                        val sectionBrands = HomeSection<Any>(R.id.brand_tab_item_id,"Brands")
                        sectionBrands.list = tempCompanies.toMutableList()
                        otherSections.add(sectionBrands)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    val sponsorService = ApiRetrofit.createServiceWithAuth(ApiService::class.java, preferenceManager)

                    val responseSponsor = sponsorService.fetchSponsors().execute()
                    ApiValidationUtil.validateApiResponse(responseSponsor, "No Sponsors")

                    val resp = responseSponsor.body()


                    /**
                     * Section: Sponsors
                     */
                    val tempSponsors = resp?.data?.let { if (it.isEmpty()) null else it }

                    // Sponsor image paths are changed in place to full URLs through
                    // ApiServiceUtil.makeUrl before the section is built, so the receiver gets
                    // ready-to-load addresses.
                    if(tempSponsors != null) {
                        for (detail in tempSponsors) {
                            detail.image = ApiServiceUtil.makeUrl(detail.image)
                        }

                        val sectionSponsors = HomeSection<Any>(R.id.sponsor_section_id,"Our Sponsors")
                        sectionSponsors.list = tempSponsors.toMutableList()
                        otherSections.add(sectionSponsors)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    // The categories here are not put through getSortedCategoryList, so their
                    // offer tags stay in the order the server sent them.
                    val categories = ApiRetrofit.createServiceWithAuth(ApiService::class.java, dataManager.sharedPreferenceManager).getOfferCategories().execute()
                    ApiValidationUtil.validateApiResponse(categories, "No Categories")

                    val categoryDetails = categories.body()?.categoryDetail
                    val tempCategories = if (categoryDetails.isNullOrEmpty()) null else   categoryDetails



                    /**
                     * Section: Categories
                     */
                    if(tempCategories != null) {
                        val sectionCategories = HomeSection<Any>(R.id.category_section_id, "Categories")
                        sectionCategories.list = tempCategories.toMutableList()
                        otherSections.add(sectionCategories)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }

                // what=1 goes out only if at least one of brands, sponsors or categories loaded.
                // If all three fail or come back empty, the receiver gets no second message and no
                // error for this stage.
                if (otherSections.isNotEmpty()) {
                    val otherMessage = handler.obtainMessage().apply {
                        what = 1
                        data = Bundle().apply {
                            putBoolean("SUCCESS", true)
                        }
                        obj = otherSections
                    }
                    handler.sendMessage(otherMessage)
                }


            } catch (ex: Exception) {
                // Any exception from the first stage, including the "No Results" throw, becomes
                // what=-1 with "MESSAGE" and "response_code". Unlike the other methods, this error
                // message has no obj and no "SUCCESS" key.
                val apiException = ApiValidationUtil.validateApiException(ex)
                val errorMessage = handler.obtainMessage().apply {
                    what = -1
                    data = Bundle().apply {
                        putString("MESSAGE", apiException.message)
                        putInt("response_code", apiException.statusCode)
                    }
                }
                handler.sendMessage(errorMessage)
            }
        }
    }

    /**
     * Fetches one page of bg offers for a caller-built request. getBgOffers overwrites offerType,
     * lat and lng on that same request object. On success obj is the list, with image paths made
     * into URLs and sorted by distance, and the Bundle also holds "bg_pagination".
     */
    fun getBgOffer(request: OfferRequest, handler: Handler) {
        val thread = Thread {
            val msg = handler.obtainMessage()
            val data = Bundle()
            // The Bundle is attached before the try, so whatever either branch puts into it later
            // is sent with the message.
            msg.data = data

            try {
                val bgOffers = getBgOffers(request)
                val bgOfferList = bgOffers?.offerData ?: emptyList()
                for (bgOffer in bgOfferList) {
                    bgOffer.offerImage = ApiServiceUtil.makeUrl(bgOffer.offerImage)
                }
                BGOffers.sortBgByDistance(bgOfferList)

                // Pagination is null when the body or its meta is missing, and putParcelable
                // stores that null under the key.
                data.putParcelable("bg_pagination", bgOffers?.meta?.pagination)

                msg.obj = bgOfferList
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                val apiException = ApiValidationUtil.validateApiException(e)
                data.putInt("response_code", apiException.statusCode)
                data.putString("MESSAGE", apiException.message)
            }

            handler.sendMessage(msg)
        }
        thread.start()
    }

    /**
     * The standard-offer version of getBgOffer. It also sets appUserId on the caller's request
     * when the user is logged in, and adds response_code 200 on success. Pagination goes under
     * "standard_pagination".
     */
    fun getStandardPromotions(request: OfferRequest, handler: Handler) {
        val thread = Thread {
            val data = Bundle()

            val msg = handler.obtainMessage()
            msg.data = data

            try {
                // For a guest, appUserId is left as the caller set it. Only a logged-in user gets
                // the id from the local user table.
                if (dataManager.sharedPreferenceManager.isUserLoggedIn) {
                    request.appUserId = dataManager.appDatabase.userDao().userDetail.id
                }
                val standardOffers = getStandardOffers(request)
                val standardOfferList = standardOffers?.offerData ?: emptyList()
                for (standardOffer in standardOfferList) {
                    standardOffer.offerImage = ApiServiceUtil.makeUrl(standardOffer.offerImage)
                }
                StandardOffers.sortByDistance(standardOfferList)

                data.putParcelable("standard_pagination", standardOffers?.meta?.pagination)

                data.putBoolean("SUCCESS", true)
                data.putInt("response_code", 200)
                msg.obj = standardOfferList
            } catch (e: Exception) {
                val apiException = ApiValidationUtil.validateApiException(e)
                data.putInt("response_code", apiException.statusCode)
                data.putString("MESSAGE", apiException.message)
            }

            handler.sendMessage(msg)
        }
        thread.start()
    }

    /**
     * Loads the next page of bg and standard offers, filtered by category, tags and recommended,
     * and merges them into one list sorted by distance. Each source is fetched only if its
     * pagination says a next page exists. Both paginations are always returned, so the caller can
     * pass them back for the following page.
     */
    fun getNearbyDeals(
        handler: Handler,
        categoryId: Int,
        offerTagIds: List<Int>? = emptyList(),
        bgPagination: Pagination,
        standardPagination: Pagination,
        recommended: Int? = null
    ) {
        val thread = Thread {
            val data = Bundle()
            val msg = handler.obtainMessage()
            msg.data = data

            try {
                val userLoggedIn = dataManager.sharedPreferenceManager.isUserLoggedIn
                // Guests, and logged-in users whose stored id is null, get 0, and 0 means
                // appUserId is never set on the requests below.
                val userId =
                    if (userLoggedIn)
                        dataManager.appDatabase.userDao().userDetail.id ?: 0
                    else
                        0
                // Tag ids are joined with commas, so [3, 7] becomes "3,7". A null or empty list
                // gives null, and then offerTags is not set.
                val tags: String? = if (!offerTagIds.isNullOrEmpty()) offerTagIds.joinToString(",") else null
                val nearbyDeals = mutableListOf<Any>()
                // If bg has no further page, no bg request is made and the incoming bgPagination
                // is sent back unchanged. A finished source therefore stays finished on later
                // calls.
                if (bgPagination.isNextPageAvailable) {
                    val offersRequest = OfferRequest()
                    offersRequest.page = bgPagination.nextPage()

                    // Any categoryId of 0 or below means no category filter. This covers the id -1
                    // that getAllCategoryList gives its "All" entry.
                    offersRequest.offerCategoryId = if (categoryId <= 0) null else categoryId
                    offersRequest.recommended = recommended
                    if (tags != null)
                        offersRequest.offerTags = tags
                    if (userId > 0)
                        offersRequest.appUserId = userId
                    val bgOffers = getBgOffers(offersRequest)
                    val bgOfferList = bgOffers?.offerData ?: emptyList()
                    for (bgOffer in bgOfferList) {
                        bgOffer.offerImage = ApiServiceUtil.makeUrl(bgOffer.offerImage)
                    }
                    nearbyDeals.addAll(bgOfferList)
                    data.putParcelable("bg_pagination", bgOffers?.meta?.pagination)
                } else {
                    // Same rule for standard: the new pagination from the response when a page was
                    // fetched, otherwise the incoming one sent back. If both sources are finished,
                    // obj is an empty list and "SUCCESS" is still true.
                    data.putParcelable("bg_pagination", bgPagination)
                }

                if (standardPagination.isNextPageAvailable) {
                    val offersRequest = OfferRequest()
                    offersRequest.page = standardPagination.nextPage()
                    offersRequest.offerCategoryId = if (categoryId <= 0) null else categoryId
                    offersRequest.recommended = recommended
                    if (userId > 0)
                        offersRequest.appUserId = userId
                    if (tags != null)
                        offersRequest.offerTags = tags
                    val standardOffers = getStandardOffers(offersRequest)
                    val standardOfferList = standardOffers?.offerData ?: emptyList()
                    for (standardOffer in standardOfferList) {
                        standardOffer.offerImage = ApiServiceUtil.makeUrl(standardOffer.offerImage)
                    }
                    nearbyDeals.addAll(standardOfferList)
                    data.putParcelable("standard_pagination", standardOffers?.meta?.pagination)
                } else {
                    data.putParcelable("standard_pagination", standardPagination)
                }
                // Only the merged page is sorted, so items from different pages are not sorted
                // against each other.
                BGOffers.sortByDistance(nearbyDeals)

                data.putBoolean("SUCCESS", true)
                msg.obj = nearbyDeals
            } catch (e: Exception) {
                val apiException = ApiValidationUtil.validateApiException(e)
                data.putString("MESSAGE", apiException.message)
                data.putInt("response_code", apiException.statusCode)
            }

            handler.sendMessage(msg)
        }
        thread.start()
    }

    /**
     * Shared by every bg-offer fetch. It changes the given request in place, setting offerType to
     * "bg" and the coordinates from preferences, then runs it on the calling thread. Validation
     * failures throw to the caller, and an empty body returns null.
     */
    private fun getBgOffers(request: OfferRequest): BGOffers? {
        val sharedPreferenceManager = dataManager.sharedPreferenceManager
        // Any offerType the caller set is overwritten, so bg requests always go out as "bg".
        request.offerType = "bg"
        request.lat = sharedPreferenceManager.latitude
        request.lng = sharedPreferenceManager.longitude
        val response = ApiRetrofit.createServiceWithAuth(ApiService::class.java, sharedPreferenceManager)
            .getBgOffers(offerRequest = request).execute()
        ApiValidationUtil.validateApiResponse(response)
        return response.body()
    }

    /**
     * The standard version of getBgOffers. It sets offerType to "standard" and the stored
     * coordinates on the caller's request, runs the call on the calling thread, and returns null
     * for an empty body.
     */
    private fun getStandardOffers(request: OfferRequest): StandardOffers? {
        val sharedPreferenceManager = dataManager.sharedPreferenceManager
        request.offerType = "standard"
        request.lat = sharedPreferenceManager.latitude
        request.lng = sharedPreferenceManager.longitude
        val response = ApiRetrofit.createServiceWithAuth(ApiService::class.java, dataManager.sharedPreferenceManager)
            .getStandardOffers(request).execute()
        ApiValidationUtil.validateApiResponse(response)
        return response.body()
    }

    /**
     * Loads one bg offer by id. It turns the main image and gallery paths into URLs, works out
     * each branch's distance from the stored location, and sorts both the offer branches and the
     * redemption branches. obj is the whole response body, which may be null if the service sent
     * no body.
     */
    fun getBgOfferDetail(offerId: Int, handler: Handler) {
        val thread = Thread {
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            try {
                val sharedPreferenceManager = dataManager.sharedPreferenceManager
                val request = HashMap<String, String>().apply {
                    put("id", offerId.toString())
                }
                // app_user_id is sent only for non-guest users. The id is turned into a string as
                // it is, so a null id goes out as the text "null".
                if (!sharedPreferenceManager.isGuestUser) {
                    val id = dataManager.appDatabase.userDao().userDetail.id
                    request["app_user_id"] = id.toString()
                }
                val response = ApiRetrofit.createServiceWithAuth(
                    ApiService::class.java,
                    dataManager.sharedPreferenceManager
                )
                    .getBgOfferDetail(offerRequest = request)
                    .execute().apply {
                        ApiValidationUtil.validateApiResponse(this, "Offer details not found")
                        body()?.data?.let {
                            it.offerImage = ApiServiceUtil.makeUrl(it.offerImage)
                            it.bgOfferPictures?.let {
                                for (picture in it) {
                                    picture.imagePath = ApiServiceUtil.makeUrl(picture.imagePath)
                                }
                            }
                            // The user position is read once and used for both branch lists, so
                            // all distances come from the same point.
                            val userLat = dataManager.sharedPreferenceManager.latitude
                            val userLng = dataManager.sharedPreferenceManager.longitude
                            it.offerBranches?.let {
                                for (branch in it) {
                                    // A branch missing either coordinate keeps whatever distance
                                    // it already had, and still takes part in the sort below.
                                    if (branch.mapLatitude != null && branch.mapLongitude != null) {
                                        branch.distance = PhoneUtils.locationDistance(userLat, userLng, branch.mapLatitude!!, branch.mapLongitude!!, 'K')
                                    }
                                }
                                // The branch list is sorted in place after every distance has been
                                // set, so the order reflects the new values.
                                OfferBranch.sortByDistance(it)
                            }

                            it.offerRedemptionBranches?.let {
                                for (branch in it) {
                                    if (branch.mapLatitude != null && branch.mapLongitude != null) {
                                        branch.distance = PhoneUtils.locationDistance(userLat, userLng, branch.mapLatitude!!, branch.mapLongitude!!, 'K')
                                    }
                                }
                                OfferBranch.sortByDistance(it)
                            }
                        }
                        msg.obj = body()
                    }
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                val apiException = ApiValidationUtil.validateApiException(e, "Something went wrong, Try again")
                data.putInt("response_code", apiException.statusCode)
                data.putString("MESSAGE", apiException.message)
            }
            handler.sendMessage(msg)
        }
        thread.start()
    }

    /**
     * Same flow as getBgOfferDetail, but for a standard offer. The fields differ
     * (standardOfferPictures and standardOfferBranches), as does the not-found text. The
     * redemption branches get the same distance and sort steps.
     */
    fun getStandardOfferDetail(offerId: Int, handler: Handler) {
        val thread = Thread {
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            try {
                val sharedPreferenceManager = dataManager.sharedPreferenceManager
                val request = HashMap<String, String>().apply {
                    put("id", offerId.toString())
                }
                if (!sharedPreferenceManager.isGuestUser) {
                    val id = dataManager.appDatabase.userDao().userDetail.id
                    request["app_user_id"] = id.toString()
                }

                val response = ApiRetrofit.createServiceWithAuth(
                    ApiService::class.java,
                    sharedPreferenceManager
                )
                    .getStandardOfferDetail(offerRequest = request)
                    .execute().apply {
                        ApiValidationUtil.validateApiResponse(this, "Promotion details not found")
                        body()?.data?.let {
                            it.offerImage = ApiServiceUtil.makeUrl(it.offerImage)
                            it.standardOfferPictures?.let {
                                for (picture in it) {
                                    picture.imagePath = ApiServiceUtil.makeUrl(picture.imagePath)
                                }
                            }
                            val userLat = dataManager.sharedPreferenceManager.latitude
                            val userLng = dataManager.sharedPreferenceManager.longitude

                            it.standardOfferBranches?.let {
                                for (branch in it) {
                                    if (branch.mapLatitude != null && branch.mapLongitude != null) {
                                        branch.distance = PhoneUtils.locationDistance(
                                            userLat,
                                            userLng,
                                            branch.mapLatitude!!,
                                            branch.mapLongitude!!,
                                            'K'
                                        )
                                    }
                                }
                                OfferBranch.sortByDistance(it)
                            }

                            it.offerRedemptionBranches?.let {
                                for (branch in it) {
                                    if (branch.mapLatitude != null && branch.mapLongitude != null) {
                                        branch.distance = PhoneUtils.locationDistance(
                                            userLat,
                                            userLng,
                                            branch.mapLatitude!!,
                                            branch.mapLongitude!!,
                                            'K'
                                        )
                                    }
                                }
                                OfferBranch.sortByDistance(it)
                            }
                        }
                        msg.obj = body()
                    }
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                val apiException = ApiValidationUtil.validateApiException(e, "Something went wrong, Try again")
                data.putInt("response_code", apiException.statusCode)
                data.putString("MESSAGE", apiException.message)
            }
            handler.sendMessage(msg)
        }
        thread.start()
    }

    /**
     * Sends the category list with each category's offer tags sorted by name, or an error. obj is
     * whatever getSortedCategoryList returns, which is an empty list when the body has no
     * categories.
     */
    fun getCategoryList(handler: Handler) {
        val thread = Thread {
            val data = Bundle()
            val msg = handler.obtainMessage()
            msg.data = data
            try {
                val categoryList = getSortedCategoryList()
                msg.obj = categoryList
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                val apiException = ApiValidationUtil.validateApiException(e)
                data.putString("MESSAGE", apiException.message)
                data.putInt("response_code", apiException.statusCode)
            }
            handler.sendMessage(msg)
        }
        thread.start()
    }

    /**
     * Like getCategoryList, but puts a made-up "All" entry with id -1 first. When the receiver
     * passes that id to getNearbyDeals, it counts as no category filter, since ids of 0 or below
     * are dropped.
     */
    fun getAllCategoryList(handler: Handler) {
        val thread = Thread {
            val data = Bundle()
            val msg = handler.obtainMessage()
            msg.data = data
            try {
                val allCategoryList = mutableListOf<CategoryDetail>().apply {
                    add(CategoryDetail().apply {
                        this.id = -1
                        this.name = "All"
                    })
                    addAll(getSortedCategoryList())
                }
                msg.obj = allCategoryList
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                val apiException = ApiValidationUtil.validateApiException(e)
                data.putString("MESSAGE", apiException.message)
                data.putInt("response_code", apiException.statusCode)
            }
            handler.sendMessage(msg)
        }
        thread.start()
    }

    /**
     * Runs on the calling thread and throws on a failed response. A missing body or category list
     * gives an empty list. Each category's offerTags list is sorted in place by name, ignoring
     * case; a category with no tag list is skipped.
     */
    private fun getSortedCategoryList(): List<CategoryDetail> {
        val response = ApiRetrofit.createServiceWithAuth(ApiService::class.java, dataManager.sharedPreferenceManager)
                .getOfferCategories().execute().apply {
                    ApiValidationUtil.validateApiResponse(this, "No Categories")
                }
        val list = response.body()?.categoryDetail ?: ArrayList()
        list.forEach { categoryDetail ->
            categoryDetail.offerTags?.sortWith { o1, o2 -> o1.name?.compareTo(o2.name!!, true)!! }
        }
        return list
    }

    /**
     * Sets or clears a favorite for one offer. dealTypeId must be one of the two tab item ids, and
     * it picks whether offerId goes into bgOfferId or standardOfferId. Any other value throws
     * before a request is made, and the caller gets it as an error message.
     */
    fun postFavoriteOffer(offerId: Int, dealTypeId: Int, favorite: Boolean, handler: Handler) {
        val thread = Thread {
            val msg = handler.obtainMessage()
            val bundle = Bundle()
            msg.data = bundle

            try {
                val sharedPreferenceManager = dataManager.sharedPreferenceManager
                val request = PostFavOfferRequest()
                request.appUserId = dataManager.appDatabase.userDao().userDetail.id
                when (dealTypeId) {
                    R.id.bg_tab_item_id -> request.bgOfferId = offerId
                    R.id.standard_tab_item_id -> request.standardOfferId = offerId
                    else -> throw Exception("Invalid offer id")
                }
                // The service takes the favorite flag as an integer: 1 for true, 0 for false.
                request.status = if (favorite) 1 else 0

                ApiRetrofit.createServiceWithAuth(ApiService::class.java, sharedPreferenceManager)
                    .postFavoriteOffer(request).execute().apply {
                        ApiValidationUtil.validateApiResponse(this, "Something went wrong, Try again")
                        msg.obj = body()
                    }
                bundle.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                val apiException = ApiValidationUtil.validateApiException(e)
                bundle.putString("MESSAGE", apiException.message)
                bundle.putInt("response_code", apiException.statusCode)
            }
            handler.sendMessage(msg)
        }
        thread.start()
    }

    /**
     * Shares a bg offer by email for the current user. On success only the server's message and
     * "SUCCESS" are sent and obj stays empty. A 422 reply is handled on its own, so the server's
     * error text reaches the user.
     */
    fun assignEmailShareHeart(bgOfferId: Int, email: String, handler: Handler) {
        val thread = Thread {
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            try {
                val sharedPreferenceManager = dataManager.sharedPreferenceManager
                val assignHeartRequest = AssignHeartRequest()
                assignHeartRequest.appUserId = dataManager.appDatabase.userDao().userDetail.id
                assignHeartRequest.bgOfferId = bgOfferId
                assignHeartRequest.sharedWithEmail = email
                val response = ApiRetrofit.createServiceWithAuth(ApiService::class.java, sharedPreferenceManager)
                    .assignEmailHeart(assignHeartRequest).execute()
                // This check comes before validateApiResponse so the text inside the 422 error
                // body is used. Without it, that text would not be read here.
                if (response.code() == 422) {
                    val error = response.errorBody()?.string()
                    // The error body is parsed with a Gson that only reads fields marked with
                    // @Expose. If the parsed error is null, the generic retry text is used, and
                    // the 422 code is kept in the exception.
                    val gsonBuilder = GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation()
                    val shareEmailResponse = gsonBuilder.create().fromJson(error, ShareEmailResponse::class.java)
                    throw ApiServiceException(shareEmailResponse.error
                            ?: "Something went wrong, Try again", response.code())
                }
                ApiValidationUtil.validateApiResponse(response, "Offer could not be shared. Please make sure the email you entered is correct and try again.")
                data.putString("MESSAGE", response.body()?.message)
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                val apiException = ApiValidationUtil.validateApiException(e, "Offer could not be shared. Please make sure the email you entered is correct and try again.")
                data.putInt("response_code", apiException.statusCode)
                data.putString("MESSAGE", apiException.message)
            }
            handler.sendMessage(msg)
        }
        thread.start()
    }

    /**
     * Records a Facebook share of an offer for the current user. A 422 reply is turned into a
     * fixed retry message with code 422, and any other failure goes through the usual validation
     * with that same fallback text.
     */
    fun assignFBShareHeart(offerId: Int, handler: Handler) {
        val thread = Thread {
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            try {
                val assignHeartRequest = AssignHeartRequest()
                val sharedPreferenceManager = dataManager.sharedPreferenceManager
                assignHeartRequest.appUserId = dataManager.appDatabase.userDao().userDetail.id
                assignHeartRequest.bgOfferId = offerId
                val response = ApiRetrofit.createServiceWithAuth(ApiService::class.java, sharedPreferenceManager)
                    .assignFBHeart(assignHeartRequest).execute()
                if (response.code() == 422) {
                    throw ApiServiceException("Offer could not be shared. Please try again.", 422)
                }
                ApiValidationUtil.validateApiResponse(response, "Offer could not be shared. Please try again.")
                data.putString("MESSAGE", response.body()?.message)
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                e.printStackTrace()
                val apiException = ApiValidationUtil.validateApiException(e, "Offer could not be shared. Please try again.")
                data.putInt("response_code", apiException.statusCode)
                data.putString("MESSAGE", apiException.message)
            }
            handler.sendMessage(msg)
        }
        thread.start()
    }

    /**
     * Redeems a prepared point code (from a branch, read on the QR screen) for hearts. On success
     * msg.obj is the AssignedPointResponse, its offer image resolved through makeUrl.
     */
    fun assignPreparedHeart(preparedPointCode: String, handler: Handler) {
        val thread = Thread {
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            try {
                val request = AssignPreparedHeartRequest()
                request.appUserId = dataManager.appDatabase.userDao().userDetail.id
                request.preparedPointCode = preparedPointCode
                val response = ApiRetrofit.createServiceWithAuth(ApiService::class.java, dataManager.sharedPreferenceManager)
                    .assignPreparedHeart(request).execute()
                ApiValidationUtil.validateApiResponse(response, "Points could not be added. Please try again.")
                // A valid response with no body is treated as an error, so obj is never null when
                // "SUCCESS" is set.
                val body = response.body() ?: throw NullPointerException("No response")
                body.offerDetail?.let { it.offerImage = ApiServiceUtil.makeUrl(it.offerImage) }
                msg.obj = body
                data.putString("MESSAGE", body.message)
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                val apiException = ApiValidationUtil.validateApiException(e, "Points could not be added. Please try again.")
                data.putInt("response_code", apiException.statusCode)
                data.putString("MESSAGE", apiException.message)
            }
            handler.sendMessage(msg)
        }
        thread.start()
    }

    /**
     * Loads bg gifts and then standard gifts with the given status into one list, sorted by
     * BgGifts.sortGiftByDate. If either fetch fails, the whole call fails, and no partial list is
     * sent.
     */
    fun getGifts(status: String, handler: Handler) {
        val thread = Thread {
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            try {
                val gifts = mutableListOf<Any>().apply {
                    addAll(getBgGifts(status))
                    addAll(getStandardGifts(status))
                }
                BgGifts.sortGiftByDate(gifts)
                msg.obj = gifts
                data.putInt("response_code", 200)
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                val apiException = ApiValidationUtil.validateApiException(e, "No Gifts")
                data.putInt("response_code", apiException.statusCode)
                data.putString("MESSAGE", apiException.message)
            }
            handler.sendMessage(msg)
        }
        thread.start()
    }

    /**
     * Runs on the calling thread. It fills in display fields on each gift: a full image URL,
     * expiryDate formatted as "dd MMM yyyy" from giftExpiryDate, and isExpired, which is true only
     * when giftStatus equals GiftStatus.EXPIRED.status. A null list gives an empty list.
     */
    private fun getBgGifts(giftStatus: String): List<BgGifts.Detail> {
        try {
            val sharedPreferenceManager = dataManager.sharedPreferenceManager
            val giftRequest = GiftRequest()
            giftRequest.appUserId = dataManager.appDatabase.userDao().userDetail.id
            giftRequest.giftStatus = giftStatus
            val giftList = ApiRetrofit.createServiceWithAuth(ApiService::class.java, sharedPreferenceManager)
                .getBgGifts(giftRequest).execute().apply {
                    ApiValidationUtil.validateApiResponse(this, "No Gifts")
                }.body()?.data

            giftList?.forEach { offer ->
                offer.giftImage = ApiServiceUtil.makeUrl(offer.giftImage)
                offer.expiryDate = DateTimeUtil.getServiceDateAsString(offer.giftExpiryDate, "dd MMM yyyy")
                offer.isExpired = offer.giftStatus == GiftStatus.EXPIRED.status
            }
            return giftList ?: emptyList()
        } catch (e: Exception) {
            // validateApiException returns an exception and does not throw it, so it is thrown
            // here for the caller's catch to handle.
            throw ApiValidationUtil.validateApiException(e, "No Gifts")
        }
    }

    /**
     * The standard version of getBgGifts. The image URL is fixed on the nested standardOffer, and
     * the step is skipped when that object is null. The expiry text and expired flag are set the
     * same way.
     */
    private fun getStandardGifts(giftStatus: String): List<StandardGifts.Detail> {
        try {
            val sharedPreferenceManager = dataManager.sharedPreferenceManager
            val giftRequest = GiftRequest()
            giftRequest.appUserId = dataManager.appDatabase.userDao().userDetail.id
            giftRequest.giftStatus = giftStatus

            val giftList = ApiRetrofit.createServiceWithAuth(ApiService::class.java, sharedPreferenceManager)
                .getStandardGifts(giftRequest).execute().apply {
                    ApiValidationUtil.validateApiResponse(this, "No Gifts")
                }.body()?.data
            giftList?.forEach { standardOfferDetail ->
                standardOfferDetail.standardOffer?.offerImage =
                    ApiServiceUtil.makeUrl(standardOfferDetail.standardOffer?.offerImage)
                standardOfferDetail.expiryDate = DateTimeUtil.getServiceDateAsString(standardOfferDetail.giftExpiryDate, "dd MMM yyyy")
                standardOfferDetail.isExpired = standardOfferDetail.giftStatus == GiftStatus.EXPIRED.status
            }
            return giftList ?: emptyList()
        } catch (e: Exception) {
            throw ApiValidationUtil.validateApiException(e, "No Gifts")
        }
    }

    /**
     * Loads one sponsor by id and turns its image into a URL. A missing body or data is turned
     * into a not-found error, so obj is always set when "SUCCESS" is true.
     */
    fun getSponsorDetails(sponsorId: Int, handler: Handler) {
        val thread = Thread {
            val data = Bundle()
            val msg = handler.obtainMessage()
            msg.data = data
            try {
                val sharedPreferenceManager = dataManager.sharedPreferenceManager
                val sponsorDetail = ApiRetrofit.createServiceWithAuth(ApiService::class.java, sharedPreferenceManager)
                    .fetchSponsorDetail(sponsorId).execute().apply {
                        ApiValidationUtil.validateApiResponse(this, "Sponsor details not found")
                    }.body()?.data

                sponsorDetail ?: throw NullPointerException("Sponsor details not found")
                sponsorDetail.apply {
                    this.image = ApiServiceUtil.makeUrl(this.image)
                }

                msg.obj = sponsorDetail
                data.putBoolean("SUCCESS", true)
                data.putString("MESSAGE", "Success")
                data.putInt("response_code", 200)
            } catch (e: Exception) {
                val apiException = ApiValidationUtil.validateApiException(e, "Sponsor details not found")
                data.putString("MESSAGE", apiException.message)
                data.putInt("response_code", apiException.statusCode)
            }
            handler.sendMessage(msg)
        }
        thread.start()
    }

    /**
     * Loads the user's hearts with the given status. For each, confirmedHearts is worked out from
     * its bgOfferUserHearts list. Any status other than the ACTIVE and TRASHED values leaves
     * confirmedHearts as the server sent it.
     */
    fun getHearts(status: String, handler: Handler) {
        val thread = Thread {
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data

            try {
                val sharedPreferenceManager = dataManager.sharedPreferenceManager
                val offerHeartRequest = OfferHeartRequest()
                // The user id here comes from UserRepository, not straight from the user table as
                // in the other methods.
                offerHeartRequest.appUserId = UserRepository.getInstance(dataManager).userId
                offerHeartRequest.heartStatus = status

                val heartList = ApiRetrofit.createServiceWithAuth(ApiService::class.java, sharedPreferenceManager)
                    .getOfferHearts(offerHeartRequest).execute().apply {
                        ApiValidationUtil.validateApiResponse(this, "No Hearts")
                    }.body()?.data
                heartList ?: throw NullPointerException("No Hearts")
                heartList.forEach { heartDetail ->
                    heartDetail.offerImage = ApiServiceUtil.makeUrl(heartDetail.offerImage)
                    // ACTIVE counts user hearts that are both active and confirmed
                    // (confirmedStatus 1), while TRASHED counts every confirmed one. For example,
                    // hearts (active, 1), (active, 0) and (trashed, 1) give 1 for ACTIVE and 2 for
                    // TRASHED. A null list gives 0.
                    if (status == HeartStatus.ACTIVE.status) {
                        heartDetail.confirmedHearts = heartDetail.bgOfferUserHearts?.count { it.heartStatus == HeartStatus.ACTIVE.status && it.confirmedStatus == 1 } ?: 0
                    } else if (status == HeartStatus.TRASHED.status) {
                        heartDetail.confirmedHearts = heartDetail.bgOfferUserHearts?.count { it.confirmedStatus == 1 } ?: 0
                    }
                }

                msg.obj = heartList
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                val apiException = ApiValidationUtil.validateApiException(e, "No Hearts")
                data.putInt("response_code", apiException.statusCode)
                data.putString("MESSAGE", apiException.message)
            }
            handler.sendMessage(msg)
        }
        thread.start()
    }

    /**
     * Builds the recycle bin from three fetches: trashed hearts, trashed bg gifts and trashed
     * standard gifts. These are sent together as one RecycleBinDataSet. A failure in any of the
     * three, including a null heart list, fails the whole call with the "Empty Trash" fallback.
     */
    fun getTrashedHeartGift(handler: Handler) {
        val thread = Thread {
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            try {
                val sharedPreferenceManager = dataManager.sharedPreferenceManager

                //get trashed heart
                val offerHeartRequest = OfferHeartRequest()
                offerHeartRequest.appUserId = UserRepository.getInstance(dataManager).userId
                offerHeartRequest.heartStatus = HeartStatus.TRASHED.status

                val heartList = ApiRetrofit.createServiceWithAuth(ApiService::class.java, sharedPreferenceManager)
                    .getOfferHearts(offerHeartRequest).execute().apply {
                        ApiValidationUtil.validateApiResponse(this, "No Hearts")
                    }.body()?.data
                heartList ?: throw NullPointerException("No Hearts")
                heartList.forEach { heartDetail ->
                    heartDetail.offerImage = ApiServiceUtil.makeUrl(heartDetail.offerImage)
                    // The TRASHED rule of getHearts: every confirmed user heart counts.
                    heartDetail.confirmedHearts = heartDetail.bgOfferUserHearts?.count { it.confirmedStatus == 1 } ?: 0
                }


                //get trashed gift
                val trashedGifts = mutableListOf<Any>().apply {
                    // Bg gifts go in before standard gifts, and sortGiftByDate then orders the
                    // combined list.
                    addAll(getBgGifts(GiftStatus.TRASHED.status))
                    addAll(getStandardGifts(GiftStatus.TRASHED.status))
                }
                BgGifts.sortGiftByDate(trashedGifts)

                val recycleBinDataSet = RecycleBinDataSet().apply {
                    this.trashedHearts = heartList?.toMutableList()
                    this.trashedGifts = trashedGifts
                }


                msg.obj = recycleBinDataSet
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                val apiException = ApiValidationUtil.validateApiException(e, "Empty Trash")
                data.putInt("response_code", apiException.statusCode)
                data.putString("MESSAGE", apiException.message)
            }
            handler.sendMessage(msg)
        }
        thread.start()
    }

    /**
     * Loads favorite bg offers and then favorite standard offers into one list, without any extra
     * sorting. The stored coordinates go with the request. Preferences keep them as strings, so
     * they are turned into doubles here, which throws if they do not parse.
     */
    fun getFavoriteOffers(handler: Handler) {
        val thread = Thread {
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            try {
                val offers = mutableListOf<Any>()
                val sharedPreferenceManager = dataManager.sharedPreferenceManager
                val favoriteDealRequest = FavoriteDealRequest()
                favoriteDealRequest.appUserId = dataManager.appDatabase.userDao().userDetail.id
                favoriteDealRequest.latitude = sharedPreferenceManager.latitude.toDouble()
                favoriteDealRequest.longitude = sharedPreferenceManager.longitude.toDouble()

                // One request object is shared by both fetches, and each helper sets offerType on
                // it before sending. The order here therefore matters only for the order of the
                // result.
                offers.addAll(getFavoriteBgOffers(favoriteDealRequest))
                offers.addAll(getFavoriteStandardOffers(favoriteDealRequest))

                msg.obj = offers
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                val apiException = ApiValidationUtil.validateApiException(e, "No Favorites")
                data.putInt("response_code", apiException.statusCode)
                data.putString("MESSAGE", apiException.message)
            }
            handler.sendMessage(msg)
        }
        thread.start()
    }

    /**
     * Sends a caller-built gift update after setting appUserId from the user table. The server's
     * message goes both into obj and into "MESSAGE". A missing message is reported as the generic
     * error.
     */
    fun updateGift(request: UpdateGiftRequest, handler: Handler) {
        val thread = Thread {
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            try {
                val sharedPreferenceManager = dataManager.sharedPreferenceManager
                request.appUserId = dataManager.appDatabase.userDao().userDetail.id
                val responseMessage = ApiRetrofit.createServiceWithAuth(ApiService::class.java, sharedPreferenceManager)
                    .updateGift(request).execute().apply {
                        ApiValidationUtil.validateApiResponse(this, "Something went wrong, Try again")
                    }.body()?.message
                responseMessage ?: throw NullPointerException("Something went wrong, Try again")

                msg.obj = responseMessage
                data.putString("MESSAGE", responseMessage)
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                val apiException = ApiValidationUtil.validateApiException(e)
                data.putInt("response_code", apiException.statusCode)
                data.putString("MESSAGE", apiException.message)
            }
            handler.sendMessage(msg)
        }
        thread.start()
    }

    /**
     * Builds a gift update from an id and a status action and sends it to the same updateGift
     * endpoint as updateGift. It is the bg gift counterpart of updateStandardGiftStatus.
     */
    fun updateBgGiftStatus(bgGiftId: Int, giftStatus: String, handler: Handler) {
        val thread = Thread {
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            try {
                val sharedPreferenceManager = dataManager.sharedPreferenceManager
                val request = UpdateGiftRequest()
                request.appUserId = dataManager.appDatabase.userDao().userDetail.id
                request.id = bgGiftId
                request.action = giftStatus
                val responseMessage = ApiRetrofit.createServiceWithAuth(ApiService::class.java, sharedPreferenceManager)
                    .updateGift(request).execute().apply {
                        ApiValidationUtil.validateApiResponse(this, "Something went wrong, Try again")
                    }.body()?.message
                responseMessage ?: throw NullPointerException("Something went wrong, Try again")

                msg.obj = responseMessage
                data.putString("MESSAGE", responseMessage)
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                val apiException = ApiValidationUtil.validateApiException(e)
                data.putInt("response_code", apiException.statusCode)
                data.putString("MESSAGE", apiException.message)
            }
            handler.sendMessage(msg)
        }
        thread.start()
    }

    /**
     * Same as updateBgGiftStatus, but sends the request to the updateStandardGift endpoint for
     * standard gifts.
     */
    fun updateStandardGiftStatus(standardGiftId: Int, action: String, handler: Handler) {
        val thread = Thread {
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            try {
                val request = UpdateGiftRequest()
                val sharedPreferenceManager = dataManager.sharedPreferenceManager
                request.appUserId = dataManager.appDatabase.userDao().userDetail.id
                request.id = standardGiftId
                request.action = action

                val responseMessage = ApiRetrofit.createServiceWithAuth(ApiService::class.java, sharedPreferenceManager)
                    .updateStandardGift(request).execute().apply {
                        ApiValidationUtil.validateApiResponse(this, "Something went wrong, Try again")
                    }.body()?.message
                responseMessage ?: throw Exception("Something went wrong, Try again")

                msg.obj = responseMessage
                data.putString("MESSAGE", responseMessage)
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                val apiException = ApiValidationUtil.validateApiException(e)
                data.putInt("response_code", apiException.statusCode)
                data.putString("MESSAGE", apiException.message)
            }
            handler.sendMessage(msg)
        }
        thread.start()
    }


    /**
     * Sends a heart action, such as trashing, for a bg offer. A 422 reply is parsed like the email
     * share error, but into GenericResponse. On success, obj holds the server message and
     * "MESSAGE" is not set.
     */
    fun updateHeartStatus(offerId: Int, statusAction: String, handler: Handler) {
        val thread = Thread {
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            try {
                val sharedPreferenceManager = dataManager.sharedPreferenceManager
                val request = UpdateHeartRequest()
                request.appUserId = dataManager.appDatabase.userDao().userDetail.id
                request.bgOfferId = offerId
                request.action = statusAction

                val response = ApiRetrofit.createServiceWithAuth(ApiService::class.java, sharedPreferenceManager)
                    .trashHeart(request).execute()
                // Handled before the generic validation so that a 422 shows the server's own error
                // text, with a generic text as fallback.
                if (response.code() == 422) {
                    val error = response.errorBody()?.string()
                    val gsonBuilder = GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation()
                    val genericResponse = gsonBuilder.create().fromJson(error, GenericResponse::class.java)
                    throw ApiServiceException(genericResponse.error ?: "Something went wrong, Try again", 422)
                }
                ApiValidationUtil.validateApiResponse(response, "Something went wrong, Try again")
                val responseMessage = response.body()?.message
                responseMessage ?: throw Exception("Something went wrong, Try again")

                msg.obj = responseMessage
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                val apiException = ApiValidationUtil.validateApiException(e)
                data.putInt("response_code", apiException.statusCode)
                data.putString("MESSAGE", apiException.message)
            }
            handler.sendMessage(msg)
        }
        thread.start()
    }

    /**
     * Searches offers by text around the stored coordinates and turns each result's image into a
     * URL. A null body or data becomes an empty list, so an empty search still succeeds.
     */
    fun searchOffers(queryString: String, handler: Handler) {
        val thread = Thread {
            val data = Bundle()
            val msg = handler.obtainMessage()
            msg.data = data
            try {
                val sharedPreferenceManager = dataManager.sharedPreferenceManager
                val searchRequest = SearchRequest()
                searchRequest.latitude = sharedPreferenceManager.latitude.toDouble()
                searchRequest.longitude = sharedPreferenceManager.longitude.toDouble()
                searchRequest.searchQuery = queryString

                val offers = ApiRetrofit.createServiceWithAuth(ApiService::class.java, sharedPreferenceManager)
                    .searchOffers(searchRequest).execute().apply {
                        ApiValidationUtil.validateApiResponse(this, "No Results")
                    }.body()?.data ?: emptyList()
                offers.forEach { offer ->
                    offer.offerImage = ApiServiceUtil.makeUrl(offer.offerImage)
                }

                msg.obj = offers
                data.putBoolean("SUCCESS", true)
            } catch (e: Exception) {
                val apiException = ApiValidationUtil.validateApiException(e, "No Results")
                data.putInt("response_code", apiException.statusCode)
                data.putString("MESSAGE", apiException.message)
            }
            handler.sendMessage(msg)
        }
        thread.start()
    }

    /**
     * Sets offerType to "bg" on the shared request and fetches favorites on the calling thread. A
     * null data list throws, so one missing list fails all of getFavoriteOffers.
     */
    private fun getFavoriteBgOffers(request: FavoriteDealRequest): List<FavoriteOffers.Detail> {
        request.offerType = "bg"
        val favoriteBgOffers = ApiRetrofit.createServiceWithAuth(ApiService::class.java, dataManager.sharedPreferenceManager)
            .getFavoriteOffers(request)
            .execute().apply {
                ApiValidationUtil.validateApiResponse(this, "No Favorites")
            }.body()?.data
        favoriteBgOffers ?: throw NullPointerException("No Favorites")
        return favoriteBgOffers
    }

    /**
     * Same as getFavoriteBgOffers with offerType set to "standard". It runs after the bg fetch, so
     * it overwrites the type on the shared request.
     */
    private fun getFavoriteStandardOffers(request: FavoriteDealRequest): List<FavoriteOffers.Detail> {
        request.offerType = "standard"
        val favoriteStandardOffers = ApiRetrofit.createServiceWithAuth(ApiService::class.java, dataManager.sharedPreferenceManager)
            .getFavoriteOffers(request)
            .execute().apply {
                ApiValidationUtil.validateApiResponse(this, "No Favorites")
            }.body()?.data
        favoriteStandardOffers ?: throw NullPointerException("No Favorites")
        return favoriteStandardOffers
    }
}
