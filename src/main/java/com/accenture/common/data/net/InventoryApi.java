package com.accenture.common.data.net;

import com.accenture.common.domain.entiry.request.InventoryPosRequest;
import com.accenture.common.domain.entiry.response.InventoryPosResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * Contract for updating a vehicle's inventory position within a report, with the updated record
 * returned through an Observable.
 */
public interface InventoryApi extends BaseApi {
    Observable<InventoryPosResponse> updateInventoryPos(InventoryPosRequest request);
}
