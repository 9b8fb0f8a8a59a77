// Stand-in for Google Maps' Marker: remove() takes it off its map, showInfoWindow() shows its title.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
    public final LatLng position;
    public final String title;
    public final BitmapDescriptor icon;
    private final List<Marker> markers;
    public boolean infoWindowShown;

    /** Made by the map, which keeps its markers in the list given. */
    public Marker(MarkerOptions options, List<Marker> markers) {
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
        this.markers = markers;
    }

    public void remove() {
        markers.remove(this);
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }
}
