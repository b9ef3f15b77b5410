/*
 * Loads and changes the signed-in user's profile and fetches the country list for an Android app.
 * Each handler-based call runs on a new background thread and posts one Message to the caller's
 * Handler. The message carries the result in msg.obj, with a Bundle holding "SUCCESS", "MESSAGE"
 * and "response_code" keys. The Room database, network state, cache directory and shared
 * preferences all come from the IDataManager passed in at creation. getProfile refreshes the
 * stored user from the server when online and falls back to the local copy, while updateProfile
 * writes the server's reply straight into the user table.
 */
package com.galmebex.dao.local

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.Log

import com.galmebex.dao.api.ApiService
import com.galmebex.dao.db.DBConstants
import com.galmebex.dao.model.master.CountryResponse
import com.galmebex.dao.model.user.UpdateProfileRequest
import com.galmebex.dao.model.user.UpdateProfileResponse
import com.galmebex.dao.model.user.UserDetail
import com.galmebex.dao.preferences.SharedPreferenceManager
import com.galmebex.exception.ApiServiceException
import com.galmebex.helper.MasterData
import com.galmebex.helper.SingletonHolder
import com.galmebex.helper.mvp.IDataManager
import com.galmebex.network.ApiRetrofit
import com.galmebex.network.CacheInterceptor
import com.galmebex.utils.ApiValidationUtil

import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.util.Collections

import okhttp3.Cache

/**
 * The constructor is private, so instances are made only through the companion, which hands the
 * constructor reference to SingletonHolder together with an IDataManager.
 */
class UserRepository private constructor(private val dataManager: IDataManager) {

    /**
     * Read once at construction and reused for every authenticated Retrofit service built below.
     */
    private val sharedPreferenceManager: SharedPreferenceManager = dataManager.sharedPreferenceManager

    companion object : SingletonHolder<UserRepository, IDataManager>(::UserRepository)

    /**
     * Reads only the locally stored user and never touches the network. On success it sets what=1
     * with response_code 200, and on failure it sets what=0 with the exception message and
     * response_code 0.
     */
    fun getUserDetail(handler: Handler) {
        Thread {
            val msg = handler.obtainMessage()
            val bundle = Bundle()
            msg.data = bundle

            try {
                val user = dataManager.appDatabase.userDao().getUserDetail()
                // Serves only as a null check: a missing user or a null id throws, and the
                // value is discarded.
                user?.id ?: throw Exception("User details not found")

                msg.obj = user
                msg.what = 1
                bundle.putBoolean("SUCCESS", true)
                bundle.putInt("response_code", 200)
            } catch (e: Exception) {
                Log.e("DB", "####DB Exception ->" + e.message)
                msg.what = 0
                bundle.putString("MESSAGE", e.message)
                bundle.putInt("response_code", 0)
            }
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * A missing stored user raises an ApiServiceException with 401, so the handler receives
     * response_code 401 rather than a generic failure.
     */
    fun getProfile(handler: Handler) {
        Thread {
            val msg = handler.obtainMessage()
            val bundle = Bundle()
            msg.data = bundle

            try {
                val user = dataManager.appDatabase.userDao().getUserDetail()
                val userId = user?.id ?: throw ApiServiceException("User details not found", 401)

                // Errors from the refresh are caught and only printed, so a failed request still
                // delivers the unchanged local user as a success with code 200.
                try {
                    // When offline the refresh is skipped entirely and the cached row is returned
                    // as is.
                    if (dataManager.isNetworkConnected) {
                        val response = ApiRetrofit.createServiceWithAuth(ApiService::class.java, sharedPreferenceManager)
                            .getProfile(userId)
                            .execute()
                        ApiValidationUtil.validateApiResponse(response, "Something went wrong, Try again")

                        val profileApiResponse = response.body()
                        val profileResponse: UserDetail? = profileApiResponse?.userDetail

                        if (profileResponse != null) {
                            user.id = profileResponse.id
                            user.firstName = profileResponse.firstName
                            user.lastName = profileResponse.lastName
                            user.galmebexScore = profileResponse.galmebexScore
                            user.gender = profileResponse.gender
                            user.mobile = profileResponse.mobile
                            user.birthDate = profileResponse.birthDate
                            user.countryId = profileResponse.countryId
                            // The country name is copied only when the stored user already has a
                            // country object; if it is null the new name is dropped.
                            user.country?.country = profileResponse.country?.country
                            user.profilePic = profileResponse.profilePic

                            // The row is persisted only when the response body contained a
                            // userDetail; otherwise the local user stays as it was.
                            dataManager.appDatabase.userDao().updateUserDetail(user)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                msg.obj = user
                msg.what = 1
                bundle.putBoolean("SUCCESS", true)
                bundle.putInt("response_code", 200)
            } catch (e: Exception) {
                Log.e("DB", "####DB Exception ->" + e.message)

                msg.what = 0
                bundle.putString("MESSAGE", e.message)
                // Exceptions other than ApiServiceException leave response_code unset in the
                // bundle.
                if (e is ApiServiceException) {
                    bundle.putInt("response_code", e.statusCode)
                }
            }
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Runs the query synchronously on the calling thread and returns the first id in the list, or
     * 0 when the table has no rows.
     */
    val userId: Int get() {
        val userIdList = dataManager.appDatabase.userDao().getUserId()

        return if (userIdList.isNotEmpty()) {
            userIdList[0]
        } else {
            0
        }
    }

    /**
     * Sends the request without checking network state. The outcome is reported only through the
     * bundle, because msg.what is never assigned in this method.
     */
    fun updateProfile(request: UpdateProfileRequest, handler: Handler) {
        Thread {
            val msg = handler.obtainMessage()
            val bundle = Bundle()
            msg.data = bundle

            try {
                val url = request.imageUrl
                Log.d("ImagePath", "####url - $url")
                // Local images are sent inline as a Base64 encoded JPEG
                if (url != null && url.startsWith("file")) {
                    // Returns null when the file cannot be opened or decoded, and in that case
                    // request.profilePic is left as the caller set it.
                    val bitmap = getProfilePicture(url)
                    if (bitmap != null) {
                        Log.d("Bitmap", "####Profile.Bitmap -> $bitmap")
                        val baos = ByteArrayOutputStream()
                        // Quality 100 is the highest JPEG setting, which makes the encoded string
                        // as large as it can be for this bitmap.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                        val imageBytes = baos.toByteArray()
                        val encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT)
                        request.profilePic = encodedImage
                    }
                }

                val response = ApiRetrofit.createServiceWithAuth(ApiService::class.java, sharedPreferenceManager)
                    .updateProfile(request)
                    .execute()

                // The body is read before validation, and it is used only if validateApiResponse
                // returns normally.
                val profileApiResponse: UpdateProfileResponse? = response.body()

                ApiValidationUtil.validateApiResponse(response, "Something went wrong, Try again")

                profileApiResponse?.userDetail?.let { userDetail ->
                    val values = ContentValues()
                    values.put(DBConstants.COLUMN_APP_USER_ID, userDetail.id)
                    values.put(DBConstants.COLUMN_FIRST_NAME, userDetail.firstName)
                    values.put(DBConstants.COLUMN_LAST_NAME, userDetail.lastName)
                    values.put(DBConstants.COLUMN_GENDER, userDetail.gender)
                    values.put(DBConstants.COLUMN_MOBILE, userDetail.mobile)
                    values.put(DBConstants.COLUMN_BIRTH_DATE, userDetail.birthDate)
                    values.put(DBConstants.COLUMN_COUNTRY_ID, userDetail.countryId)
                    values.put(DBConstants.COLUMN_COUNTRY_NAME, userDetail.country?.country)
                    values.put(DBConstants.COLUMN_PROFILE_PIC, userDetail.profilePic)

                    val sqliteDb = dataManager.appDatabase.openHelper.writableDatabase
                    // Only the row whose app_user_id equals the returned id is changed, and zero
                    // matched rows is reported as a 500 failure.
                    val updateCount = sqliteDb.update(DBConstants.TABLE_USER_DETAIL, SQLiteDatabase.CONFLICT_NONE, values, "app_user_id = ${userDetail.id}", null)
                    if (updateCount > 0) {
                        bundle.putString("MESSAGE", "User profile updated successfully")
                        bundle.putBoolean("SUCCESS", true)
                    } else {
                        // Thrown inside the let block and caught below, so the handler receives
                        // response_code 500 and this message.
                        throw ApiServiceException("User profile not updated", 500)
                    }

                } ?: throw NullPointerException("User Profile not found")

            } catch (e: Exception) {
                // A body with no userDetail produces a NullPointerException, which sets MESSAGE
                // but no response_code. No failure path sets SUCCESS.
                bundle.putString("MESSAGE", e.message)
                if (e is ApiServiceException) {
                    bundle.putInt("response_code", e.statusCode)
                }
            }
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Opens the path through java.net.URL, so a "file" URL is read from local storage. Any
     * exception becomes null, and an undecodable stream also yields null from decodeStream.
     */
    private fun getProfilePicture(url: String): Bitmap? {
        return try {
            URL(url).openConnection().getInputStream().use { input ->
                BitmapFactory.decodeStream(input)
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Country data goes through an OkHttp disk cache in the "countries" folder under
     * localCacheDir, capped at 10L * 1024 * 1024 = 10,485,760 bytes. Whether a request is answered
     * from that cache depends on the interceptor that createService adds.
     */
    fun getCountries(cacheInterceptor: CacheInterceptor, handler: Handler) {
        Thread {
            val bundle = Bundle()
            val msg = handler.obtainMessage()
            msg.data = bundle

            try {
                // The cache is closed once the body is read, so no call leaves it open.
                val response = Cache(File(dataManager.localCacheDir, "countries"), 10L * 1024 * 1024).use { cache ->
                    ApiRetrofit.createService(ApiService::class.java, sharedPreferenceManager) { clientBuilder ->
                        clientBuilder.cache(cache)
                    }.getCountryList().execute()
                }

                ApiValidationUtil.validateApiResponse(response, "Country list not found")
                val countryResponse: CountryResponse? = response.body()
                // Each entry becomes a MasterData built from its id, its name or "" when null, and
                // true. A null id throws inside the try and is reported through the catch below.
                val countries = countryResponse?.data?.let {
                    val list = it.mapTo(mutableListOf()) { country ->
                        MasterData(country.id!!, country.country ?: "", true)
                    }
                    // The list is sorted in place with MasterValueCompare before it is handed to
                    // the handler.
                    Collections.sort(list, MasterData.MasterValueCompare())
                    list
                }

                // A body with no data still counts as success and delivers an empty list.
                msg.obj = countries ?: emptyList<MasterData>()
                bundle.putBoolean("SUCCESS", true)

            } catch (e: Exception) {
                // msg.what carries the status code that validateApiException derives, with 500
                // passed as the default code, so failures use what for the code instead of the
                // bundle.
                val apiException = ApiValidationUtil.validateApiException(e, "Country list not found", 500)
                msg.what = apiException.statusCode
                bundle.putString("MESSAGE", apiException.message)
            }
            handler.sendMessage(msg)
        }.start()
    }
}
