/*
 * Shows one row per service line with the nearest station on that line, and keeps the rows ordered
 * by that station's straight-line distance. Rows are built in onCreate from the application's line
 * maps. updateNearestStations fills in and sorts the rows each time a view is made or
 * onLocationUpdated brings a new fix, and it asks StationAlertService for driving distances to far
 * stations under request code 100. The reply comes back as a local broadcast, which the receiver
 * registered between onResume and onPause passes to handleDrivingDistances to fill in the rows.
 * Tapping a row that has a station opens a map view of that station.
 */
package com.bradetia.my.stationalert.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradetia.my.stationalert.R;
import com.bradetia.my.stationalert.StationApplication;
import com.bradetia.my.stationalert.adapter.ServiceLineAdapter;
import com.bradetia.my.stationalert.model.RouteData;
import com.bradetia.my.stationalert.model.ServiceLineData;
import com.bradetia.my.stationalert.model.Station;
import com.bradetia.my.stationalert.service.StationAlertService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Use the {@link DashboardFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DashboardFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = DashboardFragment.class.getSimpleName();

    private String param1;
    private String param2;

    /**
     * Set in onAttach and cleared in onDetach; onCreateView calls it, so the host activity must
     * implement DashboardListener.
     */
    private DashboardListener listener;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ServiceLineAdapter adapter;
    /**
     * Row list shared by the sort, the reply handler and the click handler; it is also handed to
     * ServiceLineAdapter, and click positions index straight into it.
     */
    private ArrayList<ServiceLineData> serviceLines;
    private BroadcastReceiver drivingDistanceReceiver;
    /**
     * Read only from the fragment arguments in onCreate and used only by onCreateView;
     * onLocationUpdated uses its own argument and does not store it here.
     */
    private Location lastLocation;

    /**
     * Builds one item per entry of the line names map, passing the key and the value to the
     * constructor. The colour comes from getLineColor with the same key. This runs once, from
     * onCreate(Bundle).
     */
    private void initServiceLines() {
        // A fresh list each call, so a repeated onCreate replaces every row instead of adding to
        // them.
        serviceLines = new ArrayList<>();
        Map<Integer, Integer> map = StationApplication.getInstance().getLineNames();
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            ServiceLineData item = new ServiceLineData(entry.getKey(), entry.getValue());
            item.setServiceLineColor(StationApplication.getInstance().getLineColor(entry.getKey()));
            serviceLines.add(item);
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment DashboardFragment.
     */
    public static DashboardFragment newInstance() {
        DashboardFragment fragment = new DashboardFragment();
        return fragment;
    }

    public DashboardFragment() {
        // Required empty public constructor
    }

    private void onBroadcastReceived(Intent intent) {
        // Only this action is added to the receiver's filter in onResume, so no other case arises.
        switch (intent.getAction()) {
            case "com.bradetia.my.stationalert.ACTION.GET_DRIVING_DISTANCE":
                handleDrivingDistances(intent);
                break;
        }
    }

    /**
     * The nearest station comes from each route's RouteData, not from location; location only
     * decides whether driving distances are requested. A route without data leaves its row's
     * station unchanged.
     */
    private void updateNearestStations(Location location) {
        HashMap<Integer, Location> stationLocations = new HashMap<>();

        for (ServiceLineData item : serviceLines) {
            RouteData route = StationApplication.getInstance().getRouteData(item.getServiceLineId());
            if (route != null) {
                Station s = route.getNearestStation();
                item.setNearestStation(s);

                if (s != null) {
                    // driving distances are only requested for stations at least 2000 away
                    if (location == null || s.getDistance() < 2000.0){
                        continue;
                    }
                    // Keyed by station id so the reply can be matched back to rows; two lines
                    // sharing a nearest station id share one entry.
                    Location loc = new Location("stationLocation");
                    loc.setLatitude(s.getLatitude());
                    loc.setLongitude(s.getLongitude());
                    stationLocations.put(s.getId(), loc);
                }
            }
        }

        //ordering serviceline items
        for (int i=0; i<serviceLines.size(); i++) {
            for (int j = 0; j<serviceLines.size()-1; j++) {
                ServiceLineData first = serviceLines.get(j);
                ServiceLineData second = serviceLines.get(j+1);
                if (first.getNearestStation() == null) {
                    if (second.getNearestStation() != null) {
                        // Removing at j and inserting at j+1 swaps the pair; the other rows keep
                        // their indices.
                        serviceLines.remove(j);
                        serviceLines.add(j+1, first);
                    }
                }
                else if (second.getNearestStation() != null){
                    if (first.getNearestStation().getDistance() > second.getNearestStation().getDistance()) {
                        serviceLines.remove(j);
                        serviceLines.add(j+1, first);
                    }
                }
            }
        }

        // No request is sent when every station is near or location is null; 100 is the code that
        // handleDrivingDistances checks.
        if (stationLocations.size() > 0) {
            StationAlertService.getDrivingDistance(getActivity(), 100, location, stationLocations);
        }
    }

    private void handleDrivingDistances(Intent intent) {
        // RouteFragment listens for the same action with code 1000, so the code keeps replies
        // apart; a missing extra gives -1 and is ignored.
        int requestCode = intent.getIntExtra("com.bradetia.my.stationalert.EXTRA.REQUEST_CODE", -1);
        if (requestCode == 100) {
            // update distance;
            HashMap<Integer, Double> drivingDistances = (HashMap<Integer, Double>) intent.getSerializableExtra("com.bradetia.my.stationalert.EXTRA.DRIVING_DISTANCES");
            // Each row looks up its own station id, so rows whose stations were left out of the
            // request find no entry in the reply.
            for (ServiceLineData item : serviceLines) {
                Station s = item.getNearestStation();
                if (s != null)
                    item.setDrivingDistance(drivingDistances.get(s.getId()));
            }
            // Replies are handled only while the fragment is resumed, which comes after
            // onCreateView has assigned adapter.
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Needs serviceLines already built by onCreate(Bundle). It also needs listener already set by
     * onAttach(Context), because it is called at the end.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Sorts the rows before the adapter is built so the first display is already ordered; with
        // no location argument, no driving request is sent.
        updateNearestStations(this.lastLocation);

        adapter = new ServiceLineAdapter(getActivity(), serviceLines);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new ServiceLineAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                ServiceLineData item = serviceLines.get(position);
                if (item != null && item.getNearestStation() != null) {
                    Station stn = item.getNearestStation();

                    // Builds a maps query from the station's latitude and longitude, with its name
                    // in parentheses.
                    String uriString = "http://maps.google.com/maps?q=loc:" + stn.getLatitude() + "," + stn.getLongitude() + " (" + stn.getName() + ")";;
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uriString));
                    intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                    intent.setData(Uri.parse(uriString));

                    startActivity(intent);
                }
                Log.i(TAG, " Clicked on Item " + position);
            }
        });

        // Tells the host that the dashboard view now exists.
        listener.onDashboardShown();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement DashboardListener fails here, at attach time, rather than
        // later in onCreateView.
        if (context instanceof DashboardListener) {
            this.listener = (DashboardListener)context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnDashboardFragmentListener");
        }
    }

    /**
     * Needs adapter, which is assigned only in onCreateView(LayoutInflater, ViewGroup, Bundle).
     */
    public void onLocationUpdated(Location lastLocation) {
        // Sends a driving request with the new fix whenever any nearest station is far enough
        // away.
        updateNearestStations(lastLocation);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
            // A missing location argument leaves lastLocation null.
            lastLocation = getArguments().getParcelable("com.bradetia.my.stationalert.view.ARGUMENT.LOCATION");
        }
        initServiceLines();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The receiver stays registered until onPause, which comes before this.
        this.listener = null;
    }

    /**
     * The receiver is built once and kept, so onPause() is passed the same instance that was given here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (drivingDistanceReceiver == null) {
            drivingDistanceReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onBroadcastReceived(intent);
                }
            };
        }

        // Only the driving distance action is accepted.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bradetia.my.stationalert.ACTION.GET_DRIVING_DISTANCE");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(drivingDistanceReceiver,
                intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume; a reply that arrives while paused is not
        // delivered to this fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(drivingDistanceReceiver);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface DashboardListener {
        void onDashboardShown();
    }
}
