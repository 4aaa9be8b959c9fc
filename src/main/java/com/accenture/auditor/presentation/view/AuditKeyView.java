/*
 * Key audit tab contract on top of AuditBaseView: renders VIN, dealer, key photos keyed by integer
 * id and RFID data, and sets key status and safe-box binding.
 */
package com.accenture.auditor.presentation.view;

import com.accenture.common.domain.entiry.response.VehicleListResponse;

import java.util.List;
import java.util.Map;

/**
 * 钥匙-view接口
 */
public interface AuditKeyView extends AuditBaseView {

    void renderVin(String vin);

    void renderDealer(String dealerName, String dealerCode);

    void renderKeyPhoto(Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> photoIdMap);

    void renderRfidContent(String rfidStr, int type, String url);

    void renderRfid(List<String> list);

    void setKeyStatus(boolean status);

    void setSafeBoxBindStatus(int isSafeBoxBind);

    /**
     * Lets a caller ask the view whether an RFID scan is needed.
     */
    boolean isNeedScanRFID();

}
