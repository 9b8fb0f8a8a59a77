/*
 * Holds one route's station list together with its nearest, next and previous stations and a
 * direction code; every field is set through plain setters, and none is checked against or derived
 * from the others.
 */
package com.bradetia.my.stationalert.model;

import java.util.List;

/**
 * Klasse zum speichern der Route
 */
public class RouteData {

    private int direction = 0;

    /**
     * Direction codes for setDirection; direction starts at NONE (0), and setDirection accepts any
     * int without checking it against these values.
     */
    public class DIRECTION {
        public static final int NONE = 0;
        public static final int DOWN = 1;
        public static final int UP = 2;
    }

    public int getDirection() {
        return direction;
    }

    List<Station> stationList;
    Station nearestStation;
    Station nextStation;
    Station previousStation;

    public Station getNearestStation() {
        return nearestStation;
    }

    public Station getNextStation() {
        return nextStation;
    }

    public Station getPreviousStation() {
        return previousStation;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this object.
     */
    public List<Station> getStationList() {
        return stationList;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setNearestStation(Station nearestStation) {
        this.nearestStation = nearestStation;
    }

    public void setNextStation(Station nextStation) {
        this.nextStation = nextStation;
    }

    public void setPreviousStation(Station previousStation) {
        this.previousStation = previousStation;
    }

    public void setStationList(List<Station> stationList) {
        this.stationList = stationList;
    }
}
