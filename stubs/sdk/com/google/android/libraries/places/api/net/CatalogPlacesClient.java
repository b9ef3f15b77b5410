/*
 * The PlacesClient of the Google Places replacement (Places.createClient makes it). No Places
 * service is reached: queries are matched against the short list of named places below (the city
 * the app's offers are in), and a chosen place is looked up in that list.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class CatalogPlacesClient implements PlacesClient {
    /** At most this many predictions are given for one query. */
    private static final int MAX_PREDICTIONS = 5;

    private static final List<Place> PLACES = Collections.unmodifiableList(Arrays.asList(
            place("dxb-marina", "Dubai Marina", "Dubai - United Arab Emirates", 25.0805, 55.1403, Place.Type.NEIGHBORHOOD),
            place("dxb-downtown", "Downtown Dubai", "Dubai - United Arab Emirates", 25.1972, 55.2744, Place.Type.NEIGHBORHOOD),
            place("dxb-jlt", "Jumeirah Lake Towers", "Dubai - United Arab Emirates", 25.0693, 55.1413, Place.Type.NEIGHBORHOOD),
            place("dxb-jumeirah", "Jumeirah", "Dubai - United Arab Emirates", 25.2048, 55.2708, Place.Type.NEIGHBORHOOD),
            place("dxb-deira", "Deira", "Dubai - United Arab Emirates", 25.2697, 55.3095, Place.Type.SUBLOCALITY),
            place("dxb-barsha", "Al Barsha", "Dubai - United Arab Emirates", 25.1181, 55.2006, Place.Type.NEIGHBORHOOD),
            place("dxb-business-bay", "Business Bay", "Dubai - United Arab Emirates", 25.1865, 55.2620, Place.Type.NEIGHBORHOOD),
            place("dxb", "Dubai", "United Arab Emirates", 25.2048, 55.2708, Place.Type.LOCALITY),
            place("shj", "Sharjah", "United Arab Emirates", 25.3463, 55.4209, Place.Type.LOCALITY),
            place("auh", "Abu Dhabi", "United Arab Emirates", 24.4539, 54.3773, Place.Type.LOCALITY)));

    public CatalogPlacesClient() {
    }

    private static Place place(String id, String name, String area, double lat, double lng, Place.Type type) {
        return new Place(id, name, name + ", " + area, new LatLng(lat, lng),
                Collections.unmodifiableList(Arrays.asList(type, Place.Type.POLITICAL)));
    }

    /** The named places whose name or area contains the query (ignoring case), in list order. */
    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        String query = request.getQuery() == null ? "" : request.getQuery().trim();
        List<AutocompletePrediction> predictions = new ArrayList<>();
        if (!query.isEmpty()) {
            String needle = query.toLowerCase(Locale.ROOT);
            for (Place place : PLACES) {
                if (predictions.size() == MAX_PREDICTIONS) break;
                // Matches the query as a plain substring of the address, which holds the name and
                // the area, where the library asks the Places service instead.
                if (place.getAddress().toLowerCase(Locale.ROOT).contains(needle)) {
                    String secondary = place.getAddress().substring(place.getName().length() + 2);
                    predictions.add(new AutocompletePrediction(place.getId(), place.getName(), secondary,
                            place.getTypes(), query));
                }
            }
        }
        // Tasks.forResult gives an already finished Task, where the library's requests finish
        // later, after a network call.
        return Tasks.forResult(new FindAutocompletePredictionsResponse(Collections.unmodifiableList(predictions)));
    }

    /** The place of that id with the fields asked for, or a failed Task when the id is unknown. */
    @Override
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (Place place : PLACES) {
            if (place.getId().equals(request.getPlaceId())) {
                List<Place.Field> fields = request.getPlaceFields() == null
                        ? Collections.<Place.Field>emptyList() : request.getPlaceFields();
                return Tasks.forResult(new FetchPlaceResponse(new Place(
                        fields.contains(Place.Field.ID) ? place.getId() : null,
                        fields.contains(Place.Field.NAME) ? place.getName() : null,
                        fields.contains(Place.Field.ADDRESS) ? place.getAddress() : null,
                        fields.contains(Place.Field.LAT_LNG) ? place.getLatLng() : null,
                        fields.contains(Place.Field.TYPES) ? place.getTypes() : null)));
            }
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR,
                "Place not found: " + request.getPlaceId())));
    }
}
