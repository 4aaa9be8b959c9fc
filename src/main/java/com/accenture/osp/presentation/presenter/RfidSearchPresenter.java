/*
 * Subclass of the shared RFID list presenter for the search screen. A tapped entry is cached under
 * "RfidInfo" and passed to the view, while selection-dialog requests are only logged and never
 * reach the view.
 */
package com.accenture.osp.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.response.GetRfidListResponse;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.trello.rxlifecycle4.LifecycleProvider;

import java.util.List;

public class RfidSearchPresenter extends RfidPresenter {

    private static final String TAG = "RfidSearchPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    public RfidSearchPresenter(LifecycleProvider<Lifecycle.Event> lifecycleProvider) {
        super(lifecycleProvider);
    }

    @Override
    public void onItemClick(GetRfidListResponse.AppRfidInfo item) {
        // Without a view the tap is ignored and nothing is cached.
        if (rfidView == null) return;
        CacheUtils.getInstance().put("RfidInfo", item);
        rfidView.onItemClick(item);
    }

    @Override
    public void showSelectDialog(List<GetRfidListResponse.AppRfidInfo.RfidDetails> rfidDetails) {
        LogUtils.d(TAG, "showSelectDialog: ");
    }
}
