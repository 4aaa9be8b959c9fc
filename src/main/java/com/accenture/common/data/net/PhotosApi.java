/*
 * Declares four calls: listing entries without a signal, saving a vehicle's signal info, querying
 * it, and listing migration applications. Each takes a request object and a separate token and
 * returns an Observable of the matching response type.
 */
package com.accenture.common.data.net;

import com.accenture.common.domain.entiry.request.MigrationApplyListRequest;
import com.accenture.common.domain.entiry.request.QueryNoSignalListRequest;
import com.accenture.common.domain.entiry.request.QueryVehicleSignalInfoRequest;
import com.accenture.common.domain.entiry.request.SaveVehicleSignalInfoRequest;
import com.accenture.common.domain.entiry.response.MigrationApplyListResponse;
import com.accenture.common.domain.entiry.response.QueryNoSignalListResponse;
import com.accenture.common.domain.entiry.response.QueryVehicleSignalInfoResponse;
import com.accenture.common.domain.entiry.response.SaveVehicleSignalInfoResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * Follows the same shape as MsgApi: a request object plus a token argument, with one response type
 * per call.
 */
public interface PhotosApi extends BaseApi {

    Observable<QueryNoSignalListResponse> queryNoSignalList(QueryNoSignalListRequest request, String token);

    Observable<SaveVehicleSignalInfoResponse> saveVehicleSignalInfo(SaveVehicleSignalInfoRequest request, String token);

    Observable<QueryVehicleSignalInfoResponse> queryVehicleSignalInfo(QueryVehicleSignalInfoRequest request, String token);

    Observable<MigrationApplyListResponse> migrationApplyList(MigrationApplyListRequest request, String token);
}
