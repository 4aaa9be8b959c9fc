/*
 * Lists vehicles by VIN in a RecyclerView, reusing the address row layout, and can highlight a
 * search keyword in each row. Tapping a row stores the vehicle in CacheUtils under
 * "searchVehicleInfo", sets RESULT_OK and finishes the hosting activity. The caller therefore
 * reads the selection from the cache, not from result intent data. setKeyword only stores the
 * value, so it shows on rows bound after the call.
 */
package com.accenture.main.presentation.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.entiry.response.VehicleSearchResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.KeyWordUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.main.R;

import java.util.List;

/**
 * vin搜索适配器
 *
 */
public class VehicleVinAdapter extends RecyclerView.Adapter<VehicleVinAdapter.VinHolder> {

  static {
    LogUtils.setDebug("VehicleVinAdapter", true);
  }

  private static final String TAG = "VehicleVinAdapter";

  private final List<VehicleSearchResponse.Body.VehicleInfo> vehicleInfos;
  /**
   * A null or empty keyword means rows get plain text with no highlighting.
   */
  private String keyword;

  public VehicleVinAdapter(List<VehicleSearchResponse.Body.VehicleInfo> vehicleInfos) {
    this.vehicleInfos = vehicleInfos;
  }

  @Override public VinHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    return new VinHolder(inflater.inflate(R.layout.item_vs_address, parent, false));
  }

  @Override public void onBindViewHolder(VinHolder holder, int position) {

    holder.bindHolder(vehicleInfos.get(position));
  }

  @Override public int getItemCount() {
    return vehicleInfos.size();
  }

  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }

  /**
   * Inner, not static, so bindHolder can read the adapter's current keyword.
   */
  class VinHolder extends RecyclerView.ViewHolder {

    TextView address;

    public VinHolder(View itemView) {
      super(itemView);
      address = itemView.findViewById(R.id.tv_rs_address_item);
    }

    public void bindHolder(final VehicleSearchResponse.Body.VehicleInfo vehicleInfo) {

      final Context context = itemView.getContext();
      String format = context.getString(R.string.vehicle_search_vin);
      String vin = vehicleInfo.getVin();
      // Puts the VIN into the vehicle_search_vin resource, parses the result as HTML and keeps
      // only the plain text, which drops any markup in the resource. A null VIN becomes an empty
      // string rather than "null".
      String content = Html.fromHtml(String.format(format, "" + (vin == null ? "" : vin))).toString();
      LogUtils.d(TAG, "bindHolder: content=" + content);
      if (TextUtils.isEmpty(keyword)) {
        address.setText(content);
      } else {
        // Colours the keyword matches in product_blue inside the plain content. Context.getColor
        // needs API level 23 or higher.
        SpannableString ss = KeyWordUtils.matcherSearchTitle(context.getColor(R.color.product_blue), content, keyword);
        address.setText(ss);
      }

      RxViewEx.clicks(address).subscribe(new DefaultObserver<Object>() {
        @Override public void onNext(Object o) {

          Context context = address.getContext();
          // Selection only works when the row sits in an Activity, because the result goes to that
          // activity.
          if (context instanceof Activity) {
            Activity activity = (Activity) context;

            LogUtils.d(TAG, "onNext: vehicleInfo=" + String.valueOf(vehicleInfo));
            // The cache is written before finish, so whoever handles RESULT_OK can read the
            // vehicle under this key.
            CacheUtils.getInstance().put("searchVehicleInfo",vehicleInfo);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
          }
        }

        @Override public void onError(Throwable exception) {
          super.onError(exception);
          LogUtils.d(TAG, "onError: exception=" + exception);
        }
      });

    }
  }
}
