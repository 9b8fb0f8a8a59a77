/*
 * Robolectric tests of the main screen's list of lines. Each test starts the app through AppHost
 * and feeds a location fix. rows() reads the RecyclerView as trimmed text by binding every adapter
 * position into a newly created holder, so rows outside the visible area are checked as well. The
 * tests cover the nearest-station wording and order, the map intent a row launches, a holder
 * rebound to another line, and the fallback when the directions URL, read from a system property,
 * gives no answer.
 */
package com.bradetia.my.stationalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradetia.my.stationalert.adapter.ServiceLineAdapter;
import com.bradetia.my.stationalert.model.ServiceLineData;
import com.bradetia.my.stationalert.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /** The dashboard's rows as text. */
    static List<String> rows(MainActivity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.my_recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The holder is created for the position's own item view type, so it matches the one
            // the adapter would create when laying out that row.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Comparing whole trimmed strings lets a test check a row's line name, station,
            // distance and button label in one assertion.
            rows.add(StartApp.text(holder.itemView).trim());
        }
        return rows;
    }

    @Test
    public void eachLineShowsItsNearestStationAndOpensItInMaps() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start();
        host.fix(3.1343, 101.6866); // 55 m from KL Sentral

        // Nearest first: within 100 m "you are here", under 2 km the straight line, farther the road.
        List<String> rows = rows(main);
        // indexOf gives -1 for a missing row. With sentral >= 0 and the strict ordering in the
        // assertion, muzium and jamek must also be present, because -1 can never be greater than
        // sentral.
        int sentral = rows.indexOf("KELANA JAYA LRT KL Sentral (You are here) Show in map");
        int muzium = rows.indexOf("SUNGAI BULOH KAJANG MRT Muzium Negara (0.35 km) Show in map");
        // Masjid Jamek is 2.01 km away in a straight line (see the last test), which is past 2 km,
        // so this row shows the road distance of 2.62 km instead.
        int jamek = rows.indexOf("AMPANG LRT Masjid Jamek (driving 2.62 km) Show in map");
        // Passing rows.toString() as the message prints every row when the order check fails.
        assertTrue(rows.toString(), sentral >= 0 && sentral < muzium && muzium < jamek);

        RecyclerView list = (RecyclerView) main.findViewById(R.id.my_recycler_view);
        // The click goes to a real laid-out child rather than a holder from rows(), so it
        // exercises the listener on the row the screen actually shows.
        list.getChildAt(0).findViewById(R.id.show_in_map).performClick(); // one of the KL Sentral rows
        // Robolectric records the started intent instead of opening a map, and the test reads it
        // back here.
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The link carries the station's own longitude (101.6861), not the fix's (101.6866),
        // followed by the station name in brackets.
        assertEquals("http://maps.google.com/maps?q=loc:3.1343,101.6861 (KL Sentral)", map.getDataString());
    }

    @Test
    public void aRowReusedForALineNotYetPlacedShowsTheSpinnerAgain() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start();
        host.fix(3.1343, 101.6866);
        ServiceLineData placed = new ServiceLineData(4, R.string.kelana_jaya_line);
        placed.setServiceLineColor(R.color.kelana_jaya_line);
        placed.setNearestStation(AppHost.station(4, "KJ15"));
        ServiceLineData notYet = new ServiceLineData(5, R.string.ampang_line);
        notYet.setServiceLineColor(R.color.ampang_line);
        ServiceLineAdapter adapter = new ServiceLineAdapter(main, new ArrayList<>(Arrays.asList(placed, notYet)));
        // One holder is bound first to position 0 and then to position 1, as a RecyclerView does
        // when it recycles a row. Whatever the first bind set, such as the station text and a
        // hidden spinner, must be undone by the second.
        ServiceLineAdapter.ServiceLineViewHolder holder = adapter.createViewHolder((RecyclerView) main.findViewById(R.id.my_recycler_view), 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        // The expected text holds only the line name and the calculating label, so no KL Sentral
        // text from the first bind may remain.
        assertEquals("AMPANG LRT Calculating…", StartApp.text(holder.itemView).trim());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.service_line_spinner).getVisibility());
    }

    @Test
    public void withoutADrivingDistanceFarStationsKeepTheStraightLine() throws Exception {
        AppHost host = new AppHost();
        // The original URL is saved so that the finally block can restore it. The property is
        // global to the JVM, and later tests depend on it.
        String directions = System.getProperty("directions.url");
        System.setProperty("directions.url", directions + "/none"); // answers 404
        try {
            MainActivity main = host.start();
            host.fix(3.1343, 101.6866);
            // Without a road distance, the 2.01 km straight line stays on the row even though it
            // is over 2 km. With the service answering, the first test sees "driving 2.62 km"
            // instead.
            assertTrue(rows(main).toString(), rows(main).contains("AMPANG LRT Masjid Jamek (2.01 km) Show in map"));
        } finally {
            System.setProperty("directions.url", directions);
        }
    }
}
