/*
 * One Robolectric test follows the Me tab's Edit button into EditProfileActivity and saves a
 * changed profile. It then checks the result on the backend, in the drawer and in the Me tab's
 * header. Along the way, the form is checked against the stored profile, an empty name is refused,
 * a country is picked through the filtered dialog and a photo is fed in through the shadow content
 * resolver. The edit activity is built from the very intent home started. Its result must then be
 * handed back to home by hand before the drawer and header can update.
 */
package com.galmebex.ui.user.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galmebex.R
import com.galmebex.custom.CustomGenderTab
import com.galmebex.custom.FormEditText
import com.galmebex.ui.home.HomePageActivity
import com.galmebex.ui.AppRig
import com.galmebex.ui.AppRig.Companion.waitUntil
import com.galmebex.ui.held
import com.galmebex.ui.user.UserFragmentV2
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO

/** J30: the Me tab's Edit opens EditProfileActivity; a saved profile reaches the server and the drawer. */
@RunWith(RobolectricTestRunner::class)
class EditProfileJobTest {

    private lateinit var rig: AppRig

    @Before
    fun setUp() {
        rig = AppRig()
        // Every test here starts signed in, since sign-in happens in setUp.
        rig.signIn()
    }

    @After
    fun tearDown() = rig.stop()

    @Test
    // The photo's setImageURI decodes a file descriptor, which legacy graphics can't do on SDK 35.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun meTabEditSavesTheProfileThatTheDrawerThenShows() {
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        val drawerName = home.findViewById<View>(R.id.nav_profile_view).findViewById<TextView>(R.id.text_user_name)
        waitUntil("the drawer") { drawerName.text.toString() == "Sara Haddad" }
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.navigation_me
        // single fails unless exactly one UserFragmentV2 is attached after the Me item is
        // selected.
        val me = home.supportFragmentManager.fragments.filterIsInstance<UserFragmentV2>().single()
        me.requireView().findViewById<View>(R.id.btn_edit_profile).performClick()
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(EditProfileActivity::class.java.name to 12, request.intent.component!!.className to request.requestCode)

        val edit = Robolectric.buildActivity(EditProfileActivity::class.java, request.intent).setup().get()
        fun field(id: Int) = edit.findViewById<FormEditText>(id)
        // The form fills asynchronously, so the first name is polled before the other fields are
        // read.
        waitUntil("the stored profile") { field(R.id.edit_first_name).getText() == "Sara" }
        assertEquals(listOf("Haddad", "+971500000001", "1990-04-12", "United Arab Emirates"),
            listOf(R.id.edit_last_name, R.id.edit_mobile, R.id.edit_birth_date, R.id.edit_country).map { field(it).getText() })
        assertEquals("Female", edit.findViewById<CustomGenderTab>(R.id.gender_tab).getSelectedText())

        // An empty name is refused on the spot.
        field(R.id.edit_first_name).setText("")
        edit.findViewById<View>(R.id.btn_save).performClick()
        assertEquals(edit.getString(R.string.err_first_name_empty),
            field(R.id.edit_first_name).findViewById<TextView>(R.id.text_err_msg).text.toString())
        // The activity is still open, so the empty name stopped the save before any result was
        // set.
        assertFalse(edit.isFinishing)

        // The country is picked from the server's list, narrowed by the filter.
        field(R.id.edit_country).editText!!.performClick()
        fun list() = ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.recycler_view)
        // The server's list holds three countries before any filter is applied.
        waitUntil("the countries") { list()?.adapter?.itemCount == 3 }
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edit_filter).setText("king")
        // Measuring and laying out the list makes the RecyclerView create its child views; without
        // it, getChildAt(0) would have no row to click.
        val countries = list()!!.apply {
            measure(0, 0)
            layout(0, 0, 1080, 1920)
        }
        // The filter "king" leaves a single country.
        assertEquals(1, countries.adapter!!.itemCount)
        countries.getChildAt(0).findViewById<View>(android.R.id.text1).performClick()
        assertEquals("United Kingdom", field(R.id.edit_country).getText())

        // A picked photo goes up with the save.
        edit.findViewById<View>(R.id.img_profile).performClick()
        val pick = shadowOf(edit).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", pick.intent.action to pick.intent.type)
        val photo = Uri.parse("content://media/external/images/media/4711")
        // A real 16 by 16 PNG is written with ImageIO so that the picked photo decodes as an
        // image.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", it) }
        shadowOf(edit.contentResolver).registerInputStream(photo, ByteArrayInputStream(png.toByteArray()))
        // The pick result carries the photo's content URI, whose stream was registered just above.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))

        field(R.id.edit_first_name).setText("Samira")
        edit.findViewById<View>(R.id.btn_save).performClick()
        waitUntil("the save") { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        val user = rig.rows("users").single { it["id"].asInt == 1 }
        // Country id 3 is the id stored for the country picked from the filtered list.
        assertEquals("Samira" to 3, user["first_name"].asString to user["country_id"].asInt)
        // The stored profile_pic path must name a non-empty byte array in the backend's images.
        assertTrue(rig.server.store().held<Map<String, ByteArray>>("images")[user["profile_pic"].asString]!!.isNotEmpty())

        // Home reloads the drawer a moment after the result, and the Me tab's header.
        shadowOf(home).receiveResult(request.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        // Advancing the main looper 300 ms lets the delayed reload run before the polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        waitUntil("the drawer's new name") { drawerName.text.toString() == "Samira Haddad" }
        waitUntil("the Me tab's new name") { me.requireView().findViewById<TextView>(R.id.text_user_name).text == "Hello Samira Haddad" }
    }
}
