package com.galmebex.dao.model.favorite

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Nearest branch of a brand; distance is in km.
 */
class Branch {
    @Expose
    @SerializedName("branch_name")
    var branchName: String? = null

    @Expose
    @SerializedName("distance")
    var distance: Double? = null
}
