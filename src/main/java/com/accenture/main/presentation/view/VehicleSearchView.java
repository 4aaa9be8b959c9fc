/*
 * Callbacks driven by VehicleSearchPresenter: setDealerList receives dealers, a search calls
 * renderAddressList with warehouses before renderVehicleList with vehicles, and showError carries
 * the server message on a failed response.
 */
package com.accenture.main.presentation.view;

import android.content.Context;

import com.accenture.common.domain.entiry.response.DealerListResponse;
import com.accenture.common.domain.entiry.response.VehicleSearchResponse;

import java.util.List;

public interface VehicleSearchView {
    Context context();

    void showError(String errorMessage);

    void setDealerList(List<DealerListResponse.AppDealerInfo> dealerInfoList);

    void renderDealer(DealerListResponse.AppDealerInfo appDealerInfo);

    void renderAddressList(List<VehicleSearchResponse.Body.WarehouseInfo> warehouseList);

    void renderVehicleList(List<VehicleSearchResponse.Body.VehicleInfo> vehicleList);
}
