/*
 * Provides one shared Room database with the user_detail table, built lazily on the first
 * getInstance call and upgraded from schema 1 to 2 by adding a nullable score column.
 */
package com.galmebex.dao.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.galmebex.dao.model.user.UserDetail

/**
 * Version 2 is the target of MIGRATION_1_2; exportSchema = false means no schema file is written
 * at build time.
 */
@Database(entities = [UserDetail::class], version = 2, exportSchema = false)
@TypeConverters(RoomTypeConverter::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun userDao(): UserDao

    companion object {

        @Volatile
        private var INSTANCE: AppDatabase? = null

        @JvmStatic
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The column is nullable with a NULL default, so rows that existed before the
                // upgrade read galmebex_score as null.
                database.execSQL("ALTER TABLE user_detail ADD COLUMN galmebex_score TEXT default NULL")
            }
        }

        @JvmStatic


        fun getInstance(context: Context): AppDatabase {
            // Checked again inside the lock, so two threads that both pass this check still build
            // only one database.
            if (INSTANCE == null) {
                synchronized(AppDatabase::class) {
                    INSTANCE = INSTANCE ?: Room.databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java, "GalmebexDB.db"
                    )
                        .addMigrations(MIGRATION_1_2)
                        .build()
                }
            }
            return INSTANCE as AppDatabase
        }

        @JvmStatic
        fun destroyInstance() {
            // Only drops the reference; the database is not closed, and the next getInstance
            // builds a new one.
            INSTANCE = null
        }
    }
}
