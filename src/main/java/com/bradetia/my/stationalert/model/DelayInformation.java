package com.bradetia.my.stationalert.model;

import com.google.firebase.database.ServerValue;

import java.util.Map;

/**
 * Class, die eine Zugverspätung darstellt
 *
 */
public class DelayInformation {

    int stationId,routeId,delayDuration;
    /**
     * Boxed Long, so it stays null until a value is set; getTimeStampLong then returns null.
     */
    Long timeStamp;
    String userId;

    /**
     * Get Delay Duration
     * @return int
     */
    public int getDelayDuration() {
        return delayDuration;
    }

    /**
     * Get Route Id
     * @return int
     */
    public int getRouteId() {
        return routeId;
    }

    /**
     * Get Station Id
     * @return int
     */
    public int getStationId() {
        return stationId;
    }

    /**
     * Get time stamp placeholder, filled in by the server
     * @return Map
     */
    public Map<String, String> getTimeStamp(){
        // Returns Firebase's server-timestamp placeholder, not the stored field, so each write
        // asks the server to fill in its own time. The value read back arrives through
        // setTimeStamp and is exposed by getTimeStampLong.
        return ServerValue.TIMESTAMP;
    }

    /**
     * Get Timestamp
     * @return Long
     */
    public Long getTimeStampLong() {
        return timeStamp;
    }

    /**
     * Get User id
     * @return String
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Setter for delay duration
     * @param delayDuration
     */
    public void setDelayDuration(int delayDuration) {
        this.delayDuration = delayDuration;
    }

    /**
     * Setter for route id
     * @param routeId
     */
    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    /**
     * Setter for station id
     * @param stationId
     */
    public void setStationId(int stationId) {
        this.stationId = stationId;
    }

    /**
     * Setter for timestamp
     * @param timeStamp
     */
    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Setter for user id
     * @param userId
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
