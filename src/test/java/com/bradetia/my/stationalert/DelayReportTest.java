package com.bradetia.my.stationalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.bradetia.my.stationalert.model.DelayInformation;
import com.bradetia.my.stationalert.model.Station;
import com.bradetia.my.stationalert.view.MainActivity;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The database tree lives as long as the JVM: each test uses its own stations of the
 * Kelana Jaya line and reads only reports made within its own time window.
 */
@RunWith(RobolectricTestRunner.class)
public class DelayReportTest {

    /**
     * Route id used both to open the line through host.choose and as routeId in planted reports;
     * the drawer test lists id 4 as Kelana Jaya.
     */
    private static final int KELANA_JAYA = 4;

    private AppHost host;
    private MainActivity main;

    private void start() throws Exception {
        // The new process is set up before the AppHost is built, so the app starts on that sign-in
        // state.
        SignInTest.newProcess();
        host = new AppHost();
        main = host.start();
        host.choose(main, KELANA_JAYA);
    }

    /** Expands the FAB menu (which scrolls the line to the station) and sends the dialog with the choice. */
    private Dialog report(int choice) throws Exception {
        ((FloatingActionsMenu) main.findViewById(R.id.fab_main_menu)).expand();
        // Idling the main looper for one second of virtual time runs what the menu expansion
        // posted, before the send button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.fab_send_delay_report).performClick();
        // Pumping lets the click's work finish so the dialog exists before it is looked up.
        host.pump();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog left over from an earlier report in the same test.
        // isShowing separates a new dialog from a dismissed one, which is how the test made about
        // 170 m away sees that no new dialog opened.
        if (dialog != null && dialog.isShowing()) {
            // A choice of 0 clicks no option, so Send is pressed with nothing selected.
            if (choice != 0) {
                dialog.findViewById(choice).performClick();
            }
            dialog.findViewById(R.id.button_send_report).performClick();
            // Pumping again lets the report's write and the screen's update happen before the
            // caller checks them.
            host.pump();
        }
        return dialog;
    }

    private static void plant(Station station, int minutes, long timeStamp) {
        plant(station, minutes, timeStamp, "another rider");
    }

    /**
     * The userId argument lets a test plant a report under the signed-in user's own id, as
     * aClosedScreenHearsNoMoreReports does.
     */
    private static void plant(Station station, int minutes, long timeStamp, String userId) {
        Map<String, Object> report = new HashMap<>();
        report.put("stationId", station.getId());
        report.put("routeId", KELANA_JAYA);
        report.put("delayDuration", minutes);
        report.put("userId", userId);
        report.put("timeStamp", timeStamp);
        // push() creates a new child key on each call, so planted reports are added alongside
        // earlier ones and never replace them.
        FirebaseDatabase.getInstance().getReference("delayed").push().setValue(report);
    }

    /** The reports on the station made since the given time, read from the database. */
    private static List<DelayInformation> reports(final Station station, long since) {
        final List<DelayInformation> found = new ArrayList<>();
        // The query can order by only one child, so it filters on timeStamp >= since, and the
        // station is matched in the loop below.
        FirebaseDatabase.getInstance().getReference("delayed").orderByChild("timeStamp").startAt(since)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        for (DataSnapshot child : snapshot.getChildren()) {
                            DelayInformation report = child.getValue(DelayInformation.class);
                            if (report.getStationId() == station.getId()) {
                                found.add(report);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // The listener runs on the main looper. Idling it before returning fills found; without
        // this the list would come back empty.
        shadowOf(Looper.getMainLooper()).idle();
        return found;
    }

    /** The station's row in the route list: "delayed " when marked, then its description. */
    private String row(Station station) {
        ListView list = (ListView) main.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The == check compares object identity, so a row is found only when the adapter holds
            // the very Station object passed in. Otherwise an AssertionError is thrown with the
            // station's name.
            if (list.getAdapter().getItem(i) == station) {
                View row = list.getAdapter().getView(i, null, list);
                // The result is, for example, "delayed " followed by the delay description; the
                // description alone; or an empty string when the row has neither a mark nor a
                // description.
                return ((row.findViewById(R.id.station_delayed).getVisibility() == View.VISIBLE ? "delayed " : "")
                        + StartApp.text(row.findViewById(R.id.station_description))).trim();
            }
        }
        throw new AssertionError(station.getName());
    }

    private boolean thanked() {
        // The thank-you string is searched for in all the text under the coordinator layout, not
        // in one particular view.
        return StartApp.text(main.findViewById(R.id.coordinator_layout)).contains(main.getString(R.string.thank_you_report_delayed));
    }

    @Test
    public void reportAtStationMarksItUntilItExpires() throws Exception {
        start();
        Station bangsar = AppHost.station(KELANA_JAYA, "KJ16");
        host.fix(bangsar.getLatitude(), bangsar.getLongitude());
        // before and after bracket the report, so the stored time can be checked to fall inside
        // the send.
        long before = System.currentTimeMillis();
        report(R.id.delayed_medium);
        long after = System.currentTimeMillis();

        List<DelayInformation> sent = reports(bangsar, before);
        assertEquals(1, sent.size());
        // The delayed_medium option is stored as a 30-minute delay.
        assertEquals(30, sent.get(0).getDelayDuration());
        assertEquals(KELANA_JAYA, sent.get(0).getRouteId());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), sent.get(0).getUserId());
        long serverTime = sent.get(0).getTimeStampLong();
        assertTrue(serverTime >= before && serverTime <= after);

        String delayed = "delayed " + main.getString(R.string.medium_delay_description);
        assertTrue(row(bangsar), row(bangsar).startsWith(delayed));
        assertTrue(thanked());

        // 29 minutes after the report the mark is still shown. Two minutes later, 31 minutes in
        // all, it is gone, so a 30-minute report expires between the two checks. The row then
        // shows the you-are-here text, because the fix is still at Bangsar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertTrue(row(bangsar).startsWith(delayed));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(main.getString(R.string.you_are_here), row(bangsar));
    }

    @Test
    public void othersReportsAndWhatSendsNothing() throws Exception {
        start();
        Station expired = AppHost.station(KELANA_JAYA, "KJ11");
        Station current = AppHost.station(KELANA_JAYA, "KJ12");
        long now = System.currentTimeMillis();
        // A 5-minute delay reported ten minutes ago has already run out, so the row stays blank.
        plant(expired, 5, now - 10 * 60000L);
        // A 60-minute delay reported one minute ago is still running, so the row is marked with
        // the long-delay description.
        plant(current, 60, now - 60000L);
        host.pump();
        assertEquals("", row(expired));
        assertEquals("delayed " + main.getString(R.string.long_delay_description), row(current));
        assertFalse(thanked());

        // At the station, but no choice in the dialog.
        Station here = AppHost.station(KELANA_JAYA, "KJ17");
        host.fix(here.getLatitude(), here.getLongitude());
        long before = System.currentTimeMillis();
        Dialog dialog = report(0);
        assertNotNull(dialog);
        // Sending with no choice closes the dialog, and the check below confirms that nothing was
        // written.
        assertFalse(dialog.isShowing());
        assertTrue(reports(here, before).isEmpty());

        // About 170 m away: a toast, and no dialog.
        host.fix(here.getLatitude() + 0.0015, here.getLongitude());
        // The same dialog object comes back, which shows that no new dialog opened; the toast
        // below gives the reason.
        assertSame(dialog, report(R.id.delayed_light));
        assertEquals(main.getString(R.string.report_must_be_done_at_station), ShadowToast.getTextOfLatestToast());
        assertTrue(reports(here, before).isEmpty());
    }

    @Test
    public void aClosedScreenHearsNoMoreReports() throws Exception {
        start();
        // The activity is taken through pause, stop and destroy before the report is planted. Any
        // thank-you text after that would have to come from a listener that outlived the screen.
        host.main.pause().stop().destroy();
        plant(AppHost.station(KELANA_JAYA, "KJ20"), 30, System.currentTimeMillis(),
                FirebaseAuth.getInstance().getCurrentUser().getUid());
        host.pump();
        assertFalse(thanked());
    }
}
