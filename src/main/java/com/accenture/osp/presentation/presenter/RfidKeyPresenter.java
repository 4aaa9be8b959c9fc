/*
 * Subclass of the shared RFID list presenter that stores a tapped entry in the shared cache under
 * "RfidInfo" before handing it to the view, and passes binding-detail lists straight to the view's
 * selection dialog.
 */
package com.accenture.osp.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.response.GetRfidListResponse;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.trello.rxlifecycle4.LifecycleProvider;

import java.util.List;

public class RfidKeyPresenter extends RfidPresenter {

    private static final String TAG = "RfidKeyPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    public RfidKeyPresenter(LifecycleProvider<Lifecycle.Event> lifecycleProvider) {
        super(lifecycleProvider);
    }

    @Override
    public void onItemClick(GetRfidListResponse.AppRfidInfo item) {
        LogUtils.d(TAG, "onItemClick: ");
        // The view arrives through setRfidView, so a tap before it is set is dropped and nothing
        // is cached.
        if (rfidView == null) return;

        CacheUtils.getInstance().put("RfidInfo", item);
        rfidView.onItemClick(item);
    }

    @Override
    public void showSelectDialog(List<GetRfidListResponse.AppRfidInfo.RfidDetails> rfidDetails) {
        if (rfidView == null) return;
        rfidView.showSelectDialog(rfidDetails);
    }
}
