/*
 * One Robolectric test covers the home screen's QR tab. It checks that the tab shows the member's
 * code as text, then decodes the shown bitmap with ZXing to prove the image encodes the same code.
 * It then simulates two scans of one prepared code by returning the scanner activity's result to
 * the home activity. The first scan shows a points dialog with the raised heart count, and that
 * dialog's sound player ends when the dialog is dismissed. The second scan shows the server's
 * refusal. Each test gets a fresh signed-in AppRig, which is stopped after the test.
 */
package com.galmebex.ui.qrcode

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galmebex.R
import com.galmebex.ui.AppRig
import com.galmebex.ui.AppRig.Companion.waitUntil
import com.galmebex.ui.offer.ConfirmPromptDialogFragment
import com.galmebex.ui.offer.PointDialogFragment
import com.galmebex.ui.qr.QRScannerActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** J31 and J32: the QR tab shows the member's code, and a scanned prepared code earns hearts once. */
@RunWith(RobolectricTestRunner::class)
class QRCodeJobTest {

    /**
     * Created in setUp for every test and stopped in tearDown.
     */
    private lateinit var rig: AppRig

    @Before
    fun setUp() {
        rig = AppRig()
        rig.signIn()
    }

    @After
    fun tearDown() = rig.stop()

    @Test
    fun qrTabShowsTheMemberCodeAndAScanClaimsHeartsOnce() {
        val players = mutableListOf<MediaPlayer>()
        // Gives every media source a duration of 1000 ms and no preparation delay, so players the
        // tab creates can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Keeps every player created, so the test can check its state after the dialog goes.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        val (home, shown) = rig.homeTab(R.id.navigation_qr)
        val tab = shown as QRCodeFragment
        val view = tab.requireView()
        waitUntil("the code") { view.findViewById<TextView>(R.id.text_qr_code).text.toString() == "MEMBER-0001" }

        // The image is a QR code that reads back as the member's code.
        val bitmap = (view.findViewById<ImageView>(R.id.img_qr_code).drawable as BitmapDrawable).bitmap
        // One ARGB int per pixel; the row stride passed below is the bitmap width.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // decode throws when it finds no QR code, which fails the test.
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        assertEquals("MEMBER-0001", QRCodeReader().decode(image).text)

        // Taps scan, checks that QRScannerActivity was started for a result, then hands back
        // RESULT_OK carrying the code, as if the scanner had read it.
        fun scan(code: String) {
            view.findViewById<View>(R.id.btn_scan).performClick()
            val scanner = shadowOf(home).nextStartedActivityForResult
            assertEquals(QRScannerActivity::class.java.name, scanner.intent.component!!.className)
            shadowOf(home).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra(QRScannerActivity.REGISTRATION_ID, code))
        }
        // Counts the fragment under "dialog-tag" only once its view exists; otherwise returns
        // null.
        fun shown() = tab.childFragmentManager.findFragmentByTag("dialog-tag")?.takeIf { it.view != null }

        // The member held 3 of the 5 hearts of "Sixth coffee on us"; the code adds one.
        scan("HEART-1001")
        waitUntil("the points dialog") { shown() is PointDialogFragment }
        val points = shown() as PointDialogFragment
        // The claim raises the count from 3 to 4.
        assertEquals(listOf("Sixth coffee on us", "4 / 5"), listOf(R.id.text_offer_title, R.id.text_heart_rating)
            .map { points.requireView().findViewById<TextView>(it).text.toString() })
        points.dismiss()
        // Running the main looper lets the dismissal and its teardown finish before the player is
        // checked; single() also requires that exactly one player was made.
        shadowOf(Looper.getMainLooper()).idle()
        // The heart's sound player goes with the dialog.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.single()).state)

        // The same code again: the server's refusal is shown instead.
        scan("HEART-1001")
        // The same code is refused, and that refusal comes up in a prompt dialog instead of a
        // points dialog.
        waitUntil("the refusal") { shown() is ConfirmPromptDialogFragment }
        assertEquals("This code has already been used.",
            shown()!!.requireView().findViewById<TextView>(R.id.text_sub_title).text.toString())
    }
}
