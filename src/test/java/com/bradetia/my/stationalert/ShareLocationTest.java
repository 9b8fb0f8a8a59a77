/*
 * Checks the share-location action of the main screen's floating menu. When there is a fix,
 * sharing opens a chooser around a plain-text ACTION_SEND whose text depends on the distance to
 * the focused station. When no station is focused, or there is no fix, a toast appears instead.
 * Each share goes through the share helper, which expands the menu, lets delayed work run, and
 * returns whatever activity the click started.
 */
package com.bradetia.my.stationalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.bradetia.my.stationalert.view.MainActivity;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareLocationTest {

    /** Opens the FAB menu, which brings the station nearest you into view, and taps "share location". */
    private static Intent share(MainActivity main) {
        ((FloatingActionsMenu) main.findViewById(R.id.fab_main_menu)).expand();
        // idleFor runs tasks posted with delays of up to two seconds, so the scroll to the nearest
        // station ends before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.findViewById(R.id.fab_share_location).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void sharesTheWayToTheNearestStationOrThatYouAreThere() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start();
        // 190 m is formatted as "0.19 km" in the shared text below.
        host.fix(3.1410, 101.6945); // 190 m past Pasar Seni
        host.choose(main, 4);
        Intent chooser = share(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Distance 0.19 km PASAR SENI.", send.getStringExtra(Intent.EXTRA_TEXT));

        host.fix(3.1343, 101.6866); // 55 m from KL Sentral
        send = share(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I'm here at KL SENTRAL.", send.getStringExtra(Intent.EXTRA_TEXT));

        // Scrolled away from that station, nothing is focused.
        ((ListView) main.findViewById(android.R.id.list)).setSelection(30);
        // Lets the scroll settle so that no station row holds the focus when the button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.fab_share_location).performClick();
        assertEquals(main.getString(R.string.failed_to_find_your_location), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAFixAToastSaysSo() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start();
        // Drops the splash screen's start, so that assertNull below sees only what the share click
        // started.
        shadowOf(main).clearNextStartedActivities(); // the splash screen
        host.choose(main, 4);
        // With no fix, share() returns null because nothing was started.
        assertNull(share(main));
        assertEquals(main.getString(R.string.failed_to_find_your_location), ShadowToast.getTextOfLatestToast());
    }
}
