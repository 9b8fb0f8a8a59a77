/*
 * Models a station with its identifiers, coordinates, flags and status values, plus a map of
 * neighbouring stations with the distance to each. The copy constructor carries over identity,
 * location, flags and color but not status, delayStatus, distance or neighbours, so a copy starts
 * with an empty neighbour map.
 */
package com.bradetia.my.stationalert.model;

import java.util.LinkedHashMap;

/**
 * Klasse zum Darstellen von Bahnhöfen und zum Speichern von relevanten Daten
 *
 */
public class Station {

    /**
     * All these ints start at 0; the explicit initialiser applies only to delayStatus.
     */
    int id, status, serviceLineId, serviceLineColor, delayStatus = 0;
    /**
     * stationId and description start as empty strings, while name starts as null.
     */
    String stationId = "", name, description = "";
    double longitude, latitude, distance;
    boolean disabled, alert;
    /**
     * Keyed by Station; Station declares no equals or hashCode, so keys match by object identity
     * and a copy made with the copy constructor is a separate key. Iteration follows insertion
     * order.
     */
    private LinkedHashMap<Station, Double> neighbourStation = new LinkedHashMap<>();

    public Station() {
    }

    public Station(Station station) {
        this.id = station.id;
        this.stationId = station.stationId;
        this.serviceLineId = station.serviceLineId;
        this.name = station.name;
        this.description = station.description;
        this.latitude = station.latitude;
        this.longitude = station.longitude;
        this.disabled = station.disabled;
        this.alert = station.alert;
        this.serviceLineColor = station.serviceLineColor;
    }


    public int getDelayStatus() {
        return delayStatus;
    }

    public double getDistance() {
        return distance;
    }

    public int getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live map, so callers can change this station's neighbours through it.
     */
    public LinkedHashMap<Station, Double> getNeighbourStation() {
        return neighbourStation;
    }

    public int getServiceLineColor() {
        return serviceLineColor;
    }

    public int getServiceLineId() {
        return serviceLineId;
    }

    public String getStationId() {
        return stationId;
    }

    public int getStatus() {
        return status;
    }

    public boolean isAlert() {
        return alert;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setAlert(boolean alert) {
        this.alert = alert;
    }

    public void setDelayStatus(int delayStatus) {
        this.delayStatus = delayStatus;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Putting a station that is already a key replaces its distance but keeps its original
     * position in the iteration order.
     */
    public void setNeighbourStation(Station station, Double distanceToNeighbour) {
        this.neighbourStation.put(station, distanceToNeighbour);
    }

    public void setServiceLineColor(int serviceLineColor) {
        this.serviceLineColor = serviceLineColor;
    }

    public void setServiceLineId(int serviceLineId) {
        this.serviceLineId = serviceLineId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setStatus(int status) {
        this.status = status;
    }




}
