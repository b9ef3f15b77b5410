/*
 * Maps the app-settings reply, reading the settings object as a map from setting names to AdObj
 * entries, each holding a status, user type and user state.
 */
package com.galmebex.dao.model.setting

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppSettingResponse {
    @Expose
    @SerializedName("settings")
    var settingMap: Map<String, AdObj>? = null

    /**
     * Groups four AdObj slots under the ad_user, ad_home, ad_offer and ad_brand keys; settingMap
     * holds AdObj values directly, so it does not use this class.
     */
    inner class Setting {
        @Expose
        @SerializedName("ad_user")
        var adUser: AdObj? = null

        @Expose
        @SerializedName("ad_home")
        var adHome: AdObj? = null

        @Expose
        @SerializedName("ad_offer")
        var adOffer: AdObj? = null

        @Expose
        @SerializedName("ad_brand")
        var adBrand: AdObj? = null
    }

    inner class AdObj {
        @Expose
        @SerializedName("status")
        var status: Int? = null

        @Expose
        @SerializedName("user_type")
        var userType: String? = null

        /**
         * The property is named userStatus, but it reads from the user_state key.
         */
        @Expose
        @SerializedName("user_state")
        var userStatus: String? = null

    }

}
