/*
 * Extends RfidPresenter: an item click caches the clicked RFID entry under "RfidInfo" and forwards
 * it to the inherited view. The selection-dialog hook only logs.
 */
package com.accenture.dealer.presentation.presenter;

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
    public void onItemClick(GetRfidListResponse.AppRfidInfo item) {
        LogUtils.d(TAG, "onItemClick: ");
        // rfidView comes from the base class; when it is null, the click neither caches the item
        // nor forwards it.
        if (rfidView == null) {
            return;
        }
        // The item is put in the cache before the view is called, so it is already there when the
        // view handles the click.
        CacheUtils.getInstance().put("RfidInfo", item);
        rfidView.onItemClick(item);
    }

    @Override
    public void showSelectDialog(List<GetRfidListResponse.AppRfidInfo.RfidDetails> rfidDetails) {
        LogUtils.d(TAG, "showSelectDialog: ");
    }

    public RfidDocPresenter(LifecycleProvider<Lifecycle.Event> lifecycleProvider) {
        super(lifecycleProvider);
    }
}
