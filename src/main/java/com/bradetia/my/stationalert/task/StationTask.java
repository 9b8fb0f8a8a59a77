package com.bradetia.my.stationalert.task;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.bradetia.my.stationalert.model.Station;

import java.util.List;

/**
 * A StationAlertService request. Each task runs on the service's worker thread and ends by
 * broadcasting its request's action locally, with the result in the extras.
 */
abstract class StationTask {
    static final String EXTRA_REQUEST_CODE = "com.bradetia.my.stationalert.EXTRA.REQUEST_CODE";
    static final String EXTRA_ROUTE_ID = "com.bradetia.my.stationalert.EXTRA.ROUTE_ID";
    static final String EXTRA_DISTANCE = "com.bradetia.my.stationalert.EXTRA.DISTANCE";

    protected final Context context;
    protected final String action;

    StationTask(Context context, String action) {
        this.context = context;
        this.action = action;
    }

    public abstract void run();

    void broadcast(Intent result) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(result);
    }

    /**
     * Straight-line distance in metres.
     */
    static float distance(double lat, double lng, Station station) {
        float[] results = new float[1];
        Location.distanceBetween(lat, lng, station.getLatitude(), station.getLongitude(), results);
        return results[0];
    }

    /**
     * The station nearest the point; null for no stations.
     */
    static Station nearest(List<Station> stations, double lat, double lng) {
        Station nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        if (stations != null) {
            for (Station station : stations) {
                float distance = distance(lat, lng, station);
                if (distance < nearestDistance) {
                    nearest = station;
                    nearestDistance = distance;
                }
            }
        }
        return nearest;
    }
}
