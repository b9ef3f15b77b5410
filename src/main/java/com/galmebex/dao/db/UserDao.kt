package com.galmebex.dao.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.galmebex.dao.model.user.UserDetail

@Dao
interface UserDao {

    /**
     * With REPLACE, a row that has the same primary key is deleted and the new one is inserted in
     * its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveUserDetail(user: UserDetail)

    /**
     * Returns one id per stored row, or an empty list when no user is saved.
     */
    @Query("SELECT app_user_id FROM user_detail")
    fun getUserId(): List<Int>

    /**
     * Returns the number of rows updated, which is 0 when no row has a matching primary key.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateUserDetail(user: UserDetail):Int

    /**
     * The table is read as holding a single user. If it has more than one row, only the first row
     * is returned.
     */
    @Query("SELECT * FROM user_detail")
    fun getUserDetail(): UserDetail?

    /**
     * getUserDetail() in property form, for callers that need the stored user: throws
     * NullPointerException when there is none.
     */
    val userDetail: UserDetail
        @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("userDetail") get() = getUserDetail()!!

    @Query("DELETE FROM user_detail")
    fun clearRecords()
}
