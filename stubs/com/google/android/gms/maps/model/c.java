// Stand-in for Google Maps' marker: a() removes it from its map, b() shows its info window (the
// title).
package com.google.android.gms.maps.model;

import java.util.List;

public class c {
    public final LatLng position;
    public final String title;
    public final BitmapDescriptor icon;
    private final List<c> markers;
    public boolean infoWindowShown;

    /** Made by the map, which keeps its markers in the list given. */
    public c(MarkerOptions options, List<c> markers) {
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
        this.markers = markers;
    }

    public void a() {
        markers.remove(this);
    }

    public void b() {
        infoWindowShown = true;
    }
}
