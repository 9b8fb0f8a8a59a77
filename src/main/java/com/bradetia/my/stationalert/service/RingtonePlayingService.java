/*
 * Plays the ringtone whose URI arrives in the "ringtone-uri" extra and stops it when the service
 * is destroyed. Each new start stops the ringtone already playing, so only one plays at a time.
 */
package com.bradetia.my.stationalert.service;

import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

public class RingtonePlayingService extends Service {

    private Ringtone ringtone;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy() {
        ringtone.stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Uri ringtoneUri = Uri.parse(intent.getExtras().getString("ringtone-uri"));
        if (ringtone != null) {
            ringtone.stop();
        }
        ringtone = RingtoneManager.getRingtone(this, ringtoneUri);

        ringtone.play();

        // The service is not recreated after its process is killed.
        return START_NOT_STICKY;
    }


}
