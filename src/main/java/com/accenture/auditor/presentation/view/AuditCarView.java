/*
 * Vehicle audit tab contract on top of AuditBaseView: callbacks to render mileage, VIN, dealer,
 * configuration, photos keyed by integer id, key-match and windshield results, and force and
 * status flags.
 */
package com.accenture.auditor.presentation.view;

import com.accenture.common.domain.entiry.response.GetVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;

import java.util.Map;

/**
 * 车-view接口
 */
public interface AuditCarView extends AuditBaseView {

    void renderMiles(Double odo);

    void renderVin(String vin);

    void renderDealer(String dealerName, String dealerCode);

    void renderCarConfig(String carMaker, String carType, String carYear, String carModel);

    void renderGet(GetVehicleDetailResponse.Body body);

    void renderUsed();

    void renderDemo();

    void renderKeyMatch(int status);

    void renderWindshieldContent(String odometer, String id, int status, int type);

    void renderDamage();

    void renderVehicleForceStatus(boolean status);

    void renderOdoForceStatus(boolean status);

    void renderCarPhoto(Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> photoIdMap);

    void renderFence(String address);

    void setCarStatus(boolean status);

    void updateSaveBtnStatus();

    /**
     * The one method declared here that returns data, so a caller can read back a VIN held by the
     * view.
     */
    String getScanVin();

}
