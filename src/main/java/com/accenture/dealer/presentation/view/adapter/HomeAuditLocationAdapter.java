/*
 * Shows location types with their vehicle counts in a RecyclerView, using a list and a Context
 * passed in; setHitDate and setupDate each swap in a new list and redraw every row.
 */
package com.accenture.dealer.presentation.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.entiry.response.ReportListResponse;
import com.accenture.dealer.R;

import java.util.List;

public class HomeAuditLocationAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<ReportListResponse.Body.AppReportInfo.Location> locations;

    public HomeAuditLocationAdapter(Context context, List<ReportListResponse.Body.AppReportInfo.Location> locations) {
        this.context = context;
        this.locations = locations;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so root attributes that need a parent's layout params, such as
        // layout_width, are dropped.
        return new LocationHolder(LayoutInflater.from(context).inflate(R.layout.home_location_item, null, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LocationHolder locationHolder = (LocationHolder) holder;
        locationHolder.location_tv.setText(locations.get(position).getLocationType());
        // Concatenating with "" turns the count into text, so setText does not take a number as a
        // string resource ID.
        locationHolder.location_tv1.setText(""+locations.get(position).getVehicleNum());
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    class LocationHolder extends RecyclerView.ViewHolder {
        private final TextView location_tv;
        private final TextView location_tv1;

        public LocationHolder(@NonNull View itemView) {
            super(itemView);
            location_tv = itemView.findViewById(R.id.location_tv);
            location_tv1 = itemView.findViewById(R.id.location_tv1);
        }
    }

    /**
     * Replaces the list reference without copying it and refreshes all rows; setupDate below does
     * the same.
     */
    public void setHitDate(List<ReportListResponse.Body.AppReportInfo.Location> locations) {
        this.locations = locations;
        notifyDataSetChanged();
    }

    public void setupDate(List<ReportListResponse.Body.AppReportInfo.Location> locations) {
        this.locations = locations;
        notifyDataSetChanged();
    }
}
