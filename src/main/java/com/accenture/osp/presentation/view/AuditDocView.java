/*
 * Adds to AuditBaseView the document tab callbacks: dealer, VIN and RFID display, document photos,
 * force status with an int doc status, VIN and RFID content with time and status, and safe box
 * bind status.
 */
package com.accenture.osp.presentation.view;

import com.accenture.common.domain.entiry.response.VehicleListResponse;

import java.util.Map;

public interface AuditDocView extends AuditBaseView{

    void renderDealer(String dealerName, String dealerCode);

    void renderDocPhoto(Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> docPictureMap);

    void renderRfid(String rfid);

    void renderVin(String vin);

    void setDocStatus(boolean status);

    void renderDocForceStatus(boolean force, int docStatus);

    void renderVinContent(String content, String time, int status);

    void renderRfidContent(String content, String time, int status);

    void setSafeBoxBindStatus(int bindStatus);
}
