/*
 * Typing in the search field asks the Places client for predictions, which fill the list. Tapping
 * a prediction fetches that place's coordinates and address, and the current-location row hands
 * off to getCurrentLocation, whose results arrive through onLocationFound and onLocationUpdate.
 * Both routes end in onLocationPicked, which writes the preferences, sets the result and finishes.
 * The Places client, the adapter and one session token are created with the screen and shared by
 * the search and the fetch.
 */
package com.galmebex.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.galmebex.R
import com.galmebex.helper.MyLocation
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.ui.base.BaseActivity

/**
 * Lets the user pick the location the deals are searched around: a place found by name or the
 * device's current location. The pick is stored in the preferences and returned under
 * MY_LOCATION with RESULT_OK; leaving without a pick returns RESULT_CANCELED.
 */
class ChangeLocationActivity : BaseActivity(), OnRecyclerViewClickListener {

    companion object {
        const val MY_LOCATION = "my_location"
    }

    private lateinit var placesClient: PlacesClient
    private lateinit var placeAdapter: AutoCompletePlaceAdapter
    /**
     * One token for the typing session, so the predictions and the place fetched from them
     * belong together.
     */
    private val sessionToken = AutocompleteSessionToken.newInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_location)
        setTitle(R.string.change_location)
        setUpToolbar(findViewById<Toolbar>(R.id.toolbar))

        // Places.initialize is process-wide, so it runs only for the first screen that needs it,
        // while createClient runs for every new activity.
        if (!Places.isInitialized()) {
            Places.initialize(applicationContext, getString(R.string.places_api_key))
        }
        placesClient = Places.createClient(this)

        // The activity is both the context and the click listener, so taps on a prediction come
        // back to onItemViewClick.
        placeAdapter = AutoCompletePlaceAdapter(this, this)
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@ChangeLocationActivity)
            adapter = placeAdapter
        }

        findViewById<EditText>(R.id.edit_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit; trimming makes a query of spaces count as empty, which
                // clears the list.
                findPredictions(s.toString().trim())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<View>(R.id.text_current_location).setOnClickListener { getCurrentLocation() }
    }

    private fun findPredictions(query: String) {
        if (query.isEmpty()) {
            placeAdapter.removeAll()
            return
        }
        val request = FindAutocompletePredictionsRequest.builder()
            .setSessionToken(sessionToken)
            .setQuery(query)
            .build()
        // A success hands the predictions to the adapter; a failure shows its message, or a fixed
        // text when it has none.
        placesClient.findAutocompletePredictions(request)
            .addOnSuccessListener { response -> placeAdapter.addItems(response.autocompletePredictions) }
            .addOnFailureListener { e -> showToastMessage(e.message ?: "Places not found") }
    }

    /**
     * A tapped prediction carries no coordinates, so its place is fetched for them.
     */
    override fun onItemViewClick(item: Any, parent: ViewGroup?, view: View, position: Int) {
        // The adapter is only filled with AutocompletePrediction items in findPredictions, which
        // this cast depends on.
        val prediction = item as AutocompletePrediction
        // Only the coordinates and the address are asked for, the two fields that onLocationPicked
        // stores.
        val request = FetchPlaceRequest.builder(prediction.placeId, listOf(Place.Field.LAT_LNG, Place.Field.ADDRESS))
            .setSessionToken(sessionToken)
            .build()
        showProgressDialog(R.string.loading)
        // The progress dialog is hidden in both the success and the failure listener, so it goes
        // away however the fetch ends.
        placesClient.fetchPlace(request)
            .addOnSuccessListener { response ->
                hideProgressDialog()
                val place = response.place
                val latLng = place.latLng
                // A place can come back without coordinates; then nothing is stored and the screen
                // stays open.
                if (latLng == null) {
                    showToastMessage("Location not found")
                } else {
                    // Without a returned address, the prediction's full text is used; passing a
                    // null style gives the plain text without highlight spans.
                    onLocationPicked(MyLocation(latLng.latitude, latLng.longitude,
                        place.address ?: prediction.getFullText(null).toString()))
                }
            }
            .addOnFailureListener { e ->
                hideProgressDialog()
                showToastMessage(e.message ?: "Location not found")
            }
    }

    override fun onLocationFound(location: MyLocation) {
        onLocationPicked(location)
    }

    override fun onLocationUpdate(location: MyLocation) {
        onLocationPicked(location)
    }

    /**
     * Only the message is shown; the rationale flag is not used here.
     */
    override fun onLocationPermissionDenied(message: String, provideRationale: Boolean) {
        showToastMessage(message)
    }

    private fun onLocationPicked(location: MyLocation) {
        // The helper may report more than once; only the first pick is returned.
        if (isFinishing) return
        // Floats are stored, so the saved coordinates keep about seven significant digits, fewer
        // than the Double values in the returned MyLocation.
        dataManager.getSharedPreferenceManager().apply {
            setLatitude(location.latitude.toFloat())
            setLongitude(location.longitude.toFloat())
            setLocationAddress(location.locationAddress)
        }
        // The caller receives the full-precision location under MY_LOCATION.
        setResult(Activity.RESULT_OK, Intent().putExtra(MY_LOCATION, location))
        finish()
    }
}
