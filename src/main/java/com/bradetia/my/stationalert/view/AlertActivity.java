/*
 * Shows a full-screen alert over the lock screen for the stations whose geofence transition was
 * reported, plays a ringtone through RingtonePlayingService, and offers dismiss, stop and share
 * buttons. onCreate loads preferences, creates the wake lock, sets the window flags and wires the
 * buttons. onResume acquires the wake lock, reads the station ids and the transition code from the
 * launching intent, records each alert in StationDatabase, fills the text views and starts the
 * ringtone. onPause stops the ringtone and releases the wake lock, so the sound plays only while
 * the activity is in the foreground. statusText and stationNames are set in onResume and read by
 * the share button.
 */
package com.bradetia.my.stationalert.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.location.Geofence;
import com.bradetia.my.stationalert.R;
import com.bradetia.my.stationalert.common.Constants;
import com.bradetia.my.stationalert.database.StationDatabase;
import com.bradetia.my.stationalert.model.Station;
import com.bradetia.my.stationalert.service.RingtonePlayingService;

import java.util.List;

/**
 * An activity to display alert pop up.
 */
public class AlertActivity extends AppCompatActivity
{
    /**
     * Transition text built in onResume from STATION_STATUS. It is empty when the code is not
     * enter, dwell or exit.
     */
    private String statusText;
    /**
     * Names of the stations that were found, in the order of the intent's id list and joined with
     * " ,". Both string fields stay null until the first onResume fills them.
     */
    private String stationNames;
    private AdView adView;
    SharedPreferences prefs;
    /**
     * Created in onCreate with FULL_WAKE_LOCK and ACQUIRE_CAUSES_WAKEUP, acquired in onResume and
     * released in onPause. Each step checks isHeld, so the lock is not acquired twice or released
     * while it is not held.
     */
    PowerManager.WakeLock wakeLock;

    /**
     * To share plain text to other apps.
     */
    private void shareText(String text)
    {
        // An implicit ACTION_SEND with type text/plain lets any app that accepts plain text
        // receive the message.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        startActivity(intent);
    }

    /**
     * Stop {@link RingtonePlayingService}.
     */
    private void stopRingtone()
    {
        // stopService on a service that is not running does nothing and returns false, so callers
        // may call this at any time.
        stopService(new Intent(this, RingtonePlayingService.class));
    }

    /**
     * Setup ads.
     */
    private void setupAds()
    {
        adView = (AdView) findViewById(R.id.adView);
        // Of these callbacks only onAdLeftApplication() and onAdOpened() act, and both stop the
        // ringtone. The others leave it playing.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed()
            {
                //Do nothing.
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                //Do nothing.
            }

            @Override
            public void onAdLeftApplication()
            {
                //Stop ringtone.
                stopRingtone();
            }

            @Override
            public void onAdOpened()
            {
                //Stop ringtone.
                stopRingtone();
            }

            @Override
            public void onAdLoaded()
            {
                //Do nothing.
            }
        });
        // The emulator is registered as a test device, so ads requested on it are test ads.
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        requestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        AdRequest adRequest = requestBuilder.build();
        adView.loadAd(adRequest);

    }

    /**
     * Finish activity and stop ringtone.
     */
    void dismissAlert()
    {
        // The ringtone is stopped here and again in onPause and onDestroy while the activity winds
        // down.
        stopRingtone();
        finish();
    }

    /**
     * Start ringtone playing service.
     */
    void startRingtone()
    {
        // Stopping first gives each call a fresh service run that uses the ringtone read below,
        // instead of sending a second start to a service that is already playing.
        stopRingtone();

        Intent intent = new Intent(this, RingtonePlayingService.class);
        // prefs must already be set by onCreate before this runs.
        String sound = prefs.getString("RINGTONE_URI", "");
        // An unset or empty RINGTONE_URI falls back to the default ringtone URI, so ringtone-uri is
        // never empty.
        if(sound.length() == 0)
        {
            sound = String.valueOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        }
        intent.putExtra("ringtone-uri", sound);

        startService(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);

        // The settings screen writes RINGTONE_URI into this same preference file.
        prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);

        PowerManager pm = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");

        // Together these flags show the alert above the keyguard, dismiss a non-secure keyguard
        // and turn the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setupAds();

        //Setup click listeners.
        ((Button)findViewById(R.id.button_dismiss)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dismissAlert();
            }
        });
        ((Button)findViewById(R.id.button_message)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is the status text, a space, the upper-cased station names, a period
                // and a space, then the sent_via_stationalert string.
                String text = statusText + " " + stationNames.toUpperCase() + ". " + getResources().getString(R.string.sent_via_stationalert);
                shareText(text);
            }
        });

        ((Button)findViewById(R.id.button_stop)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Stop ringtone.
                stopRingtone();
                //Switch layout.
                findViewById(R.id.view_alert_stop).setVisibility(View.GONE);
                // The stop view is swapped for the action view after the alert is silenced.
                findViewById(R.id.view_alert_action).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // The ringtone is stopped even if onPause already did this, and the ad view is freed
        // before the superclass call.
        stopRingtone();

        if(adView != null)
        {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Leaving the foreground silences the alert, and the next onResume starts it again.
        stopRingtone();

        if(adView != null)
        {
            adView.pause();
        }

        if(wakeLock != null && wakeLock.isHeld())
        {
            wakeLock.release();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if(wakeLock != null && !wakeLock.isHeld())
        {
            wakeLock.acquire();
        }

        if(adView != null)
        {
            adView.resume();
        }

        // A missing intent ends the activity. An empty or missing id list ends it too, and the
        // early return skips all database, view and ringtone work.
        Intent intent = getIntent();
        if(intent == null)
        {
            finish();
        }
        else
        {
            List<String> stationIds = intent.getStringArrayListExtra(Constants.EXTRA_STATION_IDS);
            if(stationIds == null || stationIds.size() == 0)
            {
                finish();
                return;
            }

            // The field is reset on every resume, so repeated resumes do not append the transition
            // text twice.
            statusText = "";

            // The values are the geofence transition codes. The -1 default and any other value
            // leave statusText empty.
            int status = intent.getIntExtra("STATION_STATUS", -1);
            switch (status)
            {
                //Entered or dwelling.
                case Geofence.GEOFENCE_TRANSITION_ENTER:
                case Geofence.GEOFENCE_TRANSITION_DWELL:
                    statusText = statusText + getResources().getString(R.string.geofence_transition_entered);
                    break;

                //Exited.
                case Geofence.GEOFENCE_TRANSITION_EXIT:
                    statusText = statusText + getResources().getString(R.string.geofence_transition_exited);
                    break;

                default:
                    break;
            }

            //Load station(s).
            StationDatabase db = new StationDatabase(this);
            db.open();
            // Ids with no stored station are skipped. The names can therefore be empty while the
            // ringtone still starts. Every resume records the alert again with the current time.
            stationNames = "";

            for(String stationId:stationIds)
            {
                Station station = db.getStation(stationId);
                if(station != null)
                {
                    if(stationNames.length() > 0)
                    {
                        stationNames = stationNames + " ,";
                    }
                    stationNames = stationNames + station.getName();

                    //Record alerted.
                    db.recordAlert(station.getId(), System.currentTimeMillis());
                }
            }
            db.close();

            ((TextView)findViewById(R.id.status_message)).setText(statusText);
            ((TextView)findViewById(R.id.station_message)).setText(stationNames);

            //Triggers ringtone alerter.
            startRingtone();
        }
    }
}
