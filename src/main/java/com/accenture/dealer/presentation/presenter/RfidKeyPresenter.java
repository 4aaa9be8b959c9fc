/*
 * Handles item clicks and detail-selection requests for an RFID list by passing them to the view
 * held by the shared RFID presenter base; a clicked item is also stored in the shared cache under
 * "RfidInfo" first.
 */
package com.accenture.dealer.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.response.GetRfidListResponse;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.trello.rxlifecycle4.LifecycleProvider;

import java.util.List;

@SuppressWarnings("unused")
public class RfidKeyPresenter extends RfidPresenter{

    private static final String TAG = "RfidKeyPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    public RfidKeyPresenter(LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
    }

    @Override
    public void onItemClick(GetRfidListResponse.AppRfidInfo info) {
        LogUtils.d(TAG, "onItemClick: item=" + info);
        // Nothing is cached or forwarded until setRfidView has supplied a view.
        if (null == rfidView) {
            return;
        }
        CacheUtils.getInstance().put("RfidInfo", info);
        rfidView.onItemClick(info);
    }

    @Override
    public void showSelectDialog(List<GetRfidListResponse.AppRfidInfo.RfidDetails> rfidDetailsList) {
        if (null == rfidView) {
            return;
        }
        // The details list goes to the view unchanged; showing the dialog is left to the view.
        rfidView.showSelectDialog(rfidDetailsList);
    }
}
