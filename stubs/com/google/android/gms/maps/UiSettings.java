// Stand-in for Google Maps' UiSettings: the map's zoom controls, which the plain map does not draw.
package com.google.android.gms.maps;

public class UiSettings {
    public boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
