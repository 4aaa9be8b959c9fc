/*
 * Shows a list of report locations, one row per entry, with the location type followed by a colon,
 * the vehicle number followed by a unit character, and the address. Rows are inflated with the
 * context given to the constructor. Either setter replaces the whole list and redraws every row.
 */
package com.accenture.auditor.presentation.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.accenture.auditor.R;
import com.accenture.common.domain.entiry.response.ReportListResponse;

import java.util.List;

public class HomeAuditLocationAdapter extends RecyclerView.Adapter{
    public Context context;
    /**
     * Stored by reference and never copied. It must be non-null, because `getItemCount` calls
     * `size()` on it.
     */
    public List<ReportListResponse.Body.AppReportInfo.Location>locations;
    public HomeAuditLocationAdapter(Context context, List<ReportListResponse.Body.AppReportInfo.Location> locations) {
        this.context=context;
        this.locations=locations;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocationHolder(LayoutInflater.from(context).inflate(R.layout.home_location_item,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because `onCreateViewHolder` only ever creates `LocationHolder`
        // instances.
        LocationHolder locationHolder=(LocationHolder)holder;
        locationHolder.location_tv.setText(locations.get(position).getLocationType()+":");
        locationHolder.location_tv1.setText(locations.get(position).getVehicleNum()+"辆");
        locationHolder.location_address.setText(locations.get(position).getAddress());
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    class LocationHolder extends RecyclerView.ViewHolder {

        private final TextView location_tv;
        private final TextView location_tv1;
        private final TextView location_address;

        public LocationHolder(View itemView) {
            super(itemView);
            location_tv=itemView.findViewById(R.id.location_tv);
            location_tv1=itemView.findViewById(R.id.location_tv1);
            location_address=itemView.findViewById(R.id.location_address);

        }



    }
    /**
     * Swaps in the new list reference and refreshes every row, with no per-item change tracking.
     * `setupDate` does exactly the same.
     */
    public void setHitDate(List<ReportListResponse.Body.AppReportInfo.Location> locations) {
        this.locations=locations;
        this.notifyDataSetChanged();
    }
    public void setupDate(List<ReportListResponse.Body.AppReportInfo.Location> locations) {
        this.locations=locations;
        this.notifyDataSetChanged();
    }
}
