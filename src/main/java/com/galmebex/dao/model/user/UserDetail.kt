package com.galmebex.dao.model.user

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.galmebex.dao.db.DBConstants
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The signed-in user, as the server sends it and as the single row of the user_detail table.
 * The country object is stored as its name in country_name (RoomTypeConverter).
 */
@Entity(tableName = DBConstants.TABLE_USER_DETAIL)
class UserDetail {
    @PrimaryKey
    @ColumnInfo(name = DBConstants.COLUMN_APP_USER_ID)
    @Expose
    @SerializedName("id")
    var id: Int? = null

    @ColumnInfo(name = DBConstants.COLUMN_FIRST_NAME)
    @Expose
    @SerializedName("first_name")
    var firstName: String? = null

    @ColumnInfo(name = DBConstants.COLUMN_LAST_NAME)
    @Expose
    @SerializedName("last_name")
    var lastName: String? = null

    @ColumnInfo(name = DBConstants.COLUMN_MOBILE)
    @Expose
    @SerializedName("mobile")
    var mobile: String? = null

    @ColumnInfo(name = DBConstants.COLUMN_GENDER)
    @Expose
    @SerializedName("gender")
    var gender: String? = null

    @ColumnInfo(name = DBConstants.COLUMN_COUNTRY_ID)
    @Expose
    @SerializedName("country_id")
    var countryId: Int? = null

    @ColumnInfo(name = DBConstants.COLUMN_COUNTRY_NAME)
    @Expose
    @SerializedName("country")
    var country: Country? = null

    @ColumnInfo(name = DBConstants.COLUMN_PROFILE_PIC)
    @Expose
    @SerializedName("profile_pic")
    var profilePic: String? = null

    @ColumnInfo(name = DBConstants.COLUMN_BIRTH_DATE)
    @Expose
    @SerializedName("birth_date")
    var birthDate: String? = null

    /**
     * The column added by AppDatabase.MIGRATION_1_2.
     */
    @ColumnInfo(name = "galmebex_score")
    @Expose
    @SerializedName("galmebex_score")
    var galmebexScore: String? = null

    @ColumnInfo(name = "email")
    @Expose
    @SerializedName("email")
    var email: String? = null

    /**
     * Set from the login reply's top-level qr, not from the user JSON.
     */
    @ColumnInfo(name = "qr_code")
    var qrCode: String? = null
}
