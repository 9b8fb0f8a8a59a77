/*
 * Lets the user pick a destination in the Places autocomplete overlay, marks it and the current
 * location on a map, and lists routes whose stations lead toward it. Picking a place sends
 * StationAlertService a searchNearest request with code 1000 when the launching intent gave no
 * current location, and a searchRoute request with code 1003 otherwise. Results come back as local
 * broadcasts to the receiver that onResume registers and onPause removes. The receiver feeds
 * NearestRouteAdapter through showRouteResults, dispatchNearestResult and updateStationDistance.
 * Tapping a list row finishes with the route and station to focus on.
 */
package com.bradetia.my.stationalert.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bradetia.my.stationalert.R;
import com.bradetia.my.stationalert.StationApplication;
import com.bradetia.my.stationalert.adapter.NearestRouteAdapter;
import com.bradetia.my.stationalert.model.ResultStation;
import com.bradetia.my.stationalert.model.SearchPlaceholder;
import com.bradetia.my.stationalert.model.SearchRouteResult;
import com.bradetia.my.stationalert.model.SearchRouteResultList;
import com.bradetia.my.stationalert.model.Station;
import com.bradetia.my.stationalert.service.StationAlertService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This activity is for searching station.
 */
public class SearchActivity extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback
{

    private static final String TAG = SearchActivity.class.getSimpleName();

    /** Selected place. */
    private Place selectedPlace;

    /** For loading results. */
    private View progressLayout;
    /**
     * resultLayout and progressLayout swap visibility. A pick hides the results and shows
     * progress, and a search-nearest or search-route broadcast reverses this. Distance broadcasts
     * leave both as they are.
     */
    private View resultLayout;
    /** For defining action bar title. */
    private TextView titleView;
    /** For holding results. */
    private NearestRouteAdapter adapter;
    /**
     * Taken from the launching intent. It is null when no usable coordinates came in, and that
     * decides which search a picked place triggers and whether onMapReady draws a marker.
     */
    private Location currentLocation;
    /** Google maps. */
    private GoogleMap map;
    /**
     * enableAutoManage ties this client to the activity's lifecycle. The connected flag records
     * its last reported state.
     */
    private GoogleApiClient apiClient;
    /** For tracking connection status. */
    private boolean connected;
    /**
     * Created in onCreate, registered in onResume for three actions and unregistered in onPause,
     * so broadcasts that arrive while the activity is paused are not delivered to it.
     */
    private BroadcastReceiver receiver;
    /** For showing current location. */
    private Marker currentMarker;
    /** For showing destination location. */
    private Marker destinationMarker;

    /**
     * Handles the result of the place search.
     */
    private void onPlacePicked(int resultCode, Intent data)
    {
        // Any result other than RESULT_OK, such as a cancel, leaves the screen unchanged.
        if(resultCode == RESULT_OK)
        {
            // Old results are hidden and progress is shown until a search broadcast arrives.
            resultLayout.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            Place place = PlaceAutocomplete.getPlace(this, data);
            this.selectedPlace = place;
            titleView.setText(place.getName());
            titleView.setTextColor(Color.WHITE);

            //No current location, search from the selected place only.
            if(currentLocation == null)
            {
                // This code 1000 request comes back as a SEARCH_NEAREST broadcast that
                // dispatchNearestResult sends to applyNearestStationsWithRoute.
                StationAlertService.searchNearest(getBaseContext(),
                        1000,
                        place.getLatLng().latitude, place.getLatLng().longitude);

            }
            //There is a current location, search between it and the selected place.
            else
            {
                // The provider name is only a label for this Location built by hand. The code 1003
                // search below comes back as a SEARCH_ROUTE broadcast handled by showRouteResults.
                Location destinationLocation = new Location("destinationLocation");
                destinationLocation.setLatitude(place.getLatLng().latitude);
                destinationLocation.setLongitude(place.getLatLng().longitude);

                // Only one destination marker is kept, so a new pick replaces the old one.
                if(destinationMarker != null)
                {
                    destinationMarker.remove();
                }
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(place.getLatLng());
                markerOptions.title(String.valueOf(place.getName()));
                destinationMarker = map.addMarker(markerOptions);
                destinationMarker.showInfoWindow();
                // Same camera values as the current-location view in onMapReady.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(place.getLatLng())
                        .zoom(17).bearing(90).tilt(30).build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                //Show nearest stations with route to the selected place.
                StationAlertService.searchRoute(getBaseContext(),
                        1003,
                        currentLocation,
                        String.valueOf(place.getName()),
                        destinationLocation);
            }
        }
    }

    /**
     * Show route results.
     */
    private void showRouteResults(Intent intent)
    {
        // Each SEARCH_ROUTE broadcast replaces the whole list with one placeholder per route
        // result.
        SearchRouteResultList list = intent.getParcelableExtra("com.bradetia.my.stationalert.EXTRA.SEARCH_ROUTE_RESULTS");
        adapter.clear();
        SearchPlaceholder placeholder;
        for(SearchRouteResult result:list.getRouteResults())
        {
            Log.d(TAG, result.getDestination());

            placeholder = new SearchPlaceholder();

            List<ResultStation> resultStations = result.getResultList();
            // The first station is the start and carries the distance to the target, and the last
            // is the end and carries the distance to the destination. With a single station both
            // are the same stop. The route id comes from the end station's service line.
            if(resultStations.size() > 0)
            {
                ResultStation start = resultStations.get(0);
                Station startStation = new Station(StationApplication.getInstance().findStation(start.getRouteId(), start.getStationId()));
                startStation.setDistance(result.getDistanceToTarget());
                placeholder.setStartStation(startStation);

                ResultStation end = resultStations.get(resultStations.size() - 1);
                Station endStation = new Station(StationApplication.getInstance().findStation(end.getRouteId(), end.getStationId()));
                endStation.setDistance(result.getDistanceToDestination());
                placeholder.setEndStation(endStation);

                placeholder.setRouteId(endStation.getServiceLineId());
            }
            // A result with no stations still adds a row, holding only the destination name, a
            // station count of 0 and the station distance.
            placeholder.setDestinationName(result.getDestination());
            placeholder.setTotalStations(resultStations.size());
            placeholder.setStationDistance(result.getStationDistance());
            adapter.add(placeholder);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Update search placeholder's distance.
     */
    private void updateStationDistance(Intent intent)
    {
        // Answers a request from startMonitoring. A missing route id reads as -1 and a missing
        // count or distance as 0. When no placeholder has that route id, nothing changes and the
        // list is not refreshed.
        int routeId = intent.getIntExtra("com.bradetia.my.stationalert.EXTRA.ROUTE_ID", -1);
        int stationCount = intent.getIntExtra("com.bradetia.my.stationalert.EXTRA.STATION_COUNT", 0);
        float distance = intent.getFloatExtra("com.bradetia.my.stationalert.EXTRA.DISTANCE", 0);
        SearchPlaceholder placeholder = adapter.findByRouteId(routeId);
        if(placeholder != null)
        {
            placeholder.setTotalStations(stationCount);
            placeholder.setStationDistance(distance);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Dispatch nearest results based on request code.
     */
    private void dispatchNearestResult(Intent intent)
    {
        // Both codes arrive on the SEARCH_NEAREST action. 1000 builds a new list for the picked
        // place and 1001 updates the start stations of the rows already listed. Any other code, or
        // a missing one read as -1, changes no rows, but the receiver still swaps progress for
        // results.
        int requestCode = intent.getIntExtra("com.bradetia.my.stationalert.EXTRA.REQUEST_CODE", -1);
        switch (requestCode)
        {
            case 1000:
                applyNearestStationsWithRoute(intent);
                break;

            case 1001:
                applyNearestStations(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Updates the start stations of the listed routes with the nearest stations.
     */
    private void applyNearestStations(Intent intent)
    {
        // NEAREST_STATION_BY_ROUTE maps a route id to its nearest station id, and
        // NEAREST_STATION_AND_DISTANCE maps that station id to its distance.
        HashMap<Integer, Float> stationDistances = (HashMap<Integer, Float>)intent.getSerializableExtra("com.bradetia.my.stationalert.EXTRA.NEAREST_STATION_AND_DISTANCE");
        HashMap<Integer, Integer> stationPlaceholders = (HashMap<Integer, Integer>)intent.getSerializableExtra("com.bradetia.my.stationalert.EXTRA.NEAREST_STATION_BY_ROUTE");

        // If either map is missing or empty, the method returns here, leaving the list unchanged
        // and sending no distance requests.
        if(stationDistances == null || stationDistances.size() == 0
                || stationPlaceholders == null || stationPlaceholders.size() == 0)
        {
            return;
        }

        Station station;
        for(Map.Entry<Integer, Integer> stationPlaceholder:stationPlaceholders.entrySet())
        {
            station = StationApplication.getInstance().findStation(stationPlaceholder.getKey(), stationPlaceholder.getValue());
            if(station != null)
            {
                Station nearest = new Station(station);
                nearest.setDistance(stationDistances.get(stationPlaceholder.getValue()));
                // If the nearest station is already the route's end station, the route is removed,
                // because start and end would be the same. Otherwise the nearest station becomes
                // the start. For example, for route 5 with end station 12, a nearest station 12
                // removes the row, while a nearest station 9 makes 9 its start.
                if(adapter.getEndStationId(stationPlaceholder.getKey()) != nearest.getId())
                {
                    adapter.setStartStation(stationPlaceholder.getKey(), nearest);
                }
                else
                {
                    adapter.removeRoute(stationPlaceholder.getKey());
                }
            }
        }

        adapter.notifyDataSetChanged();

        // Requests the distance between the new start and the end of each listed route. The
        // answers arrive through updateStationDistance.
        startMonitoring();
    }

    /**
     * Lists the nearest station of each route with the selected place as destination.
     */
    private void applyNearestStationsWithRoute(Intent intent)
    {
        // Same map layout as in applyNearestStations: route id to station id, and station id to
        // distance.
        HashMap<Integer, Float> stationDistances = (HashMap<Integer, Float>)intent.getSerializableExtra("com.bradetia.my.stationalert.EXTRA.NEAREST_STATION_AND_DISTANCE");
        HashMap<Integer, Integer> stationPlaceholders = (HashMap<Integer, Integer>)intent.getSerializableExtra("com.bradetia.my.stationalert.EXTRA.NEAREST_STATION_BY_ROUTE");

        if(stationDistances == null || stationDistances.size() == 0
                || stationPlaceholders == null || stationPlaceholders.size() == 0)
        {
            return;
        }

        // The list is cleared only after both maps pass the check, so an empty result keeps the
        // earlier list.
        adapter.clear();

        Station station;
        for(Map.Entry<Integer, Integer> stationPlaceholder:stationPlaceholders.entrySet())
        {
            station = StationApplication.getInstance().findStation(stationPlaceholder.getKey(), stationPlaceholder.getValue());
            if(station != null)
            {
                Station start = new Station(station);
                start.setDistance(stationDistances.get(stationPlaceholder.getValue()));
                // onPlacePicked sets selectedPlace before it sends the 1000 request. Each route
                // gets a row with this start station and the place name as destination.
                adapter.addPlaceholder(stationPlaceholder.getKey(), start, (String) selectedPlace.getName());
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Init google maps.
     */
    private void initMap()
    {
        ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    private void readIntentLocation()
    {
        Intent intent = getIntent();
        if(intent != null)
        {
            // A missing extra reads as 0, and a 0 on either axis counts as no location. A point on
            // the equator or the prime meridian therefore also yields null.
            double latitude = intent.getDoubleExtra("last_latitude", 0);
            double longitude = intent.getDoubleExtra("last_longitude", 0);
            if(latitude != 0 && longitude != 0)
            {
                currentLocation = new Location("current_location");
                currentLocation.setLatitude(latitude);
                currentLocation.setLongitude(longitude);
            }
            else
            {
                currentLocation = null;
            }

        }
    }

    /**
     * For setting custom action bar.
     */
    private void setupActionBar()
    {
        // Without a support action bar, none of this is set up and titleView stays null.
        if(getSupportActionBar() != null)
        {
            View actionBarView = LayoutInflater.from(this).inflate(R.layout.search_action_bar, null);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(actionBarView);
            Toolbar parent =(Toolbar)actionBarView.getParent();
            // Sets the start inset to 16 and the end inset to 0, in pixels, on the toolbar that
            // holds the custom view.
            parent.setContentInsetsAbsolute(16, 0);

            titleView = (TextView)findViewById(R.id.action_bar_title);
            findViewById(R.id.search_area).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    openPlacePicker();
                }
            });

            findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * For opening place search.
     */
    private void openPlacePicker()
    {
        try
        {
            // Overlay mode shows the search over this screen, and the result returns to
            // onActivityResult under code 1002. If Play services are missing or need repair, no
            // picker opens and the screen stays as it is.
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(this);
            startActivityForResult(intent, 1002);
        }
        catch (GooglePlayServicesRepairableException e)
        {
            //Do nothing.
        }
        catch(GooglePlayServicesNotAvailableException e)
        {
            //Do nothing.

        }
    }

    /**
     * Create broadcast receiver.
     */
    private void createReceiver()
    {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter registered in onResume lets only these three actions reach the
                // receiver.
                switch (intent.getAction())
                {
                    case "com.bradetia.my.stationalert.ACTION.SEARCH_NEAREST":
                        dispatchNearestResult(intent);
                        // Progress is swapped for results after dispatch, whatever request code
                        // came back.
                        resultLayout.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.INVISIBLE);
                        break;

                    case "com.bradetia.my.stationalert.ACTION.GET_STATION_DISTANCE":
                        updateStationDistance(intent);
                        break;

                    case "com.bradetia.my.stationalert.ACTION.SEARCH_ROUTE":
                        showRouteResults(intent);
                        resultLayout.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.INVISIBLE);
                        break;

                    default:
                        break;
                }
            }
        };

    }

    /**
     * Sends a request to the service for every listed route with both start and end stations.
     */
    private void startMonitoring()
    {
        SearchPlaceholder placeholder;
        Station startStation;
        Station endStation;
        // Walks every adapter row and skips rows that lack a start or an end station. Each request
        // names the start station's service line and both station ids.
        for(int i = 0; i < adapter.getCount(); i++)
        {
            placeholder = adapter.getPlaceholder(i);
            startStation = placeholder.getStartStation();
            endStation = placeholder.getEndStation();
            if(startStation != null && endStation != null)
            {
                StationAlertService.getStationDistance(this, startStation.getServiceLineId(),
                        startStation.getId(), endStation.getId());
            }
        }
    }

    /**
     * Init Views and adapter.
     */
    private void setupList()
    {
        // The content layout is set here, so initMap, which looks up the map fragment, has to run
        // after this.
        setContentView(R.layout.activity_search);

        ListView listView = (ListView)findViewById(R.id.nearest_list);
        // nearest_empty is shown while the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.nearest_empty));

        adapter = new NearestRouteAdapter(this);
        listView.setAdapter(adapter);

        progressLayout = findViewById(R.id.progress_layout);
        resultLayout = findViewById(R.id.result_layout);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The start station is used first, and the end station only when there is no
                // start. With neither, -1 is returned for both route and station. The caller
                // receives RESULT_OK with focus_route and focus_station.
                SearchPlaceholder placeholder = adapter.getPlaceholder(position);
                if(placeholder != null)
                {
                    Station startStation = placeholder.getStartStation();
                    Station endStation = placeholder.getEndStation();
                    int routeId = -1;
                    int stationId = -1;
                    if(startStation != null)
                    {
                        routeId = startStation.getServiceLineId();
                        stationId = startStation.getId();
                    }
                    else if(endStation != null)
                    {
                        routeId = endStation.getServiceLineId();
                        stationId = endStation.getId();
                    }

                    Intent intent = new Intent();
                    intent.putExtra("focus_route", routeId);
                    intent.putExtra("focus_station", stationId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }



    private void buildApiClient()
    {
        // With enableAutoManage the client connects and disconnects with this activity, and
        // connection failures reach onConnectionFailed.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this)
                .addConnectionCallbacks(this)
                .build();
    }

    @Override
    public void onConnected(Bundle connectionHint)
    {
        connected = true;
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        //Do nothing.
    }

    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        connected = false;
    }

    @Override
    public void onMapReady(GoogleMap map)
    {
        // The current location gets an azure marker and the camera moves to it, but only when
        // readIntentLocation found a location.
        this.map = map;
        this.map.getUiSettings().setZoomControlsEnabled(true);

        //Show current location.
        if(currentLocation != null)
        {
            LatLng currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(currentLatLng);
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
            markerOptions.title(getResources().getString(R.string.your_current_location));
            currentMarker = this.map.addMarker(markerOptions);
            currentMarker.showInfoWindow();
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(currentLatLng)
                    .zoom(17).bearing(90).tilt(30).build();
            this.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the place picker's result, code 1002, is handled.
        switch (requestCode)
        {
            case 1002:
                onPlacePicked(resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // setupList must set the content view before initMap looks up the map fragment.
        // readIntentLocation must run before the picker opens so onPlacePicked can see the
        // location. createReceiver must run before onResume registers the receiver.
        setupActionBar();
        setupList();
        readIntentLocation();
        buildApiClient();
        createReceiver();
        initMap();

        // The picker opens right away, so the screen starts with a place search.
        openPlacePicker();

    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Pairs with the registration in onResume, so each resume registers the receiver once and
        // each pause removes it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bradetia.my.stationalert.ACTION.SEARCH_NEAREST");
        intentFilter.addAction("com.bradetia.my.stationalert.ACTION.GET_STATION_DISTANCE");
        intentFilter.addAction("com.bradetia.my.stationalert.ACTION.SEARCH_ROUTE");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

    }
}
