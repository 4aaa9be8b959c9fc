/*
 * Document audit tab contract on top of AuditBaseView: renders VIN, dealer, RFID and their check
 * results, photos keyed by integer id, and document force, status and safe-box binding values.
 */
package com.accenture.auditor.presentation.view;

import com.accenture.common.domain.entiry.response.VehicleListResponse;

import java.util.Map;

public interface AuditDocView extends AuditBaseView {

    void renderVin(String vin);

    void renderDealer(String dealerName, String dealerCode);

    void renderVinContent(String vin, String result, int type);

    void renderRfidContent(String rfid, String result, int type);

    void renderRfid(String rfid);

    void renderDocForceStatus(boolean status);

    void renderDocPhoto(Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> photoIdMap);

    void setSafeBoxBindStatus(int isSafeBoxBind);

    void setDocStatus(boolean status);

}
