/*
 * Declares the calls that send vehicle detail JSON to the server.
 */
package com.accenture.common.data.net;

import com.accenture.common.domain.entiry.response.SaveVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.SubmitReportResponse;
import com.accenture.common.presentation.model.PbCallback;

import io.reactivex.rxjava3.core.Observable;

/**
 * SyncDataApi 具体的接口。
 *
 */
public interface SyncDataApi extends BaseApi {

    /**
     * Sends the JSON and reports through the given PbCallback as well as the returned stream.
     */
    Observable<SubmitReportResponse> reallysaveVehicleDetail(String access_token, PbCallback callback, String jsonReq);

    /**
     * Sends the JSON and emits the server's save response.
     */
    Observable<SaveVehicleDetailResponse> saveVehicleDetailJSON(String access_token, String jsonReq);

}
