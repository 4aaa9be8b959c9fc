/*
 * Lists the chosen VINs on the confirmation step, one read-only row per string, with no click
 * handling. Each row runs the VIN through the rfid_vin format string and keeps its HTML styling.
 */
package com.accenture.dealer.presentation.view.adapter;

import android.annotation.SuppressLint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.dealer.R;

import java.util.List;

/**
 * class: MigrationSubmitAdapter[转车确认页面VIN码list-adapter]
 */
public class MigrationSubmitAdapter extends RecyclerView.Adapter<MigrationSubmitAdapter.MigrationSubmitViewHolder> {

    /**
     * Held by reference; getItemCount and onBindViewHolder read it live, so changes to it show
     * only after the caller notifies the adapter.
     */
    private List<String> vehicleVinList;

    public MigrationSubmitAdapter(List<String> vehicleVinList) {
        this.vehicleVinList = vehicleVinList;
    }

    @NonNull
    @Override
    public MigrationSubmitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        @SuppressLint("InflateParams")
        View itemView = inflater.inflate(R.layout.item_migration_vehicle_dealer, parent, false);

        return new MigrationSubmitViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MigrationSubmitViewHolder holder, final int position) {
        holder.bindHolder(vehicleVinList.get(position));
    }

    @Override
    public int getItemCount() {
        return vehicleVinList.size();
    }

    static class MigrationSubmitViewHolder extends RecyclerView.ViewHolder {

        TextView vinTv;

        public MigrationSubmitViewHolder(View v) {
            super(v);
            vinTv = v.findViewById(R.id.tv_ms_vin_item);
        }

        void bindHolder(String vinStr) {
            String s = String.format(vinTv.getContext().getString(R.string.rfid_vin), vinStr);
            // Unlike the selection list, the Spanned from fromHtml is set directly, so any markup
            // in rfid_vin is rendered rather than stripped.
            vinTv.setText(Html.fromHtml(s));
        }
    }
}
