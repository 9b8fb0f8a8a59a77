/*
 * Feeds a RecyclerView with one row per service line, showing its split name, a colour swatch and
 * a line about the nearest station, or a spinner while that station is still unknown. The list
 * given to the constructor is kept by reference and read again on each bind. Rows are created in
 * newServiceLineHolder and filled in bindServiceLine. A tap on a row's show-in-map view reaches
 * the listener set through setItemClickListener, which is stored statically and so is shared by
 * every instance of this adapter.
 */
package com.bradetia.my.stationalert.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradetia.my.stationalert.R;
import com.bradetia.my.stationalert.model.ServiceLineData;

import java.util.ArrayList;

public class ServiceLineAdapter extends RecyclerView.Adapter<ServiceLineAdapter.ServiceLineViewHolder> {

    /**
     * Static, so the listener set last by any instance handles clicks for all of them. It must be
     * set before a show-in-map view can be tapped.
     */
    private static OnItemClickListener itemClickListener;
    private static final String TAG = ServiceLineAdapter.class.getSimpleName();

    Context context;
    private ArrayList<ServiceLineData> serviceLines;

    public ServiceLineAdapter(Context context, ArrayList<ServiceLineData> serviceLines) {
        this.context = context;
        this.serviceLines = serviceLines;
    }
    @Override
    public int getItemCount() {
        // Reads the constructor's list directly; a null list throws here.
        return serviceLines.size();
    }

    @Override
    public ServiceLineViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return newServiceLineHolder(viewGroup, i);
    }

    public ServiceLineViewHolder newServiceLineHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.route_data_row, viewGroup, false);
        return new ServiceLineViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ServiceLineViewHolder serviceLineViewHolder, int i) {
        bindServiceLine(serviceLineViewHolder, i);
    }
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        ServiceLineAdapter.itemClickListener = itemClickListener;
    }
    /**
     * Fills the row for position i. A null entry returns early and leaves the row as it was bound
     * before.
     */
    public void bindServiceLine(ServiceLineViewHolder serviceLineViewHolder, int i) {
        ServiceLineData serviceLine = serviceLines.get(i);
        if (serviceLine == null) {
            return;
        }

        // Splits the line name at "-" into a main name and a subtitle, each trimmed and
        // upper-cased, so "Red Line - North" shows "RED LINE" and "NORTH".
        String[] serviceLineNames = context.getString(serviceLine.getServiceLineName()).split("-");
        if (serviceLineNames.length > 0) {
            serviceLineViewHolder.serviceLineName.setText(serviceLineNames[0].trim().toUpperCase());
            serviceLineViewHolder.serviceLineNameSub.setVisibility(View.VISIBLE);
        } else {
            serviceLineViewHolder.serviceLineName.setVisibility(View.GONE);
        }

        if (serviceLineNames.length > 1) {
            serviceLineViewHolder.serviceLineNameSub.setText(serviceLineNames[1].trim().toUpperCase());
            serviceLineViewHolder.serviceLineNameSub.setVisibility(View.VISIBLE);
        } else {
            serviceLineViewHolder.serviceLineNameSub.setVisibility(View.GONE);
        }

        int serviceLineColor = serviceLine.getServiceLineColor();
        serviceLineViewHolder.serviceLineThumbnail.setBackgroundColor(context.getResources().getColor(serviceLineColor));

        // A missing nearest station or a distance of exactly 0 shows the spinner again, as a new
        // row does.
        if (serviceLine.getNearestStation() != null && serviceLine.getNearestStation().getDistance() != 0) {
            String description;

            // A known driving distance takes precedence over the straight-line distance to the
            // station.
            if (serviceLine.getDrivingDistance() == null) {

                // A distance of 100 or less counts as being at the station: 80 shows the "you are
                // here" text, while 1534 shows "(1.53 km)".
                boolean tooClose = serviceLine.getNearestStation().getDistance() > 100 ? false : true;

                if (!tooClose) {
                    description = String.format("%s (%.2f km)", serviceLine.getNearestStation().getName(), serviceLine.getNearestStation().getDistance() / 1000);
                } else {
                    description = String.format("%s (%s)", serviceLine.getNearestStation().getName(), context.getString(R.string.you_are_here));
                }
            } else {
                description = String.format("%s (%s %.2f km)", serviceLine.getNearestStation().getName(), context.getString(R.string.driving), serviceLine.getDrivingDistance() / 1000);
            }
            serviceLineViewHolder.showInMap.setVisibility(View.VISIBLE);
            serviceLineViewHolder.serviceLineSpinner.setVisibility(View.GONE);
            serviceLineViewHolder.nearestStationDescription.setText(description);

        } else {
            serviceLineViewHolder.showInMap.setVisibility(View.GONE);
            serviceLineViewHolder.serviceLineSpinner.setVisibility(View.VISIBLE);
            serviceLineViewHolder.nearestStationDescription.setText(R.string.calculating);
        }
    }
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public static class ServiceLineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView serviceLineName;
        TextView serviceLineNameSub;
        TextView nearestStationDescription;
        View serviceLineSpinner;
        View serviceLineThumbnail;
        View showInMap;

        /**
         * Looks up the row's views once and registers this holder as the click handler for the
         * show-in-map view only.
         */
        public ServiceLineViewHolder(View itemView) {
            super(itemView);
            serviceLineName = (TextView) itemView.findViewById(R.id.service_line_name);
            serviceLineNameSub = (TextView) itemView.findViewById(R.id.service_line_name_sub);
            serviceLineThumbnail = itemView.findViewById(R.id.service_line_thumbnail);
            nearestStationDescription = (TextView) itemView.findViewById(R.id.nearest_station_description);
            serviceLineSpinner = itemView.findViewById(R.id.service_line_spinner);
            showInMap = itemView.findViewById(R.id.show_in_map);

            Log.i(TAG, "Adding Listener");
            showInMap.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only the show-in-map id is handled. getAdapterPosition can return
            // RecyclerView.NO_POSITION (-1) when the row is no longer in the adapter.
            switch (view.getId()) {
                case R.id.show_in_map: {
                    itemClickListener.onItemClick(getAdapterPosition(), view);
                    break;
                }
            }
        }
    }
}
