/*
 * Builds the in-memory station set from the database, with one query per line in
 * StationApplication's colour map, then a pairwise pass that links nearby stations of different
 * lines. The database is open only during the loading loop and is closed before the neighbour
 * pass. When done it broadcasts the action with no extras.
 */
package com.bradetia.my.stationalert.task;

import android.content.Context;
import android.content.Intent;

import com.bradetia.my.stationalert.StationApplication;
import com.bradetia.my.stationalert.database.StationDatabase;
import com.bradetia.my.stationalert.model.Station;
import com.bradetia.my.stationalert.util.DistanceCalculator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loads every line's stations, in line order, into StationApplication, each with its line's
 * colour. Stations of different lines within NEIGHBOUR_RADIUS of each other become neighbours,
 * so interchanges (one station on several lines, at distance 0) are found by findNearbyStations.
 */
public class InitializeDataTask extends StationTask {
    private static final double NEIGHBOUR_RADIUS = 500;

    public InitializeDataTask(Context context, String action) {
        super(context, action);
    }

    @Override
    public void run() {
        StationApplication app = StationApplication.getInstance();
        List<Station> allStations = new ArrayList<>();

        StationDatabase database = new StationDatabase(context);
        database.open();
        for (Map.Entry<Integer, Integer> line : app.getLineColors().entrySet()) {
            List<Station> stations = database.getRouteStations(line.getKey());
            for (Station station : stations) {
                station.setServiceLineColor(line.getValue());
            }
            app.setStations(line.getKey(), stations);
            allStations.addAll(stations);
        }
        database.close();

        // Starting j after i compares each unordered pair once and links it both ways. So n
        // stations cost n(n-1)/2 distance checks; 100 stations give 4950.
        for (int i = 0; i < allStations.size(); i++) {
            Station station = allStations.get(i);
            for (int j = i + 1; j < allStations.size(); j++) {
                Station other = allStations.get(j);
                // Stations on the same line are never linked here, however close they are; their
                // relation comes from the ordered lists set above.
                if (station.getServiceLineId() == other.getServiceLineId()) {
                    continue;
                }
                double distance = DistanceCalculator.getStraightLineDistance(station, other);
                if (distance <= NEIGHBOUR_RADIUS) {
                    station.setNeighbourStation(other, distance);
                    other.setNeighbourStation(station, distance);
                }
            }
        }

        broadcast(new Intent(action));
    }
}
