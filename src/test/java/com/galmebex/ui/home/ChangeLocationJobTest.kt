package com.galmebex.ui.home

import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.view.View
import com.galmebex.R
import com.galmebex.helper.MyLocation
import com.galmebex.ui.ScreenTest
import com.galmebex.ui.home.fragment.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * J13 from the home header's Change: the device's current location is saved and handed back;
 * Back hands nothing back. (A place found by name: HomeJobsTest.)
 */
class ChangeLocationJobTest : ScreenTest() {

    @Test
    fun changeTakesTheCurrentLocationAndBackKeepsTheSavedOne() {
        signIn()
        prefs.setLatitude(25.0805f)
        prefs.setLongitude(55.1403f)
        val home = launch<HomePageActivity>(HomePageActivity::class.java)
        var homeTab: HomeFragment? = null
        waitFor("the home tab") {
            homeTab = home.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()
            homeTab?.view != null
        }
        fun change(): ChangeLocationActivity {
            homeTab!!.requireView().findViewById<View>(R.id.btn_change).performClick()
            val request = shadowOf(home).nextStartedActivityForResult
            assertEquals(ChangeLocationActivity::class.java.name to 11, request.intent.component!!.className to request.requestCode)
            return launch(request.intent)
        }

        val left = change()
        left.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).resultCode)

        // The device is now in Deira.
        val deira = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 25.2697
            longitude = 55.3095
            time = System.currentTimeMillis()
        }
        val locationManager = shadowOf(app.getSystemService(LocationManager::class.java))
        locationManager.simulateLocation(deira)
        val picker = change()
        picker.click(R.id.text_current_location)
        locationManager.simulateLocation(deira)
        waitFor("the fix") { picker.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val picked = shadowOf(picker).resultIntent.getParcelableExtra<MyLocation>("my_location")!!
        assertEquals(25.2697 to 55.3095, picked.latitude to picked.longitude)
        assertEquals(25.2697f to 55.3095f, prefs.getLatitude() to prefs.getLongitude())
    }
}
