/*
 * Callbacks for a key RFID screen: basic info with VIN, key number, gear and brand, a list of RFID
 * details, opening and closing the bind view, and a bind success message.
 */
package com.accenture.osp.presentation.view;

import android.content.Context;

import com.accenture.common.domain.entiry.response.GetKeyRfidDetailResponse;

import java.util.List;

public interface KeyRfidView {

    void handleBindView();

    void setKeyRfid(List<GetKeyRfidDetailResponse.AppKeyRfidInfo.RfidDetails> rfidDetails);

    Context context();

    void renderBasicInfo(String vin, int keyNumber, String gear, String brand);

    void closeBindView();

    void showBindSuccessDialog( String msg);

    void showError(String msg);

}
