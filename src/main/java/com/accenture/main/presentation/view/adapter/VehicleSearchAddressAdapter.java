/*
 * Shows dealer records as rows of dealer names in a RecyclerView and, when a row is tapped inside
 * VehicleSearchActivity, passes that dealer back to the activity through renderDealer. The adapter
 * reads rows straight from the list it was given. Each holder sets its name and attaches a click
 * subscription every time it is bound.
 */
package com.accenture.main.presentation.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.entiry.response.DealerListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.main.R;
import com.accenture.main.presentation.view.activity.VehicleSearchActivity;

import java.util.List;

/**
 * 地址
 *
 */
public class VehicleSearchAddressAdapter extends RecyclerView.Adapter<VehicleSearchAddressAdapter.AddressHolder> {
  static {
    // Turns on debug logging for this adapter's tag when the class loads, so the click log below
    // is printed.
    LogUtils.setDebug("VehicleSearchAddressAda", true);
  }

  private static final String TAG = "VehicleSearchAddressAda";

  /**
   * Stores the caller's list by reference. If the caller changes the list, it must notify the
   * adapter so that getItemCount and onBindViewHolder stay in step.
   */
  private final List<DealerListResponse.AppDealerInfo> warehouseInfos;


  public VehicleSearchAddressAdapter(List<DealerListResponse.AppDealerInfo> warehouseInfos) {
    this.warehouseInfos = warehouseInfos;
  }

  @Override public AddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    return new AddressHolder(inflater.inflate(R.layout.item_vs_address, parent, false));
  }

  @Override public void onBindViewHolder(AddressHolder holder, int position) {
    holder.bindHolder(warehouseInfos.get(position));
  }

  @Override public int getItemCount() {
    return warehouseInfos.size();
  }


  static class AddressHolder extends RecyclerView.ViewHolder {
    TextView address;

    public AddressHolder(View itemView) {
      super(itemView);
      address = itemView.findViewById(R.id.tv_rs_address_item);
    }

    /**
     * dealerInfo is final so the click observer reports the record bound in this call.
     */
    public void bindHolder(final DealerListResponse.AppDealerInfo dealerInfo) {

      address.setText(dealerInfo.getDealerName());
      RxViewEx.clicks(itemView).subscribe(new DefaultObserver<Object>() {
        @Override public void onNext(Object o) {
          super.onNext(o);
          LogUtils.d(TAG, "clicks onNext: ");
          Context context = itemView.getContext();
          // Taps are ignored when the row's context is not VehicleSearchActivity.
          if (context instanceof VehicleSearchActivity) {
            ((VehicleSearchActivity) context).renderDealer(dealerInfo);
          }

        }
      });
    }
  }


}
