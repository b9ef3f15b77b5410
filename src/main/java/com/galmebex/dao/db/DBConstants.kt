/*
 * Names the user_detail table and its columns; the strings match the literal names in UserDao's
 * queries and the migration SQL.
 */
package com.galmebex.dao.db

object DBConstants {

    const val TABLE_USER_DETAIL = "user_detail"
    const val COLUMN_APP_USER_ID = "app_user_id"
    const val COLUMN_FIRST_NAME = "first_name"
    const val COLUMN_LAST_NAME = "last_name"
    const val COLUMN_MOBILE = "mobile"
    const val COLUMN_GENDER = "gender"
    const val COLUMN_COUNTRY_ID = "country_id"
    const val COLUMN_COUNTRY_NAME = "country_name"
    const val COLUMN_PROFILE_PIC = "profile_pic"
    const val COLUMN_BIRTH_DATE = "birth_date"
}
