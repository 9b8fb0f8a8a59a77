/*
 * Runs the app's background station work on an IntentService worker thread. Each public static
 * method packs its arguments into extras under a private action string and starts this service.
 * onHandleIntent switches on that action, and the matching handle method reads the extras back
 * with the same keys and builds a task that runs synchronously. Intents are processed one at a
 * time, in the order they were started, and each task is given the action string along with its
 * arguments.
 */
package com.bradetia.my.stationalert.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.bradetia.my.stationalert.task.CopyDatabaseTask;
import com.bradetia.my.stationalert.task.GetDrivingDistanceTask;
import com.bradetia.my.stationalert.task.GetStationDistanceTask;
import com.bradetia.my.stationalert.task.GetStationPathTask;
import com.bradetia.my.stationalert.task.InitializeDataTask;
import com.bradetia.my.stationalert.task.SearchNearestTask;
import com.bradetia.my.stationalert.task.SearchRouteTask;
import com.bradetia.my.stationalert.task.UpdateDistanceTask;

import java.util.HashMap;

public class StationAlertService extends IntentService {

    /**
     * Each static starter sets one of these actions and onHandleIntent matches on it, so a starter
     * and its case must use the same constant.
     */
    private static final String ACTION_INITIALIZE_DATA = "com.bradetia.my.stationalert.ACTION.INITIALIZE_DATA";
    private static final String ACTION_UPDATE_DISTANCE = "com.bradetia.my.stationalert.ACTION.UPDATE_DISTANCE";
    private static final String ACTION_SEARCH_NEAREST = "com.bradetia.my.stationalert.ACTION.SEARCH_NEAREST";
    private static final String ACTION_GET_STATION_DISTANCE = "com.bradetia.my.stationalert.ACTION.GET_STATION_DISTANCE";
    private static final String ACTION_SEARCH_ROUTE = "com.bradetia.my.stationalert.ACTION.SEARCH_ROUTE";
    private static final String ACTION_GET_DRIVING_DISTANCE = "com.bradetia.my.stationalert.ACTION.GET_DRIVING_DISTANCE";
    private static final String ACTION_COPY_DATABASE = "com.bradetia.my.stationalert.ACTION.COPY_DATABASE";
    private static final String ACTION_GET_STATION_PATH = "com.bradetia.my.stationalert.ACTION.GET_STATION_PATH";

    /**
     * The starters write and the handle methods read with these keys. A key must be the same
     * constant on both sides, or the handler sees the default value.
     */
    private static final String EXTRA_LATITUDE = "com.bradetia.my.stationalert.EXTRA.LATITUDE";
    private static final String EXTRA_LONGITUDE = "com.bradetia.my.stationalert.EXTRA.LONGITUDE";
    private static final String EXTRA_REQUEST_CODE = "com.bradetia.my.stationalert.EXTRA.REQUEST_CODE";
    private static final String EXTRA_ROUTE_ID = "com.bradetia.my.stationalert.EXTRA.ROUTE_ID";
    private static final String EXTRA_START_STATION_ID = "com.bradetia.my.stationalert.EXTRA.START_STATION_ID";
    private static final String EXTRA_END_STATION_ID = "com.bradetia.my.stationalert.EXTRA.END_STATION_ID";
    private static final String EXTRA_START_ROUTE_ID = "com.bradetia.my.stationalert.EXTRA.START_ROUTE_ID";
    private static final String EXTRA_END_ROUTE_ID = "com.bradetia.my.stationalert.EXTRA.END_ROUTE_ID";
    private static final String EXTRA_TARGET_LOCATION = "com.bradetia.my.stationalert.EXTRA.TARGET_LOCATION";
    private static final String EXTRA_DESTINATION = "com.bradetia.my.stationalert.EXTRA.DESTINATION";
    private static final String EXTRA_DESTINATION_LOCATION = "com.bradetia.my.stationalert.EXTRA.DESTINATION_LOCATION";
    private static final String EXTRA_STATIONS_LOCATION = "com.bradetia.my.stationalert.EXTRA.STATIONS_LOCATION";
    private static final String EXTRA_TARGET_PATH = "com.bradetia.my.stationalert.EXTRA.TARGET_PATH";
    private static final String EXTRA_DESTINATION_PATH = "com.bradetia.my.stationalert.EXTRA.DESTINATION_PATH";

    public StationAlertService() {
        super("StationAlertService");
    }

    /**
     * Needs no extras; the task is built from the context and the action alone.
     */
    public static void initializeData(Context context) {
        Intent intent = new Intent(context, StationAlertService.class);
        intent.setAction(ACTION_INITIALIZE_DATA);
        context.startService(intent);
    }

    /**
     * requestCode is carried unchanged to the task. Both locations go in as Parcelable extras and
     * the destination as a string.
     */
    public static void searchRoute(Context context, int requestCode, Location targetLocation, String destination, Location destinationLocation) {
        Intent intent = new Intent(context, StationAlertService.class);
        intent.setAction(ACTION_SEARCH_ROUTE);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_TARGET_LOCATION, targetLocation);
        intent.putExtra(EXTRA_DESTINATION, destination);
        intent.putExtra(EXTRA_DESTINATION_LOCATION, destinationLocation);
        context.startService(intent);
    }

    /**
     * Coordinates go in as double extras; this request carries no request code.
     */
    public static void updateDistance(Context context, double lat, double lng) {
        Intent intent = new Intent(context, StationAlertService.class);
        intent.setAction(ACTION_UPDATE_DISTANCE);
        intent.putExtra(EXTRA_LATITUDE, lat);
        intent.putExtra(EXTRA_LONGITUDE, lng);
        context.startService(intent);
    }

    /**
     * Carries a route id and two station ids, but no request code.
     */
    public static void getStationDistance(Context context, int routeId, int startStationId, int endStationId) {
        Intent intent = new Intent(context, StationAlertService.class);
        intent.setAction(ACTION_GET_STATION_DISTANCE);
        intent.putExtra(EXTRA_ROUTE_ID, routeId);
        intent.putExtra(EXTRA_START_STATION_ID, startStationId);
        intent.putExtra(EXTRA_END_STATION_ID, endStationId);
        context.startService(intent);
    }

    /**
     * Each end is given as a station id plus a route id, each in its own extra.
     */
    public static void getStationPath(Context context, int requestCode, int startStationId, int startRouteId, int endStationId, int endRouteId) {
        Intent intent = new Intent(context, StationAlertService.class);
        intent.setAction(ACTION_GET_STATION_PATH);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_START_STATION_ID, startStationId);
        intent.putExtra(EXTRA_START_ROUTE_ID, startRouteId);
        intent.putExtra(EXTRA_END_STATION_ID, endStationId);
        intent.putExtra(EXTRA_END_ROUTE_ID, endRouteId);
        context.startService(intent);
    }

    /**
     * The map goes in through the Serializable overload of putExtra, which is why
     * handleGetDrivingDistance reads it with getSerializableExtra.
     */
    public static void getDrivingDistance(Context context, int requestCode, Location targetLocation, HashMap<Integer, Location> stationsLocation) {
        Intent intent = new Intent(context, StationAlertService.class);
        intent.setAction(ACTION_GET_DRIVING_DISTANCE);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_TARGET_LOCATION, targetLocation);
        intent.putExtra(EXTRA_STATIONS_LOCATION, stationsLocation);
        context.startService(intent);
    }

    /**
     * Uses the same coordinate keys as updateDistance, plus a request code.
     */
    public static void searchNearest(Context context, int requestCode, double lat, double lng) {
        Intent intent = new Intent(context, StationAlertService.class);
        intent.setAction(ACTION_SEARCH_NEAREST);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_LATITUDE, lat);
        intent.putExtra(EXTRA_LONGITUDE, lng);
        context.startService(intent);
    }

    /**
     * sourcePath is stored under EXTRA_TARGET_PATH and targetPath under EXTRA_DESTINATION_PATH.
     * handleCopyDatabase reads them in that pairing and passes the EXTRA_TARGET_PATH value to
     * CopyDatabaseTask first.
     */
    public static void copyDatabase(Context context, String sourcePath, String targetPath) {
        Intent intent = new Intent(context, StationAlertService.class);
        intent.setAction(ACTION_COPY_DATABASE);
        intent.putExtra(EXTRA_TARGET_PATH, sourcePath);
        intent.putExtra(EXTRA_DESTINATION_PATH, targetPath);
        context.startService(intent);
    }

    /**
     * Runs on the worker thread, so the task can block without holding up the caller of
     * startService; the next intent waits until run returns.
     */
    private void handleInitializeData(Intent intent, String action) {
        InitializeDataTask task = new InitializeDataTask(this, action);
        task.run();
    }

    private void handleGetStationPath(Intent intent, String action) {
        // Any id or code missing from the intent reads as -1 and is passed to the task as is.
        int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, -1);
        int startStationId = intent.getIntExtra(EXTRA_START_STATION_ID, -1);
        int startRouteId = intent.getIntExtra(EXTRA_START_ROUTE_ID, -1);
        int endStationId = intent.getIntExtra(EXTRA_END_STATION_ID, -1);
        int endRouteId = intent.getIntExtra(EXTRA_END_ROUTE_ID, -1);

        // After the request code, the task gets the values in the order start station, start
        // route, end station, end route.
        GetStationPathTask task = new GetStationPathTask(this, action, requestCode, startStationId, startRouteId, endStationId, endRouteId);
        task.run();
    }

    private void handleSearchRoute(Intent intent, String action) {
        int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, -1);
        String destination = intent.getStringExtra(EXTRA_DESTINATION);
        // A missing Location extra comes back as null and is passed on unchanged.
        Location location = intent.getParcelableExtra(EXTRA_TARGET_LOCATION);
        Location destinationLocation = intent.getParcelableExtra(EXTRA_DESTINATION_LOCATION);

        SearchRouteTask task = new SearchRouteTask(this, action, requestCode, location, destination, destinationLocation);
        task.run();
    }

    private void handleUpdateDistance(Intent intent, String action) {
        // Missing coordinates read as -1.0 and are passed on unchanged.
        double lat = intent.getDoubleExtra(EXTRA_LATITUDE, -1);
        double lng = intent.getDoubleExtra(EXTRA_LONGITUDE, -1);

        UpdateDistanceTask task = new UpdateDistanceTask(this, action, lat, lng);
        task.run();
    }

    private void handleGetStationDistance(Intent intent, String action) {
         // Reads the three ids written by getStationDistance; no request code is read for this
         // action.
         int routeId = intent.getIntExtra(EXTRA_ROUTE_ID, -1);
         int startStationId = intent.getIntExtra(EXTRA_START_STATION_ID, -1);
         int endStationId = intent.getIntExtra(EXTRA_END_STATION_ID, -1);

         GetStationDistanceTask task = new GetStationDistanceTask(this, action, routeId, startStationId, endStationId);
         task.run();
    }

    private void handleGetDrivingDistance(Intent intent, String action) {
        int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, -1);
        Location location = intent.getParcelableExtra(EXTRA_TARGET_LOCATION);
        // Unchecked cast back to the map stored by getDrivingDistance; a missing extra yields
        // null.
        HashMap<Integer, Location> stationsLocation = (HashMap<Integer, Location>) intent.getSerializableExtra(EXTRA_STATIONS_LOCATION);

        GetDrivingDistanceTask task = new GetDrivingDistanceTask(this, action, requestCode, location, stationsLocation);
        task.run();
    }

    private void handleSearchNearest(Intent intent, String action) {
        // Reads the request code and coordinates written by searchNearest, with the same -1
        // defaults.
        int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, -1);
        double lat = intent.getDoubleExtra(EXTRA_LATITUDE, -1);
        double lng = intent.getDoubleExtra(EXTRA_LONGITUDE, -1);

        SearchNearestTask task = new SearchNearestTask(this, action, requestCode, lat, lng);
        task.run();
    }

    private void handleCopyDatabase(Intent intent, String action) {
        // targetPath holds the path the caller passed as sourcePath, and destinationPath holds the
        // caller's targetPath.
        String targetPath = intent.getStringExtra(EXTRA_TARGET_PATH);
        String destinationPath = intent.getStringExtra(EXTRA_DESTINATION_PATH);

        CopyDatabaseTask task = new CopyDatabaseTask(this, action, targetPath, destinationPath);
        task.run();
    }

    /**
     * IntentService calls this on its single worker thread, one intent at a time, and stops the
     * service once the queue is empty.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // The String switch needs a non-null action, and every static starter sets one. An action
        // with no case does nothing.
        final String action = intent.getAction();
        switch (action) {
            case ACTION_INITIALIZE_DATA :
                handleInitializeData(intent, action);
                break;
            case ACTION_GET_STATION_PATH :
                handleGetStationPath(intent, action);
                break;
            case ACTION_GET_STATION_DISTANCE :
                // Passing the constant is the same as passing action, since this case only matches
                // when the two are equal.
                handleGetStationDistance(intent, ACTION_GET_STATION_DISTANCE);
                break;
            case ACTION_SEARCH_ROUTE :
                handleSearchRoute(intent, action);
                break;
            case ACTION_GET_DRIVING_DISTANCE :
                handleGetDrivingDistance(intent, action);
                break;
            case ACTION_SEARCH_NEAREST :
                handleSearchNearest(intent, action);
                break;
            case ACTION_UPDATE_DISTANCE :
                handleUpdateDistance(intent, action);
                break;
            case ACTION_COPY_DATABASE :
                handleCopyDatabase(intent, action);
                break;
        }
    }
}
