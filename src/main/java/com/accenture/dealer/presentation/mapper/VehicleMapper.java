/*
 * Splits a vehicle list response into completed and uncompleted report items and appends them to
 * lists the caller supplies. Each vehicle becomes a ReportItem with a title formatted from its
 * VIN, forced-check labels, a status summary, an optional note and a final-status text read from
 * the cache. A response with a null body or null data adds nothing. The caller's lists are never
 * cleared here, so repeated calls accumulate items.
 */
package com.accenture.dealer.presentation.mapper;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.accenture.common.domain.entiry.response.GetFinalStatusResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.presentation.model.ReportItem;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.R;
import com.fernandocejas.arrow.checks.Preconditions;
import com.google.common.collect.Lists;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

public class VehicleMapper {

    private static final String TAG = "VehicleMapper";

    static {
        LogUtils.setDebug(TAG, false);
    }

    private VehicleMapper() {
    }

    /**
     * All four arguments must be non-null; items are appended in response order.
     */
    public static void transform(VehicleListResponse response,
                                 Context context,
                                 final List<ReportItem> completedList,
                                 final List<ReportItem> uncompletedList) {
        Preconditions.checkNotNull(response);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(completedList);
        Preconditions.checkNotNull(uncompletedList);

        Observable.just(response)
                .filter(item -> item.getBody() != null && item.getBody().getData() != null)
                .flatMap(item -> Observable.fromIterable(item.getBody().getData()))
                .map(vehicleInfo -> {
                    LogUtils.d(TAG, "transform: vehicleInfo=" + vehicleInfo);
                    ReportItem viewModel = new ReportItem();
                    viewModel.data = vehicleInfo;
                    String vin = vehicleInfo.getVin();
                    String format = context.getString(R.string.report_vehicle_vin);
                    // A null VIN is formatted as an empty string; Html.fromHtml turns the
                    // formatted markup into plain text.
                    viewModel.title = Html.fromHtml(String.format(format, "" + (vin == null ? "" : vin))).toString();

                    // 强制状态： 1强制
                    viewModel.forcedList.clear();
                    handleForceStatus(vehicleInfo, viewModel);

                    // Five empty strings follow the labels, so two set force flags give a list of
                    // seven entries.
                    viewModel.forcedList.addAll(Lists.newArrayList("", "", "", "", ""));

                    LogUtils.d(TAG, "transform: item.forcedList=" + viewModel.forcedList);

                    //车辆状况信息汇总
                    viewModel.statusList.clear();
                    // The order is vehicle, document and key status, then the real location only
                    // when it is non-null.
                    viewModel.statusList.add(String.valueOf(vehicleInfo.getVehicleStatus()));
                    viewModel.statusList.add(String.valueOf(vehicleInfo.getDocStatus()));
                    viewModel.statusList.add(String.valueOf(vehicleInfo.getKeyStatus()));

                    String realLocation = vehicleInfo.getRealLocation();
                    if (realLocation != null) {
                        viewModel.statusList.add(realLocation);
                    }

                    String remark = vehicleInfo.getRemark();
                    // A null or empty remark leaves the note as it was.
                    if (!TextUtils.isEmpty(remark)) {
                        viewModel.note = Html.fromHtml(String.format(context.getString(R.string.report_note), "" + remark)).toString();
                    }

                    handleFinalStatus(context, vehicleInfo, viewModel);
                    return viewModel;
                })
                .subscribe(item -> {
                    // A done status of 1 goes to completed; any other value, such as 0, goes to
                    // uncompleted.
                    if (1 == item.data.getDoneStatus()) {
                        completedList.add(item);
                    } else {
                        uncompletedList.add(item);
                    }
                });
    }

    /**
     * Adds one label for each force flag equal to 1, in fixed order; several flags add the same
     * label, so it can repeat.
     */
    private static void handleForceStatus(VehicleListResponse.vehicleDetail vehicleInfo, ReportItem viewModel) {
        if (1 == vehicleInfo.getVehicleForceStatus()) {
            viewModel.forcedList.add("Car");
        }
        if (1 == vehicleInfo.getDocForceStatus()) {
            viewModel.forcedList.add("Doc");
        }
        if (1 == vehicleInfo.getKeyMatchingForceStatus()) {
            viewModel.forcedList.add("Key");
        }
        if (1 == vehicleInfo.getInvoiceForceStatus()) {
            viewModel.forcedList.add("\u53d1\u7968\u62cd\u7167");
        }

        // The final-status photo label is added only when the odo force status is not 1, so at
        // most one of the two odo branches adds a label.
        if (1 != vehicleInfo.getOdoForceStatus()
                && 1
                == vehicleInfo.getOdoForceStatusFromFinalStatus()) {
            viewModel.forcedList.add("\u62cd\u7167");
        }

        if (1 == vehicleInfo.getOdoForceStatus()) {
            viewModel.forcedList.add("ODO");
        }
        if (1 == vehicleInfo.getDamageForceStatus()) {
            viewModel.forcedList.add("\u62cd\u7167");
        }
        if (1 == vehicleInfo.getDemoForceStatus()) {
            viewModel.forcedList.add("\u62cd\u7167");
        }
        if (1 == vehicleInfo.getUsedForceStatus()) {
            viewModel.forcedList.add("\u62cd\u7167");
        }
    }

    /**
     * Reads the cached "finalStatus" list. A final status of -1 shows the select prompt; any other
     * value is used as an index, so 2 takes the third entry's value. If the cache holds no list,
     * status stays unchanged.
     */
    private static void handleFinalStatus(Context context,
                                          VehicleListResponse.vehicleDetail vehicleInfo,
                                          ReportItem viewModel) {
        Object finalStatusObject = CacheUtils.getInstance().get("finalStatus");
        if (finalStatusObject instanceof List<?>) {
            List<GetFinalStatusResponse.Body> finalStatusList = (List<GetFinalStatusResponse.Body>) finalStatusObject;
            if (-1 == vehicleInfo.getFinalStatus()) {
                viewModel.status = context.getString(R.string.report_select_status);
            } else {
                viewModel.status = finalStatusList.get(vehicleInfo.getFinalStatus()).getValue();
            }
        }

    }
}
