/*
 * Checks how BaseActivity, through the small HostActivity subclass, finds the user with
 * Robolectric's shadow LocationManager standing in for the device. Each test builds a fresh
 * HostActivity with both the GPS and network providers enabled by setUp. It then grants or
 * withholds the fine-location permission and feeds fixes or permission answers through the
 * shadows. Finally it reads what reached the two callbacks HostActivity records. Fixes arrive
 * asynchronously, so waitFor spins the main looper until a condition holds or five seconds pass.
 * Saved coordinates live in SharedPreferenceManager, so an activity built later can reuse what an
 * earlier one stored.
 */
package com.galmebex.ui.base

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import com.galmebex.R
import com.galmebex.dao.preferences.SharedPreferenceManager
import com.galmebex.helper.MyLocation
import com.galmebex.helper.location.LocationHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * Where the app finds the user: every screen (BaseActivity) asks LocationHelper for the device's
 * last known location, for a fresh fix that is saved for the deal and brand queries, and for the
 * permission first.
 */
@RunWith(RobolectricTestRunner::class)
class BaseActivityLocationTest {

    /**
     * Overrides only the two location callbacks and records what they deliver, so tests can assert
     * on found and denied.
     */
    class HostActivity : BaseActivity() {
        /**
         * Every location passed to onLocationFound, in arrival order; tests expect it empty until
         * a fix arrives and then holding exactly one entry.
         */
        val found = mutableListOf<MyLocation>()
        var denied = false

        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate so it is already in place while BaseActivity
            // creates the screen.
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }

        override fun onLocationFound(location: MyLocation) {
            found += location
        }

        override fun onLocationPermissionDenied(message: String, provideRationale: Boolean) {
            denied = true
        }
    }

    /**
     * A getter, so each use reads the application Robolectric set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * This shadow lets the tests enable providers, set last known fixes, push new fixes and list
     * registered update listeners.
     */
    private val locationManager get() = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    @Before
    fun setUp() {
        // Both providers are enabled before every test so either one can serve a last known fix or
        // a fresh one.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
    }

    @Test
    fun lastKnownLocationNeedsThePermissionAndTakesTheNewestFix() {
        // The GPS fix has time 1000 and the network fix time 2000, so the network fix is the newer
        // one and the one expected back.
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 25.20, 55.27, 1_000L))
        locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 25.10, 55.17, 2_000L))
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

        // Both providers hold fixes, yet without ACCESS_FINE_LOCATION the result is null.
        assertNull(activity.lastKnownLocation)

        // The permission is granted after the activity exists, and the next read already sees it,
        // so the grant is checked on each call.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val last = activity.lastKnownLocation!!
        // 25.10 and 55.17 belong to the network fix, chosen over the GPS fix because its time,
        // 2000, beats 1000.
        assertEquals(25.10, last.latitude, 1e-9)
        assertEquals(55.17, last.longitude, 1e-9)
    }

    @Test
    fun homeLocationWaitsForAFixSavesItThenReusesTheSavedOne() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val preferences = SharedPreferenceManager.getInstance(app)
        // Zero latitude and longitude count as no saved location, so fetchHomeLocation has to wait
        // for a live fix.
        preferences.setLatitude(0f)
        preferences.setLongitude(0f)
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

        activity.fetchHomeLocation()
        // Nothing is delivered before a fix exists; the call only starts listening.
        assertTrue(activity.found.isEmpty())
        locationManager.simulateLocation(location(LocationManager.GPS_PROVIDER, 25.2048, 55.2708, 3_000L))
        waitFor { activity.found.isNotEmpty() }

        // The fix is stored as floats, hence the 1e-4 tolerance against 25.2048 and 55.2708.
        assertEquals(25.2048f, preferences.getLatitude(), 1e-4f)
        assertEquals(55.2708f, preferences.getLongitude(), 1e-4f)
        // No geocoder answers here: the coordinates name the place the header shows.
        assertEquals("25.2048, 55.2708", preferences.getLocationAddress())
        // Once the home location is found, no update listener is left registered, so updates stop.
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty())

        // The next screen starts from the saved location without waiting for the GPS.
        val next = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        next.fetchHomeLocation()
        // The second activity gets exactly one location, the saved one, with no fix simulated for
        // it.
        assertEquals(25.2048, next.found.single().latitude, 1e-4)
    }

    @Test
    fun aRefusedPermissionIsReported() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

        // No permission was granted in this test, so asking for the current location requests the
        // permission instead of reading a fix.
        activity.getCurrentLocation()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(LocationHelper.REQUEST_LOCATION_PERMISSION, request.requestCode)
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))

        // -1 is PackageManager.PERMISSION_DENIED; answering each result with it must reach
        // onLocationPermissionDenied and deliver no location.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1, -1))
        assertTrue(activity.denied)
        assertTrue(activity.found.isEmpty())
    }

    /**
     * The time field matters: it decides which provider's last known fix counts as newest.
     */
    private fun location(provider: String, lat: Double, lng: Double, time: Long) = Location(provider).apply {
        latitude = lat
        longitude = lng
        this.time = time
    }

    /** Runs the main looper until [done], for at most five seconds. */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5)
        while (!done() && System.nanoTime() < deadline) {
            // Each pass runs pending main-looper tasks, then sleeps briefly so work on other
            // threads can move on.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Fails the test when the deadline passed before the condition came true.
        assertTrue(done())
    }
}
