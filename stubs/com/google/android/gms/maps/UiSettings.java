// Stand-in for Google Maps' UI settings: a(boolean) switches the map's zoom controls, which the
// plain map does not draw.
package com.google.android.gms.maps;

public class UiSettings {
    public boolean zoomControlsEnabled;

    public void a(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
