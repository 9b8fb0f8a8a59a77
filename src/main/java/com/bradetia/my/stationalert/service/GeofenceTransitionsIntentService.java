/*
 * Handles geofence events that Location Services delivers through the PendingIntent that
 * StationService registers. On an enter transition it maps each triggering geofence's request id
 * back to a station id. It keeps only ids still present in the station database that have not been
 * alerted in the last 12 hours, then hands them to showAlert. showAlert sends them in a local
 * ALERT_ACTION broadcast and opens AlertActivity with the same extras. Error events are only
 * logged, and other transition types do nothing.
 */
package com.bradetia.my.stationalert.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.bradetia.my.stationalert.common.Constants;
import com.bradetia.my.stationalert.database.StationDatabase;
import com.bradetia.my.stationalert.util.GeofenceErrors;
import com.bradetia.my.stationalert.model.Station;
import com.bradetia.my.stationalert.view.AlertActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener for geofence transition changes.
 *
 * Receives geofence transition events from Location Services in the form of an Intent containing
 * the transition type and geofence id(s) that triggered the transition. Broadcasts the entered
 * station ids locally and opens the alert screen.
 */
public class GeofenceTransitionsIntentService extends IntentService {
    private static final String TAG = GeofenceTransitionsIntentService.class.getSimpleName();

    /**
     * Sets an identifier for the service
     */
    public GeofenceTransitionsIntentService() {
        super(TAG);
    }

    /**
     * Does nothing for a null or empty list, so a trigger where every station was filtered out
     * raises no broadcast and no screen.
     */
    private void showAlert(ArrayList<String> stationIds, int stationStatus) {
        if (stationIds == null || stationIds.size() == 0)
            return;

        Intent localBroadcastIntent = new Intent(Constants.ALERT_ACTION);
        localBroadcastIntent.putStringArrayListExtra(Constants.EXTRA_STATION_IDS, stationIds);
        // Always GEOFENCE_TRANSITION_ENTER here, because onHandleIntent only calls this for enter
        // transitions.
        localBroadcastIntent.putExtra("STATION_STATUS", stationStatus);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localBroadcastIntent);

        Intent intent = new Intent(this, AlertActivity.class);
        // The activity gets the same station ids and status as the broadcast. NEW_TASK is required
        // to start an activity from a service context, and the other two flags keep it out of the
        // back stack and the recents list.
        intent.putExtras(localBroadcastIntent.getExtras());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            String errorMessage = GeofenceErrors.getErrorText(this,
                    geofencingEvent.getErrorCode());
            Log.e(TAG, errorMessage);
        } else {
            int geofenceTransition = geofencingEvent.getGeofenceTransition();
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                StationDatabase database = new StationDatabase(this);
                database.open();
                List<Station> stations = database.getStations();
                ArrayList<String> enteredStationIds = new ArrayList<>();
                for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
                    // Request ids are station ids written as decimal strings by
                    // StationService.populateGeofenceList; ids of zero or below are skipped.
                    int stationId = Integer.parseInt(geofence.getRequestId());
                    if (stationId <= 0)
                        continue;

                    boolean isAddToAlertList = false;
                    for (Station station: stations) {
                        if (station.getId() == stationId) {
                            isAddToAlertList = true;
                        }
                    }

                    long lastAlertTime = database.getLastAlertTime(stationId);
                    // 12 * 60 * 60 * 1000 = 43,200,000 ms, so an alert sent 5 hours ago
                    // (18,000,000 ms) keeps the station out even if it is in the database.
                    if (System.currentTimeMillis() - lastAlertTime < 12 * 60 * 60 * 1000) // less than 12 hour
                        isAddToAlertList = false;

                    if (isAddToAlertList == true) {
                        enteredStationIds.add(String.valueOf(stationId));
                    }
                }
                database.close();
                showAlert(enteredStationIds, geofenceTransition);
            }
        }
    }
}
