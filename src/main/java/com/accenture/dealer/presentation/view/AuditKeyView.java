/*
 * Key-audit callbacks on top of AuditBaseView: key photos keyed by Integer, RFID text with a key
 * status and right and wrong variants, key status, remark, VIN, dealer, an enable flag and
 * safe-box binding.
 */
package com.accenture.dealer.presentation.view;

import com.accenture.common.domain.entiry.response.VehicleListResponse;

import java.util.Map;

public interface AuditKeyView extends AuditBaseView {
    void renderKeyPhoto(Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> picInfoMap);

    void renderRfidContent(String keyContent, int keyStatus, String rightContent, String wrongContent);

    void renderKeyStatus(int status);

    void renderRemark(String remark);

    void renderVin(String vin);

    void renderDealer(String name, String id);

    void setKeyStatus(boolean enabled);

    void setSafeBoxBindStatus(int register);
}
