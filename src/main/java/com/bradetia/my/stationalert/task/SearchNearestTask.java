/*
 * For each line in StationApplication's colour map, picks the station closest to a fixed point
 * with StationTask.nearest. It broadcasts the two maps together with the caller's request code.
 */
package com.bradetia.my.stationalert.task;

import android.content.Context;
import android.content.Intent;

import com.bradetia.my.stationalert.StationApplication;
import com.bradetia.my.stationalert.model.Station;

import java.util.HashMap;

/**
 * Finds each line's station nearest a point. NEAREST_STATION_BY_ROUTE maps line id to station id,
 * NEAREST_STATION_AND_DISTANCE station id to its distance in metres (Float).
 */
public class SearchNearestTask extends StationTask {
    private final int requestCode;
    private final double lat;
    private final double lng;

    public SearchNearestTask(Context context, String action, int requestCode, double lat, double lng) {
        super(context, action);
        this.requestCode = requestCode;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public void run() {
        HashMap<Integer, Integer> nearestByRoute = new HashMap<>();
        HashMap<Integer, Float> nearestDistances = new HashMap<>();
        StationApplication app = StationApplication.getInstance();
        for (int routeId : app.getLineColors().keySet()) {
            Station nearest = nearest(app.getStations(routeId), lat, lng);
            // A line whose station list is null or empty adds no entry to either map, rather than
            // a null one.
            if (nearest != null) {
                nearestByRoute.put(routeId, nearest.getId());
                // This map is keyed by station id. If one id is nearest on two lines, only the
                // distance put last is kept.
                nearestDistances.put(nearest.getId(), distance(lat, lng, nearest));
            }
        }

        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra("com.bradetia.my.stationalert.EXTRA.NEAREST_STATION_BY_ROUTE", nearestByRoute);
        intent.putExtra("com.bradetia.my.stationalert.EXTRA.NEAREST_STATION_AND_DISTANCE", nearestDistances);
        broadcast(intent);
    }
}
