/*
 * Checks the geofence alert for marked stations. Entering a station's circle starts AlertActivity
 * with the station ids, plays the ringtone and records the alert time. The stop, share and dismiss
 * buttons work. A second entry within 12 hours, or an unmarked station, raises nothing. The static
 * helpers are shared with SettingsTest: players prepares the media and collects players, toggle
 * marks a row, fixNorth places a fix north of a station, started drains started intents, and
 * database opens a StationDatabase that the caller must close.
 */
package com.bradetia.my.stationalert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetia.my.stationalert.common.Constants;
import com.bradetia.my.stationalert.database.StationDatabase;
import com.bradetia.my.stationalert.model.Station;
import com.bradetia.my.stationalert.view.AlertActivity;
import com.bradetia.my.stationalert.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StationAlertTest {
    /**
     * The system's default ringtone URI, used when no ringtone has been chosen in settings.
     */
    static final Uri DEFAULT_RINGTONE = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

    /** Makes the ringtones playable and collects the media players the app creates. */
    static List<MediaPlayer> players(AppHost host, Uri... ringtones) {
        for (Uri uri : ringtones) {
            // ShadowMediaPlayer needs media info for each data source before a player can use it;
            // this one lasts 1000 ms and is prepared without delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.app, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        ((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener is static in ShadowMediaPlayer and collects every player created
        // after this call; callers take the last one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    /** Opens the Kelana Jaya line from the drawer and flips the switch of its row. */
    static Station toggle(AppHost host, MainActivity main, int row) throws Exception {
        ListView list = host.choose(main, 4);
        // getView with a null convertView builds a new row, so the switch can be clicked even when
        // that row is not on screen.
        list.getAdapter().getView(row, null, list).findViewById(R.id.toggle_station_alert).performClick();
        host.pump();
        // The station is taken from route 4 at the same index, on the assumption that the adapter
        // rows follow the route's station order.
        return StationApplication.getInstance().getRouteData(4).getStationList().get(row);
    }

    /** A fix the given km north of the station. */
    static void fixNorth(AppHost host, Station station, double km) throws Exception {
        // Uses roughly 110.6 km per degree of latitude; for example, 2.5 km adds 2.5 / 110.6 ≈
        // 0.0226 degrees.
        host.fix(station.getLatitude() + km / 110.6, station.getLongitude());
    }

    /** The next activity started, the ones before it dropped. */
    static Intent started(AppHost host, Class<? extends Activity> cls) {
        // Drains the queue of started intents: intents of other classes before the match are lost,
        // and null means the queue ran out.
        for (Intent intent; (intent = shadowOf(host.app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    static StationDatabase database(AppHost host) {
        StationDatabase database = new StationDatabase(host.app);
        database.open();
        return database;
    }

    @Test
    public void markedStationRingsAlertOnEnteringItsCircle() throws Exception {
        AppHost host = new AppHost();
        List<MediaPlayer> players = players(host, DEFAULT_RINGTONE);
        MainActivity main = host.start();
        Station station = toggle(host, main, 4);
        StationDatabase database = database(host);
        // The toggle was written to the database, as the first stored station shows.
        assertEquals(station.getId(), database.getStations().get(0).getId());

        // 2.5 km north is outside the circle with the default settings, so no alert; 1 km north is
        // inside it.
        fixNorth(host, station, 2.5);
        assertNull(started(host, AlertActivity.class));
        fixNorth(host, station, 1);
        Intent alert = started(host, AlertActivity.class);
        assertEquals(Arrays.asList(String.valueOf(station.getId())), alert.getStringArrayListExtra(Constants.EXTRA_STATION_IDS));
        // Status 1 comes with an entry here.
        assertEquals(1, alert.getIntExtra("STATION_STATUS", -1));

        Activity screen = host.open(alert).get();
        assertEquals(main.getString(R.string.geofence_transition_entered), ((TextView) screen.findViewById(R.id.status_message)).getText().toString());
        assertEquals(station.getName(), ((TextView) screen.findViewById(R.id.station_message)).getText().toString());
        // The alert time was recorded within the last minute.
        assertTrue(System.currentTimeMillis() - database.getLastAlertTime(station.getId()) < 60000);
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(host.app, DEFAULT_RINGTONE), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        // Stopping silences the player and shows the row with the share and dismiss buttons.
        screen.findViewById(R.id.button_stop).performClick();
        host.pump();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_alert_action).getVisibility());
        screen.findViewById(R.id.button_message).performClick();
        Intent share = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text starts with the entry message, the upper-cased station name and ". ".
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.geofence_transition_entered) + " " + station.getName().toUpperCase() + ". "));
        screen.findViewById(R.id.button_dismiss).performClick();
        assertTrue(screen.isFinishing());

        // Leaving and entering again within 12 hours alerts nothing.
        fixNorth(host, station, 2.5);
        fixNorth(host, station, 1);
        assertNull(started(host, AlertActivity.class));
        database.close();
    }

    @Test
    public void entryAlertsStoredStationsNotAlertedWithin12Hours() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start();
        Station near = toggle(host, main, 4);
        Station next = toggle(host, main, 5);
        StationDatabase database = database(host);
        // One hour in milliseconds, 3,600,000.
        long hour = 60 * 60 * 1000;
        // near was last alerted 11 hours ago, inside the 12-hour window; next was alerted 13 hours
        // ago, outside it.
        database.recordAlert(near.getId(), System.currentTimeMillis() - 11 * hour);
        database.recordAlert(next.getId(), System.currentTimeMillis() - 13 * hour);

        // The fix 5 km north first puts the position outside both circles, so the midpoint fix
        // counts as an entry; only next is alerted.
        fixNorth(host, near, 5);
        host.fix((near.getLatitude() + next.getLatitude()) / 2, (near.getLongitude() + next.getLongitude()) / 2);
        Intent alert = started(host, AlertActivity.class);
        assertEquals(Arrays.asList(String.valueOf(next.getId())), alert.getStringArrayListExtra(Constants.EXTRA_STATION_IDS));

        // A station no longer stored is not alerted.
        database.updateAlert(next.getId(), false);
        fixNorth(host, near, 5);
        host.fix((near.getLatitude() + next.getLatitude()) / 2, (near.getLongitude() + next.getLongitude()) / 2);
        assertNull(started(host, AlertActivity.class));
        database.close();
    }
}
