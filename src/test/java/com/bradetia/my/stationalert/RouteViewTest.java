/*
 * Robolectric test of the navigation drawer and the station list of one line. Two location fixes
 * place the rider moving down the Kelana Jaya line. The test then checks the drawer's line order,
 * the direction pins and closest-station fill, a station's route summary before and after its
 * driving distance arrives, the map links from a tap and from a long press, and leaving the line
 * through the dashboard item or Back. row() flattens a rendered row to text, and mapLink()
 * consumes the next started activity.
 */
package com.bradetia.my.stationalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.bradetia.my.stationalert.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouteViewTest {

    private static String row(ListView list, int position) {
        // Runs of whitespace collapse to single spaces, so a row laid out over several lines
        // compares as one string.
        return StartApp.text(list.getAdapter().getView(position, null, list)).replaceAll("\\s+", " ").trim();
    }

    private static String mapLink(MainActivity main) {
        // Each call takes the next intent off the queue, so two map clicks in a row each read
        // their own launch.
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        return map.getDataString();
    }

    @Test
    public void drawerOpensALineWithItsStationsDistancesAndMapLinks() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start();
        host.fix(3.1490, 101.6962); // at Masjid Jamek (KJ13)
        host.fix(3.1410, 101.6945); // past Pasar Seni (KJ14), going down the line

        // Item 1 of the drawer menu holds the submenu of lines.
        Menu lines = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().getItem(1).getSubMenu();
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            order.append(lines.getItem(i).getItemId()).append(' ').append(lines.getItem(i).getTitle()).append(';');
        }
        // The items keep the menu's own order rather than id order; each entry is written as "id
        // title;".
        assertEquals("7 Putrajaya - MRT;8 KLIA Ekspres - ERL;4 Kelana Jaya - LRT;5 Ampang - LRT;"
                + "6 Sri Petaling - LRT;3 KL Monorail - Monorail;2 Port Klang - KTM Komuter;"
                + "1 Seremban - KTM Komuter;9 KLIA Transit - ERL;10 Sungai Buloh Kajang - MRT;", order.toString());

        ListView list = host.choose(main, 4);
        assertEquals(37, list.getAdapter().getCount());
        assertEquals("KJ1 Gombak", row(list, 0));
        // The pin marks the station last passed, going down; each marker keeps its own fill.
        int closest = main.getResources().getColor(R.color.color_closest);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < 37; i++) {
            View view = list.getAdapter().getView(i, null, list);
            // Rows hold KJn at index n-1, so the down pin is on KJ13 Masjid Jamek, and the up pin
            // shows on no row.
            assertEquals(i == 12 ? View.VISIBLE : View.INVISIBLE, view.findViewById(R.id.pin_direction_down).getVisibility());
            assertEquals(View.INVISIBLE, view.findViewById(R.id.pin_direction_up).getVisibility());
            rows.add(view);
        }
        // Every row is built before any colour is read, so a drawable shared between rows and
        // changed by a later getView would show up here as a wrong fill. Index 13 is KJ14 Pasar
        // Seni.
        for (int i = 0; i < 37; i++) {
            GradientDrawable marker = (GradientDrawable) rows.get(i).findViewById(R.id.station_view).getBackground();
            assertEquals("row " + i, i == 13 ? closest : Color.WHITE, marker.getColor().getDefaultColor());
        }

        // Bangsar: three legs from here through Pasar Seni and KL Sentral; the road distance follows.
        list.performItemClick(list.getAdapter().getView(15, null, list), 15, 15);
        // The driving distance reads "Calculating…" until pumping delivers it, then becomes 2.95
        // km, which is longer than the 2.64 km along the line.
        assertEquals("KJ16 Bangsar Route 3 stations (2.64 km) Driving Calculating… Show in map", row(list, 15));
        host.pump();
        assertEquals("KJ16 Bangsar Route 3 stations (2.64 km) Driving 2.95 km Show in map", row(list, 15));

        list.getAdapter().getView(15, null, list).findViewById(R.id.show_in_map).performClick();
        assertEquals("http://maps.google.com/maps?q=loc:3.1276,101.6791 (Bangsar)", mapLink(main));
        // Selecting position 9 puts KJ10 KLCC at the top, and idling lays the list out, so child 0
        // is KLCC.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        list.showContextMenuForChild(list.getChildAt(0)); // a long press on KLCC
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Show in map", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        assertEquals("http://maps.google.com/maps?q=loc:3.159,101.7134 (KLCC)", mapLink(main));

        // Choosing the dashboard returns no list view.
        assertNull(host.choose(main, R.id.nav_dashboard));
        host.choose(main, 5);
        main.onBackPressed();
        host.pump();
        // After Back and a pump, the activity no longer holds a list view, so Back closed the
        // Ampang line rather than leaving it open.
        assertNull(main.findViewById(android.R.id.list));
    }
}
