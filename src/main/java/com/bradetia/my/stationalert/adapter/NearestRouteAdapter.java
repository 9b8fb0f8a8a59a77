/*
 * Drives a list in which each row shows a trip from the current location through a start station
 * and an end station to a searched destination. Callers fill and edit an in-memory list of
 * SearchPlaceholder entries with add, addPlaceholder, setStartStation and removeRoute, looking
 * entries up by route id, and getView reads that list by position. Rows are recycled through a
 * ViewHolder kept in the view's tag. getView binds the end station first, then shows or hides the
 * start-of-trip section depending on whether a start station is set. No method here tells the list
 * view that the data changed, so callers must do so after editing.
 */
package com.bradetia.my.stationalert.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.view.TintableBackgroundView;
import android.support.v7.content.res.AppCompatResources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetia.my.stationalert.R;
import com.bradetia.my.stationalert.StationApplication;
import com.bradetia.my.stationalert.model.SearchPlaceholder;
import com.bradetia.my.stationalert.model.Station;

import java.util.ArrayList;
import java.util.List;

public class NearestRouteAdapter extends BaseAdapter {
    private static final String TAG = NearestRouteAdapter.class.getSimpleName();

    /**
     * Used to inflate rows and to read colours, drawables and strings while binding.
     */
    Context context;
    /**
     * Row data in display order. Entries added through addPlaceholder stay sorted by ascending
     * end-station distance, but add appends at the end without sorting, so mixing the two can
     * break that order.
     */
    List<SearchPlaceholder> placeholders = new ArrayList<>();

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to size-1; the null check only
     * matters if the field itself is replaced with null.
     */
    public SearchPlaceholder getPlaceholder(int pos) {
        return placeholders == null ? null : placeholders.get(pos);
    }
    public void clear() {
        placeholders.clear();
    }
    /**
     * Appends as given, with no distance ordering and no check for an existing entry with the same
     * route id.
     */
    public void add(SearchPlaceholder placeholder) { placeholders.add(placeholder); }
    /**
     * Sets the start station on every entry with this route id, not just the first. The Integer is
     * unboxed, so a null routeId throws NullPointerException, and an unknown id changes nothing.
     */
    public void setStartStation(Integer routeId, Station station) {
        for (SearchPlaceholder placeholder : placeholders) {
            if (placeholder.getRouteId() == routeId.intValue()) {
                placeholder.setStartStation(station);
            }
        }
    }

    /**
     * Builds an entry with no start station and inserts it where end-station distances stay
     * ascending. The new end station and every stored entry's end station must be non-null,
     * because their distances are compared.
     */
    public void addPlaceholder(Integer routeId, Station endStation, String queryString) {

        // create a search holder
        SearchPlaceholder placeholder = new SearchPlaceholder();
        placeholder.setRouteId(routeId);
        placeholder.setDestinationName(queryString);
        placeholder.setEndStation(endStation);

        // insert it into a right place based on distance
        int addPosition = 0;
        // The scan stops at the first stored entry that is strictly farther, so equal distances go
        // after existing entries. With stored distances 500, 1200 and 3000 and a new 1200, the
        // index passes 500 and 1200, stops at 3000, and the entry goes in at index 2.
        for (SearchPlaceholder storedPlaceholder : placeholders) {
            if (storedPlaceholder.getEndStation().getDistance() > endStation.getDistance()) {
                break;
            }
            addPosition++;
        }
        placeholders.add(addPosition, placeholder);
    }

    /**
     * Returns the first entry for the route, or null when none matches.
     */
    public SearchPlaceholder findByRouteId(int routeId) {
        for (SearchPlaceholder placeholder : placeholders) {
            if (placeholder.getRouteId() == routeId) {
                return placeholder;
            }
        }
        return null;
    }

    /**
     * Gives the end station's id for the first entry with this route, or -1 both when no entry
     * matches and when that entry has no end station.
     */
    public int getEndStationId(int routeId) {
        for (SearchPlaceholder placeholder : placeholders) {
            if (placeholder.getRouteId() == routeId) {
                Station endStation = placeholder.getEndStation();
                return endStation == null ? -1 : endStation.getId();
            }
        }
        return -1;
    }
    /**
     * Removes only the first matching entry and skips null entries. The break ends the loop right
     * after the removal, before the shifted list is scanned any further.
     */
    public void removeRoute(int routeId) {
        for (int i = 0; i < placeholders.size(); i++) {
            SearchPlaceholder placeholder = placeholders.get(i);
            if (placeholder == null) {
                continue;
            }
            if (placeholder.getRouteId() == routeId) {
                placeholders.remove(i);
                break;
            }
        }
    }

    public NearestRouteAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Only reaches zero through the null branch if the field is replaced; otherwise it is the
        // list size.
        return placeholders == null ? 0 : placeholders.size();
    }

    @Override
    public Object getItem(int position) {
        return getPlaceholder(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so a row's id changes when entries are inserted or
        // removed ahead of it.
        return position;
    }

    /**
     * Caches the child views of one inflated row so a recycled row skips the lookups. The source,
     * start, end and destination blocks reuse the same child ids, so each is found inside its own
     * sub-layout.
     */
    private class ViewHolder {
        TextView serviceLineName;
        TextView serviceLineNameSub;

        View startConnectorLayout;
        TextView startDistance;

        View searchSourceLayout;
        TextView sourcePointName;
        ImageView sourcePointView;

        View startStationLayout;
        TextView startStationId;
        TextView startStationTitle;
        View startStationView;

        View middleConnectorLayout;
        View middleConnector;

        TextView endStationId;
        TextView endStationTitle;
        View endStationView;
        TextView endDistance;

        ImageView destinationPointView;

        TextView destinationPointName;

        TextView middleDistance;

        View startConnectorPadding;
        View destinationConnectorPadding;
        View destinationPadding;
    }

    boolean checkable = false;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        }
    };

    /**
     * Fills the start-station block and colours the middle connector. A null station returns at
     * once and leaves the views as they were.
     */
    private void bindStartStation(ViewHolder viewHolder, Station startStation) {
        if (startStation == null) {
            return;
        }
        viewHolder.startStationId.setTag(startStation.getId());
        viewHolder.startStationId.setText(startStation.getStationId());

        String name = startStation.getName();
        viewHolder.startStationTitle.setText(name);
        viewHolder.startStationTitle.setTag(startStation.getId());

        // Divides by 1000 and shows two decimals in the default locale, so 1534 becomes " 1.53
        // km". The %.2f pattern needs a floating-point value.
        String distance = String.format(" %.2f km", startStation.getDistance() / 1000);
        viewHolder.startDistance.setText(distance);
        if (distance != null && distance.length() > 0) {
            viewHolder.startDistance.setVisibility(View.VISIBLE);
        } else {
            viewHolder.startDistance.setVisibility(View.GONE);
        }

        // outline the station marker in the service line colour
        GradientDrawable drawable = (GradientDrawable) viewHolder.startStationView.getBackground().mutate();
        // mutate() above gives this view its own drawable state, so the stroke and fill set here
        // do not spread to other rows sharing the same background.
        int serviceLineColor = context.getResources().getColor(startStation.getServiceLineColor());
        if (serviceLineColor != Color.WHITE) {
            // Converts 4dp to whole pixels, rounding to nearest: at density 2.625, 10.5 + 0.5
            // gives 11 px. A white line colour leaves the drawable's existing stroke unchanged.
            int strokeWidth = (int) ((context.getResources().getDisplayMetrics().density * 4.0f) + 0.5f);
            drawable.setStroke(strokeWidth, serviceLineColor);
        }
        if (drawable == null) {
            Log.d(TAG, "drawable is NULL");
        }

        // The middle connector takes the start station's line colour, so it is only recoloured
        // when a start station is bound.
        viewHolder.middleConnector.setBackgroundColor(serviceLineColor);

        viewHolder.startStationId.setTypeface(null, Typeface.NORMAL);
        viewHolder.startStationTitle.setTypeface(null, Typeface.NORMAL);
        // The fill and the typefaces are reset on every bind, so a recycled row carries no
        // leftover styling.
        drawable.setColor(Color.WHITE);

    }
    /**
     * Mirrors bindStartStation for the end block. It leaves the end distance's visibility
     * untouched and does not colour the middle connector.
     */
    private void bindEndStation(ViewHolder viewHolder, Station endStation) {
        if (endStation == null) {
            return;
        }
        viewHolder.endStationId.setTag(endStation.getId());
        viewHolder.endStationId.setText(endStation.getStationId());

        String name = endStation.getName();
        viewHolder.endStationTitle.setText(name);
        viewHolder.endStationTitle.setTag(endStation.getId());

        String distance = String.format(" %.2f km", endStation.getDistance() / 1000);
        viewHolder.endDistance.setText(distance);

        // outline the station marker in the service line colour
        GradientDrawable drawable = (GradientDrawable) viewHolder.endStationView.getBackground().mutate();
        int serviceLineColor = context.getResources().getColor(endStation.getServiceLineColor());
        if (serviceLineColor != Color.WHITE) {
            int strokeWidth = (int) ((context.getResources().getDisplayMetrics().density * 4.0f) + 0.5f);
            drawable.setStroke(strokeWidth, serviceLineColor);
        }
        if (drawable == null) {
            Log.d(TAG, "drawable is NULL");
        }
        viewHolder.endStationId.setTypeface(null, Typeface.NORMAL);
        viewHolder.endStationTitle.setTypeface(null, Typeface.NORMAL);
        drawable.setColor(Color.WHITE);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder mViewHolder;
        // Inflates only when no view is offered for reuse. The blue and red marker images are set
        // once here because they never change per row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.nearest_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.serviceLineName = (TextView) convertView.findViewById(R.id.service_line_name);
            mViewHolder.serviceLineNameSub = (TextView) convertView.findViewById(R.id.service_line_name_sub);

            mViewHolder.searchSourceLayout = convertView.findViewById(R.id.search_source_layout);
            mViewHolder.sourcePointView = (ImageView) mViewHolder.searchSourceLayout.findViewById(R.id.point_view);
            mViewHolder.sourcePointView.setImageDrawable(context.getResources().getDrawable(R.drawable.blue_marker));
            mViewHolder.sourcePointName = (TextView) mViewHolder.searchSourceLayout.findViewById(R.id.point_name);

            mViewHolder.startConnectorPadding = convertView.findViewById(R.id.start_connector_padding);

            mViewHolder.startConnectorLayout = convertView.findViewById(R.id.start_connector_layout);
            mViewHolder.startDistance = (TextView) mViewHolder.startConnectorLayout.findViewById(R.id.distance);

            mViewHolder.startStationLayout = convertView.findViewById(R.id.start_station_layout);
            mViewHolder.startStationId = (TextView) mViewHolder.startStationLayout.findViewById(R.id.station_id);
            mViewHolder.startStationView = mViewHolder.startStationLayout.findViewById(R.id.station_view);
            mViewHolder.startStationTitle = (TextView) mViewHolder.startStationLayout.findViewById(R.id.station_title);

            mViewHolder.middleConnectorLayout = convertView.findViewById(R.id.middle_connector_layout);
            mViewHolder.middleConnector = convertView.findViewById(R.id.middle_connector);

            View endStationLayout = convertView.findViewById(R.id.end_station_layout);

            mViewHolder.endStationId = (TextView) endStationLayout.findViewById(R.id.station_id);
            mViewHolder.endStationTitle = (TextView) endStationLayout.findViewById(R.id.station_title);
            mViewHolder.endStationView = endStationLayout.findViewById(R.id.station_view);

            View endConnectorLayout = convertView.findViewById(R.id.end_connector_layout);
            mViewHolder.endDistance = (TextView) endConnectorLayout.findViewById(R.id.distance);

            View destinationLayout = convertView.findViewById(R.id.search_destination_item);
            mViewHolder.destinationPointView = (ImageView) destinationLayout.findViewById(R.id.point_view);
            mViewHolder.destinationPointView.setImageDrawable(context.getResources().getDrawable(R.drawable.red_marker));
            mViewHolder.destinationPointName = (TextView) destinationLayout.findViewById(R.id.point_name);

            mViewHolder.destinationConnectorPadding = convertView.findViewById(R.id.destination_connector_padding);
            mViewHolder.destinationPadding = convertView.findViewById(R.id.destination_padding);
            mViewHolder.middleDistance = (TextView) convertView.findViewById(R.id.middle_connector_layout).findViewById(R.id.distance);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        SearchPlaceholder placeholder = placeholders.get(position);
        if (placeholder != null) {

            mViewHolder.destinationPointName.setText(placeholder.getDestinationName());
            // The source point always reads as the current location; only the destination name
            // comes from the entry.
            mViewHolder.sourcePointName.setText(context.getResources().getString(R.string.your_current_location));

            // Tints the source marker's background green. Below API 21 the cast requires the
            // inflated ImageView to implement TintableBackgroundView, as AppCompat's image view
            // does, or it throws ClassCastException.
            ColorStateList colorStateList = AppCompatResources.getColorStateList(context, android.R.color.holo_green_light);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mViewHolder.sourcePointView.setBackgroundTintList(colorStateList);
            } else {
                ((TintableBackgroundView) mViewHolder.sourcePointView).setSupportBackgroundTintList(colorStateList);
            }

            Station endStation = placeholder.getEndStation();
            if (endStation != null) {
                // With no end station nothing below runs, so the row keeps whatever the reused
                // view last showed.
                bindEndStation(mViewHolder, endStation);

                Station startStation = placeholder.getStartStation();

                // Without a start station the row hides the source, start connector, start station
                // and middle connector, and shows the three padding views in their place. With a
                // start station it does the reverse.
                int visibility = View.VISIBLE;
                int space = View.GONE;
                if (startStation == null) {
                    visibility = View.GONE;
                    space = View.VISIBLE;
                }

                mViewHolder.searchSourceLayout.setVisibility(visibility);
                mViewHolder.startConnectorLayout.setVisibility(visibility);
                mViewHolder.startStationLayout.setVisibility(visibility);
                mViewHolder.middleConnectorLayout.setVisibility(visibility);

                mViewHolder.startConnectorPadding.setVisibility(space);
                mViewHolder.destinationConnectorPadding.setVisibility(space);
                mViewHolder.destinationPadding.setVisibility(space);

                int endStationServiceLineId = endStation.getServiceLineId();
                int lineNameId = StationApplication.getInstance().getLineName(endStationServiceLineId);
                // A resource id of 0 or less means the line has no name, so both name views are
                // hidden.
                if (lineNameId > 0) {
                    mViewHolder.serviceLineName.setVisibility(View.VISIBLE);

                    // Splits the line name at "-". "Red Line - North" gives "Red Line" and "North"
                    // after trimming, while a name with no "-" yields one part, and the subtitle
                    // is hidden.
                    String[] serviceLineNames = context.getResources().getString(lineNameId).split("-");
                    if (serviceLineNames.length > 0) {
                        Log.d(TAG, serviceLineNames[0]);
                        mViewHolder.serviceLineName.setText(serviceLineNames[0].trim());
                    }
                    if (serviceLineNames.length > 1) {
                        Log.d(TAG, serviceLineNames[1]);
                        mViewHolder.serviceLineNameSub.setText(serviceLineNames[1].trim());
                        mViewHolder.serviceLineNameSub.setVisibility(View.VISIBLE);
                    } else {
                        mViewHolder.serviceLineNameSub.setVisibility(View.GONE);
                    }
                } else {
                    mViewHolder.serviceLineName.setVisibility(View.GONE);
                    mViewHolder.serviceLineNameSub.setVisibility(View.GONE);
                }

                int totalStations = placeholder.getTotalStations();
                double stationDistance = placeholder.getStationDistance();

                String stationDistanceStr = "";
                // Shows the middle text only when both the station count and the distance are
                // positive, and clears it otherwise. The distance is passed in kilometres, so 5
                // stations over 7250 become 5 and 7.25 in the resource pattern.
                if (totalStations > 0 && stationDistance > 0) {
                    stationDistanceStr = String.format (context.getString(R.string.middle_distance), totalStations, stationDistance / 1000);
                }

                mViewHolder.middleDistance.setText(stationDistanceStr);

                // Bound last because it also colours the middle connector, whose layout was made
                // visible above.
                if (startStation != null) {
                    bindStartStation(mViewHolder, startStation);
                }
            }
        }

        return convertView;
    }
}
