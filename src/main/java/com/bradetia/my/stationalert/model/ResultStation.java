package com.bradetia.my.stationalert.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Klasse für ein einzelnes Ergebnis bei einer Suche für eine Route
 */
public class ResultStation implements Parcelable {

    int stationId,routeId;

    /**
     * Takes routeId first, which is the reverse of the field declaration order.
     */
    public ResultStation(int routeId, int stationId)
    {
        this.routeId = routeId;
        this.stationId = stationId;
    }

    /**
     * Getter für die Linien Id
     * @return
     */
    public int getRouteId() {
        return routeId;
    }

    /**
     * Getter für die Stationsid
     * @return
     */
    public int getStationId() {
        return stationId;
    }

    /**
     * Setter für Bahnlinie
     * @param routeId
     */
    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    /**
     * Setter für die Stationsid
     * @param stationId
     */
    public void setStationId(int stationId) {
        this.stationId = stationId;
    }

    /**
     * Reads routeId and then stationId. This must match the order in writeToParcel: both are ints,
     * so swapping them would exchange the values without any error.
     */
    protected ResultStation(Parcel in) {
        this.routeId = in.readInt();
        this.stationId = in.readInt();
    }

    public static final Creator<ResultStation> CREATOR = new Creator<ResultStation>() {
        @Override
        public ResultStation createFromParcel(Parcel in) {
            return new ResultStation(in);
        }

        @Override
        public ResultStation[] newArray(int size) {
            return new ResultStation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay the same as the read order in the Parcel constructor.
        dest.writeInt(this.routeId);
        dest.writeInt(this.stationId);
    }
}
