/*
 * Holds one country record parsed from JSON, with an id, a name, a phone code, an ISO3 nationality
 * code, a flag image and audit fields for who created or updated it.
 */
package com.galmebex.dao.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Country {
    @SerializedName("created_by")
    @Expose
    var createdBy: Int? = null

    @SerializedName("updated_by")
    @Expose
    var updatedBy: Int? = null

    /**
     * Timestamps stay raw strings, and no date parsing happens here.
     */
    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("nationality_ISO3")
    @Expose
    var nationalityISO3: String? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("country")
    @Expose
    var country: String? = null

    /**
     * The phone code is kept as a string, not a number.
     */
    @SerializedName("country_phonecode")
    @Expose
    var countryPhonecode: String? = null

    @SerializedName("flag_image")
    @Expose
    var flagImage: String? = null


}
