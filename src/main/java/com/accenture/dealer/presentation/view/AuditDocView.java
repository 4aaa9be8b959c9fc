/*
 * Adds document-audit callbacks to AuditBaseView: photos from a vehicle detail body, RFID and VIN
 * text each with a status and expected format, VIN, dealer, remark, an enable flag, and
 * per-file-type requirement and safe-box binding state.
 */
package com.accenture.dealer.presentation.view;

import com.accenture.common.domain.entiry.response.GetVehicleDetailResponse;

public interface AuditDocView extends AuditBaseView {
    void renderDocPhoto(GetVehicleDetailResponse.Body oBody);

    void renderRfidContent(String rfidContent, String cover, int status, String correctFormat);

    void renderVinContent(String vinContent, String vin, int status, String correctFormat2);

    void renderVin(String vin);

    void renderDealer(String name, String id);

    void setDocStatus(boolean enabled);

    void renderDocForceStatus(boolean required, int fileTypeId);

    void renderRemark(String remark);

    void setSafeBoxBindStatus(int fileTypeId);

}
