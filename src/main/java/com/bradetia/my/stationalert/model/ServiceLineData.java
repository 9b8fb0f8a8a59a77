/*
 * Describes one service line with its color, nearest station and a driving distance. Id and name
 * are set only through the constructor, while color, nearest station and distance are filled in
 * later by setters.
 */
package com.bradetia.my.stationalert.model;

/**
 * Klasse für die Daten einer Bahnlinie mit der nächstgelegenen Station
 *
 */
public class ServiceLineData {


    int serviceLineId;
    /**
     * Held as an int, not as text; the value is stored as given.
     */
    int serviceLineName;
    int serviceLineColor;
    Station nearestStation;
    /**
     * Boxed, so it stays null until setDrivingDistance is called; unboxing it before then throws a
     * NullPointerException.
     */
    Double drivingDistance;


    public ServiceLineData(int serviceLineId, int serviceLineName)
    {
        this.serviceLineId = serviceLineId;
        this.serviceLineName = serviceLineName;
    }

    public Double getDrivingDistance() {
        return drivingDistance;
    }

    public Station getNearestStation() {
        return nearestStation;
    }

    public int getServiceLineColor() {
        return serviceLineColor;
    }

    public int getServiceLineId() {
        return serviceLineId;
    }

    public int getServiceLineName() {
        return serviceLineName;
    }

    public void setDrivingDistance(Double drivingDistance) {
        this.drivingDistance = drivingDistance;
    }

    public void setNearestStation(Station nearestStation) {
        this.nearestStation = nearestStation;
    }

    public void setServiceLineColor(int serviceLineColor) {
        this.serviceLineColor = serviceLineColor;
    }
}
