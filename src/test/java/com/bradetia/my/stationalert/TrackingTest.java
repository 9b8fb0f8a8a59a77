/*
 * Checks how location fixes update the model and the screens. Each fix sets the nearest, next and
 * previous station of a route, its direction, and the distance of every station. The station list
 * and the dashboard then show these. A new fix that is less accurate or older than the current one
 * is ignored. kelanaJaya reads route 4's state as one string, and shown reads the rows on screen
 * through StartApp.text. The local fix helper calls onLocationChanged directly so it can set
 * accuracy and time, which host.fix does not let the test choose.
 */
package com.bradetia.my.stationalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradetia.my.stationalert.model.RouteData;
import com.bradetia.my.stationalert.model.Station;
import com.bradetia.my.stationalert.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /** The texts of the rows on screen. */
    private static String shown(ViewGroup list) {
        // Each row's text sits between '|' marks; for example, "|KJ12 Dang Wangi|KJ13 Masjid Jamek
        // You are here|".
        StringBuilder rows = new StringBuilder("|");
        for (int i = 0; i < list.getChildCount(); i++) {
            // Collapses the spaces and line breaks that text() leaves between views into single
            // spaces.
            rows.append(StartApp.text(list.getChildAt(i)).replaceAll("\\s+", " ").trim()).append('|');
        }
        return rows.toString();
    }

    /** Nearest, next and previous station of Kelana Jaya, and its direction. */
    private static String kelanaJaya() {
        RouteData route = StationApplication.getInstance().getRouteData(4);
        Station previous = route.getPreviousStation();
        // A missing previous station is printed as "null".
        return route.getNearestStation().getName() + ", " + route.getNextStation().getName() + ", "
                + (previous == null ? null : previous.getName()) + ", " + route.getDirection();
    }

    /** A fix with this accuracy and time, as the location API hands it to the app. */
    private static void fix(AppHost host, MainActivity main, float accuracy, long time) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(3.1490); // at Masjid Jamek
        location.setLongitude(101.6962);
        location.setAccuracy(accuracy);
        location.setTime(time);
        // Calls the activity directly, bypassing the location manager, so the given accuracy and
        // time reach the app unchanged.
        main.onLocationChanged(location);
        host.pump();
    }

    @Test
    public void fixesUpdateEveryStationAndTheListsShown() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start();
        ListView list = host.choose(main, 4);
        // Selecting index 11 scrolls so the rows on screen start at KJ12.
        list.setSelection(11);
        ViewGroup dashboard = (ViewGroup) main.findViewById(R.id.my_recycler_view);
        host.fix(3.1490, 101.6962); // at Masjid Jamek (KJ13)
        // At the station on the first fix, nearest and next are the same and there is no previous
        // station.
        assertEquals("Masjid Jamek, Masjid Jamek, null, 0", kelanaJaya());
        assertEquals("|KJ12 Dang Wangi|KJ13 Masjid Jamek You are here|KJ14 Pasar Seni|", shown(list));
        assertTrue(shown(dashboard).contains("|KELANA JAYA LRT Masjid Jamek (You are here) Show in map|"));

        host.fix(3.1410, 101.6945); // past Pasar Seni (KJ14), going down the line
        assertEquals("Pasar Seni, Pasar Seni, Masjid Jamek, " + RouteData.DIRECTION.DOWN, kelanaJaya());
        // The ▼ mark is drawn on the previous station when going down, and the nearest row shows
        // its distance.
        assertEquals("|KJ12 Dang Wangi|\u25bc KJ13 Masjid Jamek|KJ14 Pasar Seni Distance 0.19 km|", shown(list));
        assertTrue(shown(dashboard).contains("|KELANA JAYA LRT Pasar Seni (0.19 km) Show in map|"));
        StationApplication app = StationApplication.getInstance();
        float[] metres = new float[1];
        // Every station of every line gets its distance from the last fix, within 1 metre of
        // Location.distanceBetween.
        for (int line : app.getLineColors().keySet()) {
            for (Station station : app.getStations(line)) {
                Location.distanceBetween(3.1410, 101.6945, station.getLatitude(), station.getLongitude(), metres);
                assertEquals(metres[0], station.getDistance(), 1);
            }
        }
    }

    @Test
    public void directionFollowsTheWayAlongTheLine() throws Exception {
        AppHost host = new AppHost();
        host.start();
        host.fix(3.1410, 101.6945); // past Pasar Seni (KJ14): no way known yet
        // A single fix gives no direction and no previous station.
        assertEquals("Pasar Seni, Pasar Seni, null, " + RouteData.DIRECTION.NONE, kelanaJaya());
        host.fix(3.1490, 101.6962); // at Masjid Jamek (KJ13), going up
        // Moving from Pasar Seni to Masjid Jamek counts as going up.
        assertEquals("Masjid Jamek, Masjid Jamek, Pasar Seni, " + RouteData.DIRECTION.UP, kelanaJaya());
        host.fix(3.1510, 101.6975); // leaving Masjid Jamek for Dang Wangi (KJ12)
        // Nearest is still Masjid Jamek, but next moves on to Dang Wangi.
        assertEquals("Masjid Jamek, Dang Wangi, Masjid Jamek, " + RouteData.DIRECTION.UP, kelanaJaya());
    }

    @Test
    public void aWorseFixIsDropped() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start();
        host.fix(3.1343, 101.6866); // KL Sentral
        // Reads the time of the fix that host.fix gave, so the later fixes are timed relative to
        // it.
        long time = host.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getTime();
        // A fix only one second newer but with 500 m accuracy is dropped, and so is an accurate
        // fix two minutes older.
        fix(host, main, 500, time + 1000); // far less accurate
        fix(host, main, 5, time - 120000); // two minutes older
        assertEquals("KL Sentral", StationApplication.getInstance().getRouteData(4).getNearestStation().getName());
        // A fix more than a minute newer is taken despite its poor accuracy, so the nearest
        // station moves to Masjid Jamek.
        fix(host, main, 500, time + 61000); // over a minute newer
        assertEquals("Masjid Jamek", StationApplication.getInstance().getRouteData(4).getNearestStation().getName());
    }
}
