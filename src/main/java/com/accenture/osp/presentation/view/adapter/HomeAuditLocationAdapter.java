/*
 * Lists audit locations, one row per location, with its location type and vehicle number. The list
 * can be swapped at any time, which redraws every row.
 */
package com.accenture.osp.presentation.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.entiry.response.ReportListResponse;
import com.accenture.osp.R;

import java.util.List;

public class HomeAuditLocationAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Public and replaced wholesale by setHitDate or setupDate. It must be non-null whenever the
     * RecyclerView asks getItemCount.
     */
    public List<ReportListResponse.Body.AppReportInfo.Location> locations;


    public HomeAuditLocationAdapter( Context context,List<ReportListResponse.Body.AppReportInfo.Location> locations) {
        this.context = context;
        this.locations = locations;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // No parent is passed to inflate, so the XML root's layout_ attributes are not applied and
        // RecyclerView supplies default layout params.
        View inflate = LayoutInflater.from(context).inflate(R.layout.home_location_item, null, false);
        return new LocationHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns LocationHolder.
        LocationHolder locationHolder = (LocationHolder) holder;
        locationHolder.location_tv.setText(locations.get(position).getLocationType());
        // Appending "" turns the value into a String, so the text overload of setText is used
        // whatever type getVehicleNum returns. A null object becomes the text "null".
        locationHolder.location_tv1.setText(locations.get(position).getVehicleNum()+"");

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
     * Swaps in the new list and redraws every row. setupDate does the same.
     */
    public void setHitDate(List<ReportListResponse.Body.AppReportInfo.Location> locations){
        this.locations = locations;
        notifyDataSetChanged();
    }

    public void setupDate(List<ReportListResponse.Body.AppReportInfo.Location> locations){
        this.locations = locations;
        notifyDataSetChanged();
    }
}
