/*
 * Starts StationService whenever this receiver gets a broadcast, but only if the station database
 * holds at least one station. The database is opened, read and closed inside the single onReceive
 * call.
 */
package com.bradetia.my.stationalert.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradetia.my.stationalert.database.StationDatabase;
import com.bradetia.my.stationalert.model.Station;
import com.bradetia.my.stationalert.service.StationService;

import java.util.List;

public class BootReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        StationDatabase database = new StationDatabase(context);
        database.open();
        List<Station> stations = database.getStations();
        if (stations.size() > 0) {
            Intent startServiceIntent = new Intent(context, StationService.class);
            context.startService(startServiceIntent);
        }
        // Closed on both paths, after the service start has been requested.
        database.close();
    }

}
