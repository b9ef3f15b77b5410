/*
 * Drives the home header's Change button into ChangeLocationActivity twice, with AppRig supplying
 * a signed-in session before each test and stopped after it. On the first visit the picker is left
 * with Back; the result must be canceled and the saved coordinates must keep their earlier values.
 * For the second visit the test grants location permission, enables GPS and pushes a fix. The
 * picker must then finish with RESULT_OK, carry the fix in its "my_location" extra and write the
 * same coordinates to the shared preferences. Robolectric only records started activities, so the
 * picker is built by hand from the recorded intent.
 */
package com.galmebex.ui.home

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.view.View
import com.galmebex.R
import com.galmebex.helper.MyLocation
import com.galmebex.helper.mvp.DataManager
import com.galmebex.ui.AppRig
import com.galmebex.ui.AppRig.Companion.waitUntil
import com.galmebex.ui.home.fragment.HomeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * J13 from the home header's Change: the device's current location is saved and handed back;
 * Back hands nothing back. (A place found by name: HomeJobsTest.)
 */
@RunWith(RobolectricTestRunner::class)
class ChangeLocationJobTest {

    private lateinit var rig: AppRig

    @Before
    fun setUp() {
        rig = AppRig()
        // Every test starts from a fresh rig with a signed-in member.
        rig.signIn()
    }

    @After
    fun tearDown() = rig.stop()

    @Test
    fun changeTakesTheCurrentLocationAndBackKeepsTheSavedOne() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = DataManager.getInstance(app).sharedPreferenceManager
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        var homeTab: HomeFragment? = null
        // The HomeFragment view appears asynchronously after setup, so the test waits until it
        // exists before clicking inside it.
        waitUntil("the home tab") {
            homeTab = home.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()
            homeTab?.view != null
        }
        // Clicks Change, checks that the recorded start targets ChangeLocationActivity with
        // request code 11, and builds the picker from that same intent.
        fun change(): ChangeLocationActivity {
            homeTab!!.requireView().findViewById<View>(R.id.btn_change).performClick()
            val request = shadowOf(home).nextStartedActivityForResult
            assertEquals(ChangeLocationActivity::class.java.name to 11, request.intent.component!!.className to request.requestCode)
            return Robolectric.buildActivity(ChangeLocationActivity::class.java, request.intent).setup().get()
        }

        val left = change()
        left.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).resultCode)
        // Back leaves the coordinates the signed-in session already held.
        assertEquals(25.07f to 55.141f, prefs.getLatitude() to prefs.getLongitude())

        // The device, with its location on, is now in Deira.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = shadowOf(app.getSystemService(LocationManager::class.java))
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val deira = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 25.2697
            longitude = 55.3095
            time = System.currentTimeMillis()
        }
        val picker = change()
        picker.findViewById<View>(R.id.text_current_location).performClick()
        // Tapping the current location starts a request; this fix answers it.
        locationManager.simulateLocation(deira)
        // The picker finishing marks that its result has been set.
        waitUntil("the fix") { picker.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val picked = shadowOf(picker).resultIntent.getParcelableExtra<MyLocation>("my_location")!!
        assertEquals(25.2697 to 55.3095, picked.latitude to picked.longitude)
        // The preferences hold floats, while the returned extra holds the doubles of the fix.
        assertEquals(25.2697f to 55.3095f, prefs.getLatitude() to prefs.getLongitude())
    }
}
