/*
 * Gson model of the reply to a notification registration: a success flag, a message and the stored
 * device record. The nested NotificationUser is read-only, with its fields declared as vals that
 * Gson fills through reflection.
 */
package com.galmebex.dao.model.notification

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationResponse {
    @SerializedName("response")
    @Expose
    var response: Boolean = false

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("notification_user")
    @Expose
    var notificationUser: NotificationUser? = null

    class NotificationUser {

        @SerializedName("id")
        @Expose
        val id: Int? = null

        @SerializedName("fcm_token")
        @Expose
        val fcmToken: String? = null

        /**
         * Private fields are still filled by Gson but cannot be read outside the class; only id,
         * fcmToken, createdAt and updatedAt are exposed to callers.
         */
        @SerializedName("device_type")
        @Expose
        private val deviceType: String? = null

        @SerializedName("device_id")
        @Expose
        private val deviceId: String? = null

        @SerializedName("created_at")
        @Expose
        val createdAt: String? = null

        @SerializedName("updated_at")
        @Expose
        val updatedAt: String? = null

        @SerializedName("registration_id")
        @Expose
        private val registrationId: Int? = null

        @SerializedName("registration_type")
        @Expose
        private val registrationType: Int? = null

        @SerializedName("event_id")
        @Expose
        private val eventId: Int? = null

        @SerializedName("edition_id")
        @Expose
        private val editionId: Int? = null
    }
}
