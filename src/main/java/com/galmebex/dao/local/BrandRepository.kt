/*
 * Loads brand and company data from the backend on a fresh background thread per request and
 * returns each result to the caller through an Android Handler. Each public method builds a
 * request from the location and user data held by the IDataManager, runs a blocking Retrofit call
 * with auth, validates the response and posts one Message whose attached Bundle reports the
 * outcome. On success the Bundle holds SUCCESS as true and msg.obj carries the payload. On any
 * Exception, msg.what gets the status code from ApiValidationUtil and the Bundle gets MESSAGE
 * instead.
 */
package com.galmebex.dao.local

import android.os.Bundle
import android.os.Handler
import com.galmebex.dao.api.ApiService
import com.galmebex.dao.api.ApiServiceUtil
import com.galmebex.dao.model.Pagination
import com.galmebex.dao.model.company.Companies
import com.galmebex.dao.model.company.CompanyRequest
import com.galmebex.dao.model.favorite.FavoriteBrandRequest
import com.galmebex.dao.model.favorite.PostFavCompanyRequest
import com.galmebex.dao.model.offer.OfferBranch
import com.galmebex.dao.model.search.SearchRequest
import com.galmebex.helper.SingletonHolder
import com.galmebex.helper.mvp.IDataManager
import com.galmebex.network.ApiRetrofit
import com.galmebex.ui.outlet.search.SearchBrandModel
import com.galmebex.utils.ApiValidationUtil
import com.galmebex.utils.PhoneUtils

class BrandRepository private constructor(private val dataManager: IDataManager) {

  /**
   * The constructor is private, so instances come only through this SingletonHolder companion,
   * which takes the constructor reference.
   */
  companion object : SingletonHolder<BrandRepository, IDataManager>(::BrandRepository)

  /**
   * Posts the list of Companies.Detail as msg.obj and the server's pagination under the key
   * pagination.
   */
  fun getCompanies(categoryId: Int, offerTagIds: List<Int>? = null, pagination: Pagination, handler: Handler) {
    object : Thread() {
      override fun run() {
        val msg = handler.obtainMessage()
        val bundle = Bundle()
        // The Bundle is attached before it is filled, so the keys added later still reach the
        // handler.
        msg.data = bundle
        var companies: Companies?
        try {
          val queryMap = HashMap<String, String>()
          queryMap["page"] = pagination.nextPage().toString()
          // A categoryId of zero or less sends no category filter.
          if (categoryId > 0) queryMap["category_id"] = categoryId.toString()
          // Tag ids are joined with commas, so [3, 7] becomes "3,7". A null list leaves the key
          // out.
          offerTagIds?.let { queryMap["offer_tags"] = it.joinToString(separator = ",") { id -> id.toString() } }
          companies = getCompanyList(queryMap)
          // onEach rewrites each brandLogo in place and returns the same list. A null response or
          // null data falls back to an empty list, so a successful message never carries a null
          // obj.
          msg.obj = companies?.data?.onEach {
            it.brandLogo = ApiServiceUtil.makeUrl(it.brandLogo)
          } ?: emptyList<Companies.Detail>()
          // This stays null when the response has no meta or pagination.
          bundle.putParcelable("pagination", companies?.meta?.pagination)
          bundle.putBoolean("SUCCESS", true)
        } catch (e: Exception) {
          val apiException = ApiValidationUtil.validateApiException(e)
          msg.what = apiException.statusCode
          bundle.putString("MESSAGE", apiException.message)
        }

        // Runs after both the success path and the catch block, so the handler receives exactly
        // one message per call.
        handler.sendMessage(msg)
      }
    }.start()
  }

  fun searchBrands(queryString: String, handler: Handler) {
    object : Thread() {
      override fun run() {
        val msg = handler.obtainMessage()
        val bundle = Bundle()
        msg.data = bundle
        try {
          val companies: SearchBrandModel?
          val sharedPreferenceManager = dataManager.sharedPreferenceManager
          val searchRequest = SearchRequest().apply {
            // Latitude and longitude are sent in the request body as doubles, while getCompanyList
            // sends them as query strings.
            latitude = sharedPreferenceManager.latitude.toDouble()
            longitude = sharedPreferenceManager.longitude.toDouble()
            searchQuery = queryString
          }
          val service = ApiRetrofit.createServiceWithAuth(ApiService::class.java, sharedPreferenceManager)
          val call = service.searchCompanies(searchRequest)
          val response = call.execute()
          // Any failure raised here is caught below and reported through MESSAGE.
          ApiValidationUtil.validateApiResponse(response, "Something went wrong, Try again")
          companies = response.body()

          msg.obj = companies?.data?.onEach {
            it.brandLogo= ApiServiceUtil.makeUrl(it.brandLogo)
          } ?: emptyList<SearchBrandModel.BrandDetail>()
          bundle.putBoolean("SUCCESS", true)
        } catch (e: Exception) {
          val apiException = ApiValidationUtil.validateApiException(e)
          msg.what = apiException.statusCode
          bundle.putString("MESSAGE", apiException.message)
        }

        handler.sendMessage(msg)
      }
    }.start()
  }

  /**
   * Runs on the caller's thread and blocks until the response arrives, so it is called only from
   * the worker threads above. It adds lat and lng to the caller's map, so the caller's map gains
   * those two keys.
   */
  private fun getCompanyList(queryMap: MutableMap<String, String>): Companies? {
    val sharedPreferenceManager = dataManager.sharedPreferenceManager
    queryMap["lat"] = sharedPreferenceManager.latitude.toString()
    queryMap["lng"] = sharedPreferenceManager.longitude.toString()
    val service = ApiRetrofit.createServiceWithAuth(ApiService::class.java, sharedPreferenceManager)
    val call = service.getCompanies(queryMap)
    val response = call.execute()
    ApiValidationUtil.validateApiResponse(response, "Something went wrong, Try again")
    return response.body()
  }

  /**
   * Posts the whole response body, with image URLs rewritten and branches sorted by distance.
   */
  @Suppress("UNUSED")
  fun getCompanyDetail(companyId: Int, handler: Handler) {
    object : Thread() {
      override fun run() {
        val msg = handler.obtainMessage()
        val bundle = Bundle()
        msg.data = bundle
        try {
          val sharedPreferenceManager = dataManager.sharedPreferenceManager
          val companyRequest = CompanyRequest().apply {
            // appUserId is set only for a logged-in user, and is otherwise left at the request's
            // default.
            if (sharedPreferenceManager.isUserLoggedIn)
              appUserId = dataManager.appDatabase.userDao().userDetail.id
            id = companyId
          }
          val service = ApiRetrofit.createServiceWithAuth(ApiService::class.java, sharedPreferenceManager)
          val call = service.getCompanyDetail(companyRequest)
          val response = call.execute()
          ApiValidationUtil.validateApiResponse(response, "Brand details not found")
          // A missing body and a body without data both fail with the same message, so the code
          // below can rely on data being present.
          val body = response.body() ?: throw Exception("Brand details not found")
          if (body.data == null) throw Exception("Brand details not found")

          body.data?.companyBrandImages?.forEach {
            it.imagePath= ApiServiceUtil.makeUrl(it.imagePath)
          }
          body.data?.companyBrandMenuImages?.forEach {
            it.imagePath= ApiServiceUtil.makeUrl(it.imagePath)
          }

          val userLat = dataManager.sharedPreferenceManager.latitude
          val userLng = dataManager.sharedPreferenceManager.longitude
          body.data?.branches?.let { branches ->
            branches.forEach { branch: OfferBranch ->
              val branchLat = branch.mapLatitude
              val branchLng = branch.mapLongitude
              // A branch missing either coordinate keeps whatever distance it already had.
              if (branchLat != null && branchLng != null)
                branch.distance = PhoneUtils.locationDistance(userLat, userLng, branchLat, branchLng, 'K')
            }
            // Sorting comes after the loop so that it sees the distances just computed.
            OfferBranch.sortByDistance(branches)
          }

          msg.obj = body
          bundle.putBoolean("SUCCESS", true)
        } catch (e: Exception) {
          // Unlike searchBrands and getCompanies, this passes its own fallback message and status
          // 500 to the exception mapping.
          val apiException = ApiValidationUtil.validateApiException(e, "Something went wrong, Try again", 500)
          msg.what = apiException.statusCode
          bundle.putString("MESSAGE", apiException.message)
        }

        handler.sendMessage(msg)
      }
    }.start()
  }

  fun postFavoriteCompany(companyId: Int, favorite: Boolean, handler: Handler) {
    object : Thread() {
      override fun run() {
        val msg = handler.obtainMessage()
        val bundle = Bundle()
        msg.data = bundle
        try {
          val favRequest = PostFavCompanyRequest().apply {
            this.companyId = companyId
            appUserId = dataManager.appDatabase.userDao().userDetail.id
            // The server receives the flag as an integer: 1 for favorite and 0 otherwise.
            status = if (favorite) 1 else 0
          }
          val service = ApiRetrofit.createServiceWithAuth(ApiService::class.java, dataManager.sharedPreferenceManager)
          val call = service.postFavoriteCompany(favRequest)
          val response = call.execute()
          ApiValidationUtil.validateApiResponse(response, "Something went wrong, Try again")
          // The body itself is discarded, and only its presence is checked before SUCCESS is
          // reported.
          response.body() ?: throw Exception("Something went wrong, Try again")
          bundle.putBoolean("SUCCESS", true)
        } catch (e: Exception) {
          val apiException = ApiValidationUtil.validateApiException(e, "Something went wrong, Try again", 500)
          msg.what = apiException.statusCode
          bundle.putString("MESSAGE", apiException.message)
        }

        handler.sendMessage(msg)
      }
    }.start()
  }

  fun getFavoriteCompanies(handler: Handler) {
    object : Thread() {
      override fun run() {
        val msg = handler.obtainMessage()
        val bundle = Bundle()
        msg.data = bundle
        try {
          val sharedPreferenceManager = dataManager.sharedPreferenceManager
          val favoriteRequest = FavoriteBrandRequest().apply {
            appUserId = dataManager.appDatabase.userDao().userDetail.id
            // The user's location is included so the server can work with distances in its reply.
            latitude = sharedPreferenceManager.latitude.toDouble()
            longitude = sharedPreferenceManager.longitude.toDouble()
          }
          val service = ApiRetrofit.createServiceWithAuth(ApiService::class.java, sharedPreferenceManager)
          val call = service.getFavoriteCompanies(favoriteRequest)
          val response = call.execute()
          ApiValidationUtil.validateApiResponse(response, "No Favorites")
          val body = response.body() ?: throw Exception("No Favorites")
          // msg.obj is body.data as returned, so it may be null even when SUCCESS is true.
          msg.obj = body.data
          bundle.putBoolean("SUCCESS", true)
        } catch (e: Exception) {
          val apiException = ApiValidationUtil.validateApiException(e, "Something went wrong, Try again", 500)
          msg.what = apiException.statusCode
          bundle.putString("MESSAGE", apiException.message)
        }

        handler.sendMessage(msg)
      }
    }.start()
  }
}
