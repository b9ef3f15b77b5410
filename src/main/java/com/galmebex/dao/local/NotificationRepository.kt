package com.galmebex.dao.local

import android.os.Bundle
import android.os.Handler
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.galmebex.dao.api.ApiService
import com.galmebex.dao.db.AppDatabase
import com.galmebex.dao.model.notification.NotificationDetailRequest
import com.galmebex.dao.model.notification.NotificationRequest
import com.galmebex.dao.model.notification.NotificationResponse
import com.galmebex.dao.preferences.SharedPreferenceManager
import com.galmebex.exception.ApiServiceException
import com.galmebex.helper.SingletonHolder
import com.galmebex.helper.mvp.IDataManager
import com.galmebex.network.ApiRetrofit
import com.galmebex.utils.ApiValidationUtil

/**
 * Each public method reports back through one Message sent to the caller's Handler: its Bundle
 * carries SUCCESS only on success, STATUS for the notification setting, MESSAGE for text, and
 * sometimes response_code, while failures may also put a status code in msg.what.
 */
class NotificationRepository private constructor(private val dataManager: IDataManager) {

    private val sharedPreferenceManager: SharedPreferenceManager = dataManager.getSharedPreferenceManager()
    /**
     * May be null, in which case updateNewFCMToken sends the request without an appUserId.
     */
    private val appDatabase: AppDatabase? = dataManager.getAppDatabase()
    /**
     * Used as the fallback text by the outer catch, the token listener's catch and
     * registerUserToServer's response check.
     */
    private val defaultFailedMessage = "Failed to register notification"

    fun registerNotificationUser(notificationEnabled: Boolean, handler: Handler) {
        try {
            // Fetches the instance ID and FCM token asynchronously; the result is handled by the
            // two listeners below.
            val task = FirebaseInstanceId.getInstance().instanceId
            task.addOnCompleteListener { task ->
                val msg = handler.obtainMessage()
                val data = Bundle()
                msg.data = data
                if (task.isSuccessful) {
                    try {
                        val installationId = task.result?.id
                        // If the token is missing, the catch below reports the failure instead of
                        // continuing.
                        val fcmToken = task.result?.token!!
                        Log.d("Notification", "####FCM Token received, Instance ID -> $installationId")
                        // Hands the token to the private overload, which makes the blocking server
                        // call on a new thread.
                        registerNotificationUser(notificationEnabled, fcmToken, handler)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        // In this path the status code goes into response_code in the Bundle,
                        // while the private overload puts it in msg.what.
                        val apiException = ApiValidationUtil.validateApiException(ex, defaultFailedMessage, 500)
                        data.putInt("response_code", apiException.statusCode)
                        data.putString("MESSAGE", apiException.message)
                        // STATUS is the opposite of the requested setting on every failure path
                        // and equals it only on success, so a receiver can restore its toggle from
                        // STATUS alone.
                        data.putBoolean("STATUS", !notificationEnabled)
                        handler.sendMessage(msg)
                    }

                } else if (task.isCanceled) {
                    // A cancelled task sends only STATUS, with no MESSAGE or response_code; a
                    // failed one is reported once, by the failure listener below.
                    data.putBoolean("STATUS", !notificationEnabled)
                    handler.sendMessage(msg)
                }
            }.addOnFailureListener { ex ->
                FirebaseCrashlytics.getInstance().recordException(ex)
                val msg = handler.obtainMessage()
                val data = Bundle()
                msg.data = data
                Log.e("Notification", "####OnFailureListener -> ${ex.message}")
                data.putBoolean("STATUS", !notificationEnabled)
                handler.sendMessage(msg)
            }
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            data.putString("MESSAGE", ApiValidationUtil.validateApiException(ex, defaultFailedMessage, 500).message)
            data.putBoolean("STATUS", !notificationEnabled)
            handler.sendMessage(msg)
        }
    }

    private fun registerNotificationUser(notificationEnabled: Boolean, fcmToken: String, handler: Handler) {
        Thread(Runnable {
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            try {
                // Runs synchronously and throws ApiServiceException or other exceptions on
                // failure, all of which fall into the catch below.
                updateNewFCMToken(fcmToken)

                data.putBoolean("SUCCESS", true)
                data.putBoolean("STATUS", notificationEnabled)
                data.putString("MESSAGE", "Registered Successfully")
            } catch (ex: Exception) {
                ex.printStackTrace()
                val apiException = ApiValidationUtil.validateApiException(ex, "Notification Registration, Failed", 500)
                // On success msg.what is not set here, so a receiver can tell failure by a nonzero
                // what together with a missing SUCCESS flag.
                msg.what = apiException.statusCode
                data.putString("MESSAGE", apiException.message)
                data.putBoolean("STATUS", !notificationEnabled)
            }

            handler.sendMessage(msg)
        }).start()
    }

    /**
     * Performs blocking network I/O through execute(), so it must be called off the main thread,
     * as the private registerNotificationUser does.
     */
    @Throws(ApiServiceException::class)
    fun updateNewFCMToken(fcmToken: String) {
        val isLoggedIn = sharedPreferenceManager.isUserLoggedIn()
        val isGuestUser = sharedPreferenceManager.isGuestUser()
        // Neither a logged-in nor a guest user means nothing is stored or sent, and the method
        // returns without error.
        if (!isLoggedIn && !isGuestUser)
            return

        sharedPreferenceManager.fcmToken = fcmToken

        val notificationRequest = NotificationRequest()
        notificationRequest.fcmToken = fcmToken
        notificationRequest.deviceId = dataManager.getAppUniqueId()

        // Only logged-in users get an appUserId; guests register with token and device ID alone,
        // and an id of 0 or below from the database is also left out.
        if (sharedPreferenceManager.isUserLoggedIn()) {
            val userDetail = appDatabase?.userDao()?.userDetail
            val appUserId = userDetail?.id ?: 0
            if (appUserId > 0) {
                notificationRequest.appUserId = appUserId
            }
        }

        registerUserToServer(notificationRequest)
    }

    @Throws(ApiServiceException::class)
    private fun registerUserToServer(notificationRequest: NotificationRequest): NotificationResponse? {
        val response = ApiRetrofit.createServiceWithAuth(ApiService::class.java, sharedPreferenceManager)
                .registerNotificationUser(notificationRequest).execute()
        // Validation runs before the body is read; if it throws, nothing in preferences is
        // changed.
        ApiValidationUtil.validateApiResponse(response, defaultFailedMessage)
        val responseBody = response.body()!!
        val updatedAt = responseBody.notificationUser?.updatedAt
        // True when the server returns no updatedAt, for example a null notificationUser or an
        // empty string.
        val hasToFetchFromDate = updatedAt.isNullOrEmpty()

        if (!hasToFetchFromDate) {
            sharedPreferenceManager.putString(SharedPreferenceManager.PREF_NOTIFY_FROM_DATE, updatedAt)
        }
        // Registration counts as done only when updatedAt was present: updatedAt "X" stores "X" as
        // the notify-from date and sets the flag true, while a missing value leaves the old date
        // and sets it false.
        sharedPreferenceManager.isNotificationRegistered = !hasToFetchFromDate
        return responseBody
    }

    fun getNotificationList(handler: Handler) {
        Thread(Runnable {
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            try {
                val response = ApiRetrofit.createServiceWithAuth(ApiService::class.java, dataManager.getSharedPreferenceManager())
                        .fetchNotifications().execute()
                ApiValidationUtil.validateApiResponse(response, "No Notifications")
                val list = response.body()?.notifications
                // A successful response with no list is turned into a failure with the "No
                // Notifications" message; an empty list still counts as success.
                if (list == null) {
                    throw Exception("No Notifications")
                }
                list.forEach {
                    // Each item is updated on this worker thread before the list is passed to the
                    // handler as msg.obj.
                    it.calculateDuration()
                }
                msg.obj = list
                // On success response_code holds the real HTTP code; on failure only msg.what
                // carries a code, taken from validateApiException with 500 as its default.
                data.putInt("response_code", response.code())
                data.putBoolean("SUCCESS", true)
            } catch (ex: Exception) {
                val apiException = ApiValidationUtil.validateApiException(ex, "No Notifications", 500)
                msg.what = apiException.statusCode
                data.putString("MESSAGE", apiException.message)
            }

            handler.sendMessage(msg)
        }).start()
    }

    fun getNotificationDetail(notificationId: Int, handler: Handler) {
        Thread(Runnable {
            val msg = handler.obtainMessage()
            val data = Bundle()
            msg.data = data
            try {
                val notificationDetailRequest = NotificationDetailRequest()
                // The id goes in a request body object rather than in the URL.
                notificationDetailRequest.id = notificationId
                val response = ApiRetrofit.createServiceWithAuth(ApiService::class.java, dataManager.getSharedPreferenceManager())
                        .fetchNotificationDetail(notificationDetailRequest).execute()
                ApiValidationUtil.validateApiResponse(response, "Notification message not found")
                val notificationDetail = response.body()?.detail
                // A null detail in a valid response takes the same failure path as a failed HTTP
                // call.
                if (notificationDetail == null) {
                    throw Exception("Notification message not found")
                }
                notificationDetail.calculateDuration()
                msg.obj = notificationDetail
                data.putInt("response_code", response.code())
                data.putBoolean("SUCCESS", true)
            } catch (ex: Exception) {
                val apiException = ApiValidationUtil.validateApiException(ex, "Notification message not found", 500)
                msg.what = apiException.statusCode
                data.putString("MESSAGE", apiException.message)
            }

            handler.sendMessage(msg)
        }).start()
    }

    fun updateReadStatus(notificationId: Int, handler: Handler) {
    }

    /**
     * The constructor is private, so instances are obtained only through this companion, which is
     * given the constructor reference taking an IDataManager.
     */
    companion object : SingletonHolder<NotificationRepository, IDataManager>(::NotificationRepository)
}
