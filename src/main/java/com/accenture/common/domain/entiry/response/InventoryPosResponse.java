/*
 * Wraps a SaveVehicleDetailRequest as the body of a reply, next to BaseResponse's code and msg;
 * body is null until set.
 */
package com.accenture.common.domain.entiry.response;

import com.accenture.common.domain.entiry.request.SaveVehicleDetailRequest;

public class InventoryPosResponse extends BaseResponse{
    private SaveVehicleDetailRequest body;

    public SaveVehicleDetailRequest getBody() {
        return body;
    }

    public void setBody(SaveVehicleDetailRequest body) {
        this.body = body;
    }
}
