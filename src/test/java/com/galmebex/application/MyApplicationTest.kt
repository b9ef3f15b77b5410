package com.galmebex.application

import androidx.appcompat.app.AppCompatDelegate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's start-up: Robolectric creates the manifest's application, so MyApplication.onCreate
 * has run with every SDK it sets up before the test body starts.
 */
@RunWith(RobolectricTestRunner::class)
class MyApplicationTest {

    @Test
    fun onCreateSetsUpTheAppInLightMode() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(MyApplication::class.java, app.javaClass)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }
}
