/*
 * RFID list callbacks: render AppRfidInfo entries, error text, Context, a click on one entry, and
 * a dialog to choose among RfidDetails items.
 */
package com.accenture.dealer.presentation.view;

import android.content.Context;

import com.accenture.common.domain.entiry.response.GetRfidListResponse;

import java.util.List;

public interface RfidView {
    void renderRfidInfos(List<GetRfidListResponse.AppRfidInfo> list);

    void showError(String message);

    Context context();

    void onItemClick(GetRfidListResponse.AppRfidInfo oAppRfidInfo);

    void showSelectDialog(List<GetRfidListResponse.AppRfidInfo.RfidDetails> list);

}
