package com.galmebex.dao.local

import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.galmebex.R
import com.galmebex.dao.api.ApiService
import com.galmebex.dao.api.ApiServiceUtil
import com.galmebex.dao.model.HomeDealRequest
import com.galmebex.dao.model.category.CategoryDetail
import com.galmebex.dao.model.company.Companies
import com.galmebex.dao.model.offer.BGOffers
import com.galmebex.network.ApiRetrofit
import com.galmebex.helper.mvp.IDataManager
import com.galmebex.ui.home.fragment.HomeSection
import com.galmebex.utils.ApiValidationUtil

/**
 * The constructor is private, so instances are made only through Factory.
 */
class DealRepository private constructor(
    preferenceManager: IDataManager
) {

    private var dataManager: IDataManager = preferenceManager

    companion object {

        /**
         * Implements the function type (IDataManager) -> DealRepository, so it can be passed
         * wherever such a creator function is expected.
         */
        object Factory : (IDataManager) -> DealRepository {
            override fun invoke(f: IDataManager): DealRepository {
                return DealRepository(f)
            }
        }


    }

    /**
     * Orders tags by name, ignoring case. Tags with a null name sort after all named tags, and two
     * null names compare equal.
     */
    object TagNameComparator : Comparator<CategoryDetail.OfferTag> {
        override fun compare(a: CategoryDetail.OfferTag, b: CategoryDetail.OfferTag): Int {
            val lhsName = a.name
            val rhsName = b.name
            return when {
                lhsName == null && rhsName == null -> 0
                lhsName == null -> 1
                rhsName == null -> -1
                else -> lhsName!!.compareTo(rhsName!!, ignoreCase = true)
            }
        }
    }


    /**
     * The Retrofit calls in HomeDealsTask use blocking execute(), so the work runs on ThreadPool.
     * Results come back only as messages on the given handler.
     */
    fun getHomeDealsV2(handler: Handler) {
        ThreadPool.instance.submit(HomeDealsTask(handler))
    }


    private inner class HomeDealsTask(
        private val handler: Handler
    ) : Runnable {
        /**
         * Sends up to two messages. what=0 carries the deal sections and what=1 carries the brand,
         * sponsor and category sections. If the nearby request fails or yields no section, only
         * what=-1 is sent and the later fetches never run.
         */
        override fun run() {
            val sendMessage: (Message) -> Boolean = { message ->
                handler.sendMessage(message)
            }

            try {
                val preferenceManager = dataManager.sharedPreferenceManager

                val respBody = ArrayList<Any>()

                val dataResponse = ArrayList<Any>()
                val companyResp = ArrayList<Companies.Detail>()

                /**
                 * Fetching Nearby
                 */
                val service = ApiRetrofit.createServiceWithAuth(ApiService::class.java, preferenceManager)

                val homeDealRequest = HomeDealRequest()
                homeDealRequest.lat = preferenceManager.getLatitude()
                homeDealRequest.lng = preferenceManager.getLongitude()

                val response = service.getMultipleNearbyOffers(homeDealRequest).execute()
                ApiValidationUtil.validateApiResponse(response)

                val body = response.body()

                val nearbyBg = body?.bg?.offerData
                val nearbyStandard = body?.standard?.offerData

                /**
                 * Section: Nearby Deals
                 */
                if (nearbyBg != null)
                    // BG offers are added before Standard ones. Only this merged list is handed to
                    // sortByDistance, so nearbyBg and nearbyStandard are not passed to it.
                    dataResponse.addAll(nearbyBg)

                if (nearbyStandard != null)
                    dataResponse.addAll(nearbyStandard)

                val tempNearbyDeals = if (dataResponse.isNotEmpty()) {
                    dataResponse.also { BGOffers.sortByDistance(it) }
                }else null

                if(tempNearbyDeals != null) {
                    val sectionNearby = HomeSection<Any>(R.id.nearby_tab_item_id ,"Nearby Deals")
                    sectionNearby.list = tempNearbyDeals
                    // Sections are added in a fixed order: Nearby, Loyalty Offers, Loyalty Points,
                    // Recommended. The receiver gets them in that order.
                    respBody.add(sectionNearby)
                }

                /**
                 * Section: BG Offers
                 */
                val tempBgDeals = nearbyBg?.let{ if(it.isEmpty()) null else it }

                if(tempBgDeals != null) {
                    val sectionBgOffers = HomeSection<Any>(R.id.bg_tab_item_id,"Loyalty Offers")
                    sectionBgOffers.list = tempBgDeals
                    respBody.add(sectionBgOffers)
                }

                /**
                 * Section: Standard Offers
                 */
                val tempStandardDeals = nearbyStandard?.let { if (it.isEmpty()) null else it }

                if(tempStandardDeals != null) {
                    val sectionStandardOffers = HomeSection<Any>(R.id.standard_tab_item_id,"Loyalty Points")
                    sectionStandardOffers.list = tempStandardDeals
                    respBody.add(sectionStandardOffers)
                }

                /**
                 * Section: Recommended
                 */
                val mRecommended = ArrayList<Any>()
                // A null body or null offerData at any level adds nothing.
                body?.bgRecommended?.offerData?.let { mRecommended.addAll(it) }
                body?.standardRecommended?.offerData?.let { mRecommended.addAll(it) }

                val recommendedOffers = if (mRecommended.isEmpty()) null else mRecommended.also {
                    BGOffers.sortByDistance(it)
                }

                if (recommendedOffers != null) {
                    val sectionRecommended = HomeSection<Any>(R.id.recommended_section_id, "Recommended")
                    sectionRecommended.list = recommendedOffers
                    respBody.add(sectionRecommended)
                }

                if (respBody.isEmpty())
                    // Thrown on purpose so an empty result reaches the outer catch and is reported
                    // as a what=-1 message.
                    throw NullPointerException("No Results")

                val dealsMessage = handler.obtainMessage().apply {
                    what = 0
                    data = Bundle().apply {
                        putBoolean("SUCCESS", true)
                    }
                    obj = respBody
                }
                sendMessage(dealsMessage)
                /**
                 * Fetching Companies, Sponsors And Categories
                 */
                val newRespBody = ArrayList<Any>()

                // Each of the companies, sponsors and categories fetches has its own try. A
                // failure in one only drops that section and never turns into a what=-1 error
                // after what=0 was sent.
                try {
                    val paramMap = HashMap<String, String>()
                    paramMap["lat"] = ""
                    paramMap["lng"] = ""
                    // Only the first page of companies is requested.
                    paramMap["page"] = 1.toString()

                    val companyResponse = ApiRetrofit.createServiceWithAuth(ApiService::class.java, preferenceManager).getCompanies(paramMap).execute()
                    ApiValidationUtil.validateApiResponse(companyResponse, "Something went wrong, Try again")

                    // A null body or null data leaves companyResp empty, and then no Brands
                    // section is added.
                    companyResp.addAll(companyResponse.body()?.data  ?: ArrayList())

                    /**
                     * Section: Companies
                     */
                    val tempCompanies = if (companyResp.isNotEmpty()) companyResp else null
                    if(tempCompanies != null) {
                        val sectionBrands = HomeSection<Any>(R.id.brand_tab_item_id,"Brands")
                        sectionBrands.list = tempCompanies
                        newRespBody.add(sectionBrands)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    val service1 = ApiRetrofit.createServiceWithAuth(ApiService::class.java, preferenceManager)

                    val responseSponsor = service1.fetchSponsors().execute()
                    ApiValidationUtil.validateApiResponse(responseSponsor, "No Sponsors")

                    val resp = responseSponsor.body()


                    /**
                     * Section: Sponsors
                     */
                    val tempSponsors = resp?.data?.let { if (it.isEmpty()) null else it }

                    if(tempSponsors != null) {
                        for (detail in tempSponsors) {
                            // Image paths are rewritten in place through makeUrl before the
                            // sponsor list is sent.
                            detail.image = ApiServiceUtil.makeUrl(detail.image)
                        }

                        val sectionSponsors = HomeSection<Any>(R.id.sponsor_section_id,"Our Sponsors")
                        sectionSponsors.list = tempSponsors
                        newRespBody.add(sectionSponsors)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    val categories = ApiRetrofit.createServiceWithAuth(ApiService::class.java, dataManager.sharedPreferenceManager).getOfferCategories().execute()
                    ApiValidationUtil.validateApiResponse(categories, "No Categories")

                    val cat = categories.body()
                    val categoryDetails = cat?.categoryDetail
                    val tempCategories = if (categoryDetails.isNullOrEmpty()) null else   categoryDetails



                    /**
                     * Section: Categories
                     */
                    if(tempCategories != null) {
                        val sectionCategories = HomeSection<Any>(R.id.category_section_id, "Categories")
                        sectionCategories.list = tempCategories
                        newRespBody.add(sectionCategories)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }

                // what=1 is sent only if at least one of the three sections was built. If all of
                // them fail or come back empty, no second message is sent.
                if (newRespBody.isNotEmpty()) {
                    val otherMessage = handler.obtainMessage().apply {
                        what = 1
                        data = Bundle().apply {
                            putBoolean("SUCCESS", true)
                        }
                        obj = newRespBody
                    }
                    sendMessage(otherMessage)
                }


            } catch (ex: Exception) {
                // The error message carries only MESSAGE and response_code, both taken from
                // validateApiException. obj stays unset.
                val apiException = ApiValidationUtil.validateApiException(ex)
                val errorMessage = handler.obtainMessage().apply {
                    what = -1
                    data = Bundle().apply {
                        putString("MESSAGE", apiException.message)
                        putInt("response_code", apiException.statusCode)
                    }
                }
                sendMessage(errorMessage)
            }
        }
    }
}
