package com.bradetia.my.stationalert.task;

import android.content.Context;
import android.content.Intent;

import com.bradetia.my.stationalert.StationApplication;
import com.bradetia.my.stationalert.model.Station;
import com.bradetia.my.stationalert.util.DistanceCalculator;

import java.util.LinkedHashMap;

/**
 * Shortest path across lines between two stations. STATION_PATH maps each station of the path,
 * in order, to its leg in metres (the first 0); DISTANCE is the sum. An unknown station or no
 * path gives an empty map and 0.
 */
public class GetStationPathTask extends StationTask {
    private final int requestCode;
    private final int startStationId;
    private final int startRouteId;
    private final int endStationId;
    private final int endRouteId;

    public GetStationPathTask(Context context, String action, int requestCode, int startStationId, int startRouteId, int endStationId, int endRouteId) {
        super(context, action);
        this.requestCode = requestCode;
        this.startStationId = startStationId;
        this.startRouteId = startRouteId;
        this.endStationId = endStationId;
        this.endRouteId = endRouteId;
    }

    @Override
    public void run() {
        StationApplication app = StationApplication.getInstance();
        Station origin = app.findStation(startRouteId, startStationId);
        Station destination = app.findStation(endRouteId, endStationId);
        LinkedHashMap<Station, Double> path = new LinkedHashMap<>();
        double distance = DistanceCalculator.computeRouteDistances(origin, destination, path);

        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_DISTANCE, distance);
        intent.putExtra("com.bradetia.my.stationalert.EXTRA.STATION_PATH", path);
        broadcast(intent);
    }
}
