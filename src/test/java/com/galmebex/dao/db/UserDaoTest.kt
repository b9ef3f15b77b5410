/*
 * Tests UserDao against a real Room database on the Robolectric application. Each test starts by
 * dropping the AppDatabase singleton. Every DAO call runs on one worker thread with a 10 s bound,
 * and the teardown closes the database and drops the singleton again. One test takes a user
 * through save, read, update and clear. The other writes a version-1 SQLite file by hand and
 * expects the first open to migrate it and keep the row.
 */
package com.galmebex.dao.db

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import com.galmebex.dao.model.user.Country
import com.galmebex.dao.model.user.UserDetail
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserDaoTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A single thread, so DAO calls run in the order the test submits them; it is shut down in
     * tearDown, so each test instance has its own.
     */
    private val worker = Executors.newSingleThreadExecutor()

    /** Room refuses queries on the main thread, as in the app: run them on a worker. */
    private fun <T> onWorker(block: () -> T): T = worker.submit(block).get(10, TimeUnit.SECONDS)

    @Before
    fun setUp() {
        // Drops any instance an earlier test left, so getInstance in this test opens the file
        // anew; the migration test relies on this, because it writes the file before its first
        // getInstance.
        AppDatabase.destroyInstance()
    }

    @After
    fun tearDown() {
        onWorker { AppDatabase.getInstance(context).close() }
        AppDatabase.destroyInstance()
        // Shut down only after the close has run on it, so the close is not refused.
        worker.shutdown()
    }

    @Test
    fun savesUpdatesAndClearsTheUser() {
        val dao = AppDatabase.getInstance(context).userDao()
        // With no row, getUserDetail gives null rather than throwing.
        assertNull(onWorker { dao.getUserDetail() })

        val user = UserDetail().apply {
            id = 7
            firstName = "Ann"
            country = Country().apply { country = "Oman" }
            galmebexScore = "12"
        }
        onWorker { dao.saveUserDetail(user) }

        // Property syntax for getUserDetail(); used without a null check because the row was just
        // saved.
        val stored = onWorker { dao.userDetail }
        assertEquals(7, stored.id)
        assertEquals("Ann", stored.firstName)
        // The nested Country comes back whole; the version-1 schema below keeps it in a
        // country_name column.
        assertEquals("Oman", stored.country?.country)
        assertEquals("12", stored.galmebexScore)
        // getUserId lists the id of each row, here only [7].
        assertEquals(listOf(7), onWorker { dao.getUserId() })

        stored.firstName = "Anna"
        // updateUserDetail matches by id and returns the number of changed rows: 1 for id 7, and 0
        // for id 8, which has no row.
        assertEquals(1, onWorker { dao.updateUserDetail(stored) })
        assertEquals("Anna", onWorker { dao.getUserDetail() }?.firstName)
        assertEquals("no row has that id", 0, onWorker { dao.updateUserDetail(UserDetail().apply { id = 8 }) })

        onWorker { dao.clearRecords() }
        assertNull(onWorker { dao.getUserDetail() })
    }

    @Test
    fun migratesVersionOneKeepingTheUser() {
        // The file name AppDatabase is expected to open; the databases folder may not exist yet in
        // a fresh application, so it is created.
        val file = context.getDatabasePath("GalmebexDB.db")
        file.parentFile?.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL(
                "CREATE TABLE user_detail (app_user_id INTEGER, first_name TEXT, last_name TEXT, mobile TEXT, " +
                        "gender TEXT, country_id INTEGER, country_name TEXT, profile_pic TEXT, birth_date TEXT, email TEXT, qr_code TEXT, " +
                        "PRIMARY KEY(app_user_id))"
            )
            db.execSQL("INSERT INTO user_detail (app_user_id, first_name, country_name) VALUES (?, ?, ?)", arrayOf<Any>(3, "Omar", "Qatar"))
            // user_version 1 makes the next Room open see an older schema, one without the score
            // column; use closes the file before Room opens it.
            db.version = 1
        }

        // This first getInstance opens the hand-made file; !! fails the test if the migration lost
        // the row.
        val user = onWorker { AppDatabase.getInstance(context).userDao().getUserDetail() }!!
        assertEquals(3, user.id)
        assertEquals("Omar", user.firstName)
        assertEquals("Qatar", user.country?.country)
        // The score had no column at version 1, so the migrated row carries null for it.
        assertNull(user.galmebexScore)
    }
}
