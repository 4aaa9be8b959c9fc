/*
 * Splits a vehicle-list response into completed and uncompleted report items, appending to the two
 * lists the caller passes in. The filter drops the whole response when its body or data is null,
 * so nothing is added. Each vehicle becomes a ReportItem carrying a VIN title, forced-step labels,
 * four status strings, an optional note and a final-status label from the cache; doneStatus 1
 * routes it to completed. The pipeline runs synchronously with no scheduler, and the private
 * constructor leaves only the static entry point.
 */
package com.accenture.osp.presentation.mapper;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.accenture.common.domain.entiry.response.GetFinalStatusResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.presentation.model.ReportItem;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.osp.R;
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
     * The lists are not cleared, so repeated calls keep adding to them in response order.
     */
    public static void transform(VehicleListResponse vehicleListResponse,
                                 Context context,
                                 final List<ReportItem> completedList,
                                 final List<ReportItem> uncompletedList) {
        Preconditions.checkNotNull(vehicleListResponse);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(completedList);
        Preconditions.checkNotNull(uncompletedList);
        Observable.just(vehicleListResponse)
                .filter(response -> (response.getBody() != null) && (response.getBody().getData() != null))
                .flatMap(response -> Observable.fromIterable(response.getBody().getData()))
                .map(vehicleInfo -> {
                    LogUtils.d(TAG, "transform: vehicleInfo=" + vehicleInfo);
                    ReportItem reportItem = new ReportItem();
                    reportItem.data = vehicleInfo;
                    // A null VIN becomes an empty string; the formatted resource is parsed as HTML
                    // and flattened to plain text.
                    reportItem.title = Html.fromHtml(String.format(context.getString(R.string.report_vehicle_vin), "" + (vehicleInfo.getVin() == null ? "" : vehicleInfo.getVin()))).toString();
                    reportItem.forcedList.clear();
                    handleForceStatus(vehicleInfo, reportItem);
                    // Five empty strings follow the labels, so with only vehicle and key forced
                    // the list is [Car, Key, "", "", "", "", ""], size 7.
                    reportItem.forcedList.addAll(Lists.newArrayList("", "", "", "", ""));
                    LogUtils.d(TAG, "transform: item.forcedList=" + reportItem.forcedList);
                    reportItem.statusList.clear();
                    // Fixed order: vehicle, document and key status as decimal strings, then the
                    // real location, or "-" when it is null.
                    reportItem.statusList.add(String.valueOf(vehicleInfo.getVehicleStatus()));
                    reportItem.statusList.add(String.valueOf(vehicleInfo.getDocStatus()));
                    reportItem.statusList.add(String.valueOf(vehicleInfo.getKeyStatus()));
                    String realLocation = vehicleInfo.getRealLocation();
                    if (null != realLocation) {
                        reportItem.statusList.add(realLocation);
                    } else {
                        reportItem.statusList.add("-");
                    }
                    String invoiceRemarks = vehicleInfo.getRemark();
                    // The note is set only for a non-empty remark; otherwise the field keeps its
                    // prior value.
                    if (!TextUtils.isEmpty(invoiceRemarks)) {
                        reportItem.note = Html.fromHtml(String.format(context.getString(R.string.report_note), "" + invoiceRemarks)).toString();
                    }
                    handleFinalStatus(context, vehicleInfo, reportItem);
                    return reportItem;
                }).subscribe(reportItem -> {
                    // Only doneStatus 1 counts as completed; any other value goes to uncompleted.
                    if (1 == reportItem.data.getDoneStatus()) {
                        completedList.add(reportItem);
                    } else {
                        uncompletedList.add(reportItem);
                    }
                });
    }

    /**
     * Appends one label for each force flag equal to 1, in this fixed order; the last four flags
     * add the same label, so it can appear up to four times.
     */
    private static void handleForceStatus(VehicleListResponse.vehicleDetail vehicleInfo, ReportItem reportItem) {
        if (1 == vehicleInfo.getVehicleForceStatus()) {
            reportItem.forcedList.add("Car");
        }
        if (1 == vehicleInfo.getDocForceStatus()) {
            reportItem.forcedList.add("Doc");
        }
        if (1 == vehicleInfo.getKeyMatchingForceStatus()) {
            reportItem.forcedList.add("Key");
        }
        if (1 == vehicleInfo.getInvoiceForceStatus()) {
            reportItem.forcedList.add("发票拍照");
        }
        if (1 == vehicleInfo.getOdoForceStatusFromFinalStatus()) {
            reportItem.forcedList.add("拍照");
        }
        if (1 == vehicleInfo.getDamageForceStatus()) {
            reportItem.forcedList.add("拍照");
        }
        if (1 == vehicleInfo.getDemoForceStatus()) {
            reportItem.forcedList.add("拍照");
        }
        if (1 == vehicleInfo.getUsedForceStatus()) {
            reportItem.forcedList.add("拍照");
        }
    }

    /**
     * Sets the status label only when the cache holds a List under "finalStatus"; otherwise status
     * is left unchanged.
     */
    private static void handleFinalStatus(Context context, VehicleListResponse.vehicleDetail vehicleInfo, ReportItem reportItem) {
        Object finalStatusCache = CacheUtils.getInstance().get("finalStatus");
        if (finalStatusCache instanceof List) {
            List<GetFinalStatusResponse.Body> finalStatusList = (List<GetFinalStatusResponse.Body>) finalStatusCache;
            // -1 means no final status has been chosen yet
            if (-1 == vehicleInfo.getFinalStatus()) {
                reportItem.status = context.getString(R.string.report_select_status);
            } else {
                // The final status is used as a zero-based index into the cached list, so a value
                // of 2 shows the third entry's value.
                reportItem.status = finalStatusList.get(vehicleInfo.getFinalStatus()).getValue();
            }
        }
    }
}
