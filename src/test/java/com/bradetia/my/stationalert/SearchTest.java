/*
 * Robolectric tests of the destination search across two activities. openSearch() clicks
 * MainActivity's search item, starts SearchActivity by hand from the captured intent, and captures
 * the place picker it launches. pick() feeds a picker result back. tap() chooses a line's row,
 * hands SearchActivity's result to MainActivity and resumes it. The fields keep each captured
 * intent so a later step can answer it, so openSearch must run before pick, and pick before tap.
 * The tests check the rows, the map markers and the station MainActivity selects, with and without
 * a known location.
 */
package com.bradetia.my.stationalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetia.my.stationalert.model.SearchPlaceholder;
import com.bradetia.my.stationalert.view.MainActivity;
import com.bradetia.my.stationalert.view.RouteFragment;
import com.bradetia.my.stationalert.view.SearchActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private static final int KELANA_JAYA = 4;

    private AppHost host;
    private MainActivity main;
    private Intent searchIntent;
    private SearchActivity search;
    private Intent pickerIntent;

    /** MainActivity's search menu item, the search screen it starts, and the picker that starts. */
    private void openSearch() throws Exception {
        shadowOf(main).clickMenuItem(R.id.search_destination);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1003, started.requestCode);
        searchIntent = started.intent;
        // MainActivity is paused and stopped while the search screen is on top, which matches the
        // restart, start and resume in tap().
        host.main.pause().stop();
        search = (SearchActivity) host.open(searchIntent).get();
        ShadowActivity.IntentForResult picker = shadowOf(search).getNextStartedActivityForResult();
        // The search screen opens the place picker with request code 1002.
        assertEquals(1002, picker.requestCode);
        assertEquals("com.google.android.gms.location.places.ui.AUTOCOMPLETE", picker.intent.getAction());
        pickerIntent = picker.intent;
    }

    private void pick(String name, double latitude, double longitude) throws Exception {
        Intent data = new Intent();
        data.putExtra(PlaceAutocompleteActivity.EXTRA_NAME, name);
        data.putExtra(PlaceAutocompleteActivity.EXTRA_LATITUDE, latitude);
        data.putExtra(PlaceAutocompleteActivity.EXTRA_LONGITUDE, longitude);
        // Answering with the same intent the search screen started lets the shadow match the
        // result to its request code.
        shadowOf(search).receiveResult(pickerIntent, Activity.RESULT_OK, data);
        host.pump();
    }

    private ListView list() {
        return (ListView) search.findViewById(R.id.nearest_list);
    }

    /** The position of a line's row. */
    private int position(int routeId) {
        int i = 0;
        // The scan has no bound, so a route id with no row runs past the adapter's end and fails
        // in getItem.
        while (((SearchPlaceholder) list().getAdapter().getItem(i)).getRouteId() != routeId) {
            i++;
        }
        return i;
    }

    private String row(int routeId) {
        return StartApp.text(list().getAdapter().getView(position(routeId), null, list()));
    }

    private GoogleMap map() throws Exception {
        // The fragment's private map field is read by reflection so the test can inspect the
        // markers and the camera directly.
        Field field = SupportMapFragment.class.getDeclaredField("map");
        field.setAccessible(true);
        return (GoogleMap) field.get(search.getSupportFragmentManager().findFragmentById(R.id.map));
    }

    /** Taps the line's row and hands the search result back to MainActivity. */
    private Intent tap(int routeId) throws Exception {
        ListView list = list();
        // Populating lays out the child views, so getChildAt(i) returns the tapped row; the 10
        // rows are looked up by position.
        shadowOf(list).populateItems();
        int i = position(routeId);
        list.performItemClick(list.getChildAt(i), i, i);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        // The search result is delivered to MainActivity as if it came back from the started
        // activity.
        shadowOf(main).receiveResult(searchIntent, Activity.RESULT_OK, result);
        host.main.restart().start().resume();
        host.pump();
        return result;
    }

    @Test
    public void routesFromWhereYouAreAndTappedLineShownInMain() throws Exception {
        host = new AppHost();
        main = host.start();
        host.fix(3.1343, 101.6866);
        openSearch();
        pick("Suria KLCC", 3.1580, 101.7120);

        // One row per line: the station nearest you, the stops and distance along the line, the
        // station nearest the place.
        assertEquals(10, list().getAdapter().getCount());
        // The row runs KJ15 to KJ10, indexes 14 down to 9: five hops and six stations counting
        // both ends, totalling 4.72 km. ServiceCallsTest checks the same count of 6.
        assertEquals("Kelana Jaya LRT Your current location  0.06 km KJ15 KL Sentral 6 stations, 4.72 km"
                + " KJ10 KLCC  0.19 km Suria KLCC ", row(KELANA_JAYA));
        assertEquals(View.VISIBLE, search.findViewById(R.id.result_layout).getVisibility());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.progress_layout).getVisibility());
        GoogleMap map = map();
        // There are two markers: first the rider's location, then the picked place with its title.
        assertEquals(2, map.markers.size());
        assertEquals(3.1343, map.markers.get(0).position.latitude, 1e-9);
        assertEquals("Suria KLCC", map.markers.get(1).title);
        assertEquals(101.7120, map.markers.get(1).position.longitude, 1e-9);
        // The camera is centred on the picked place.
        assertEquals(3.1580, map.camera.target.latitude, 1e-9);

        Intent result = tap(KELANA_JAYA);
        assertEquals(KELANA_JAYA, result.getIntExtra("focus_route", -1));
        assertEquals(9, result.getIntExtra("focus_station", -1));
        RouteFragment route = (RouteFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        assertEquals(KELANA_JAYA, route.getRouteId());
        // Selected position 14 is KJ15 KL Sentral, following the KJn-at-index-n-1 order of the
        // route list.
        assertEquals(14, route.getListView().getSelectedItemPosition());
    }

    @Test
    public void withoutLocationNearestStationsAndCancelChangesNothing() throws Exception {
        host = new AppHost();
        main = host.start();
        openSearch();
        // With no fix, the search intent carries no location extras.
        assertTrue(!searchIntent.hasExtra("last_latitude"));
        CharSequence title = ((TextView) search.findViewById(R.id.action_bar_title)).getText();

        shadowOf(search).receiveResult(pickerIntent, Activity.RESULT_CANCELED, null);
        // A cancelled pick starts no service, and after pumping the list is empty, the title is
        // unchanged and no progress is shown.
        assertNull(shadowOf(host.app).peekNextStartedService());
        host.pump();
        assertEquals(0, list().getAdapter().getCount());
        assertEquals(title, ((TextView) search.findViewById(R.id.action_bar_title)).getText());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.progress_layout).getVisibility());

        // The search area opens the picker again.
        search.findViewById(R.id.search_area).performClick();
        pickerIntent = shadowOf(search).getNextStartedActivityForResult().intent;
        pick("Suria KLCC", 3.1580, 101.7120);
        // Each line's station nearest the place, the nearest first; no start, no markers.
        assertEquals(10, list().getAdapter().getCount());
        // Kelana Jaya comes first because its KLCC station, 0.19 km from the place, is the nearest
        // of the lines.
        assertEquals(KELANA_JAYA, ((SearchPlaceholder) list().getAdapter().getItem(0)).getRouteId());
        assertEquals("Kelana Jaya LRT KJ10 KLCC  0.19 km Suria KLCC ", row(KELANA_JAYA));
        // With no start location, the map shows no markers.
        assertEquals(0, map().markers.size());

        Intent result = tap(KELANA_JAYA);
        assertEquals(76, result.getIntExtra("focus_station", -1));
    }
}
