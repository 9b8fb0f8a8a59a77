/*
 * Binds one route's stations to list rows and turns row actions into station changes. getView
 * reuses each row's views through a ViewHolder kept in the row's tag, and it sets every visible
 * state on each call because rows are recycled. Selecting a row shows its action area; the caller
 * is expected to call setSelectedPosition first and then setRouteDistance and setDrivingDistance,
 * because selection resets both distances to -2. Toggling a row's alert switch updates the
 * Station, writes the flag through StationDatabase and then calls the listener, and Show in map
 * also goes to the listener, so setListener must be called before either is used.
 */
package com.bradetia.my.stationalert.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.bradetia.my.stationalert.R;
import com.bradetia.my.stationalert.database.StationDatabase;
import com.bradetia.my.stationalert.model.RouteData;
import com.bradetia.my.stationalert.model.Station;

public class StationAdapter extends BaseAdapter {

    public interface StationActionListener {
        void onAlertChanged(Station station);

        void onShowInMap(Station station);
    }

    private static final String TAG = StationAdapter.class.getSimpleName();
    Context context;
    RouteData routeData;
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;
    /**
     * stopCount, routeDistance and drivingDistance use sentinels: -2 after a selection change, -1
     * for a driving distance still being calculated, 0 for none. getView shows not_available for
     * every case except positive values and a driving distance of -1.
     */
    private int stopCount;
    private double routeDistance;
    private double drivingDistance;
    boolean scrolling = false;
    StationActionListener listener;
    /**
     * Reads the row position from the switch's tag, which getView sets on every bind, so a
     * recycled switch acts on the station it currently shows. A StationDatabase is opened and
     * closed for each toggle, and the listener is told only after the write.
     */
    private CompoundButton.OnCheckedChangeListener alertToggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Integer index = (Integer) buttonView.getTag();
            Station station = getStation(index);
            if (station != null) {
                station.setAlert(isChecked);
                StationDatabase database = new StationDatabase(context);
                database.open();
                database.updateAlert(station.getId(), isChecked);
                database.close();
                listener.onAlertChanged(station);

            }
        }
    };

    public StationAdapter(Context context) {
        this.context = context;
    }

    public void setDrivingDistance(double drivingDistance){
        this.drivingDistance = drivingDistance;
    }

    /**
     * Choosing the selected row again clears the selection. Distances are reset to -2 on every
     * call so a previous row's values are never shown for the new one; with -2, getView falls back
     * to not_available until the caller supplies fresh values.
     */
    public void setSelectedPosition(int index) {
        routeDistance = -2;
        drivingDistance = -2;
        stopCount = -2;
        if (index == selectedPosition) {
            selectedPosition = -1;
        } else {
            selectedPosition = index;
        }
    }

    /**
     * These values are shown only on the selected row, and only when both are positive.
     */
    public void setRouteDistance(int stopCount, double routeDistance) {
        this.stopCount = stopCount;
        this.routeDistance = routeDistance;
    }

    public void setListener(StationActionListener listener) {
        this.listener = listener;
    }

    public void setRouteData(RouteData routeData) {
        this.routeData = routeData;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public Station getStation(int position) {
        // Out-of-range positions and a missing route give null instead of an exception.
        if (position < 0 || routeData == null || position > routeData.getStationList().size() - 1) {
            return null;
        }
        return routeData.getStationList().get(position);
    }

    /**
     * Compares by id against the route's nearest station and returns -1 when there is no route, no
     * nearest station or no match.
     */
    public int getNearestStationPosition() {
        if (routeData != null && routeData.getNearestStation() != null) {
            int index = 0;
            for (Station station : routeData.getStationList()) {
                if (station.getId() != routeData.getNearestStation().getId()) {
                    index++;
                } else {
                    return index;
                }
            }
        }
        return -1;

    }

    public Station findStationById(int id) {
        if (routeData != null) {
            for (Station station : routeData.getStationList()) {
                if (station.getId() == id) {
                    return station;
                }
            }
        }
        return null;
    }

    /**
     * Unlike the id-based lookups, this compares references, so the next station must be the very
     * object held in the list.
     */
    public int getNextStationPosition() {
        if (routeData != null) {
            for (int i = 0; i < routeData.getStationList().size(); i++) {
                if (routeData.getStationList().get(i) == routeData.getNextStation()) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int getStationPositionById(int id) {
        if (routeData != null) {
            int index = 0;
            for (Station station : routeData.getStationList()) {
                if (station.getId() != id) {
                    index++;
                } else {
                    return index;
                }
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return routeData == null ? 0 : routeData.getStationList().size();
    }

    @Override
    public Object getItem(int position) {
        return getStation(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent. The ViewHolder is stored in the tag so later binds of
            // this row skip the findViewById calls.
            convertView = inflater.inflate(R.layout.station_item, null);
            viewHolder = new ViewHolder();
            viewHolder.stationIdView = (TextView) convertView.findViewById(R.id.station_id);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.station_title);
            viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.station_description);
            viewHolder.connectorBottomView = convertView.findViewById(R.id.station_connector_bottom);
            viewHolder.stationView = convertView.findViewById(R.id.station_view);
            viewHolder.alertSwitch = (Switch) convertView.findViewById(R.id.toggle_station_alert);
            viewHolder.alertNotAvailableView = (TextView) convertView.findViewById(R.id.alert_not_available);
            viewHolder.delayedView = convertView.findViewById(R.id.station_delayed);
            viewHolder.actionLayout = convertView.findViewById(R.id.station_action_layout);
            viewHolder.alertLayout = convertView.findViewById(R.id.station_alert_layout);
            viewHolder.routeDistanceView = (TextView) convertView.findViewById(R.id.route_distance_value);
            viewHolder.drivingDistanceView = (TextView) convertView.findViewById(R.id.driving_distance_value);
            viewHolder.showInMapView = convertView.findViewById(R.id.show_in_map);
            viewHolder.pinUpView = convertView.findViewById(R.id.pin_direction_up);
            viewHolder.pinDownView = convertView.findViewById(R.id.pin_direction_down);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Station station = getStation(position);

        viewHolder.actionLayout.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);

        // Cleared before the station check so that a row bound to no station keeps no click
        // handler from its previous use.
        viewHolder.showInMapView.setOnClickListener(null);

        if (station != null) {
            viewHolder.showInMapView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onShowInMap(station);
                }
            });

            viewHolder.stationIdView.setTag(station.getId());
            viewHolder.stationIdView.setText(station.getStationId());

            // Both are reference comparisons against the route's next and previous stations. If
            // one station is both, the next-station handling wins because of the else-if below.
            boolean isClosest = routeData.getNextStation() == station;
            boolean isLastPassed = routeData.getPreviousStation() == station;
            // Both pins start hidden because rows are recycled. Up shows only on the next station
            // moving UP, and down only on the previous station moving DOWN.
            viewHolder.pinDownView.setVisibility(View.INVISIBLE);
            viewHolder.pinUpView.setVisibility(View.INVISIBLE);
            if (isClosest) {
                if (routeData.getDirection() == RouteData.DIRECTION.UP)
                    viewHolder.pinUpView.setVisibility(View.VISIBLE);
            } else if (isLastPassed) {
                if (routeData.getDirection() == RouteData.DIRECTION.DOWN)
                    viewHolder.pinDownView.setVisibility(View.VISIBLE);
            }

            viewHolder.titleView.setText(station.getName());
            viewHolder.titleView.setTag(station.getId());

            // With stopCount 3 and routeDistance 2450 metres this shows "3 <station text> (2.45
            // km)". Any row that is not selected, or any value of zero or below, shows
            // not_available.
            if (position == selectedPosition && stopCount > 0 && routeDistance > 0) {
                String stopCountText = String.format("%d %s (%.2f km)", stopCount, context.getString(R.string.station), routeDistance / 1000d);
                viewHolder.routeDistanceView.setText(stopCountText);
            } else {
                viewHolder.routeDistanceView.setText(context.getString(R.string.not_available));
            }
            // Applies to every row, not only the selected one. 1234 metres shows "1.23 km", -1
            // shows calculating, and 0, -2 or any other value shows not_available.
            if (drivingDistance > 0) {
                viewHolder.drivingDistanceView.setText(String.format("%.2f km", drivingDistance / 1000));
            } else if (drivingDistance == 0) {
                viewHolder.drivingDistanceView.setText(context.getString(R.string.not_available));
            }else if(drivingDistance == -1){
                viewHolder.drivingDistanceView.setText(context.getString(R.string.calculating));
            }else{
                viewHolder.drivingDistanceView.setText(context.getString(R.string.not_available));
            }

            String stationDescription = "";
            // Any non-zero delay status shows the delayed marker, but only 5, 30 and 60 add
            // description text; other values show the marker with no text.
            if (station.getDelayStatus() != 0) {
                viewHolder.delayedView.setVisibility(View.VISIBLE);
                switch (station.getDelayStatus()) {
                    case 5:
                        stationDescription = stationDescription + context.getString(R.string.short_delay_description);
                        break;
                    case 30:
                        stationDescription = stationDescription + context.getString(R.string.medium_delay_description);
                        break;
                    case 60:
                        stationDescription = stationDescription + context.getString(R.string.long_delay_description);
                        break;
                    default:
                        break;
                }
            } else {
                viewHolder.delayedView.setVisibility(View.GONE);
            }
            // Adds a separating space only when delay text is present, ahead of the location text
            // below.
            if (stationDescription.length() > 0) {
                stationDescription = stationDescription + " ";
            }

            boolean atStation = false;
            // Only the next station gets location text. Under 100 metres counts as being at the
            // station, so 85 gives you_are_here and 1500 gives the distance label followed by "
            // 1.50 km".
            if (isClosest) {
                if (station.getDistance() < 100.0d) {
                    atStation = true;
                    stationDescription += context.getResources().getString(R.string.you_are_here);
                } else {
                    stationDescription = stationDescription + context.getResources().getString(R.string.distance) +
                            String.format(" %.2f km", station.getDistance() / 1000);

                }
            }

            viewHolder.descriptionView.setText(stationDescription);
            if (stationDescription != null && stationDescription.length() > 0) {
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.descriptionView.setVisibility(View.GONE);
            }

            // mutate() gives this row its own drawable state, so the stroke and fill set below do
            // not spread to other rows sharing the same background.
            GradientDrawable drawable = (GradientDrawable) viewHolder.stationView.getBackground().mutate();
            int color = context.getResources().getColor(station.getServiceLineColor());
            if (color != Color.WHITE) {
                viewHolder.connectorBottomView.setBackgroundColor(color);
                // Converts 4 dp to pixels and rounds through the +0.5 and the int cast; for
                // example, density 2.0 gives 8.5 and a stroke of 8 px.
                float stroke = (4 * context.getResources().getDisplayMetrics().density + 0.5f);
                drawable.setStroke((int) stroke, color);
            }
            if (drawable == null) {
                Log.d(TAG, "drawable is NULL");
            }
            // Rows at the station and rows for the next station are both bold and differ only in
            // fill colour. Other rows are bold only when selected and get a white fill.
            if (atStation) {
                viewHolder.stationIdView.setTypeface(null, Typeface.BOLD);
                viewHolder.titleView.setTypeface(null, Typeface.BOLD);
                drawable.setColor(context.getResources().getColor(R.color.color_active));
            } else if (isClosest) {
                viewHolder.stationIdView.setTypeface(null, Typeface.BOLD);
                viewHolder.titleView.setTypeface(null, Typeface.BOLD);
                drawable.setColor(context.getResources().getColor(R.color.color_closest));
            } else {
                viewHolder.stationIdView.setTypeface(null, Typeface.NORMAL);
                viewHolder.titleView.setTypeface(null, position == selectedPosition ? Typeface.BOLD : Typeface.NORMAL);
                drawable.setColor(Color.WHITE);
            }

            // The alert area is shown only for stations whose alert is on; INVISIBLE keeps its
            // space in the layout.
            viewHolder.alertLayout.setVisibility(station.isAlert() ? View.VISIBLE : View.INVISIBLE);
            viewHolder.alertSwitch.setTag(position);
            // The listener is detached while the checked state is set, so binding a row never
            // fires a database write; it is then reattached for user toggles.
            viewHolder.alertSwitch.setOnCheckedChangeListener(null);
            viewHolder.alertSwitch.setChecked(station.isAlert());
            viewHolder.alertSwitch.setOnCheckedChangeListener(alertToggleListener);

            if(station.isDisabled()){
                viewHolder.alertNotAvailableView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.alertNotAvailableView.setVisibility(View.INVISIBLE);
            }

            //hide connector for last station
            if (position == getCount() - 1) {
                viewHolder.connectorBottomView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.connectorBottomView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;

    }

    /**
     * Holds the row's views, found once at inflation and reused on every later bind.
     */
    private class ViewHolder {
        TextView stationIdView;
        TextView titleView;
        TextView descriptionView;
        TextView routeDistanceView;
        TextView drivingDistanceView;
        View connectorBottomView;
        View stationView;
        View delayedView;
        Switch alertSwitch;
        TextView alertNotAvailableView;
        View actionLayout;
        View alertLayout;
        View showInMapView;
        View pinUpView;
        View pinDownView;


    }
}
