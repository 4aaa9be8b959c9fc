/*
 * Adds to AuditBaseView the key tab callbacks: key photos, force and key status, RFID content,
 * safe box bind status, dealer and VIN; isNeedScanRFID is a query the view answers.
 */
package com.accenture.osp.presentation.view;

import com.accenture.common.domain.entiry.response.VehicleListResponse;

import java.util.Map;

public interface AuditKeyView extends AuditBaseView{

    void renderKeyPhoto(Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> keyPictureMap);

    void setKeyStatus(boolean forceUpload);

    void renderKeyForceStatus(boolean force, int status);

    boolean isNeedScanRFID();

    void renderRfidContent(String content, int photo, String time);

    void setSafeBoxBindStatus(int bindStatus);

    void renderDealer(String dealerName, String dealerCode);

    void renderVin(String vin);

    void renderKeyStatus(int currentKeyStatus);
}
