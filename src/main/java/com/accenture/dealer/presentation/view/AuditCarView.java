/*
 * Adds the callbacks for one vehicle's audit screen to AuditBaseView: photos keyed by Integer with
 * one status, VIN, dealer, configuration and windshield text, key-match and mileage values,
 * remark, damage, whether vehicle and odometer entries are required, and an enable flag. Loading
 * and error handling come from AuditBaseView.
 */
package com.accenture.dealer.presentation.view;

import com.accenture.common.domain.entiry.response.GetVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;

import java.util.Map;

public interface AuditCarView extends AuditBaseView {
    void renderCarPhoto(Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> list, int status);

    void renderVin(String vin);

    void renderDealer(String name, String id);

    void renderDemo();

    void renderUsed();

    void renderGet(GetVehicleDetailResponse.Body oBody);

    void renderCarConfig(String titleContent, String cover, String config, String content);

    void renderWindshieldContent(String rightContent, String correctFormat, int status, String correctFormat2);


    void renderKeyMatch(int status);

    /**
     * Takes a boxed Double, so callers can pass null.
     */
    void renderMiles(Double cover);

    void renderRemark(String remark);

    void renderDamage();

    void renderVehicleForceStatus(boolean required);

    void renderOdoForceStatus(boolean required);

    void setCarStatus(boolean enabled);

    void showWindshieldPhoto();

}
