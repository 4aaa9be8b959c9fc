/*
 * Narrows RfidPresenter's item handling: a clicked RFID entry is cached under "RfidInfo" and then
 * forwarded to the view, and the selection-dialog override only logs.
 */
package com.accenture.osp.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.response.GetRfidListResponse;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.trello.rxlifecycle4.LifecycleProvider;

import java.util.List;

public class RfidDocPresenter extends RfidPresenter {

    private static final String TAG = "RfidDocPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    @Override
    public void onItemClick(GetRfidListResponse.AppRfidInfo rfidInfo) {
        LogUtils.d(TAG, "onItemClick: ");
        // With no view attached, the click is dropped before anything is cached.
        if (rfidView == null) {
            return;
        }

        CacheUtils.getInstance().put("RfidInfo", rfidInfo);
        rfidView.onItemClick(rfidInfo);
    }

    public RfidDocPresenter(LifecycleProvider<Lifecycle.Event> lifecycle) {
        super(lifecycle);
    }

    @Override
    public void showSelectDialog(List<GetRfidListResponse.AppRfidInfo.RfidDetails> rfidList) {
        LogUtils.d(TAG, "showSelectDialog: ");
    }

}
