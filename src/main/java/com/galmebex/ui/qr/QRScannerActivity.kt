/*
 * Runs a full-screen QR scanner. It hosts a ZXingScannerView that is created in code and placed in
 * the frame container. The camera runs only between onResume and onPause, and on Android M and
 * above it starts only once the CAMERA permission is held or has been granted. Request code 10
 * links the permission request to its result. The first decoded code is returned to the caller
 * under REGISTRATION_ID with RESULT_OK, and the activity then finishes. A denied permission closes
 * the screen with a toast.
 */
package com.galmebex.ui.qr

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout

import androidx.appcompat.widget.Toolbar

import com.google.zxing.Result
import com.galmebex.R
import com.galmebex.ui.base.BaseActivity
import com.galmebex.utils.PermissionUtil

import me.dm7.barcodescanner.zxing.ZXingScannerView

class QRScannerActivity : BaseActivity(), ZXingScannerView.ResultHandler {

    private lateinit var mScannerView: ZXingScannerView
    private lateinit var frameLayout: FrameLayout

    companion object {
        /**
         * Intent extra key under which callers read the scanned text from the result.
         */
        const val REGISTRATION_ID = "registration_id"
        private const val TAG = "QRScannerActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_scanner)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setUpToolbar(toolbar)
        frameLayout = findViewById(R.id.frame_container)
        // The scanner is built here rather than inflated from the layout, so mScannerView is set
        // before onResume uses it.
        mScannerView = ZXingScannerView(this)
        frameLayout.addView(mScannerView)
    }

    override fun onResume() {
        super.onResume()
        // Register ourselves as a handler for scan results.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val hasCameraPermission = PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)
            if (hasCameraPermission) {
                mScannerView.setResultHandler(this)
                // Start camera on resume
                mScannerView.startCamera()
            } else {
                // The camera is not started here. It starts in onRequestPermissionsResult, which
                // must check the same code 10.
                PermissionUtil.requestPermission(this, arrayOf(Manifest.permission.CAMERA), 10)
            }
        } else {
            mScannerView.setResultHandler(this)
            // Start camera on resume
            mScannerView.startCamera()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stop camera on pause
        mScannerView.stopCamera()
    }


    override fun handleResult(rawResult: Result) {
        Log.v(TAG, rawResult.text) // Prints scan results
        // Prints the scan format (qrcode, pdf417 etc.)
        Log.v(TAG, rawResult.barcodeFormat.toString())
        // The preview is resumed with this activity as handler, although finish follows straight
        // after, so only this first result is returned.
        mScannerView.resumeCameraPreview(this)

        val intent = Intent()
        // The raw decoded text is passed back unchanged. Its format is only logged and never
        // checked.
        intent.putExtra(REGISTRATION_ID, rawResult.text)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results with any request code other than 10 are ignored.
        when (requestCode) {
            10 ->// If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Camera permission granted
                    mScannerView.setResultHandler(this)
                    // Start camera
                    mScannerView.startCamera()
                } else {
                    // A denial, or a cancelled request with empty result arrays, ends the scanner
                    // without setting a result.
                    showToastMessage("Enable to access QR code scanner")
                    finish()
                }
        }
    }
}
