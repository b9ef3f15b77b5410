/*
 * Replacement for Google Places' Place (com.google.android.libraries.places:places, not served
 * here): a named place with its address, location and types. A fetched Place holds only the
 * fields that were asked for; the others are null.
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class Place {
    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;
    private final List<Type> types;

    public Place(String id, String name, String address, LatLng latLng, List<Type> types) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
        this.types = types;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public List<Type> getTypes() {
        return types;
    }

    /** The fields a fetch can ask for. */
    public enum Field {
        ID, NAME, ADDRESS, LAT_LNG, TYPES
    }

    /** The kinds of place the replacement's list holds. */
    public enum Type {
        COUNTRY, LOCALITY, NEIGHBORHOOD, POLITICAL, SUBLOCALITY
    }
}
