/*
 * Attaches banner ads from the Google Mobile Ads and Facebook Audience Network SDKs to views and
 * measures ad views for layout. Each initialize function sets either the caller's listener or a
 * default one that logs events and reports success or failure through an optional Boolean
 * callback. It then starts an asynchronous load. A caller's listener replaces the default
 * entirely, so the callback and the visibility changes then never run. The V2 and Facebook
 * variants first empty the given container and add the ad view to it. On failure they also toast
 * the error.
 */
package com.galmebex.extension

import android.content.Context
import android.graphics.Point
import android.util.Log
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.facebook.ads.AdView as FBAdView
import com.facebook.ads.AdListener as FbAdListener

fun AdView.initializeAd(
    listener: AdListener? = null,
    adCallback: ((success: Boolean) -> Unit)? = null
) {
    // A default request with no targeting or extras.
    val adRequest = AdRequest.Builder().build()
    this.adListener = listener ?: object : AdListener() {
        override fun onAdLoaded() {
            Log.d("AD", "onAdLoaded")
            // Only the ad view is made visible on success, and nothing hides it on failure.
            this@initializeAd.visibility = View.VISIBLE
            adCallback?.invoke(true)
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            Log.d("AD", "onAdFailedToLoad - $errorCode")
            adCallback?.invoke(false)
        }

        override fun onAdOpened() {
            Log.d("AD", "onAdOpened")
        }

        override fun onAdClicked() {
            Log.d("AD", "onAdClicked")
        }

        override fun onAdClosed() {
            Log.d("AD", "onAdClosed")
        }
    }
    // The load is asynchronous, so the listener is assigned before the request is sent.
    this.loadAd(adRequest)
}

fun AdView.initializeAdV2(
    container: ViewGroup,
    listener: AdListener? = null,
    onAdLoaded: ((success: Boolean) -> Unit)? = null
) {
    // The Mobile Ads SDK lets an AdView's size be set only once, so it is set here before the view
    // is added or loaded.
    this.adSize = AdSize.SMART_BANNER
    // Add the AdView to the ad view container.
    container.removeAllViews()
    // Clearing the container first means a repeat call with the same container replaces the
    // earlier ad view instead of stacking a second one.
    container.addView(this)
    val adRequest = AdRequest.Builder().build()
    // Define and assign Ad's event listener.
    this.adListener = listener ?: object : AdListener() {
        override fun onAdLoaded() {
            Log.d("AD", "####onAdLoaded")
            this@initializeAdV2.visibility = View.VISIBLE
            onAdLoaded?.invoke(true)
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            Log.d("AD", "####onAdFailedToLoad - $errorCode")
            // Shows the raw numeric error code to the user.
            Toast.makeText(container.context, "ErrorCode = $errorCode", Toast.LENGTH_LONG).show()
            onAdLoaded?.invoke(false)
        }

        override fun onAdOpened() {
            Log.d("AD", "####onAdOpened")
        }

        override fun onAdClicked() {
            Log.d("AD", "####onAdClicked")
        }

        override fun onAdClosed() {
            Log.d("AD", "####onAdClosed")
        }
    }
    // Load the adView with the ad request.
    this.loadAd(adRequest)
}

fun FBAdView.initializeFbAd(
    container: ViewGroup,
    listener: FbAdListener? = null,
    onAdLoaded: ((success: Boolean) -> Unit)? = null
) {
    // Uses the same clear-then-add order as initializeAdV2, so repeated calls leave one ad in the
    // container.
    container.removeAllViews()
    container.addView(this)
    this.setAdListener(listener ?: object : FbAdListener {
        override fun onAdLoaded(ad: Ad?) {
            Log.d("FBAD", "####onFbAdLoaded")
            onAdLoaded?.invoke(true)
            // Here the container, not the ad view, is shown on success and set to GONE on failure,
            // which frees its space when no ad loads.
            container.visibility = View.VISIBLE
        }

        override fun onError(ad: Ad?, adError: AdError?) {
            Log.d("FBAD", "####onFbAdFailedToLoad ${adError?.errorMessage}")
            Toast.makeText(container.context, adError?.errorMessage, Toast.LENGTH_LONG).show()
            onAdLoaded?.invoke(false)
            container.visibility = View.GONE
        }

        // The default listener ignores clicks and impressions.
        override fun onAdClicked(ad: Ad?) {

        }

        override fun onLoggingImpression(ad: Ad?) {
        }

    })
    this.loadAd()
}

/**
 * Measures the view against the device width and returns its height.
 */
fun View.getViewHeight(): Int {
    // Uses the default display's full width as an AT_MOST bound with an UNSPECIFIED height. On a
    // 1080-pixel-wide screen the view may be up to 1080 pixels wide, and its preferred height for
    // that width is returned.
    val wm: WindowManager = this.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display: Display = wm.defaultDisplay
    val size = Point()
    display.getSize(size)
    val width = size.x
    Log.i("DeviceWH", "####Device Width - " + width + " - Height - " + size.y)

    // Specify the size of the ad container, in pixels.
    val adWidthPixels = width
    this.measure(
        View.MeasureSpec.makeMeasureSpec(
            adWidthPixels,
            View.MeasureSpec.AT_MOST
        ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    Log.i(
        "MeasuredWH",
        "####Measured Width - " + this.measuredWidth + " - Height - " + this.measuredHeight
    )
    // Measuring only sets measuredWidth and measuredHeight, without laying out the view or
    // changing its layout params.
    return this.measuredHeight
}

/**
 * Extensions resolve statically, so this more specific receiver is chosen over View.getViewHeight
 * whenever the static type is AdView.
 */
fun AdView.getViewHeight(): Int {
    val wm: WindowManager = this.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display: Display = wm.defaultDisplay
    val size = Point()
    display.getSize(size)
    val width = size.x
    Log.i("DeviceWH", "####Device Width - " + width + " - Height - " + size.y)

    // Specify the size of the ad container, in pixels.
    val adWidthPixels = width
    this.measure(
        View.MeasureSpec.makeMeasureSpec(
            adWidthPixels,
            View.MeasureSpec.AT_MOST
        ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    Log.i(
        "MeasuredWH",
        "####Measured Width - " + this.measuredWidth + " - Height - " + this.measuredHeight
    )
    return this.measuredHeight
}

/**
 * Performs the same width-bounded measurement for the Facebook ad view.
 */
fun FBAdView.getFbAdViewHeight(): Int {
    val wm: WindowManager = this.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display: Display = wm.defaultDisplay
    val size = Point()
    display.getSize(size)
    val width = size.x
    Log.i("DeviceWH", "####Device Width - " + width + " - Height - " + size.y)

    // Specify the size of the ad container, in pixels.
    val adWidthPixels = width
    this.measure(
        View.MeasureSpec.makeMeasureSpec(
            adWidthPixels,
            View.MeasureSpec.AT_MOST
        ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    Log.i(
        "MeasuredWH",
        "####Measured Width - " + this.measuredWidth + " - Height - " + this.measuredHeight
    )
    return this.measuredHeight
}
