// Stand-in for Google Maps' CameraPosition and its builder a: a(LatLng) the target, a(float) the
// zoom, b(float) the tilt, c(float) the bearing, a() builds.
package com.google.android.gms.maps.model;

public class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static class a {
        private LatLng target;
        private float zoom;
        private float tilt;
        private float bearing;

        public a a(LatLng target) {
            this.target = target;
            return this;
        }

        public a a(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public a b(float tilt) {
            this.tilt = tilt;
            return this;
        }

        public a c(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition a() {
            return new CameraPosition(target, zoom, tilt, bearing);
        }
    }
}
