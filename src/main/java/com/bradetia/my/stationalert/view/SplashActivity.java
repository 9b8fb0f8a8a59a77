/*
 * Startup screen that puts the station database in place before the app goes on. On its first
 * resume it reads the stations from any existing database file, and when the stored
 * DATABASE_VERSION is not 5 it asks StationAlertService to copy "malaysia.data" to the database
 * path. A successful COPY_DATABASE broadcast writes the saved stations back, records version 5 and
 * starts data initialisation; when no copy is needed, initialisation starts at once. The
 * INITIALIZE_DATA broadcast then finishes the activity with RESULT_OK. The receiver stays
 * registered from onCreate to onDestroy.
 */
package com.bradetia.my.stationalert.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.bradetia.my.stationalert.R;
import com.bradetia.my.stationalert.common.Constants;
import com.bradetia.my.stationalert.database.StationDatabase;
import com.bradetia.my.stationalert.model.Station;
import com.bradetia.my.stationalert.service.StationAlertService;

import java.io.File;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();
    private SharedPreferences preferences;
    /**
     * Set once and never reset here, so later resumes skip the preparation and start
     * initialisation directly.
     */
    private boolean isPreparing = false;
    /**
     * Stations read before the copy replaces the file, written back after a successful copy.
     */
    private List<Station> stations;
    BroadcastReceiver stationReceiver;

    private void onInitializeData(Intent intent) {
        // The broadcast's contents are not read; its arrival alone ends the splash screen.
        setResult(RESULT_OK);
        finish();
    }

    private void onCopyDatabase(Intent intent) {
        // Only 0 counts as success; a missing extra gives 1 and is treated as a failure.
        int result = intent.getIntExtra("EVENT_RESULT", 1);
        if (result == 0) {
            // restore the stations read before the database was replaced
            if (stations != null) {
                StationDatabase db = new StationDatabase(this);
                db.open();
                db.saveStations(stations);
                db.close();
            }
            // The version is recorded only after a successful copy, so a failed copy is tried
            // again on the next launch.
            preferences.edit().putInt("DATABASE_VERSION", 5).apply();
            startAlertService();
        }
        else {
            // After a failure no initialisation starts and the activity stays open.
            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_create_data), Toast.LENGTH_LONG).show();
        }

    }

    private void createReceiver() {
        stationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "com.bradetia.my.stationalert.ACTION.COPY_DATABASE":
                        onCopyDatabase(intent);
                        break;
                    case "com.bradetia.my.stationalert.ACTION.INITIALIZE_DATA":
                        onInitializeData(intent);
                        break;
                }
            }
        };
    }

    private void startAlertService() {
        StationAlertService.initializeData(this);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bradetia.my.stationalert.ACTION.COPY_DATABASE");
        intentFilter.addAction("com.bradetia.my.stationalert.ACTION.INITIALIZE_DATA");
        LocalBroadcastManager.getInstance(this).registerReceiver(stationReceiver, intentFilter);
    }

    private boolean prepareDatasource() {
        boolean requiredUpdate = false;

        if (!isPreparing)
        {
            isPreparing = true;

            Log.d(TAG, "prepareDatasource");


            // Resolves the folder that holds app databases and builds the full path of the data
            // file inside it.
            String outFolder = getDatabasePath("malaysia.data").getParent() + "/";
            String outFile = outFolder + "malaysia.data";

            File file = new File(outFile);
            // On a first install there is no file yet, so stations stays null and nothing is
            // restored.
            if (file.exists()) {
                StationDatabase db = new StationDatabase(this);
                db.open();
                stations = db.getStations();
                db.close();
            }

            // A missing value gives -1, which also triggers the copy.
            if (preferences.getInt("DATABASE_VERSION", -1) != 5) {
                Toast.makeText(this, "Refreshing station lists", Toast.LENGTH_LONG).show();
                StationAlertService.copyDatabase(this, "malaysia.data", outFile);
                requiredUpdate = true;
            }
        }
        return requiredUpdate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        preferences = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        createReceiver();
        // The receiver is registered before prepareDatasource so it is in place when the copy it
        // may start reports back, also while the screen is left.
        registerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Initialisation starts here only when no copy is pending; otherwise onCopyDatabase starts
        // it.
        if (!prepareDatasource()) {
            startAlertService();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stationReceiver);
    }


}
