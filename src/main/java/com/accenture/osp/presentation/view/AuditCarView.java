/*
 * Adds to AuditBaseView the callbacks for a car audit tab: VIN, dealer, fence, mileage,
 * configuration, photos, windshield details, key match, the odo and vehicle force flags, and a
 * save button refresh.
 */
package com.accenture.osp.presentation.view;

import com.accenture.common.domain.entiry.response.GetVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;

import java.util.Map;

public interface AuditCarView extends AuditBaseView{

    /**
     * Lets a caller read a VIN back from the view rather than pass one in.
     */
    String getScanVin();

    void renderDamage();

    void renderVin(String vin);

    void renderDemo();

    void renderUsed();

    void renderKeyMatch(int status);

    void renderCarPhoto(Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> carPictureMap);

    void renderDealer(String dealerName, String dealerCode);

    void showWindshieldPhoto();


    void renderFence(String fence);

    /**
     * A boxed Double, so null is a possible argument.
     */
    void renderMiles(Double mileage);

    void renderCarConfig(String brand, String configType, String model, String seat);


    void renderOdoForceStatus(boolean force);

    void renderVehicleForceStatus(boolean force);

    void renderWindshieldContent(String windshieldBrand, String windshieldDate, int check, int photo);

    void renderGet(GetVehicleDetailResponse.Body body);

    void updateSaveBtnStatus();

    void setCarStatus(boolean status);
}
