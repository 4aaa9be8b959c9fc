/*
 * Specializes the shared RFID presenter so that a clicked item is cached under "RfidInfo" and
 * passed to the view, while detail-selection requests only produce a log line and never reach the
 * view.
 */
package com.accenture.dealer.presentation.presenter;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.response.GetRfidListResponse;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.trello.rxlifecycle4.LifecycleProvider;

import java.util.List;

@SuppressWarnings("unused")
public class RfidSearchPresenter extends RfidPresenter {
    private static final String TAG = "RfidSearchPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    public RfidSearchPresenter(LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
    }

    @Override
    public void onItemClick(GetRfidListResponse.AppRfidInfo info) {
        // Without a view the click is dropped entirely, including the cache write.
        if (rfidView != null) {
            CacheUtils.getInstance().put("RfidInfo", info);
            rfidView.onItemClick(info);
        }
    }

    @Override
    public void showSelectDialog(List<GetRfidListResponse.AppRfidInfo.RfidDetails> rfidDetailsList) {
        LogUtils.d(TAG, "showSelectDialog: ");
    }
}
