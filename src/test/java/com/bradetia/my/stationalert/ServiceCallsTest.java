/*
 * Robolectric tests of the three static requests of StationAlertService. listen() starts the app
 * and registers a local broadcast receiver for one result action. A test then makes the request,
 * and result() pumps the host and takes the single broadcast it expects. alongLine() recomputes
 * distances along a line from the app's station list as the reference value. The tests cover stop
 * counts and distance along one line, a path that changes lines, and driving distances with the
 * directions service working and unreachable. For the unreachable case, the service URL is swapped
 * through a system property and then restored.
 */
package com.bradetia.my.stationalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.bradetia.my.stationalert.model.Station;
import com.bradetia.my.stationalert.service.StationAlertService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServiceCallsTest {
    /**
     * Result extras are named with this prefix followed by a key, such as ROUTE_ID or DISTANCE.
     */
    private static final String EXTRA = "com.bradetia.my.stationalert.EXTRA.";
    private static final int KELANA_JAYA = 4;
    private static final int AMPANG = 5;

    private AppHost host;
    private final List<Intent> results = new ArrayList<>();

    /** Starts the app (loading the station data) and listens for the action's results. */
    private void listen(String action) throws Exception {
        host = new AppHost();
        host.start();
        // The receiver adds every broadcast it gets to results, and result() then insists that
        // exactly one arrived.
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("com.bradetia.my.stationalert.ACTION." + action));
    }

    /** The one result of what was started, once it has run. */
    private Intent result() throws Exception {
        host.pump();
        assertEquals(1, results.size());
        // Removing the result empties the list again for the next request in the same test.
        return results.remove(0);
    }

    /** Sum of the straight hops between successive stations of the line, between two indexes. */
    private static double alongLine(int routeId, int from, int to) {
        List<Station> stations = StationApplication.getInstance().getStations(routeId);
        double sum = 0;
        // distanceBetween writes the distance in metres into element 0.
        float[] hop = new float[1];
        // Taking min and max gives the same sum in either direction; for example, 14 to 12 adds
        // the hops 12→13 and 13→14.
        for (int i = Math.min(from, to); i < Math.max(from, to); i++) {
            Location.distanceBetween(stations.get(i).getLatitude(), stations.get(i).getLongitude(),
                    stations.get(i + 1).getLatitude(), stations.get(i + 1).getLongitude(), hop);
            sum += hop[0];
        }
        return sum;
    }

    private static Location location(Station station) {
        Location location = new Location("test");
        location.setLatitude(station.getLatitude());
        location.setLongitude(station.getLongitude());
        return location;
    }

    @Test
    public void stationDistanceCountsStopsAlongTheLine() throws Exception {
        listen("GET_STATION_DISTANCE");
        Station sentral = AppHost.station(KELANA_JAYA, "KJ15");
        Station klcc = AppHost.station(KELANA_JAYA, "KJ10");

        StationAlertService.getStationDistance(host.app, KELANA_JAYA, sentral.getId(), klcc.getId());
        Intent result = result();
        assertEquals(KELANA_JAYA, result.getIntExtra(EXTRA + "ROUTE_ID", -1));
        // KJ15 to KJ10 is indexes 14 and 9: five hops, counted as six stations with both ends,
        // with the distance compared to within 1 m.
        assertEquals(6, result.getIntExtra(EXTRA + "STATION_COUNT", -1));
        assertEquals(alongLine(KELANA_JAYA, 9, 14), result.getFloatExtra(EXTRA + "DISTANCE", -1), 1);

        // The other way round, the same stops and distance.
        StationAlertService.getStationDistance(host.app, KELANA_JAYA, klcc.getId(), sentral.getId());
        result = result();
        assertEquals(6, result.getIntExtra(EXTRA + "STATION_COUNT", -1));
        assertEquals(alongLine(KELANA_JAYA, 9, 14), result.getFloatExtra(EXTRA + "DISTANCE", -1), 1);

        // A station not on the line: no stops, no distance, so the search row shows none.
        StationAlertService.getStationDistance(host.app, KELANA_JAYA, sentral.getId(), AppHost.station(AMPANG, "AG18").getId());
        result = result();
        // For a station on another line the count is 0 and the distance is exactly 0.
        assertEquals(0, result.getIntExtra(EXTRA + "STATION_COUNT", -1));
        assertEquals(0, result.getFloatExtra(EXTRA + "DISTANCE", -1), 0);
    }

    @Test
    public void stationPathChangesLinesAtAnInterchange() throws Exception {
        listen("GET_STATION_PATH");
        Station sentral = AppHost.station(KELANA_JAYA, "KJ15");
        Station bandaraya = AppHost.station(AMPANG, "AG6");

        int toasts = ShadowToast.shownToastCount();
        // 7 is the request code, and the ids of both lines are passed alongside the two stations.
        StationAlertService.getStationPath(host.app, 7, sentral.getId(), KELANA_JAYA, bandaraya.getId(), AMPANG);
        Intent result = result();
        @SuppressWarnings("unchecked")
        Map<Station, Double> path = (Map<Station, Double>) result.getSerializableExtra(EXTRA + "STATION_PATH");
        StringBuilder stops = new StringBuilder();
        double sum = 0;
        // The string comparison below relies on the map iterating in path order.
        for (Map.Entry<Station, Double> stop : path.entrySet()) {
            stops.append(stop.getKey().getStationId()).append(' ');
            sum += stop.getValue();
        }
        // Along Kelana Jaya to Masjid Jamek, across to the Ampang line, along it.
        assertEquals("KJ15 KJ13 AG7 AG6 ", stops.toString());
        // The expected value is two hops on Kelana Jaya (indexes 14 to 12) plus one on Ampang (6
        // to 5). No distance is counted for the change from KJ13 to AG7.
        double expected = alongLine(KELANA_JAYA, 14, 12) + alongLine(AMPANG, 6, 5);
        assertEquals(expected, result.getDoubleExtra(EXTRA + "DISTANCE", -1), 1);
        // The per-stop values in the path add up to the same total.
        assertEquals(expected, sum, 1);
        // MainActivity only logs the path: no toast as for a failed request.
        assertEquals(toasts, ShadowToast.shownToastCount());

        // An unknown station, or a path to the start itself: an empty path of length 0.
        int[][] none = {{9999, bandaraya.getId(), AMPANG}, {sentral.getId(), sentral.getId(), KELANA_JAYA}};
        for (int[] ends : none) {
            StationAlertService.getStationPath(host.app, 8, ends[0], KELANA_JAYA, ends[1], ends[2]);
            result = result();
            // The request code 8 comes back unchanged in the result.
            assertEquals(8, result.getIntExtra(EXTRA + "REQUEST_CODE", -1));
            assertTrue(((Map<?, ?>) result.getSerializableExtra(EXTRA + "STATION_PATH")).isEmpty());
            assertEquals(0, result.getDoubleExtra(EXTRA + "DISTANCE", -1), 0);
        }
    }

    @Test
    public void drivingDistanceComesFromDirectionsOrIsNull() throws Exception {
        listen("GET_DRIVING_DISTANCE");
        Station sentral = AppHost.station(KELANA_JAYA, "KJ15");
        Station klcc = AppHost.station(KELANA_JAYA, "KJ10");
        HashMap<Integer, Location> stations = new HashMap<>();
        stations.put(klcc.getId(), location(klcc));
        float straight = location(sentral).distanceTo(location(klcc));

        StationAlertService.getDrivingDistance(host.app, 100, location(sentral), stations);
        Intent result = result();
        assertEquals(100, result.getIntExtra(EXTRA + "REQUEST_CODE", -1));
        @SuppressWarnings("unchecked")
        Map<Integer, Double> distances = (Map<Integer, Double>) result.getSerializableExtra(EXTRA + "DRIVING_DISTANCES");
        // The stand-in's road is 1.3 times the straight line.
        assertEquals(straight * 1.3, distances.get(klcc.getId()), straight * 0.01);

        // Directions unreachable: the station is there with no value.
        String url = System.getProperty("directions.url");
        int closed;
        // Binding port 0 gets a free port, and try-with-resources closes the socket, so
        // connections to that port are most likely refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("directions.url", "http://127.0.0.1:" + closed);
        try {
            StationAlertService.getDrivingDistance(host.app, 100, location(sentral), stations);
            result = result();
        } finally {
            System.setProperty("directions.url", url);
        }
        distances = (Map<Integer, Double>) result.getSerializableExtra(EXTRA + "DRIVING_DISTANCES");
        // On failure the station is still present as a key with a null value, unlike a station
        // that was never asked for.
        assertTrue(distances.containsKey(klcc.getId()));
        assertNull(distances.get(klcc.getId()));
    }
}
