/*
 * Keeps the app's per-route station data in memory as the process-wide Application object, reached
 * through the static instance that onCreate sets. Each route id maps to a RouteData. setStations
 * creates that entry on first use, and the lookups either search one route's list or walk every
 * route in HashMap key order, which is unspecified. lineNames and lineColors map route ids to ints
 * and answer 0 for ids they lack.
 */
package com.bradetia.my.stationalert;

import android.app.Application;

import com.bradetia.my.stationalert.model.RouteData;
import com.bradetia.my.stationalert.model.Station;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StationApplication extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null before the Application has been created.
     */
    static StationApplication instance;
    private LinkedHashMap<Integer, Integer> lineNames;
    private HashMap<Integer, RouteData> routeDataMap = new HashMap<>();
    HashMap<Integer, Long> lastUpdateTimes = new HashMap<>();
    private HashMap<Integer, Integer> lineColors = new HashMap<>();

    public static synchronized StationApplication getInstance() {
        return instance;
    }

    public int getLineColor(Integer routeId)
    {
        // The containsKey check is needed because unboxing the null Integer of a missing entry
        // would throw; unknown ids give 0.
        return lineColors.containsKey(routeId) ? lineColors.get(routeId) : 0;
    }


    /**
     * Returns the first station on that route whose id matches, or null when the route is unknown
     * or has no such station.
     */
    public final Station findStation(int routeId, int desiredStationId) {

        RouteData routeData = routeDataMap.get(routeId);
        if (routeData != null) {
            for (Station station : routeData.getStationList()) {
                if (station.getId() == desiredStationId) {
                    return station;
                }
            }
        }
        return null;
    }

    /**
     * A station is added when any of its neighbours lies on another service line within
     * thresholdDistance. The test is written as not-greater, so a neighbour at exactly the
     * threshold counts: threshold 200 and distance 200 means the station is added. The contains
     * check keeps a station with several such neighbours from being added twice.
     */
    public ArrayList<Station> findNearbyStations(double thresholdDistance) {
        ArrayList<Station> nearbyStations = new ArrayList<>();

        for (int key : routeDataMap.keySet()) {
            RouteData routeData = routeDataMap.get(key);
            if (routeData != null) {
                for (final Station station : routeData.getStationList()) {
                    Iterator it = station.getNeighbourStation().entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        if (!((double) pair.getValue() > thresholdDistance)) {
                            if (((Station) pair.getKey()).getServiceLineId() != station.getServiceLineId() &&
                                    !nearbyStations.contains(station))
                                nearbyStations.add(station);
                        }
                    }
                }
            }
        }
        return nearbyStations;
    }


    /**
     * Unknown routes give null, not an empty list, so callers must check the result.
     */
    public List<Station> getStations(int routeId) {
        RouteData routeData = routeDataMap.get(routeId);
        if (routeData == null) {
            return null;
        }
        return routeData.getStationList();
    }

    public void setStations(int routeId, List<Station> list) {
        RouteData routeData = routeDataMap.get(routeId);
        if (routeData == null) {
            routeData = new RouteData();
            routeDataMap.put(routeId, routeData);
        }
        routeData.setStationList(list);
    }

    public LinkedHashMap<Integer, Integer> getLineNames() {
        return lineNames;
    }

    /**
     * Collects matches from every route, so a station id that appears on two routes yields two
     * entries, in HashMap key order.
     */
    public final List<Station> getStationsById(int id) {
        List<Station> results = new ArrayList<>();
        for (int routeId : routeDataMap.keySet()) {
            RouteData routeData = routeDataMap.get(routeId);
            if (routeData != null) {
                for (Station station : routeData.getStationList()) {
                    if (station.getId() == id) {
                        results.add(station);
                    }
                }
            }
        }
        return results;
    }

    public int getLineName(int routeId) {
        return lineNames.containsKey(routeId) ? lineNames.get(routeId) : 0;
    }

    public HashMap<Integer, Integer> getLineColors() {
        return lineColors;
    }

    public RouteData getRouteData(int routeId) {
        return routeDataMap.get(routeId);
    }

    /**
     * Gathers every station whose alert flag is on, across all routes.
     */
    public List<Station> getAlertStations() {
        List<Station> results = new ArrayList<>();
        for (Integer i : routeDataMap.keySet()) {
            RouteData routeData = routeDataMap.get(i);
            if (routeData != null) {
                for (Station station : routeData.getStationList()) {
                    if (station.isAlert()) {
                        results.add(station);
                    }
                }
            }
        }
        return results;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // lineNames stays null until this runs, and getLineNames and getLineName depend on it.
        lineNames = new LinkedHashMap<>();

    }

}
