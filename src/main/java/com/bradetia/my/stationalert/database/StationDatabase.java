package com.bradetia.my.stationalert.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bradetia.my.stationalert.model.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * The station database, the asset malaysia.data that SplashActivity has copied to the app's
 * databases folder. A station has a row on each line it serves, all with the same id, and its
 * alert mark is kept on every one of them.
 */
public class StationDatabase {

    private static final String DATABASE_NAME = "malaysia.data";
    private static final String STATION_COLUMNS =
            "SELECT id, code, name, line_id, latitude, longitude, disabled, alert FROM stations ";

    private final Context context;
    private SQLiteDatabase database;

    public StationDatabase(Context context) {
        this.context = context;
    }

    public void open() {
        database = SQLiteDatabase.openDatabase(context.getDatabasePath(DATABASE_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    public void close() {
        database.close();
    }

    /**
     * The stations marked for an alert, a row for each line they serve.
     */
    public List<Station> getStations() {
        return queryStations(STATION_COLUMNS + "WHERE alert = 1 ORDER BY line_id, seq", new String[0]);
    }

    /**
     * The stations of one line in line order.
     */
    public List<Station> getRouteStations(int routeId) {
        return queryStations(STATION_COLUMNS + "WHERE line_id = ? ORDER BY seq",
                new String[]{String.valueOf(routeId)});
    }

    /**
     * The station with the given numeric id (its row on the lowest line id), or null.
     */
    public Station getStation(String id) {
        List<Station> stations = queryStations(STATION_COLUMNS + "WHERE id = ? ORDER BY line_id LIMIT 1",
                new String[]{id});
        return stations.isEmpty() ? null : stations.get(0);
    }

    /**
     * Writes the alert mark of each station back, as after the database was replaced.
     */
    public void saveStations(List<Station> stations) {
        for (Station station : stations) {
            updateAlert(station.getId(), station.isAlert());
        }
    }

    public void updateAlert(int stationId, boolean alert) {
        database.execSQL("UPDATE stations SET alert = ? WHERE id = ?", new Object[]{alert ? 1 : 0, stationId});
    }

    /**
     * The time of the station's last alert in milliseconds, 0 when it never had one.
     */
    public long getLastAlertTime(int stationId) {
        Cursor cursor = database.rawQuery("SELECT alert_time FROM alerts WHERE station_id = ?",
                new String[]{String.valueOf(stationId)});
        long alertTime = cursor.moveToFirst() ? cursor.getLong(0) : 0;
        cursor.close();
        return alertTime;
    }

    public void recordAlert(int stationId, long alertTime) {
        database.execSQL("INSERT OR REPLACE INTO alerts (station_id, alert_time) VALUES (?, ?)",
                new Object[]{stationId, alertTime});
    }

    private List<Station> queryStations(String sql, String[] args) {
        List<Station> stations = new ArrayList<>();
        Cursor cursor = database.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            Station station = new Station();
            station.setId(cursor.getInt(0));
            station.setStationId(cursor.getString(1));
            station.setName(cursor.getString(2));
            station.setServiceLineId(cursor.getInt(3));
            station.setLatitude(cursor.getDouble(4));
            station.setLongitude(cursor.getDouble(5));
            station.setDisabled(cursor.getInt(6) != 0);
            station.setAlert(cursor.getInt(7) != 0);
            stations.add(station);
        }
        cursor.close();
        return stations;
    }
}
