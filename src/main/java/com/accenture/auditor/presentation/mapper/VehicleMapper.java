/*
 * Splits a vehicle-list response into completed and uncompleted ReportItem rows, appending them to
 * the two lists the caller passes in. Each vehicle becomes an item with a formatted VIN title, a
 * list of forced-check labels, four status strings, an optional note and a final-status text.
 * handleForceStatus fills the forced labels, and handleFinalStatus looks up the final-status text
 * in a cached list. The Observable chain runs synchronously, so both lists are filled by the time
 * transform returns.
 */
package com.accenture.auditor.presentation.mapper;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.accenture.auditor.R;
import com.accenture.common.domain.entiry.response.GetFinalStatusResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.presentation.model.ReportItem;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.fernandocejas.arrow.checks.Preconditions;
import com.google.common.collect.Lists;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

public class VehicleMapper {

    private static final String TAG = "VehicleMapper";

    static {
        LogUtils.setDebug(TAG, false);
    }

    /**
     * The private constructor keeps the class to static use only.
     */
    private VehicleMapper() {
    }

    /**
     * A null body or null data list is filtered out, leaving both lists unchanged; the lists are
     * never cleared, so any earlier entries stay.
     */
    public static void transform(VehicleListResponse response, Context context, List<ReportItem> completedList, List<ReportItem> uncompletedList) {
        Preconditions.checkNotNull(response);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(completedList);
        Preconditions.checkNotNull(uncompletedList);

        Observable
                .just(response)
                .filter(resp -> resp.getBody() != null && resp.getBody().getData() != null)
                .flatMap(resp -> Observable.fromIterable(resp.getBody().getData()))
                .map(vehicleInfo -> {
                    LogUtils.d(TAG, "transform: vehicleInfo=" + vehicleInfo);

                    ReportItem item = new ReportItem();
                    item.data = vehicleInfo;
                    String fmt = context.getString(R.string.report_vehicle_vin);
                    String vin = vehicleInfo.getVin();
                    // Html.fromHtml(...).toString() strips the markup from the formatted string; a
                    // null VIN is formatted as an empty string.
                    item.title = Html.fromHtml(String.format(fmt, "" + (vin == null ? "" : vin))).toString();

                    item.forcedList.clear();
                    handleForceStatus(vehicleInfo, item);
                    // Five empty strings always follow the flagged labels; for example, vehicle
                    // and key flags give Car, Key and five blanks, seven entries in all.
                    item.forcedList.addAll(Lists.newArrayList("", "", "", "", ""));
                    LogUtils.d(TAG, "transform: item.forcedList=" + item.forcedList);

                    item.statusList.clear();

                    // Entry order is fixed: vehicle, document and key status, then the real
                    // location, or "-" when it is null.
                    item.statusList.add(String.valueOf(vehicleInfo.getVehicleStatus()));
                    item.statusList.add(String.valueOf(vehicleInfo.getDocStatus()));
                    item.statusList.add(String.valueOf(vehicleInfo.getKeyStatus()));
                    String realLocation = vehicleInfo.getRealLocation();
                    item.statusList.add(realLocation != null ? realLocation : "-");

                    String remark = vehicleInfo.getRemark();
                    // A null or empty remark leaves item.note as it was.
                    if (!TextUtils.isEmpty(remark)) {
                        item.note = Html.fromHtml(String.format(context.getString(R.string.report_note), "" + remark)).toString();
                    }

                    handleFinalStatus(context, vehicleInfo, item);

                    return item;
                })
                .subscribe(item -> {
                    // Done status 1 goes to completedList and any other value to uncompletedList;
                    // response order is kept within each list.
                    if (1 == item.data.getDoneStatus()) {
                        completedList.add(item);
                    } else {
                        uncompletedList.add(item);
                    }
                });
    }

    /**
     * Adds one label for each force flag equal to 1, in a fixed order. ODO is either-or: a direct
     * ODO flag adds "ODO", and only when it is absent does the final-status ODO flag add "拍照". The
     * damage, demo and used flags add that same "拍照" label, so it can appear several times.
     */
    private static void handleForceStatus(VehicleListResponse.vehicleDetail vehicleInfo, ReportItem item) {
        if (1 == vehicleInfo.getVehicleForceStatus()) {
            item.forcedList.add("Car");
        }

        if (1 == vehicleInfo.getDocForceStatus()) {
            item.forcedList.add("Doc");
        }

        if (1 == vehicleInfo.getKeyMatchingForceStatus()) {
            item.forcedList.add("Key");
        }

        if (1 == vehicleInfo.getInvoiceForceStatus()) {
            item.forcedList.add("发票拍照");
        }

        if (1 == vehicleInfo.getOdoForceStatus()) {
            item.forcedList.add("ODO");
        } else if (1 == vehicleInfo.getOdoForceStatusFromFinalStatus()) {
            item.forcedList.add("拍照");
        }

        if (1 == vehicleInfo.getDamageForceStatus()) {
            item.forcedList.add("拍照");
        }

        if (1 == vehicleInfo.getDemoForceStatus()) {
            item.forcedList.add("拍照");
        }

        if (1 == vehicleInfo.getUsedForceStatus()) {
            item.forcedList.add("拍照");
        }
    }

    private static void handleFinalStatus(Context context, VehicleListResponse.vehicleDetail vehicleInfo, ReportItem item) {
        // If the cache under "finalStatus" is absent or not a List, item.status is left unchanged.
        Object finalStatusCache = CacheUtils.getInstance().get("finalStatus");
        if (finalStatusCache instanceof List) {
            List<GetFinalStatusResponse.Body> finalStatusList = (List<GetFinalStatusResponse.Body>) finalStatusCache;
            // -1 selects the prompt text; any other value is used as an index into the cached
            // list, so 2 picks the third entry's value.
            if (-1 == vehicleInfo.getFinalStatus()) {
                item.status = context.getString(R.string.report_select_status);
            } else {
                item.status = finalStatusList.get(vehicleInfo.getFinalStatus()).getValue();
            }
        }
    }
}
