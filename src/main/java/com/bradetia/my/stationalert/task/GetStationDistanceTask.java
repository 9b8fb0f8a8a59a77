/*
 * Looks up both stations of one line in StationApplication and lets DistanceCalculator fill a list
 * with the stations from start to end and return the distance. It then broadcasts the line id, the
 * list's size and that distance.
 */
package com.bradetia.my.stationalert.task;

import android.content.Context;
import android.content.Intent;

import com.bradetia.my.stationalert.StationApplication;
import com.bradetia.my.stationalert.model.Station;
import com.bradetia.my.stationalert.util.DistanceCalculator;

import java.util.ArrayList;

/**
 * Stop count (stations from start to end, both counted) and distance along one line between two
 * of its stations. An unknown station gives 0 and 0.
 */
public class GetStationDistanceTask extends StationTask {
    private final int routeId;
    private final int startStationId;
    private final int endStationId;

    public GetStationDistanceTask(Context context, String action, int routeId, int startStationId, int endStationId) {
        super(context, action);
        this.routeId = routeId;
        this.startStationId = startStationId;
        this.endStationId = endStationId;
    }

    @Override
    public void run() {
        StationApplication app = StationApplication.getInstance();
        Station start = app.findStation(routeId, startStationId);
        Station end = app.findStation(routeId, endStationId);
        ArrayList<Station> stations = new ArrayList<>();
        double distance = 0;
        // Skipping the call when either lookup fails keeps the list empty, so STATION_COUNT never
        // comes from a null station.
        if (start != null && end != null) {
            distance = DistanceCalculator.getLineDistanceAndStations(start, end, stations);
        }

        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_ROUTE_ID, routeId);
        intent.putExtra("com.bradetia.my.stationalert.EXTRA.STATION_COUNT", stations.size());
        // The distance is narrowed to float, so a receiver must read DISTANCE with getFloatExtra.
        // GetStationPathTask puts the same key as a double.
        intent.putExtra(EXTRA_DISTANCE, (float) distance);
        broadcast(intent);
    }
}
