/*
 * Gson-mapped record that holds only a nullable numeric id.
 */
package com.galmebex.dao.model.offer

import com.google.gson.annotations.SerializedName

data class UserEmailShare(
        @SerializedName("id")
            var id : Int?
)
