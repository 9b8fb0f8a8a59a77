/*
 * Builds one SearchRouteResult per line in StationApplication's colour map, treating each line as
 * a way from the start location to the destination. For each line it picks the stations nearest
 * both ends with StationTask.nearest. DistanceCalculator then lists the stations between them and
 * gives the distance along the line, and the straight-line distances at both ends are recorded.
 * All results go out in one broadcast as a SearchRouteResultList, with the request code.
 */
package com.bradetia.my.stationalert.task;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.bradetia.my.stationalert.StationApplication;
import com.bradetia.my.stationalert.model.ResultStation;
import com.bradetia.my.stationalert.model.SearchRouteResult;
import com.bradetia.my.stationalert.model.SearchRouteResultList;
import com.bradetia.my.stationalert.model.Station;
import com.bradetia.my.stationalert.util.DistanceCalculator;

import java.util.ArrayList;
import java.util.List;

/**
 * For each line, the stations along it from the one nearest the start to the one nearest the
 * destination, with the distances from the start to the first and from the last to the
 * destination. A line without stations gives a result with an empty station list.
 */
public class SearchRouteTask extends StationTask {
    private final int requestCode;
    private final Location location;
    private final String destination;
    private final Location destinationLocation;

    public SearchRouteTask(Context context, String action, int requestCode, Location location, String destination, Location destinationLocation) {
        super(context, action);
        this.requestCode = requestCode;
        this.location = location;
        this.destination = destination;
        this.destinationLocation = destinationLocation;
    }

    @Override
    public void run() {
        StationApplication app = StationApplication.getInstance();
        List<SearchRouteResult> results = new ArrayList<>();
        for (int routeId : app.getLineColors().keySet()) {
            SearchRouteResult result = new SearchRouteResult();
            result.setDestination(destination);
            // The start location is stored as the target, and setDistanceToTarget below likewise
            // holds the distance from it to the first station.
            result.setTargetLocation(location);
            result.setDestinationLocation(destinationLocation);
            List<ResultStation> resultStations = new ArrayList<>();

            List<Station> stations = app.getStations(routeId);
            Station start = nearest(stations, location.getLatitude(), location.getLongitude());
            Station end = nearest(stations, destinationLocation.getLatitude(), destinationLocation.getLongitude());
            // When a line has no stations, both ends are null. The result then keeps its unset
            // distances and an empty list but is still added, so the broadcast holds one result
            // per line.
            if (start != null && end != null) {
                ArrayList<Station> along = new ArrayList<>();
                result.setStationDistance(DistanceCalculator.getLineDistanceAndStations(start, end, along));
                for (Station station : along) {
                    // Each station is recorded only by line id and numeric id, not as the Station
                    // object itself.
                    resultStations.add(new ResultStation(routeId, station.getId()));
                }
                result.setDistanceToTarget(distance(location.getLatitude(), location.getLongitude(), start));
                result.setDistanceToDestination(distance(destinationLocation.getLatitude(), destinationLocation.getLongitude(), end));
            }
            result.setResultList(resultStations);
            results.add(result);
        }

        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra("com.bradetia.my.stationalert.EXTRA.SEARCH_ROUTE_RESULTS", new SearchRouteResultList(results));
        broadcast(intent);
    }
}
