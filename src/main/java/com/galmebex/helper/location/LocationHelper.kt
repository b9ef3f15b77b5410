package com.galmebex.helper.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.galmebex.dao.preferences.SharedPreferenceManager
import com.galmebex.helper.MyLocation
import java.util.Locale

/**
 * Finds the user's location with Android's LocationManager for [activity] and reports it to
 * [listener]: the device's last known fix, a fresh fix, the permission request and its answer, and
 * the location settings screen when every provider is off. Each location found is reverse-geocoded
 * and saved (latitude, longitude, address) in SharedPreferenceManager, where the repositories read
 * it.
 *
 * The host forwards onRequestPermissionsResult and onActivityResult (codes
 * [REQUEST_LOCATION_SETTINGS] and [REQUEST_LOCATION_PERMISSION]) to this helper.
 */
class LocationHelper(private val activity: Activity, private val listener: ILocationListener) {

    private val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val preferenceManager = SharedPreferenceManager.getInstance(activity.applicationContext)
    private val mainHandler = Handler(Looper.getMainLooper())
    private var fixListener: LocationListener? = null
    private val timeout = Runnable { onFixTimeout() }

    /**
     * The newest last known fix of the enabled providers, or null without permission or fix. The
     * address is not looked up here.
     */
    val lastKnownLocation: MyLocation?
        get() = findLastKnownLocation()?.let { MyLocation(it.latitude, it.longitude, "") }

    /**
     * The location saved earlier (by a fix or a place the user picked), else a fresh fix.
     */
    fun getHomeLocation() {
        val latitude = preferenceManager.getLatitude()
        val longitude = preferenceManager.getLongitude()
        if (latitude != 0f || longitude != 0f) {
            listener.onLocationFound(
                MyLocation(latitude.toDouble(), longitude.toDouble(), preferenceManager.getLocationAddress() ?: "")
            )
        } else {
            getCurrentLocation()
        }
    }

    /**
     * Asks for the permission when missing, opens the location settings when every provider is
     * off, else waits for a fresh fix (at most [FIX_TIMEOUT_MS], then the last known one).
     */
    fun getCurrentLocation() {
        when {
            !hasPermission() -> ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                REQUEST_LOCATION_PERMISSION
            )
            enabledProviders().isEmpty() -> openLocationSettings()
            else -> requestFreshFix()
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        if (requestCode != REQUEST_LOCATION_PERMISSION) return
        if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
            getCurrentLocation()
        } else {
            onPermissionDenied()
        }
    }

    /**
     * Back from the location settings ([REQUEST_LOCATION_SETTINGS]) or the app's settings
     * ([REQUEST_LOCATION_PERMISSION]): tries again when providers and permission now allow it.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int) {
        Log.d(TAG, "####onActivityResult $requestCode - $resultCode")
        when {
            !hasPermission() -> onPermissionDenied()
            enabledProviders().isEmpty() -> listener.onLocationFailed(MSG_LOCATION_OFF)
            else -> requestFreshFix()
        }
    }

    private fun onPermissionDenied() {
        val rationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)
        listener.onLocationPermissionDenied(MSG_PERMISSION_DENIED, rationale)
    }

    private fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    private fun enabledProviders(): List<String> =
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).filter {
            try {
                locationManager.isProviderEnabled(it)
            } catch (e: Exception) {
                false
            }
        }

    private fun openLocationSettings() {
        try {
            activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS)
        } catch (e: ActivityNotFoundException) {
            listener.onLocationFailed(MSG_LOCATION_OFF)
        }
    }

    @SuppressLint("MissingPermission")
    private fun findLastKnownLocation(): Location? {
        if (!hasPermission()) return null
        return locationManager.getProviders(true)
            .mapNotNull {
                try {
                    locationManager.getLastKnownLocation(it)
                } catch (e: SecurityException) {
                    null
                }
            }
            .maxByOrNull { it.time }
    }

    @SuppressLint("MissingPermission")
    private fun requestFreshFix() {
        if (fixListener != null) return
        val fixListener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                stopFix()
                resolve(location)
            }

            override fun onProviderEnabled(provider: String) {}

            override fun onProviderDisabled(provider: String) {}

            @Deprecated("Deprecated in Java")
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        }
        this.fixListener = fixListener
        try {
            enabledProviders().forEach {
                locationManager.requestLocationUpdates(it, 0L, 0f, fixListener, Looper.getMainLooper())
            }
            mainHandler.postDelayed(timeout, FIX_TIMEOUT_MS)
        } catch (e: SecurityException) {
            stopFix()
            onPermissionDenied()
        }
    }

    private fun stopFix() {
        mainHandler.removeCallbacks(timeout)
        fixListener?.let { locationManager.removeUpdates(it) }
        fixListener = null
    }

    private fun onFixTimeout() {
        stopFix()
        val last = findLastKnownLocation()
        if (last != null) resolve(last) else listener.onLocationFailed(MSG_NOT_FOUND)
    }

    /**
     * Looks the address up off the main thread (the coordinates stand in when none is found),
     * saves the location and reports it.
     */
    private fun resolve(location: Location) {
        val context = activity.applicationContext
        Thread {
            val address = try {
                if (Geocoder.isPresent()) {
                    @Suppress("DEPRECATION")
                    Geocoder(context, Locale.getDefault()).getFromLocation(location.latitude, location.longitude, 1)
                        ?.firstOrNull()?.getAddressLine(0).orEmpty()
                } else ""
            } catch (e: Exception) {
                Log.e(TAG, "####geocoder " + e.message)
                ""
            }.ifEmpty { String.format(Locale.US, "%.4f, %.4f", location.latitude, location.longitude) }
            preferenceManager.setLatitude(location.latitude.toFloat())
            preferenceManager.setLongitude(location.longitude.toFloat())
            preferenceManager.setLocationAddress(address)
            mainHandler.post { listener.onLocationFound(MyLocation(location.latitude, location.longitude, address)) }
        }.start()
    }

    companion object {
        private const val TAG = "LocationHelper"
        const val REQUEST_LOCATION_SETTINGS = 1
        const val REQUEST_LOCATION_PERMISSION = 17
        const val FIX_TIMEOUT_MS = 20_000L
        const val MSG_PERMISSION_DENIED = "Location permission denied"
        const val MSG_LOCATION_OFF = "Location services are turned off"
        const val MSG_NOT_FOUND = "Location not found"
    }
}
