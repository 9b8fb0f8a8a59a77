/*
 * Lists the stations of one route through StationAdapter and reports selection, alert changes and
 * scroll position to the host through RouteListener. Tapping a station marks it selected and
 * computes two distances from the current location: a straight-line path through the stations
 * between the nearest and the selected one, and a driving distance to the selected one. The
 * driving distance is asked of StationAlertService with request code 1000 and comes back as a
 * local broadcast, handled while the fragment is resumed. The host supplies the location through
 * setLocation or updateLocation, and updateLocation recomputes both distances for the current
 * selection.
 */
package com.bradetia.my.stationalert.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetia.my.stationalert.R;
import com.bradetia.my.stationalert.StationApplication;
import com.bradetia.my.stationalert.adapter.StationAdapter;
import com.bradetia.my.stationalert.model.RouteData;
import com.bradetia.my.stationalert.model.Station;
import com.bradetia.my.stationalert.service.StationAlertService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Use the {@link RouteFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RouteFragment extends ListFragment implements AbsListView.OnScrollListener, StationAdapter.StationActionListener {

    /**
     * These defaults hold until onCreate(Bundle) reads the arguments. An empty routeName splits into a
     * single empty part.
     */
    private int routeId = -1;
    private int stationId = -1;
    private String routeName = "";
    /**
     * Null until the host supplies a fix; while null, updateDestination clears the distances and
     * updateRouteDistances does nothing.
     */
    private Location location;
    /**
     * Built only in onCreate when arguments exist, so instances must come from newInstance;
     * refreshAdapter and scrollToStation check it for null, and the other methods use it directly.
     */
    private StationAdapter routeAdapter;
    private RouteListener listener;
    private BroadcastReceiver drivingDistanceReceiver;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment RouteFragment.
     */
    public static RouteFragment newInstance(int routeId, int stationId, String routeName) {
        RouteFragment fragment = new RouteFragment();
        Bundle bundle = new Bundle();
        // These keys are the ones onCreate reads back.
        bundle.putInt("route_id", routeId);
        bundle.putInt("station_id", stationId);
        bundle.putString("route_name", routeName);
        fragment.setArguments(bundle);
        return fragment;
    }


    public RouteFragment() {
        // Required empty public constructor
    }

    /**
     * Sets the adapter's driving distance to -1 before sending a request, which the reply then
     * replaces; to 0 within 100 metres, with no request; and to -2, along with the route distance,
     * when there is no location or station. Example: at 50 metres it sets 0, and at 250 metres it
     * sets -1 and sends a request.
     */
    private void updateDestination(int position) {
        boolean clearDistanceInfo = true;
        Station stn = routeAdapter.getStation(position);
        if (this.location != null && stn != null) {
            clearDistanceInfo = false;
            Location location1 = new Location("destination");
            location1.setLongitude(stn.getLongitude());
            location1.setLatitude(stn.getLatitude());

            // Location.distanceTo gives straight-line metres.
            double distance = this.location.distanceTo(location1);
            if (distance > 100.0) {
                routeAdapter.setDrivingDistance(-1);
                HashMap<Integer, Location> stationLocations = new HashMap<>();
                stationLocations.put(stn.getId(), location1);
                // Code 1000 keeps these replies apart from DashboardFragment's code 100 on the
                // same action.
                StationAlertService.getDrivingDistance(getActivity(), 1000, location, stationLocations);
            }
            else {
                routeAdapter.setDrivingDistance(0);
            }
        }
        if (clearDistanceInfo) {
            routeAdapter.setDrivingDistance(-2);
            routeAdapter.setRouteDistance(-2, -2);
        }
    }

    private void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {
            case "com.bradetia.my.stationalert.ACTION.GET_DRIVING_DISTANCE":
                handleDrivingDistances(intent);
                break;
        }
    }

    /**
     * Sums straight-line legs from the current location to the lower of the two positions, then
     * station by station up to the higher one. Example: nearest 2 and selected 5 give the points
     * location, 2, 3, 4 and 5, so four legs are summed and setRouteDistance(4, sum) is called.
     */
    private void updateRouteDistances(int selectedPosition) {
        if (this.location == null) {
            return;
        }
        int firstPosition = routeAdapter.getNearestStationPosition();
        int secondPosition = selectedPosition;

        // Swapping lets the selection lie on either side of the nearest station.
        if (firstPosition > secondPosition) {
            secondPosition = firstPosition;
            firstPosition = selectedPosition;
        }

        // After the swap only firstPosition can be negative, for example when no nearest station
        // is known.
        if (firstPosition < 0 || secondPosition < 0) {
            return;
        }

        // Selecting the nearest station itself clears the route distance instead of measuring a
        // single leg.
        if (firstPosition == secondPosition) {
            routeAdapter.setRouteDistance(-2, -2);
            return;
        }

        List<Location> locations = new ArrayList<>();
        locations.add(this.location);

        for (int i=firstPosition; i<routeAdapter.getCount();i++) {
            Station item = routeAdapter.getStation(i);
            // A missing station stops the update and leaves the previous route distance in place.
            if (item == null) return;
            Location location1 = new Location("location1");
            location1.setLongitude(item.getLongitude());
            location1.setLatitude(item.getLatitude());
            locations.add(location1);
            // Stops once the higher position has been added, even if more stations follow.
            if (i >= secondPosition) break;
        }

        double distance = 0;

        for (int i=0; i<locations.size()-1; i++) {
            Location l1 = locations.get(i);
            Location l2 = locations.get(i+1);
            distance = distance + l1.distanceTo(l2);
        }
        // The count is the number of legs, including the one from the current location to the
        // first station.
        routeAdapter.setRouteDistance(locations.size() - 1, distance);
        routeAdapter.notifyDataSetChanged();
    }

    /**
     * Only one station is ever requested under code 1000, so the first non-null value in the reply
     * is taken as its driving distance.
     */
    private void handleDrivingDistances(Intent intent) {
        int requestCode = intent.getIntExtra("com.bradetia.my.stationalert.EXTRA.REQUEST_CODE", -1);
        if (requestCode == 1000) {
            // update distance;
            HashMap<Integer, Double> drivingDistances = (HashMap<Integer, Double>) intent.getSerializableExtra("com.bradetia.my.stationalert.EXTRA.DRIVING_DISTANCES");
            for (Map.Entry<Integer, Double> entry : drivingDistances.entrySet()) {
                if (entry != null && entry.getValue() != null) {
                    double drivingDistance = entry.getValue();
                    routeAdapter.setDrivingDistance(drivingDistance);
                    break;
                }
            }

            routeAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Skipped while scrolling, which onScrollStateChanged sets while the list is not idle.
     */
    public void refreshAdapter() {
        // Also a no-op before onCreate has built the adapter.
        if (routeAdapter != null) {
            if (routeAdapter.isScrolling() == false) {
                routeAdapter.notifyDataSetChanged();
            }
        }
    }

    public int getRouteId() {
        return routeId;
    }

    /**
     * Reads the adapter's nearest station position; -1 gives null.
     */
    public Station getSelectedStation() {
        int selectedPosition = routeAdapter.getNearestStationPosition();
        if (selectedPosition == -1) return null;
        return routeAdapter.getStation(selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_route, container, false);

        // The adapter from onCreate; it is null when the fragment was made without arguments.
        this.setListAdapter(routeAdapter);

        // A name such as "A - B" gives the titles "A" and "B"; a name with no dash fills only the
        // first title.
        String[] arr = routeName.split("-");

        TextView title1 = (TextView)view.findViewById(R.id.title_1);
        TextView title2 = (TextView)view.findViewById(R.id.title_2);

        if (arr.length > 0) {
            title1.setText(arr[0].trim());
        }
        if (arr.length > 1) {
            title2.setText(arr[1].trim());
        }

        // Tells the host that the view for this route now exists.
        this.listener.onRouteShown(routeId);
        return view;
    }

    public void scrollToStation(int stationId) {
        if (routeAdapter != null) {
            // A negative position means the id was not found, and the list is left where it is.
            int pos = routeAdapter.getStationPositionById(stationId);
            if (pos >= 0) {
                getListView().setSelection(pos);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RouteListener) {
            listener = (RouteListener)context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnDashboardFragmentListener");
        }
    }

    /**
     * Only stores the fix; use updateLocation to also recompute the distances.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getInt gives 0 for a missing key, so the -1 defaults are replaced even when a
            // key is absent.
            routeId = getArguments().getInt("route_id");
            stationId = getArguments().getInt("station_id");
            routeName = getArguments().getString("route_name");

            routeAdapter = new StationAdapter(getActivity());

            RouteData data = StationApplication.getInstance().getRouteData(this.routeId);
            routeAdapter.setRouteData(data);
            // Makes this fragment receive the adapter's onAlertChanged and onShowInMap callbacks.
            routeAdapter.setListener(this);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The order is: mark the row, tell the host, redraw, bring a last row fully into view,
        // then compute distances for the new selection.
        routeAdapter.setSelectedPosition(position);
        listener.onStationSelected(this.routeId, position);
        routeAdapter.notifyDataSetChanged();
        if (position == routeAdapter.getCount() - 1) {
            getListView().setSelection(position);
        }
        updateDestination(position);
        updateRouteDistances(position);
    }

    @Override
    public void onAlertChanged(Station station) {
        listener.onStationAlertChanged(station);
        routeAdapter.notifyDataSetChanged();
    }

    public void scrollToSelected(boolean smooth) {
        if (smooth) {
            getListView().smoothScrollToPosition(routeAdapter.getNearestStationPosition());
        }
        else {
            getListView().setSelection(routeAdapter.getNearestStationPosition());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Nothing is recomputed until a row has been selected; the adapter reports a negative position
     * when none is.
     */
    public void updateLocation(Location location) {
        this.location = location;
        if (routeAdapter.getSelectedPosition() >= 0) {
            updateRouteDistances(routeAdapter.getSelectedPosition());
            updateDestination(routeAdapter.getSelectedPosition());
        }
    }

    @Override
    public void onShowInMap(Station stn) {
        if (stn != null) {
            // Builds a maps query from the station's latitude and longitude, with its name in
            // parentheses.
            String uriString = "http://maps.google.com/maps?q=loc:" + stn.getLatitude() + "," + stn.getLongitude() + " (" + stn.getName() + ")";;
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uriString));
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            intent.setData(Uri.parse(uriString));

            startActivity(intent);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item is matched by its title because its id holds a station id; every item is
        // reported as handled.
        if (item.getTitle().equals(getResources().getString(R.string.show_in_map))) {
            int stationId = item.getItemId();
            onShowInMap(routeAdapter.findStationById(stationId));
        }

        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Both the -1 default and the 0 from a missing argument skip the initial scroll.
        if (this.stationId > 0) {
            scrollToStation(this.stationId);
        }
        // onScroll and onScrollStateChanged are called only after this registration.
        getListView().setOnScrollListener(this);
        // Long-pressing a row now builds the menu in onCreateContextMenu.
        registerForContextMenu(getListView());

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // The list's context menu info carries the pressed row's position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        Station stn = routeAdapter.getStation(info.position);

        menu.setHeaderTitle(stn.getName());
        // The station id is used as the item id so onContextItemSelected can find the station again.
        menu.add(0, stn.getId(), 0, getResources().getString(R.string.show_in_map));

    }

    /**
     * Reports the next station only when its position lies in the visible range, and reports null
     * otherwise. Example: firstItem 10 and visibleCount 5 report positions 10 through 14.
     */
    @Override
    public void onScroll(AbsListView view, int firstItem, int visibleCount, int totalCount) {
        // Uses the adapter's next station position, which may differ from the nearest or selected
        // one.
        int position = routeAdapter.getNextStationPosition();
        if (position < 0 || position < firstItem) {
            listener.onActiveStationVisible(getRouteId(), null);
        } else if (position >= firstItem + visibleCount) {
            listener.onActiveStationVisible(getRouteId(), null);
        } else {
            Station station = routeAdapter.getStation(position);
            listener.onActiveStationVisible(getRouteId(), station);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scrolling is set during any non-idle scroll state; refreshAdapter skips refreshing while
        // it is set.
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                routeAdapter.setScrolling(false);
                break;
            default:
                routeAdapter.setScrolling(true);
                break;

        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface RouteListener {
        /**
         * position is the list position of the tapped row, not a station id.
         */
        void onStationSelected(int routeId, int position);
        /**
         * station is null when the next station is off screen or unknown.
         */
        void onActiveStationVisible(int routeId, Station station);
        void onStationAlertChanged(Station station);
        void onRouteShown(int routeId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is built once and kept, so onPause() is passed the same instance that was given
        // here.
        if (drivingDistanceReceiver == null) {
            drivingDistanceReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onBroadcastReceived(intent);
                }
            };
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bradetia.my.stationalert.ACTION.GET_DRIVING_DISTANCE");

        // DashboardFragment listens for the same action, so each reply reaches both fragments and
        // the request code decides which one acts.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(drivingDistanceReceiver,
                intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(drivingDistanceReceiver);
    }
}
