package com.galmebex.helper.location

import com.galmebex.helper.MyLocation

/**
 * Results of a LocationHelper, delivered on the main thread.
 */
interface ILocationListener {

    /**
     * A location was found (stored, last known or a fresh fix); it is already saved as the
     * user's location.
     */
    fun onLocationFound(location: MyLocation)

    /**
     * The user's location changed after it was first found.
     */
    fun onLocationUpdate(location: MyLocation)

    fun onLocationFailed(message: String)

    /**
     * The location permission was refused; [provideRationale] is true while the system still lets
     * the app explain and ask again, false once the user chose not to be asked.
     */
    fun onLocationPermissionDenied(message: String, provideRationale: Boolean)
}
