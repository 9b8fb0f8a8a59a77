/*
 * Gets a driving distance to each station through DistanceCalculator.getDrivingDistance, starting
 * from one location. It broadcasts the whole map with the caller's request code, so the receiver
 * can match the answer to its request.
 */
package com.bradetia.my.stationalert.task;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.bradetia.my.stationalert.util.DistanceCalculator;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the Directions service for the driving distance to each station. DRIVING_DISTANCES maps
 * station id to metres, null where the service gave no answer.
 */
public class GetDrivingDistanceTask extends StationTask {
    private final int requestCode;
    private final Location location;
    private final HashMap<Integer, Location> stationsLocation;

    public GetDrivingDistanceTask(Context context, String action, int requestCode, Location location, HashMap<Integer, Location> stationsLocation) {
        super(context, action);
        this.requestCode = requestCode;
        this.location = location;
        this.stationsLocation = stationsLocation;
    }

    @Override
    public void run() {
        HashMap<Integer, Double> drivingDistances = new HashMap<>();
        // The calls run one after another on the worker thread. The result map has the same keys
        // as stationsLocation, so n stations give n entries.
        for (Map.Entry<Integer, Location> entry : stationsLocation.entrySet()) {
            drivingDistances.put(entry.getKey(), DistanceCalculator.getDrivingDistance(location, entry.getValue()));
        }

        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra("com.bradetia.my.stationalert.EXTRA.DRIVING_DISTANCES", drivingDistances);
        broadcast(intent);
    }
}
