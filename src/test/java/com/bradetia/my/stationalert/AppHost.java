/*
 * Drives the app under Robolectric as a device and user would. The constructor grants location
 * permission, enables GPS, starts a local Directions server once per JVM and creates the
 * manifest's content providers. start then launches the launcher activity and any activity it
 * opens for a result. Each later step (opening activities, drawer taps, GPS fixes) ends in pump,
 * so tests can check state right after the call returns.
 */
package com.bradetia.my.stationalert;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import com.bradetia.my.stationalert.model.Station;

import com.google.maps.DirectionsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part, as a device would do it: location permission, GPS, the Directions stand-in,
 * launching the app's activities and running the services it starts. Used by StartApp and the tests.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    public ActivityController<? extends Activity> main;
    /**
     * Holds services started through startCommand and still alive, one controller per class, so
     * pump can destroy each one when the app stops it.
     */
    private final Map<Class<?>, ServiceController<?>> running = new HashMap<>();

    /**
     * Static, so every AppHost in the JVM shares one server and the directions.url property keeps
     * pointing at it.
     */
    private static DirectionsServer directions;
    /**
     * Counts the fixes this host has given; it is used to space their timestamps.
     */
    private int fixes;

    public AppHost() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (directions == null) {
            directions = new DirectionsServer();
            System.setProperty("directions.url", directions.start());
        }
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        // Each provider the manifest declares is built from its class name and created with its
        // manifest info before any activity starts.
        for (ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /** Launches the launcher activity through the manifest, and its splash screen. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<T> launcher = (Class<T>) Class.forName(launch.getComponent().getClassName());
        main = Robolectric.buildActivity(launcher, launch).setup();
        pump();
        // An activity the launcher started for a result is taken as the splash screen. Null means
        // none was started.
        ShadowActivity.IntentForResult splash = shadowOf(main.get()).getNextStartedActivityForResult();
        if (splash != null) {
            // Main is paused and stopped, as when another activity covers it. The splash's result
            // code and intent are delivered to it before it resumes, so its onActivityResult runs
            // as on a device.
            main.pause().stop();
            Activity child = open(splash.intent).get();
            shadowOf(main.get()).receiveResult(splash.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
            main.restart().start().resume();
            pump();
        }
        return (T) main.get();
    }

    /** Opens an activity the app started, and runs what it starts. */
    public ActivityController<? extends Activity> open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        pump();
        return controller;
    }

    /** Chooses an item of the drawer, as a tap on it does; gives the route list, if shown. */
    public ListView choose(Activity main, int item) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        pump();
        return (ListView) main.findViewById(android.R.id.list);
    }

    /** A loaded station of a line, by its code such as "KJ15". */
    public static Station station(int routeId, String code) {
        for (Station station : StationApplication.getInstance().getStations(routeId)) {
            if (station.getStationId().equals(code)) {
                return station;
            }
        }
        throw new AssertionError(code);
    }

    /** A GPS fix, given to the framework's location manager. */
    public void fix(double latitude, double longitude) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        // The app asks for a fix every 5 s at most.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        // fixes++ spaces each fix 6000 ms after the one before, on top of the clock. The first
        // three get offsets of 0, 6000 and 12000 ms.
        location.setTime(System.currentTimeMillis() + 6000 * fixes++);
        // This is taken from the clock just advanced, so successive fixes carry elapsed times six
        // seconds apart.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        pump();
    }

    /** Runs the main looper and every service the app starts or stops, until all is quiet. */
    public void pump() throws Exception {
        // Runs at most 100 rounds, each launching one started service. If services keep starting
        // more, the loop ends silently after that many rounds.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Stops are handled before starts, so a service stopped and started again is torn down
            // before its new instance is made.
            for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
                ServiceController<?> controller = running.remove(Class.forName(stopped.getComponent().getClassName()));
                if (controller != null) {
                    controller.destroy();
                }
            }
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent).create();
            // An IntentService's onHandleIntent is called directly on this thread, which makes its
            // work finish before pump continues. The service is then destroyed, as it would be
            // after its own worker finished.
            if (IntentService.class.isAssignableFrom(cls)) {
                Method handle = cls.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(controller.get(), intent);
                controller.destroy();
            } else {
                // A second start of the same class replaces the stored controller, and the older
                // instance is destroyed.
                ServiceController<?> previous = running.put(cls, controller.startCommand(0, 1));
                if (previous != null) {
                    previous.destroy();
                }
            }
        }
    }
}
