/*
 * Key RFID binding callbacks: a list of RfidDetails, error text, Context, closing, handling and
 * confirming the bind view, and basic info strings with an int match value.
 */
package com.accenture.dealer.presentation.view;

import android.content.Context;

import com.accenture.common.domain.entiry.response.GetKeyRfidDetailResponse;

import java.util.List;

public interface KeyRfidView {
    void setKeyRfid(List<GetKeyRfidDetailResponse.AppKeyRfidInfo.RfidDetails> keyRfid);

    void showError(String message);

    Context context();

    void closeBindView();

    void showBindSuccessDialog();

    void handleBindView();

    void renderBasicInfo(String carStatus, int matchingInfo, String carChecking, String rfidChecking);


}
