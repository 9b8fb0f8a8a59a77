package com.bradetia.my.stationalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.bradetia.my.stationalert.common.Constants;
import com.bradetia.my.stationalert.database.StationDatabase;
import com.bradetia.my.stationalert.model.Station;
import com.bradetia.my.stationalert.view.DashboardFragment;
import com.bradetia.my.stationalert.view.MainActivity;
import com.bradetia.my.stationalert.view.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Station id 9 is KL Sentral; one id covers one row per line that serves the station, six rows
     * here.
     */
    private static final int KL_SENTRAL = 9;

    @Test
    public void firstStartCopiesDatabaseLoadsStationsAndShowsDashboard() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = host.start();

        assertTrue(host.app.getDatabasePath("malaysia.data").exists());
        // The stored version, 5, is what a later start compares against to decide whether to
        // refresh.
        assertEquals(5, host.app.getSharedPreferences(Constants.PREFS_NAME, 0).getInt("DATABASE_VERSION", -1));
        for (int line = 1; line <= 10; line++) {
            assertFalse("line " + line, StationApplication.getInstance().getStations(line).isEmpty());
        }
        // main is still open, which only happens when the splash returned a result other than
        // cancelled.
        assertFalse("splash result not OK", main.isFinishing());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof DashboardFragment);
    }

    @Test
    public void noSplashUntilPermissionAndGpsThenCancelledSplashFinishes() throws Exception {
        AppHost host = new AppHost();
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(host.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // setup() takes the activity through create, start and resume, so the permission check
        // runs before the first assertion.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity main = shadowOf(controller.get());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, main.getLastRequestedPermission().requestedPermissions[0]);
        // Exactly one activity is started for result at this point, with request code 1337, and no
        // second one follows.
        assertEquals(1337, main.getNextStartedActivityForResult().requestCode);
        assertNull(main.getNextStartedActivityForResult());
        // Clears the started intents, so that later getNextStartedActivity calls see only what the
        // following steps start.
        main.clearNextStartedActivities();

        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Pausing and resuming repeats the start checks; with permission granted but GPS off, the
        // GPS dialog appears instead of the splash.
        controller.pause().resume();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(host.app.getString(R.string.do_you_want_to_enable_gps),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(main.getNextStartedActivityForResult());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's work run before the started activity is read.
        host.pump();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, main.getNextStartedActivity().getAction());

        shadowOf(host.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With both conditions met, resuming starts the splash for result.
        controller.pause().resume();
        ShadowActivity.IntentForResult splash = main.getNextStartedActivityForResult();
        assertEquals(SplashActivity.class.getName(), splash.intent.getComponent().getClassName());
        // A cancelled splash makes main finish.
        main.receiveResult(splash.intent, Activity.RESULT_CANCELED, null);
        assertTrue(controller.get().isFinishing());
    }

    /** KL Sentral marked in an older database, without line 10. */
    private static void markInOlderDatabase(Context context) throws Exception {
        File file = copyDatabase(context);
        StationDatabase database = new StationDatabase(context);
        database.open();
        // The mark goes through the app's own database class, so it is stored the way the app
        // stores marks.
        database.updateAlert(KL_SENTRAL, true);
        database.close();
        SQLiteDatabase old = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        old.execSQL("DELETE FROM stations WHERE line_id = 10");
        old.close();
        // commit() writes at once, so version 4 is in place before the app reads it and decides to
        // refresh.
        context.getSharedPreferences(Constants.PREFS_NAME, 0).edit().putInt("DATABASE_VERSION", 4).commit();
    }

    @Test
    public void stationMarkedBeforeRefreshIsStillMarkedAfter() throws Exception {
        AppHost host = new AppHost();
        markInOlderDatabase(host.app);

        host.start();

        assertFalse("not refreshed", StationApplication.getInstance().getStations(10).isEmpty());
        List<Station> marked = StationApplication.getInstance().getStationsById(KL_SENTRAL);
        // All six KL Sentral rows must still carry the mark, and the alert list must hold exactly
        // those rows.
        assertEquals(6, marked.size());
        for (Station station : marked) {
            assertTrue("line " + station.getServiceLineId(), station.isAlert());
        }
        assertEquals(marked.size(), StationApplication.getInstance().getAlertStations().size());
    }

    @Test
    public void refreshFinishedWhileTheSplashWasLeftKeepsTheMarks() throws Exception {
        AppHost host = new AppHost();
        markInOlderDatabase(host.app);
        // The splash is built on its own; pausing and stopping it before pump() lets the refresh
        // finish while it is not visible.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.pause().stop();
        host.pump();
        splash.restart().start().resume();
        host.pump();

        // The version is updated even though the splash was stopped during the refresh.
        assertEquals(5, host.app.getSharedPreferences(Constants.PREFS_NAME, 0).getInt("DATABASE_VERSION", -1));
        StationDatabase database = new StationDatabase(host.app);
        database.open();
        // The rows read back here are the marked ones (StationAlertTest relies on the same thing),
        // so each one must have KL Sentral's id.
        List<Station> marked = database.getStations();
        database.close();
        assertFalse(marked.isEmpty());
        for (Station station : marked) {
            assertEquals(KL_SENTRAL, station.getId());
        }
    }

    /** The bundled database as an earlier start left it. */
    static File copyDatabase(Context context) throws Exception {
        File file = context.getDatabasePath("malaysia.data");
        // The databases directory may not exist yet, and Files.copy needs its parent directory.
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open("malaysia.data")) {
            // Files.copy throws FileAlreadyExistsException if the app has already copied the file.
            Files.copy(in, file.toPath());
        }
        return file;
    }
}
