/*
 * Updates an inventory position through InventoryApi as a UseCase. The request type itself serves
 * as the parameter, so no Params wrapper or token is used.
 */
package com.accenture.common.domain.interactor;

import com.accenture.common.data.net.InventoryApi;
import com.accenture.common.data.net.InventoryApiImpl;
import com.accenture.common.domain.entiry.request.InventoryPosRequest;
import com.accenture.common.domain.entiry.response.InventoryPosResponse;

import io.reactivex.rxjava3.core.Observable;

public class UpdateInventoryPosUseCase extends UseCase<InventoryPosResponse, InventoryPosRequest> {

    private InventoryApi api;

    public UpdateInventoryPosUseCase() {
        api = new InventoryApiImpl();
    }

    /**
     * No null check is made here; the request goes straight to the API.
     */
    @Override
    Observable<InventoryPosResponse> buildUseCaseObservable(InventoryPosRequest request) {
        return api.updateInventoryPos(request);
    }
}
