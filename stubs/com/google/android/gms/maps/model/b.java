// Stand-in for Google Maps' marker icon factory: a(hue) gives the default marker in that colour.
package com.google.android.gms.maps.model;

public class b {
    public static BitmapDescriptor a(float hue) {
        return new BitmapDescriptor(hue);
    }
}
