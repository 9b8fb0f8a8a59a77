/*
 * Checks that a proximity and a ringtone chosen on the settings screen are stored in shared
 * preferences and then used when an alert fires. The flow runs from the main menu into settings,
 * through the system ringtone picker and back to main, and ends with a fix inside the new circle.
 * It borrows players, toggle, fixNorth and started from StationAlertTest. Ringtones must be
 * registered with players before host.start(), so that the create listener catches the alert
 * screen's player.
 */
package com.bradetia.my.stationalert;

import static com.bradetia.my.stationalert.StationAlertTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradetia.my.stationalert.common.Constants;
import com.bradetia.my.stationalert.model.Station;
import com.bradetia.my.stationalert.view.AlertActivity;
import com.bradetia.my.stationalert.view.MainActivity;
import com.bradetia.my.stationalert.view.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void chosenRingtoneAndProximityReachTheAlert() throws Exception {
        AppHost host = new AppHost();
        Uri picked = Uri.parse("file:///system/media/audio/ringtones/Bell.ogg");
        // Both the default and the picked ringtone are made playable, because the test plays the
        // picked one and the default one may be set up too.
        List<MediaPlayer> players = players(host, DEFAULT_RINGTONE, picked);
        MainActivity main = host.start();
        // Marks row 4 of the Kelana Jaya line; its station is the point that fixNorth later
        // measures from.
        Station station = toggle(host, main, 4);

        shadowOf(main).clickMenuItem(R.id.settings);
        ShadowActivity.IntentForResult forSettings = shadowOf(main).getNextStartedActivityForResult();
        Activity settings = host.open(forSettings.intent).get();
        ((Spinner) settings.findViewById(R.id.spinner_proximity)).setSelection(2);
        // Lets the spinner's selection callback run before the ringtone button is clicked.
        host.pump();
        settings.findViewById(R.id.choose_ringtone).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // A cancelled picker must leave RINGTONE_URI unset, which the next assertion checks.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        SharedPreferences prefs = main.getSharedPreferences(Constants.PREFS_NAME, 0);
        assertNull(prefs.getString("RINGTONE_URI", null));
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        assertEquals(picked.toString(), prefs.getString("RINGTONE_URI", null));
        assertEquals("4 km", prefs.getString("PROXIMITY", null));

        // Hands the settings result code back to main, as if settings had finished, so that main
        // picks up the new proximity before the fix.
        shadowOf(main).receiveResult(forSettings.intent, shadowOf(settings).getResultCode(), null);
        host.pump();
        // 3 km north lies inside the 4 km circle chosen above, so an AlertActivity start is
        // expected.
        fixNorth(host, station, 3);
        host.open(started(host, AlertActivity.class));
        // The player created last belongs to the alert screen that was just opened.
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(host.app, picked), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        // A fresh settings screen must show the stored ringtone title and proximity, not the
        // defaults.
        settings = host.open(new Intent(main, SettingsActivity.class)).get();
        assertEquals(RingtoneManager.getRingtone(main, picked).getTitle(main), ((TextView) settings.findViewById(R.id.ringtone_name)).getText().toString());
        assertEquals("4 km", ((Spinner) settings.findViewById(R.id.spinner_proximity)).getSelectedItem());
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.version_value)).getText().toString());
    }
}
