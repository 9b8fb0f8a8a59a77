/*
 * Plain mutable holder summarising one search result: start and end stations, their names, a
 * distance, a station count and a route id. Nothing is computed here; each value stays at its Java
 * default (0, 0.0 or null) until its setter is called, and unlike SearchRouteResult it cannot be
 * put into a Parcel.
 */
package com.bradetia.my.stationalert.model;

/**
 * Klasse für die Zusammenfassung eines Suchergebnisses
 */
public class SearchPlaceholder {
    /**
     * Count of stations as supplied by the caller; nothing here keeps it in step with startStation
     * or endStation.
     */
    int totalStations;
    Station startStation;
    Station endStation;
    String sourceName;
    String destinationName;
    double stationDistance;
    int routeId;

    public String getDestinationName() {
        return destinationName;
    }

    public Station getEndStation() {
        return endStation;
    }

    public int getRouteId() {
        return routeId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public Station getStartStation() {
        return startStation;
    }

    public double getStationDistance() {
        return stationDistance;
    }

    public int getTotalStations() {
        return totalStations;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public void setEndStation(Station endStation) {
        this.endStation = endStation;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setStartStation(Station startStation) {
        this.startStation = startStation;
    }

    public void setStationDistance(double stationDistance) {
        this.stationDistance = stationDistance;
    }

    public void setTotalStations(int totalStations) {
        this.totalStations = totalStations;
    }
}
