/*
 * Updates a vehicle's selected location in the local cache and reports the result through an
 * Observable, with no network call. It loads the cached detail for the report id and VIN, decodes
 * it from Base64 JSON and sets the new position. It then fills empty picture and scan lists from
 * the cached report pictures and writes the record back before emitting a success response.
 */
package com.accenture.common.data.net;

import com.accenture.common.data.exception.NetworkConnectionException;
import com.accenture.common.domain.entiry.request.InventoryPosRequest;
import com.accenture.common.domain.entiry.request.SaveVehicleDetailRequest;
import com.accenture.common.domain.entiry.response.InventoryPosResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import java.util.Base64;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InventoryApiImpl implements InventoryApi {

    private static final String TAG = "InventoryApiImpl";
    static {
        LogUtils.setDebug(TAG, false);
    }

    @Override
    public Observable<InventoryPosResponse> updateInventoryPos(InventoryPosRequest request) {
        return Observable.create(emitter -> {
            Gson gson = new Gson();
            SaveVehicleDetailRequest vehicleDetail = null;
            try {
                // The returned list is expected to hold the Base64-encoded detail JSON at index 1;
                // a null or empty list skips the update and leaves vehicleDetail null.
                List<String> status = CacheUtils.mBmwInfoDB.mVehicleDetial.getVechileDetialData(request.getReportId(), request.getVin());
                if(status!=null&&status.size()>0) {
                    // The MIME decoder ignores line breaks and any other characters outside the
                    // Base64 alphabet in the stored text.
                    byte[] byteArray = Base64.getMimeDecoder().decode(status.get(1));
                    String resultObj = new String(byteArray, "UTF-8");
                    vehicleDetail = gson.fromJson(resultObj, SaveVehicleDetailRequest.class);
                    vehicleDetail.setSelectedLocation(request.getPos());

                    // fill missing pictures and scans from the cached report
                    if(vehicleDetail.getPicList() == null || vehicleDetail.getPicList().size() == 0) {
                        List<VehicleListResponse.vehicleDetail.PicInfo> tmpInfo = new ArrayList<>();
                        Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> picInfo = CacheUtils.mBmwInfoDB.mReportPIC.getPicInfobyRepordidAndVin(request.getVin(), request.getReportId());
                        if(picInfo != null) {
                            Set<Map.Entry<Integer, VehicleListResponse.vehicleDetail.PicInfo>> entrySet = picInfo.entrySet();
                            for (Map.Entry<Integer, VehicleListResponse.vehicleDetail.PicInfo> entry : entrySet) {
                                tmpInfo.add(entry.getValue());
                            }
                        }
                        vehicleDetail.setPicList(tmpInfo);
                    }
                    // Same fill for scans, read from the same mReportPIC store by VIN and report
                    // id.
                    if(vehicleDetail.getScanList() == null || vehicleDetail.getScanList().size() == 0) {
                        List<VehicleListResponse.vehicleDetail.ScanInfo> tmpInfo = new ArrayList<>();
                        Map<Integer, VehicleListResponse.vehicleDetail.ScanInfo> picInfo = CacheUtils.mBmwInfoDB.mReportPIC.getScanInfobyRepordidAndVin(request.getVin(), request.getReportId());
                        if(picInfo != null) {
                            Set<Map.Entry<Integer, VehicleListResponse.vehicleDetail.ScanInfo>> entrySet = picInfo.entrySet();
                            for (Map.Entry<Integer, VehicleListResponse.vehicleDetail.ScanInfo> entry : entrySet) {
                                tmpInfo.add(entry.getValue());
                            }
                        }
                        vehicleDetail.setScanList(tmpInfo);
                    }
                    // Because the filled lists are saved here, the next update finds them
                    // non-empty and skips these cache lookups.
                    CacheUtils.mBmwInfoDB.mVehicleDetial.updateVehicleStatus(request.getVin(), request.getReportId(), gson.toJson(vehicleDetail));
                }

                // Code 200 is set every time this point is reached, with a null body when no
                // cached record existed.
                InventoryPosResponse response = new InventoryPosResponse();
                response.setBody(vehicleDetail);
                response.setCode(200);
                emitter.onNext(response);
                emitter.onComplete();
            } catch (UnsupportedEncodingException e) {
                emitter.onError(new NetworkConnectionException(e.getCause()));
            }
        });
    }
}
