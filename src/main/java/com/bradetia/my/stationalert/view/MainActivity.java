/*
 * Runs the main screen of a station alert app, which shows either a dashboard or one railway route
 * in a single fragment placeholder. It feeds fused location fixes to a distance service and to the
 * visible fragment, and lets the user share their position or report a delay near a station. It
 * also reads delay reports from the realtime database and marks stations as delayed until each
 * report runs out. onCreate builds the UI, the line maps, the handler, the broadcast receiver and
 * the location client in that order, and onResume gates everything on Play services, fine location
 * permission and GPS. State shared across callbacks includes lastLocation, selectedStation,
 * activeRouteId and currentUser, and handler messages 1003 to 1005 carry delay expiry, the
 * distance-pending reset and deferred route display.
 */
package com.bradetia.my.stationalert.view;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.bradetia.my.stationalert.R;
import com.bradetia.my.stationalert.StationApplication;
import com.bradetia.my.stationalert.auth.AuthStore;
import com.bradetia.my.stationalert.common.Constants;
import com.bradetia.my.stationalert.model.DelayInformation;
import com.bradetia.my.stationalert.model.Station;
import com.bradetia.my.stationalert.service.StationAlertService;
import com.bradetia.my.stationalert.service.StationService;
import com.bradetia.my.stationalert.util.FacebookIntents;
import com.bradetia.my.stationalert.util.LocationUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as the single listener for drawer navigation, FAB clicks, location client connection and
 * updates, and both fragments' callbacks, so every event comes back into this one object and its
 * fields.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        DashboardFragment.DashboardListener,
        RouteFragment.RouteListener {

    private final static String TAG = MainActivity.class.getSimpleName();
    /**
     * Set true by processLocationEnabled while GPS is on, so StationService is started at most
     * once during that stretch; reset to false when GPS is found off.
     */
    boolean serviceStarted = false;
    private Location                lastLocation;
    private LocationRequest         locationRequest;
    private GoogleApiClient         googleApiClient;
    private boolean                 initialized = false;
    private AccountManager          accountManager;
    private AuthStore               accountStore;
    private ShareActionProvider     shareActionProvider;
    private LocationManager         locationManager;
    /**
     * Set on each UPDATE_DISTANCE broadcast and cleared by handler message 1004, which fires 120 s
     * after the last accepted location fix.
     */
    private boolean                 distanceUpdatePending = false;
    private int pendingStationId = 0;
    private boolean dashboardPending = true;
    /**
     * Route last shown by showRoute, also saved to preferences; onActiveStationVisible compares
     * incoming route ids against it.
     */
    private int activeRouteId;
    /**
     * Updated only from onActiveStationVisible for the active route; the delay dialog title and
     * sendDelayReport read it.
     */
    private Station selectedStation;
    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener authStateListener;
    /**
     * Signed-in user from the auth listener; null until the first sign-in completes, and
     * sendDelayReport sends nothing while it is null.
     */
    private FirebaseUser          currentUser;
    private DatabaseReference      delayReference;
    private NavigationView  navigationView;
    private ChildEventListener delayChildListener;
    private FloatingActionsMenu fabMenu;
    private FloatingActionButton shareLocationFab;
    private FloatingActionButton sendDelayFab;
    /**
     * MainHandler created in onCreate; message 1003 clears a station's delay, 1004 clears
     * distanceUpdatePending, 1005 shows a route.
     */
    Handler         handler;
    SharedPreferences preferences;
    private AdView          adView;
    /**
     * True only while the visible station of the active route belongs to that route; shareLocation
     * refuses to share otherwise.
     */
    private boolean         routeFocused;
    /**
     * Starts true and is cleared on the first onResume that passes all checks, so the splash
     * screen is launched once per activity instance.
     */
    private boolean         splashPending = true;
    /**
     * Drawer menu item at index 1, whose submenu holds one checkable item per railway line.
     */
    private MenuItem        railwayMenuItem;
    /**
     * Requested together under request code 1337 on API 23 and later; only fine location is
     * checked afterwards.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Created in onCreate, registered with LocalBroadcastManager in onResume and unregistered in
     * onPause.
     */
    BroadcastReceiver routeReceiver;

    @Override
    protected void onResumeFragments() {
        Log.d(TAG, "onResumeFragments");
        super.onResumeFragments();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d(TAG, "onCheckedChanged- " + buttonView.getId() + ", " + isChecked);
    }

    /**
     * Restarts StationService: it is always stopped first and started again only if at least one
     * alert station remains, so the service stays stopped when the list is empty. The station
     * argument is not read, which lets onSettingsResult pass null.
     */
    @Override
    public void onStationAlertChanged(Station station) {
        stopStationService();
        if (StationApplication.getInstance().getAlertStations().size() > 0) {
            startService(new Intent(this, StationService.class));
        }
    }

    /**
     * Ignores reports for routes other than the active one. routeFocused becomes true only for a
     * non-null station whose service line id equals the active route id; selectedStation is
     * replaced even when the station is null.
     */
    @Override
    public void onActiveStationVisible(int routeId, Station station) {
        Log.d(TAG, "onActiveStationVisible- " + station);
        int activeId = getActiveRouteId();
        if (routeId == activeId) {
            routeFocused = false;
            if (station != null && activeId == station.getServiceLineId()) {
                routeFocused = true;
            }
            selectedStation = station;
        }
    }

    /**
     * Seeds with the last known fix, which goes through the same better-location filter as live
     * fixes, then subscribes to periodic updates.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Gets the current location if available
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (location != null) {
            onLocationChanged(location);
        }
        startLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onStationSelected(int routeId, int stationId) {
        fabMenu.collapse();
    }

    /**
     * Any exception thrown while dispatching a touch is swallowed, and the event is reported as
     * not handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * The FAB actions need a route, so the menu is hidden on the dashboard. The first drawer item
     * gets the check, and -1 matches no line id, so every line item is unchecked.
     */
    @Override
    public void onDashboardShown() {
        fabMenu.collapseImmediately();
        fabMenu.setVisibility(View.GONE);
        navigationView.getMenu().getItem(0).setChecked(true);
        checkRailwayItem(-1);
    }

    /**
     * Mirrors onDashboardShown: shows the FAB menu, unchecks the dashboard item and checks only
     * the item whose id equals routeId.
     */
    @Override
    public void onRouteShown(int routeId) {
        fabMenu.collapseImmediately();
        fabMenu.setVisibility(View.VISIBLE);
        navigationView.getMenu().getItem(0).setChecked(false);
        checkRailwayItem(routeId);
    }

    /**
     * Created in onCreate, so it runs on the main thread's looper. Its message codes are separate
     * from the activity request codes in onActivityResult, even though both use 1003.
     */
    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1003: {
                    // a reported delay has expired
                    int stationId = msg.arg1;
                    clearStationDelays(stationId);
                    break;
                }
                // Posted 120000 ms after each accepted fix; every newer fix removes and reposts
                // it, so it only fires after two minutes without a better fix.
                case 1004: {
                    clearDistancePending();
                    break;
                }
                // Posted from handleFocusIntent, so showRoute runs after onActivityResult has
                // returned rather than inside it.
                case 1005: {
                    int routeId = msg.arg1;
                    int stationId = msg.arg2;
                    showRoute(routeId, stationId);
                    break;
                }

            }
        }
    }

    /**
     * Keeps a fix only when LocationUtils.isBetterLocation prefers it to lastLocation. Each
     * accepted fix restarts the 2-minute 1004 timer, replaces lastLocation and then pushes the new
     * position out.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged- " + location);
        if (LocationUtils.isBetterLocation(location, lastLocation)) {
            handler.removeMessages(1004);
            handler.sendMessageDelayed(handler.obtainMessage(1004), 120000L);
            lastLocation = location;
            notifyLocationChanged();
        }
    }

    /**
     * The first back press only closes an open drawer; otherwise default back handling pops the
     * route fragment or leaves.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = ((DrawerLayout)findViewById(R.id.drawer_layout));
        if (drawer != null && drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Both mini buttons collapse the FAB menu once their action has started.
     */
    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick- " + v.getId());
        switch (v.getId()) {
            case R.id.fab_share_location: {
                shareLocation();
                fabMenu.collapse();
                break;
            }
            case R.id.fab_send_delay_report:
                reportDelay();
                fabMenu.collapse();
                break;
        }
    }

    private void shareLocation() {
        if (routeFocused && lastLocation != null) {
            Station station = getSelectedStation();
            // With no selected station in the route fragment nothing happens, and no toast is
            // shown either.
            if (station != null) {
                String textToShare;
                if (station.getDistance() > 100 ) {
                    textToShare = getResources().getString(R.string.distance) + String.format(" %.2f km", station.getDistance() / 1000);
                } else {
                    textToShare = getResources().getString(R.string.im_here_at);
                }
                textToShare = textToShare + " " + station.getName().toUpperCase() + ".";
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
            }
        } else {
            Toast.makeText(this, getString(R.string.failed_to_find_your_location), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initializeFab and the other steps look up views.
        setContentView(R.layout.activity_main);
        initializeFab();
        preferences = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        // Must run before initializeDrawer, which builds the railway submenu from the line map
        // filled here.
        populateRailwayMenu();
        initializeActionBar();
        initializeDrawer();
        initializeFirebase();
        // The handler must exist before location fixes or delay reports post messages to it.
        createHandler();
        initializeAds();
        // The receiver must exist before onResume registers it, and the location request before
        // the client connects and calls startLocationUpdates.
        createRouteReceiver();
        createLocationRequest();
        buildGoogleApiClient();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.main_menu, menu);
        MenuItem shareItem = menu.findItem(R.id.menu_item_share);
        // The provider must be assigned before updateShareIntent, which sets the invite intent on
        // it.
        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        updateShareIntent();
        return true;
    }

    /**
     * Only the child listener is detached here; delayReference is always set when that listener
     * exists, because listenForDelays assigns both. The auth listener is removed in onStop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (delayChildListener != null) {
            delayReference.removeEventListener(delayChildListener);
        }
    }

    /**
     * Undoes what onResume set up: clears keep-screen-on, stops location updates and disconnects
     * the client, and unregisters the route receiver.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        fabMenu.collapse();
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(routeReceiver);
    }

    /**
     * Only logs; every request code, including 1337, falls through to default, so nothing reacts
     * to the permission result here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult- " + requestCode + ", " + permissions + ", " + grantResults);
        switch(requestCode) {
            default:
                break;
        }
    }

    /**
     * The checks short-circuit in order: Play services, then fine location (which may request it),
     * then GPS (which may show a dialog). The first pass through launches the splash screen and
     * does nothing else; when the splash returns, the activity resumes again and takes the setup
     * branch.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "MainActivity:onResume");
        super.onResume();
        // Any failed check leaves the receiver unregistered and the location client disconnected
        // for this resume.
        if (checkPlayServices() && checkLocationPermissions() && isGpsEnabled()) {
            if (splashPending) {
                splashPending = false;
                showSplashScreen();
            } else {
                // The screen is kept on only while the activity is resumed; onPause clears the
                // flag.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                processLocationEnabled();
                // dashboardPending starts true and is cleared here, so the dashboard fragment is
                // added only once. Adding it on every resume would stack copies in the
                // placeholder.
                if (dashboardPending) {
                    dashboardPending = false;
                    showStationListFragment();
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.bradetia.my.stationalert.ACTION.SEARCH_NEAREST");
                filter.addAction("com.bradetia.my.stationalert.ACTION.GET_STATION_DISTANCE");
                filter.addAction("com.bradetia.my.stationalert.ACTION.UPDATE_DISTANCE");
                filter.addAction("com.bradetia.my.stationalert.ACTION.GET_STATION_PATH");
                filter.addAction("com.bradetia.my.stationalert.service.RESULT_FAILED");
                // Registered only while resumed, so broadcasts sent while paused are not delivered
                // here.
                LocalBroadcastManager.getInstance(this).registerReceiver(routeReceiver, filter);
                // onConnected then seeds the last known location and starts periodic updates.
                if (!googleApiClient.isConnected()) {
                    googleApiClient.connect();
                }
            }
        }
    }

    /**
     * While the activity is started, the auth listener drives anonymous sign-in and delay
     * listening; onStop detaches it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        firebaseAuth.addAuthStateListener(authStateListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (authStateListener != null) {
            firebaseAuth.removeAuthStateListener(authStateListener);
        }
    }

    private void createHandler() {
        handler = new MainHandler();
    }

    /**
     * Settings opens with request 100 and search with 1003; the result arrives in
     * onActivityResult. Every item, known or not, is reported as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected- " + item.getItemId());
        switch (item.getItemId()) {
            case R.id.settings:
                startActivityForResult(new Intent(this, SettingsActivity.class), 100);
                break;

            case R.id.search_destination:
                openSearch();
                break;
            case R.id.stationalert_facebook:
                openFacebookPage();
                break;
        }

        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Line items are added under the railway_lines group with the line id as item id, so the
        // item id is the route id.
        if (item.getGroupId() == R.id.railway_lines) {
            selectRoute(item.getItemId());
        } else {
            switch (item.getItemId()) {
                case R.id.nav_dashboard:
                    showDashboard();
                    break;
            }
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult- " + requestCode + ", " + resultCode + ", " + data);
        switch(requestCode) {
            // splash screen
            case 1000: {
                // Leaving the splash screen without RESULT_OK closes the main screen as well.
                if (resultCode != RESULT_OK) {
                    finish();
                }
                break;
            }

            // account picked
            case 1001: {
                // Stores the picked account name, drops the cached token and asks for a fresh one.
                if (resultCode == RESULT_OK) {
                    String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    accountStore.setUser(email);
                    invalidateAuthToken();
                    requestAuthToken();
                }
                break;
            }

            // token permission granted
            case 1002: {
                // Request 1002 is launched by OnTokenAcquired when the account manager needs the
                // user's approval, so approval retries the token request.
                if (resultCode == RESULT_OK) {
                    requestAuthToken();
                }
                break;
            }
            // settings
            case 100: {
                if (resultCode == RESULT_OK) {
                    onSettingsResult();
                }
                break;
            }

            // station picked in search
            case 1003: {
                if (resultCode == RESULT_OK) {
                    handleFocusIntent(data);
                }
                break;
            }
        }
    }

    private void onSettingsResult() {
        // The geofences take the proximity from settings when the service starts.
        onStationAlertChanged(null);
    }

    /**
     * Missing extras default to 0 for both route and station. The ids travel as arg1 and arg2 of
     * message 1005.
     */
    private void handleFocusIntent(Intent data) {
        int routeId = data.getIntExtra("focus_route", 0);
        int stationId = data.getIntExtra("focus_station", 0);
        Message msg = handler.obtainMessage(1005);
        msg.arg1 = routeId;
        msg.arg2 = stationId;
        handler.sendMessage(msg);
    }

    private int getActiveRouteId() {
        return activeRouteId;
    }

    /**
     * Builds a plain-text invite that ends with the app's store link in brackets, for the toolbar
     * share provider.
     */
    private void updateShareIntent() {
        Log.d(TAG, "updateShareIntent");
        String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
        String inviteMessage =  getResources().getString(R.string.share_message) + " [" + link + "]";
        Intent sharingIntent = ShareCompat.IntentBuilder.from(this)
                .setType("text/plain")
                .setText(inviteMessage)
                .getIntent();
        shareActionProvider.setShareIntent(sharingIntent);
    }

    private boolean hasFineLocationPermission() {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Fetches the LocationManager lazily. When GPS is off, it shows the enable-GPS dialog and
     * returns false, which stops onResume; returning from location settings resumes the activity
     * and checks again.
     */
    private boolean isGpsEnabled() {
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            buildAlertMessageNoGps();
            return false;
        }

        return true;
    }

    /**
     * Below API 23 hasPermission is always true, so a request is only made on API 23 and later.
     * The request goes out and false is returned, so onResume waits for a later resume.
     */
    private boolean checkLocationPermissions() {
        if (!hasFineLocationPermission()) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                requestPermissions(LOCATION_PERMISSIONS, 1337);
            }
            return false;
        }
        return true;
    }

    /**
     * Any non-success status returns false; update-required gets its own toast and every other
     * status gets the download toast.
     */
    private boolean checkPlayServices() {
        boolean isSuccess = false;
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if (status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                Toast.makeText(this, getString(R.string.please_update_google_play_service), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.please_download_google_play_service), Toast.LENGTH_SHORT).show();
            }
        } else {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Adds the dashboard without a back stack entry, under its class simple name as tag, so
     * refreshStationFragment can find it and route fragments stack above it.
     */
    private void showStationListFragment() {
        DashboardFragment dashboardFragment = DashboardFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().add(R.id.fragment_placeholder, dashboardFragment, DashboardFragment.class.getSimpleName()).commit();
    }

    private void showSplashScreen() {
        Log.d(TAG, "showSplashScreen");
        startActivityForResult(new Intent(this, SplashActivity.class), 1000);
    }

    /**
     * With GPS on and the service not yet started, StationService is restarted only if alert
     * stations exist, yet serviceStarted is set either way, so later resumes skip the restart.
     * With GPS off the flag is reset and the service stopped.
     */
    private void processLocationEnabled() {
        Log.d(TAG, "processLocationEnabled");
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        if ( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {

            if (!serviceStarted) {
                // start the station alert service
                if (StationApplication.getInstance().getAlertStations().size() > 0) {
                    stopStationService();
                    startService(new Intent(this, StationService.class));
                }
            }
            serviceStarted = true;
        } else {
            serviceStarted = false;
            stopStationService();
        }
    }

    /**
     * Not cancelable: the user must pick yes, which opens the location source settings, or no,
     * which only closes the dialog.
     */
    private void buildAlertMessageNoGps() {
        Log.d(TAG, "buildAlertMessageNoGps");

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.do_you_want_to_enable_gps))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Called only after lastLocation has been assigned. It sends the coordinates to
     * StationAlertService.updateDistance and passes the fix to a route fragment if one is in the
     * placeholder.
     */
    private void notifyLocationChanged() {
        StationAlertService.updateDistance(this, lastLocation.getLatitude(), lastLocation.getLongitude());

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment f = fragmentManager.findFragmentById(R.id.fragment_placeholder);
        if (f != null) {
            if (f instanceof RouteFragment) {
                ((RouteFragment) f).updateLocation(lastLocation);
            }
        }
    }

    /**
     * Reports are allowed only within 100 m of the station selected in the route fragment; with no
     * route fragment the station is null and the toast is shown.
     */
    private void reportDelay() {
        Station station = getSelectedStation();
        if ((station == null) || (station.getDistance() > 100.0)) {
            Toast.makeText(this, getString(R.string.report_must_be_done_at_station), Toast.LENGTH_LONG).show();
        } else {
            showDelayReportDialog();
        }
    }

    /**
     * Also opened by OnTokenAcquired once a token is stored. The title uses the selectedStation
     * field, not the route fragment's selection.
     */
    private void showDelayReportDialog() {
        Log.d(TAG, "onReportDelayed");
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_delay_report);
        dialog.setCanceledOnTouchOutside(true);
        String descriptionText = getResources().getString(R.string.report_delayed) + " - " + selectedStation.getName();
        //noinspection ConstantConditions
        ((TextView) dialog.findViewById(R.id.delayed_description)).setText(descriptionText);

        ((Button)dialog.findViewById(R.id.button_send_report)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "View.OnClickListener- " + view.getId());
                int delayDuration;
                RadioGroup group = (RadioGroup)dialog.findViewById(R.id.radio_delay_group);
                // Maps the chosen option to minutes: light 5, medium 30, long 60. With nothing
                // chosen the value is 0, no report is sent and the dialog still closes.
                switch(group.getCheckedRadioButtonId()) {
                    case R.id.delayed_light:
                        delayDuration = 5;
                        break;
                    case R.id.delayed_medium:
                        delayDuration = 30;
                        break;
                    case R.id.delayed_long:
                        delayDuration = 60;
                        break;
                    default:
                        delayDuration = 0;
                        break;
                }
                if (delayDuration > 0) {
                    sendDelayReport(delayDuration);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Only route fragments are added to the back stack, so popping the top entry removes the route
     * and leaves the dashboard showing.
     */
    private void showDashboard() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Runs for each UPDATE_DISTANCE broadcast and refreshes whichever fragments are present.
     */
    private void onDistanceUpdate() {
        if (!distanceUpdatePending) {
            distanceUpdatePending = true;
        }
        refreshRouteFragment();
        refreshStationFragment();
    }

    /**
     * Looks the dashboard up by the tag given in showStationListFragment and passes lastLocation,
     * which is null before the first fix.
     */
    private void refreshStationFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment f = fragmentManager.findFragmentByTag(DashboardFragment.class.getSimpleName());
        if (f != null) {
            if (f instanceof DashboardFragment) {
                ((DashboardFragment) f).onLocationUpdated(lastLocation);
            }
        }
    }

    private void initializeActionBar() {
        Log.d(TAG, "initializeActionBar");
        ActionBar actionBar = getSupportActionBar();
        // The toolbar is installed later by initializeDrawer, so the bar may be absent when this
        // runs, and the guard skips setup in that case.
        if (actionBar != null) {
            actionBar.setTitle(R.string.app_name);
            actionBar.setSubtitle(R.string.malaysia);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setLogo(R.drawable.ic_launcher);
            actionBar.setDisplayUseLogoEnabled(true);
        }
    }

    /**
     * Passes the last coordinates only when a fix exists. The chosen station comes back under
     * request 1003 and goes to handleFocusIntent.
     */
    private void openSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        if (lastLocation != null) {
            intent.putExtra("last_latitude", lastLocation.getLatitude());
            intent.putExtra("last_longitude",lastLocation.getLongitude());
        }
        startActivityForResult(intent, 1003);
    }

    private void openFacebookPage() {
        //noinspection ConstantConditions
        startActivity(FacebookIntents.createViewIntent(
                getPackageManager(),
                "https://www.facebook.com/example.page"
        ));
    }

    /**
     * Expanding the menu scrolls the route list to the selected station with animation. Both mini
     * buttons share this activity's onClick.
     */
    private void initializeFab() {
        Log.d(TAG, "initializeFab");
        fabMenu = (FloatingActionsMenu) findViewById(R.id.fab_main_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                focusClosestLocation(true);
            }

            @Override
            public void onMenuCollapsed() {

            }
        });

        shareLocationFab = (FloatingActionButton) findViewById(R.id.fab_share_location);
        //noinspection ConstantConditions
        shareLocationFab.setOnClickListener(this);

        sendDelayFab =(FloatingActionButton) findViewById(R.id.fab_send_delay_report);
        //noinspection ConstantConditions
        sendDelayFab.setOnClickListener(this);
    }

    /**
     * The emulator is registered as a test device, so ads requested from it are test ads.
     */
    private void initializeAds() {
        Log.d(TAG, "initializeAds");

        adView = (AdView) findViewById(R.id.adView);
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        adBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        AdRequest adRequest = adBuilder.build();
        adView.loadAd(adRequest);
    }

    /**
     * UPDATE_DISTANCE refreshes the fragments and GET_STATION_PATH logs the path. RESULT_FAILED
     * stops StationService and toasts the message extra the service supplied.
     */
    private void createRouteReceiver() {
        routeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "com.bradetia.my.stationalert.ACTION.UPDATE_DISTANCE": {
                        onDistanceUpdate();
                        break;
                    }
                    case "com.bradetia.my.stationalert.ACTION.GET_STATION_PATH": {
                        logStationPath(intent);
                        break;
                    }
                    case "com.bradetia.my.stationalert.service.RESULT_FAILED": {
                        stopStationService();
                        String message = intent.getStringExtra("com.bradetia.my.stationalert.service.RESULT_MESSAGE");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        break;
                    }

                }
            }
        };
    }

    private void stopStationService() {
        stopService(new Intent(this, StationService.class));
    }

    /**
     * Reads the path map and logs each station as name[id|line], in the map's insertion order; the
     * Integer values are not read.
     */
    private void logStationPath(Intent intent) {
        double distance = intent.getDoubleExtra("com.bradetia.my.stationalert.EXTRA.DISTANCE", 0);
        LinkedHashMap<Station, Integer> path =
                (LinkedHashMap<Station, Integer>) intent.getSerializableExtra("com.bradetia.my.stationalert.EXTRA.STATION_PATH");

        Set<Map.Entry<Station, Integer>> set = path.entrySet();
        for (Map.Entry<Station, Integer> stationEntry : set) {
            Station s = stationEntry.getKey();
            Log.d(TAG, s.getName() + "[" + s.getId() + "|" + s.getServiceLineId() +"]");
        }
    }

    private void initializeDrawer() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the toolbar's navigation button to the drawer; syncState sets the icon to match the
        // drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // find the menu that is supposed to hold the railway destinations
        railwayMenuItem = navigationView.getMenu().getItem(1);
        int itemId = 0;
        for ( Map.Entry<Integer, Integer> entry : StationApplication.getInstance().getLineNames().entrySet()) {
            SubMenu submenu = railwayMenuItem.getSubMenu();
            // Each line entry becomes a checkable item: group railway_lines, line id as item id, a
            // running index as order and the name resource as title, so menu order follows the
            // map's entry order.
            submenu.add(R.id.railway_lines, entry.getKey(), itemId++, entry.getValue()).setCheckable(true);
        }
    }


    /**
     * Passes -1 as the station id when no particular station is requested.
     */
    private void selectRoute(int routeId) {
        fabMenu.setVisibility(View.VISIBLE);
        showRoute(routeId, -1);
    }


    private void refreshRouteFragment() {
        Log.d(TAG, "refreshRouteFragment");
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment f = fragmentManager.findFragmentById(R.id.fragment_placeholder);
        if (f != null) {
            if (f instanceof RouteFragment) {
                ((RouteFragment) f).refreshAdapter();
            }
        }
    }

    /**
     * Does nothing unless the placeholder currently holds a RouteFragment.
     */
    private void focusClosestLocation(boolean animate) {
        Log.d(TAG, "focusClosestLocation");

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment f = fragmentManager.findFragmentById(R.id.fragment_placeholder);
        if (f != null) {
            if (f instanceof RouteFragment) {
                ((RouteFragment) f).scrollToSelected(animate);
            }
        }
    }

    /**
     * Returns null unless the fragment findFragmentById gives for the placeholder is a
     * RouteFragment; shareLocation and reportDelay both depend on this.
     */
    Station getSelectedStation() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment f = fragmentManager.findFragmentById(R.id.fragment_placeholder);
        if (f != null) {
            if (f instanceof RouteFragment) {
                return ((RouteFragment) f).getSelectedStation();
            }
        }
        return null;
    }

    /**
     * Pops any current route first, so the back stack keeps at most one route above the dashboard.
     * The pop and the add are queued transactions run in that order. The active route id is kept
     * in memory and in preferences before the new fragment is built.
     */
    private void showRoute(int routeId, int stationId) {

        FragmentManager fragmentManager = getSupportFragmentManager();

        fragmentManager.popBackStack();
        activeRouteId = routeId;
        preferences.edit().putInt("PREFERENCE_ACTIVE_ROUTEID", activeRouteId).apply();
        // getLineName returns the string resource id of the route's name, read from the order map
        // filled in populateRailwayMenu.
        int routeNameId = StationApplication.getInstance().getLineName(routeId);
        // The title comes from the line name resource; for example, route 4 resolves to the
        // resource put for 4 in populateRailwayMenu.
        RouteFragment routeFragment = RouteFragment.newInstance(routeId, stationId, getResources().getString(routeNameId));
        fragmentManager.beginTransaction()
                .add(R.id.fragment_placeholder, routeFragment, RouteFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();
        routeFragment.setLocation(lastLocation);

    }
    /**
     * The report records station id, user uid, delay minutes and the station's service line as
     * route id. push stores it as a new child with a generated key under "delayed".
     */
    private void sendDelayReport(int delayDuration) {
        // Without a signed-in user (sign-in pending or failed) no report is sent.
        if (selectedStation != null && currentUser != null) {
            Log.d(TAG, "setStationDelayedDuration- " + delayDuration);
            DelayInformation di = new DelayInformation();
            di.setStationId(selectedStation.getId());
            di.setUserId(currentUser.getUid());
            di.setDelayDuration(delayDuration);
            di.setRouteId(selectedStation.getServiceLineId());
            FirebaseDatabase.getInstance().getReference("delayed").push().setValue(di);
        }
    }

    /**
     * Fills the app-wide maps for line ids 1 to 10, keyed by the same ids used as route ids and
     * drawer item ids: one maps each id to its name resource, the other to its colour resource.
     */
    private void populateRailwayMenu() {
        Log.d(TAG, "initializeAdapter");

        LinkedHashMap<Integer, Integer> orderMap = StationApplication.getInstance().getLineNames();
        orderMap.put(7, R.string.north_south_line);
        orderMap.put(8, R.string.east_south_line);
        orderMap.put(4, R.string.kelana_jaya_line);
        orderMap.put(5, R.string.ampang_line);
        orderMap.put(6, R.string.sri_petaling_line);
        orderMap.put(3, R.string.monorail_line);
        orderMap.put(2, R.string.perlabuhan_klang_line);
        orderMap.put(1, R.string.seremban_line);
        orderMap.put(9, R.string.klia_transit_line);
        orderMap.put(10, R.string.sungai_buloh_line);

        // associate each line with the colour that helps to identify it.
        HashMap<Integer, Integer> colorMap = StationApplication.getInstance().getLineColors();
        colorMap.put(4, R.color.kelana_jaya_line);
        colorMap.put(5, R.color.ampang_line);
        colorMap.put(6, R.color.sri_petaling_line);
        colorMap.put(3, R.color.monorail_line);
        colorMap.put(2, R.color.perlabuhan_klang_line);
        colorMap.put(1, R.color.seremban_line);
        colorMap.put(7, R.color.north_south_line);
        colorMap.put(8, R.color.east_south_line);
        colorMap.put(9, R.color.klia_express_line);
        colorMap.put(10, R.color.sungai_buloh_line);
    }

    /**
     * Checks only the item whose id equals itemId and unchecks the rest, so -1 clears every line
     * item.
     */
    private void checkRailwayItem(int itemId) {
        for (int count = 0; count < railwayMenuItem.getSubMenu().size(); count++) {
            SubMenu subMenu = railwayMenuItem.getSubMenu();
            MenuItem item = subMenu.getItem(count);
            item.setChecked(item.getItemId() == itemId);
        }
    }

    /**
     * Asks for high-accuracy fixes every 5000 ms and accepts none faster than that.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(5000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void clearDistancePending() {
        distanceUpdatePending = false;
    }
    /**
     * Guarded because the request fails without a connection; onConnected is where it is normally
     * reached.
     */
    private void startLocationUpdates() {
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest , this);
        }
    }

    /**
     * Below API 23, permissions are granted at install, so the check is skipped and true is
     * returned.
     */
    private boolean hasPermission(final String perm) {
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Looks up the account by the stored email and requests an "oauth2:email" token. With a null
     * handler the result comes to OnTokenAcquired on the main thread.
     */
    private void requestAuthToken() {
        Log.d(TAG, "requestToken");
        String accountEmail = accountStore.getUser();
        final Account account = getAccountFromEmail(accountEmail);
        String scopes = "oauth2:email";
        accountManager.getAuthToken(account, scopes, null, this, new OnTokenAcquired(), null);
    }

    /**
     * Invalidates the cached token for the com.google account type and clears it from the store,
     * so the next request cannot reuse it.
     */
    private void invalidateAuthToken() {
        Log.d(TAG, "invalidateToken");
        AccountManager.get(this).invalidateAuthToken("com.google", accountStore.getToken());
        accountStore.setToken(null);
    }

    /**
     * Matches the account name exactly (case-sensitive) against every com.google account, and
     * returns null when none matches.
     */
    private Account getAccountFromEmail(String email) {
        Account[] accounts = accountManager.getAccountsByType("com.google");
        for (Account account : accounts) {
            if (account.name.equals(email)) {
                return account;
            }
        }
        return null;
    }

    /**
     * The null check makes repeated calls harmless. The listener starts listenForDelays only for a
     * new or different uid, so repeated callbacks for the same user do not query again. When
     * signed out, it signs in anonymously, and a successful sign-in calls the listener again with
     * a user.
     */
    private void initializeFirebase() {
        if (firebaseAuth == null) {
            Log.d(TAG, "initializeFirebase");
            accountManager = AccountManager.get(this);
            accountStore = new AuthStore(this);
            firebaseAuth = FirebaseAuth.getInstance();
            authStateListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                    FirebaseUser user = firebaseAuth.getCurrentUser();
                    if (user != null) {
                        // user is signed in
                        if (currentUser == null || !currentUser.getUid().equals(firebaseAuth.getCurrentUser().getUid())) {
                            // Proceed with dealing with the authenticated user
                            listenForDelays();
                        }
                        currentUser = user;
                    } else {
                        // user is signed out
                        signInAnonymously();
                    }
                }
            };
        }
    }

    /**
     * Only logs the outcome; the listener is bound to the activity, so it is dropped once the
     * activity stops.
     */
    private void signInAnonymously() {
        firebaseAuth.signInAnonymously().addOnCompleteListener(MainActivity.this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "Anonymous authentication success");
                } else {
                    Log.d(TAG, "Anonymous authentication failed " + task.getException());
                }
            }
        });
    }

    /**
     * First reads once every report whose timeStamp falls within the last 3600000 ms (one hour),
     * then attaches a child listener over the same window. The start of the window is taken from
     * the clock at each call.
     */
    private void listenForDelays() {
        Log.d(TAG, "initializeDelayDocuments");
        delayReference = FirebaseDatabase.getInstance().getReference("delayed");
        // reports from the last hour
        Query query = delayReference.orderByChild("timeStamp").startAt(System.currentTimeMillis() - 3600000L);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                long children = dataSnapshot.getChildrenCount();
                if (children != 0) {
                    Log.d(TAG, "ValueEventListener::onDataChange- " + dataSnapshot);
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        DelayInformation delayInformation = ds.getValue(DelayInformation.class);
                        if (delayInformation != null && delayInformation.getTimeStampLong() != null) {
                            // One station id can map to several Station objects, and each of them
                            // gets the same delay status.
                            List<Station> stations = StationApplication.getInstance().getStationsById(delayInformation.getStationId());
                            for (Station s : stations) {
                                long now = System.currentTimeMillis();
                                long delayTimeStamp = delayInformation.getTimeStampLong();
                                // Minutes become milliseconds. For example, a 30-minute report
                                // made 10 minutes ago gives duration 1800000 and span 600000, so
                                // the station stays delayed and message 1003 is posted to fire in
                                // 1200000 ms.
                                long delayDuration = delayInformation.getDelayDuration() * 60 * 1000;
                                long delaySpan = now - delayTimeStamp;
                                Log.d(TAG, "data- " + s.getId() + ", " + now + ", " + delayTimeStamp + ", " + delayDuration + ", " + delaySpan );
                                // A report older than its own duration is already expired, so its
                                // stations are reset to status 0 and no timer is set.
                                if (delaySpan > delayDuration) {
                                    s.setDelayStatus(0);
                                } else {
                                    // set alarm to remove the delay when it expires
                                    s.setDelayStatus(delayInformation.getDelayDuration());

                                    Message msg = handler.obtainMessage(1003, s.getId(), 0);
                                    handler.sendMessageDelayed(msg, delayTimeStamp + delayDuration - now);
                                }
                            }
                        }
                    }
                    refreshRouteFragment();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "ValueEventListener::onCancelled- " + databaseError);
            }
        });
        // Created and attached only once per activity; later user changes repeat the one-time read
        // but keep this listener.
        if (delayChildListener == null) {
            delayChildListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    // Applies the same expiry arithmetic as the one-time read to each report added
                    // within the window.
                    DelayInformation d = dataSnapshot.getValue(DelayInformation.class);
                    long now = System.currentTimeMillis();
                    long delayTimeStamp = d.getTimeStampLong();
                    long delayDuration = d.getDelayDuration() * 60 * 1000;
                    long delaySpan = now - delayTimeStamp;
                    List<Station> stations = StationApplication.getInstance().getStationsById(d.getStationId());
                    for (Station s1 : stations) {
                        Log.d(TAG, "data- " + s1.getId() + ", " + now + ", " + delayTimeStamp + ", " + delayDuration + ", " + delaySpan );
                        if (delaySpan > delayDuration) {
                            s1.setDelayStatus(0);
                        } else {
                            // set alarm to remove the delay when it expires
                            s1.setDelayStatus(d.getDelayDuration());
                            Message msg = handler.obtainMessage(1003, s1.getId(), 0);
                            handler.sendMessageDelayed(msg, delayTimeStamp + delayDuration - now);
                            // The thank-you snackbar appears only for reports whose userId equals
                            // the current user's uid; the empty action just lets the user dismiss
                            // it.
                            if (currentUser != null && currentUser.getUid().equals(d.getUserId())) {
                                Snackbar.make(findViewById(R.id.coordinator_layout), getString(R.string.thank_you_report_delayed), Snackbar.LENGTH_LONG)
                                        .setAction(getString(R.string.dismiss), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }).show();
                            }
                        }
                    }
                    refreshRouteFragment();
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }
            };
            delayReference.orderByChild("timeStamp").startAt(System.currentTimeMillis() - 3600000L).addChildEventListener(delayChildListener);
        }
    }

    /**
     * Reached from message 1003 when a delay runs out; it clears the status of every Station
     * sharing the id and refreshes only the route fragment.
     */
    private void clearStationDelays(int stationId) {
        List<Station> stations = StationApplication.getInstance().getStationsById(stationId);
        if (stations != null) {
            for (Station s : stations) {
                s.setDelayStatus(0);
            }
            refreshRouteFragment();
        }
    }


    /**
     * The activity receives both connection callbacks; the connection itself is opened in onResume
     * and closed in onPause.
     */
    private void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * If the result carries an intent, the user must approve access first, so it is launched under
     * 1002 and approval retries the request; otherwise the token is stored and the delay dialog
     * opens. Any failure is logged and rethrown unchecked.
     */
    private class OnTokenAcquired implements AccountManagerCallback<Bundle> {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            Log.d(TAG, "onTokenAcquired:run- " + future);
            try {
                Bundle bundle = future.getResult();
                Intent launch = (Intent) bundle.get(AccountManager.KEY_INTENT);
                if (launch != null) {
                    startActivityForResult(launch, 1002);
                } else {
                    String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                    accountStore.setToken(token);
                    showDelayReportDialog();
                }
            } catch (Exception exception) {
                Log.d(TAG, "Error: " + exception.toString());
                throw new RuntimeException(exception);
            }
        }
    }
}
