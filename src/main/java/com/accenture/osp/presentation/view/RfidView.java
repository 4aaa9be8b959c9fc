/*
 * RFID list callbacks: render AppRfidInfo entries, handle a click on one, offer a choice among
 * RfidDetails entries, show errors and supply a context.
 */
package com.accenture.osp.presentation.view;

import android.content.Context;

import com.accenture.common.domain.entiry.response.GetRfidListResponse;

import java.util.List;

public interface RfidView {
    void renderRfidInfos(List<GetRfidListResponse.AppRfidInfo> reportItem);

    void onItemClick(GetRfidListResponse.AppRfidInfo appRfidInfo);

    void showSelectDialog(List<GetRfidListResponse.AppRfidInfo.RfidDetails> rfidDetails);

    void showError(String message);

    Context context();

}
