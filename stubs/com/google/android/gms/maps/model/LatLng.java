// Stand-in for Google Maps' LatLng: a the latitude, b the longitude, in degrees.
package com.google.android.gms.maps.model;

public class LatLng {
    public final double a;
    public final double b;

    public LatLng(double latitude, double longitude) {
        this.a = latitude;
        this.b = longitude;
    }
}
