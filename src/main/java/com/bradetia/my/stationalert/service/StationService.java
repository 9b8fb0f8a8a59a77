/*
 * Turns the saved stations into enter-only circular geofences and registers them with Location
 * Services, so that entering one starts GeofenceTransitionsIntentService. onStartCommand checks
 * the fine location permission, reads the stations, replaces any earlier GoogleApiClient, fills
 * geofenceList and connects. onConnected then calls addGeofences with a request built from that
 * list. onCreate prepares the list and preferences that the later calls share, the cached
 * PendingIntent ties registration and removal to the same target, and onDestroy removes the
 * geofences and disconnects. Add and remove failures are reported through a local
 * RESULT_FAILED_ACTION broadcast.
 */
package com.bradetia.my.stationalert.service;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.bradetia.my.stationalert.common.Constants;
import com.bradetia.my.stationalert.database.StationDatabase;
import com.bradetia.my.stationalert.util.GeofenceErrors;
import com.bradetia.my.stationalert.model.Station;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Service for handling detecting near by stations and start alerting the user.
 */
public class StationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {

    private static final String TAG = StationService.class.getSimpleName();
    private static final String RESULT_FAILED_ACTION = "com.bradetia.my.stationalert.service.RESULT_FAILED";
    private static final String RESULT_MESSAGE_EXTRA = "com.bradetia.my.stationalert.service.RESULT_MESSAGE";
    /**
     * Filled by populateGeofenceList before connect, and read by buildGeofencingRequest once
     * connected.
     */
    protected ArrayList<Geofence> geofenceList;

    private PendingIntent geofencePendingIntent = null;
    protected GoogleApiClient googleApiClient;
    SharedPreferences preferences;

    private boolean hasPermission(String permission) {
        boolean result = false;
        // Runtime permission checks exist from API 23 (M). On older versions the permission is
        // granted at install, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        } else
            result = true;
        return result;
    }

    private boolean hasFineLocationPermission() {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void logPermissionError(SecurityException securityException)
    {
        Log.e(TAG, "Invalid location permission. " +
                "You need to use ACCESS_FINE_LOCATION with geofences", securityException);
        // Listeners get the exception's message under RESULT_MESSAGE_EXTRA, the same action and
        // key that onResult uses.
        Intent intent = new Intent(RESULT_FAILED_ACTION);
        intent.putExtra(RESULT_MESSAGE_EXTRA, securityException.getLocalizedMessage());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private GeofencingRequest buildGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_ENTER, a device already inside a fence when it is added gets an
        // enter event straight away.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofenceList);
        return builder.build();
    }

    /**
     * Cached so that removeGeofences passes the same PendingIntent that addGeofences used.
     * FLAG_UPDATE_CURRENT with request code 0 keeps a matching pending intent and updates it
     * rather than making a second one.
     */
    private PendingIntent getGeofencePendingIntent() {
        if (geofencePendingIntent != null) {
            return geofencePendingIntent;
        }
        Intent intent = new Intent(this, GeofenceTransitionsIntentService.class);
        geofencePendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return geofencePendingIntent;
    }

    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        addGeofences();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "onConnectionFailed " + result);
    }

    /**
     * Receives the results of both addGeofences and removeGeofences; only failures are acted on.
     */
    @Override
    public void onResult(Status status) {
        if (!status.isSuccess()) {
            String errorMessage = GeofenceErrors.getErrorText(this, status.getStatusCode());
            Log.e(TAG, errorMessage);
            Intent intent = new Intent(RESULT_FAILED_ACTION);
            intent.putExtra(RESULT_MESSAGE_EXTRA, errorMessage);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    public boolean populateGeofenceList(List<Station> stations) {
        if (stations == null || stations.size() == 0)
            return false;

        // Cleared first so that a later start replaces the fences instead of adding to them.
        geofenceList.clear();
        // The stored text must reduce to a whole number once "km" is removed. "5 km" becomes "5",
        // so the radius is 5 * 1000 = 5000 metres; with no stored value, "2 km" gives 2000.
        int proximity = Integer.valueOf(preferences.getString("PROXIMITY", "2 km").replace("km", "").trim());
        proximity *= 1000;
        // Two stations with the same id yield one geofence, placed at the first one's coordinates,
        // so each request id appears once in the request.
        HashMap<Integer, Boolean> checkedStations = new HashMap<>();
        for (Station station : stations) {
            Boolean value = checkedStations.get(Integer.valueOf(station.getId()));
            if (value != null)
                continue;

            checkedStations.put(Integer.valueOf(station.getId()), true);
            geofenceList.add(new Geofence.Builder()
                    .setRequestId(String.valueOf(station.getId()))

                    .setCircularRegion(station.getLatitude(),
                            station.getLongitude(),
                            proximity
                    )

                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                    .build()
            );
        }
        return true;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "Connection suspended " + cause);
    }

    void addGeofences() {
        // Skips the work if the client is not connected yet; onConnected calls back here once the
        // connection is made.
        if (!googleApiClient.isConnected()) {
            return;
        }

        // An empty list registers nothing.
        if (geofenceList.size() == 0)
            return;

        try {
            LocationServices.GeofencingApi.addGeofences(
                    googleApiClient,
                    buildGeofencingRequest(),
                    getGeofencePendingIntent()
            ).setResultCallback(this);
        } catch (SecurityException securityException) {
            logPermissionError(securityException);
        }
    }

    void removeGeofences() {
        // Without a connection nothing is removed.
        if (!googleApiClient.isConnected()) {
            return;
        }
        try {
            LocationServices.GeofencingApi.removeGeofences(
                    googleApiClient,
                    getGeofencePendingIntent()
            ).setResultCallback(this);
        } catch (SecurityException securityException) {
            logPermissionError(securityException);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        geofenceList = new ArrayList<Geofence>();
        geofencePendingIntent = null;
        preferences = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        // the client is only built once stations and permission were available
        if (googleApiClient != null) {
            removeGeofences();
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Only delegates to the superclass; all start handling is in onStartCommand.
     */
    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        // Without the permission no client is built, so onDestroy skips removal.
        if (!hasFineLocationPermission()) {
            return START_NOT_STICKY;
        }

        // get all stations and convert to geofence area
        StationDatabase database = new StationDatabase(this);
        database.open();
        List<Station> stations = database.getStations();
        database.close();

        if (stations == null || stations.size() == 0) {
            return START_NOT_STICKY;
        }

        // The client has to exist before connect(). onDestroy treats a non-null client as the sign
        // that geofences may have been added. A client from an earlier start is disconnected first.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        buildGoogleApiClient();
        if (populateGeofenceList(stations) == false) {
            return START_NOT_STICKY;
        }

        // connect returns at once; the geofences are only added when onConnected runs.
        googleApiClient.connect();

        // START_STICKY lets the system recreate the service after it is killed. The intent is not
        // read here, so a restart with a null intent simply reloads the stations.
        return START_STICKY;
    }

}
