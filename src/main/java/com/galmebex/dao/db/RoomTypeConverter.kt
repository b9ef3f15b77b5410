package com.galmebex.dao.db

import androidx.room.TypeConverter
import com.galmebex.dao.model.user.Country

/**
 * Stores UserDetail.country as its name in the country_name column, the same value
 * UserRepository writes there directly; the id lives in country_id.
 */
class RoomTypeConverter {

    @TypeConverter
    fun fromCountry(country: Country?): String? = country?.country

    @TypeConverter
    fun toCountry(name: String?): Country? = name?.let { Country().apply { country = it } }
}
