// Stand-in for Google Maps' BitmapDescriptorFactory: defaultMarker(hue) gives the default marker in
// that colour.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
    public static final float HUE_AZURE = 210.0f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
