/*
 * Checks that the boot broadcast starts StationService only once a station carries the alert mark.
 * A boot with no marks starts nothing; after station 76 is marked, a second boot starts the
 * service.
 */
package com.bradetia.my.stationalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bradetia.my.stationalert.database.StationDatabase;
import com.bradetia.my.stationalert.service.StationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Test
    public void bootStartsStationServiceOnlyWithMarkedStations() throws Exception {
        AppHost host = new AppHost();
        StartTest.copyDatabase(host.app);

        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast before the check for a started service.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host.app).getNextStartedService());

        StationDatabase database = new StationDatabase(host.app);
        database.open();
        // updateAlert marks every row with this id, one per line the station serves.
        database.updateAlert(76, true);
        database.close();
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host.app).getNextStartedService();
        assertEquals(StationService.class.getName(), started.getComponent().getClassName());
    }
}
