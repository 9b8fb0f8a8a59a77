/*
 * Carries the outcome of a search between two stops (two distances, two locations, a destination
 * name, a station distance and a list of ResultStation entries) so it can be sent through an
 * Android Parcel. writeToParcel and the Parcel constructor must handle the fields in exactly the
 * same order, and the list is rebuilt with ResultStation.CREATOR.
 */
package com.bradetia.my.stationalert.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Klasse für die Speicherung der Suchergebnisse zwischen zwei Haltstellen
 */
public class SearchRouteResult implements Parcelable {
    double distanceToTarget;
    double distanceToDestination;
    Location targetLocation;
    Location destinationLocation;
    String destination;
    double stationDistance;

    public String getDestination() {
        return destination;
    }

    public Location getDestinationLocation() {
        return destinationLocation;
    }

    public double getDistanceToDestination() {
        return distanceToDestination;
    }

    public double getDistanceToTarget() {
        return distanceToTarget;
    }

    /**
     * Returns the stored list, or null if none was set or a null list was parcelled.
     */
    public List<ResultStation> getResultList() {
        return resultList;
    }

    public double getStationDistance() {
        return stationDistance;
    }

    public Location getTargetLocation() {
        return targetLocation;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setDestinationLocation(Location destinationLocation) {
        this.destinationLocation = destinationLocation;
    }

    public void setDistanceToDestination(double distanceToDestination) {
        this.distanceToDestination = distanceToDestination;
    }

    public void setDistanceToTarget(double distanceToTarget) {
        this.distanceToTarget = distanceToTarget;
    }

    public void setResultList(List<ResultStation> resultList) {
        this.resultList = resultList;
    }

    public void setStationDistance(double stationDistance) {
        this.stationDistance = stationDistance;
    }

    public void setTargetLocation(Location targetLocation) {
        this.targetLocation = targetLocation;
    }

    List<ResultStation> resultList;

    /**
     * Empty constructor for building a result step by step through the setters before it is
     * parcelled.
     */
    public SearchRouteResult()
    {

    }

    /**
     * Reads in the order written by writeToParcel: destination, target and destination locations,
     * the three doubles, then the list; reordering either side without the other shifts every
     * later value.
     */
    protected SearchRouteResult(Parcel in) {
        this.destination = in.readString();
        // A null Location written by writeParcelable comes back as null here.
        this.targetLocation = in.readParcelable(Location.class.getClassLoader());
        this.destinationLocation = in.readParcelable(Location.class.getClassLoader());
        this.distanceToTarget = in.readDouble();
        this.distanceToDestination = in.readDouble();
        this.stationDistance = in.readDouble();
        // createTypedArrayList returns a new ArrayList, or null when a null list was written.
        this.resultList = in.createTypedArrayList(ResultStation.CREATOR);
    }

    public static final Creator<SearchRouteResult> CREATOR = new Creator<SearchRouteResult>() {
        @Override
        public SearchRouteResult createFromParcel(Parcel in) {
            return new SearchRouteResult(in);
        }

        @Override
        public SearchRouteResult[] newArray(int size) {
            return new SearchRouteResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.destination);
        dest.writeParcelable(this.targetLocation, flags);
        dest.writeParcelable(this.destinationLocation, flags);
        dest.writeDouble(this.distanceToTarget);
        dest.writeDouble(this.distanceToDestination);
        dest.writeDouble(this.stationDistance);
        // writeTypedList writes the size and then each ResultStation through its own
        // writeToParcel, two ints per entry.
        dest.writeTypedList(this.resultList);
    }
}
