// Stand-in for Google Play services' place: a() its name, b() its coordinates.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class b {
    private final CharSequence name;
    private final LatLng latLng;

    public b(CharSequence name, LatLng latLng) {
        this.name = name;
        this.latLng = latLng;
    }

    public CharSequence a() {
        return name;
    }

    public LatLng b() {
        return latLng;
    }
}
