// Stand-in for Google Maps' camera update factory: a(position) moves the camera to it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class b {
    public static CameraUpdate a(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
