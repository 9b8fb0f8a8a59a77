package com.bradetia.my.stationalert.task;

import android.content.Context;
import android.content.Intent;

import com.bradetia.my.stationalert.StationApplication;
import com.bradetia.my.stationalert.model.RouteData;
import com.bradetia.my.stationalert.model.Station;

import java.util.List;

/**
 * Sets every station's distance from the fix, and for each line its nearest station. Comparing
 * with the distances of the previous fix gives the next and previous station and the direction:
 * DOWN runs along the list (rising index), UP against it. Without an earlier fix on the same
 * stations, or without movement along the line, the next station is the nearest and the
 * direction NONE.
 */
public class UpdateDistanceTask extends StationTask {
    private final double lat;
    private final double lng;

    public UpdateDistanceTask(Context context, String action, double lat, double lng) {
        super(context, action);
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public void run() {
        StationApplication app = StationApplication.getInstance();
        for (int routeId : app.getLineColors().keySet()) {
            RouteData routeData = app.getRouteData(routeId);
            if (routeData != null && routeData.getStationList() != null) {
                updateRoute(routeData);
            }
        }
        broadcast(new Intent(action));
    }

    private void updateRoute(RouteData routeData) {
        List<Station> stations = routeData.getStationList();
        double[] change = new double[stations.size()];
        int nearest = -1;
        for (int i = 0; i < stations.size(); i++) {
            Station station = stations.get(i);
            float distance = distance(lat, lng, station);
            change[i] = distance - station.getDistance();
            station.setDistance(distance);
            if (nearest < 0 || station.getDistance() < stations.get(nearest).getDistance()) {
                nearest = i;
            }
        }
        if (nearest < 0) {
            return;
        }

        int last = stations.size() - 1;
        int next = nearest;
        int direction = RouteData.DIRECTION.NONE;
        // The station distances held the previous fix's only if that fix saw these stations.
        if (stations.contains(routeData.getNearestStation())) {
            // Moving along the list, the station below comes closer and the one above falls back.
            double up = nearest > 0 ? change[nearest - 1] : 0;
            double down = nearest < last ? change[nearest + 1] : 0;
            if (down - up < 0) {
                direction = RouteData.DIRECTION.DOWN;
                if (change[nearest] >= 0 && nearest < last) {
                    next = nearest + 1;
                }
            } else if (down - up > 0) {
                direction = RouteData.DIRECTION.UP;
                if (change[nearest] >= 0 && nearest > 0) {
                    next = nearest - 1;
                }
            }
        }
        // The previous station is the one before the next in the direction of travel.
        int previous = direction == RouteData.DIRECTION.DOWN ? next - 1
                : direction == RouteData.DIRECTION.UP ? next + 1 : -1;
        routeData.setNearestStation(stations.get(nearest));
        routeData.setNextStation(stations.get(next));
        routeData.setPreviousStation(previous >= 0 && previous <= last ? stations.get(previous) : null);
        routeData.setDirection(direction);
    }
}
