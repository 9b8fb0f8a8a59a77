// Stand-in for Google Maps' map (a plain stand-in, nothing is drawn): it keeps its markers and
// its camera position. a() gives its UI settings, a(MarkerOptions) adds a marker, a(CameraUpdate)
// moves the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class c {
    public final List<com.google.android.gms.maps.model.c> markers = new ArrayList<>();
    public CameraPosition camera;
    private final UiSettings uiSettings = new UiSettings();

    public UiSettings a() {
        return uiSettings;
    }

    public com.google.android.gms.maps.model.c a(MarkerOptions options) {
        com.google.android.gms.maps.model.c marker = new com.google.android.gms.maps.model.c(options, markers);
        markers.add(marker);
        return marker;
    }

    public void a(CameraUpdate update) {
        camera = update.position;
    }
}
