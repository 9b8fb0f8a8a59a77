// Stand-in for Google Play services' GeofencingApi: does the geofencing on the device. It keeps the
// circles added for each PendingIntent and follows the GPS fixes of the framework's LocationManager;
// when a fix enters a circle (or is inside one just added with INITIAL_TRIGGER_ENTER), or leaves
// one that reports exits, it sends the PendingIntent with the transition and the triggering
// request ids, which GeofencingEvent.fromIntent reads back. When GPS is turned off it sends
// GEOFENCE_NOT_AVAILABLE and drops that PendingIntent's circles, as Play services does.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GeofencingApi {
    private static final String TAG = GeofencingApi.class.getSimpleName();

    // The app's geofences, per application (one in an app's process; one per test under
    // Robolectric), then per PendingIntent.
    private final Map<Context, Map<PendingIntent, Registration>> registrationsByApp = new HashMap<>();

    GeofencingApi() {
    }

    private Map<PendingIntent, Registration> getRegistrations(GoogleApiClient client) {
        Context application = client.getContext().getApplicationContext();
        Map<PendingIntent, Registration> registrations = registrationsByApp.get(application);
        if (registrations == null) {
            registrations = new HashMap<>();
            registrationsByApp.put(application, registrations);
        }
        return registrations;
    }

    /**
     * No limit is kept here, unlike Play services, which answers GEOFENCE_TOO_MANY_GEOFENCES
     * beyond 100 geofences per app.
     */
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        Context context = client.getContext();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return new PendingResult<>(new Status(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
        }
        Map<PendingIntent, Registration> registrations = getRegistrations(client);
        Registration registration = registrations.get(pendingIntent);
        if (registration == null) {
            registration = new Registration(registrations, context, locationManager, pendingIntent);
            registrations.put(pendingIntent, registration);
            // Every GPS fix is checked, with no minimum time or distance between fixes, unlike
            // Play services, which draws on its fused location sources instead of GPS alone.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, registration, Looper.getMainLooper());
        }
        long now = SystemClock.elapsedRealtime();
        for (Geofence geofence : request.geofences) {
            registration.circles.put(geofence.requestId, new Circle(geofence, request.initialTrigger, now));
        }
        // The new circles are placed against the last fix at once.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null) {
            registration.onLocationChanged(location);
        }
        return new PendingResult<>(new Status(GeofenceStatusCodes.SUCCESS));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        Registration registration = getRegistrations(client).get(pendingIntent);
        if (registration != null) {
            registration.end();
        }
        return new PendingResult<>(new Status(GeofenceStatusCodes.SUCCESS));
    }

    private static final class Circle {
        final Geofence geofence;
        final int initialTrigger;
        final long expiresAt;
        // null until the first fix places the device inside or outside
        Boolean inside;

        Circle(Geofence geofence, int initialTrigger, long now) {
            this.geofence = geofence;
            this.initialTrigger = initialTrigger;
            expiresAt = geofence.expirationDuration == Geofence.NEVER_EXPIRE ? Long.MAX_VALUE : now + geofence.expirationDuration;
        }
    }

    private static final class Registration implements android.location.LocationListener {
        final Map<PendingIntent, Registration> registrations;
        final Context context;
        final LocationManager locationManager;
        final PendingIntent pendingIntent;
        final Map<String, Circle> circles = new LinkedHashMap<>();

        Registration(Map<PendingIntent, Registration> registrations, Context context,
                     LocationManager locationManager, PendingIntent pendingIntent) {
            this.registrations = registrations;
            this.context = context;
            this.locationManager = locationManager;
            this.pendingIntent = pendingIntent;
        }

        @Override
        public void onLocationChanged(Location location) {
            ArrayList<String> entered = new ArrayList<>();
            ArrayList<String> exited = new ArrayList<>();
            long now = SystemClock.elapsedRealtime();
            float[] distance = new float[1];
            Iterator<Circle> iterator = circles.values().iterator();
            while (iterator.hasNext()) {
                Circle circle = iterator.next();
                if (now > circle.expiresAt) {
                    iterator.remove();
                    continue;
                }
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        circle.geofence.latitude, circle.geofence.longitude, distance);
                boolean inside = distance[0] <= circle.geofence.radius;
                Boolean wasInside = circle.inside;
                circle.inside = inside;

                // Only enter and exit are worked out here: a dwell is never reported, and an
                // initial trigger of exit or dwell is ignored, unlike Play services, which reports
                // dwell after the geofence's loitering delay.
                int transition = 0;
                if (wasInside == null) {
                    if (inside && (circle.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                        transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                    }
                } else if (inside && !wasInside) {
                    transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                } else if (!inside && wasInside) {
                    transition = Geofence.GEOFENCE_TRANSITION_EXIT;
                }
                if ((circle.geofence.transitionTypes & transition) != 0) {
                    (transition == Geofence.GEOFENCE_TRANSITION_ENTER ? entered : exited).add(circle.geofence.requestId);
                }
            }
            sendTransition(Geofence.GEOFENCE_TRANSITION_ENTER, entered);
            sendTransition(Geofence.GEOFENCE_TRANSITION_EXIT, exited);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Intent fillIn = new Intent();
            fillIn.putExtra(GeofencingEvent.EXTRA_ERROR_CODE, GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE);
            send(fillIn);
            end();
        }

        private void sendTransition(int transition, ArrayList<String> requestIds) {
            if (requestIds.isEmpty()) {
                return;
            }
            Intent fillIn = new Intent();
            fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
            fillIn.putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, requestIds);
            send(fillIn);
        }

        private void send(Intent fillIn) {
            try {
                pendingIntent.send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG, "PendingIntent cancelled, its geofences are removed", e);
                end();
            }
        }

        void end() {
            registrations.remove(pendingIntent);
            locationManager.removeUpdates(this);
        }
    }
}
