/*
 * Sends a key scan for a report, vehicle and RFID. On a successful reply with a body, it caches
 * the returned VIN and opens AuditActivity with an extraType chosen from the invoice flag. The use
 * case is built once in the constructor with its own executor and UI thread, and it is released in
 * destroy; failed replies show a toast, and errors are only logged.
 */
package com.accenture.dealer.presentation.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.data.executor.JobExecutor;
import com.accenture.common.data.net.ScanKeyApiImpl;
import com.accenture.common.domain.UIThread;
import com.accenture.common.domain.entiry.request.ScanKeyRequest;
import com.accenture.common.domain.entiry.response.BaseResponse;
import com.accenture.common.domain.entiry.response.ScanKeyResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.ScanKeyUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.presentation.view.activity.AuditActivity;
import com.trello.rxlifecycle4.LifecycleProvider;

@SuppressWarnings("unused")
public class ScanKeyPresenter extends Presenter {

    private static final String TAG = "ScanKeyPresenter";
    private final Context mContext;
    private final ScanKeyUseCase scanKeyUseCase;
    /**
     * Remembers the flag from the latest ScanKey call; the observer reads it when the reply
     * arrives, so with two calls in flight both replies use the later flag.
     */
    private int invoiceFlag = 0;

    public ScanKeyPresenter(Context context, LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
        mContext = context;
        scanKeyUseCase = new ScanKeyUseCase(new ScanKeyApiImpl(), JobExecutor.getInstance(), UIThread.getInstance());
    }

    static {
        LogUtils.setDebug(TAG, true);
    }

    public void ScanKey(int invoiceFlag, String reportId, String vin, String rfid) {
        LogUtils.d(TAG, "ScanKey() called with: invoiceFlag = [" + invoiceFlag + "], rfid = [" + rfid + "], reportId=" + reportId + "]");
        this.invoiceFlag = invoiceFlag;
        ScanKeyRequest request = new ScanKeyRequest();
        request.setInvoiceFlag(this.invoiceFlag);
        request.setReportId(reportId);
        request.setVin(vin);
        request.setRfid(rfid);
        scanKeyUseCase.execute(new ScanKeyObserver(), request);
    }

    @Override
    protected void destroy() {
        super.destroy();
        // Disposes the use case owned by this presenter after the base cleanup.
        scanKeyUseCase.dispose();
    }

    final class ScanKeyObserver extends DefaultObserver<ScanKeyResponse> {
        @Override
        public void onNext(ScanKeyResponse scanKeyResponse) {
            LogUtils.d(TAG, "onNext: scanKeyResponse=" + scanKeyResponse);
            if (scanKeyResponse.isOk() && scanKeyResponse.getBody() != null) {
                CacheUtils.getInstance().put("vin", scanKeyResponse.getBody().getVin());
                Intent intent = new Intent(mContext, AuditActivity.class);
                // Invoice flag 0 opens the activity with extraType 2; any other value, such as 1,
                // gives 3.
                if (0 == invoiceFlag) {
                    intent.putExtra("extraType", 2);
                } else {
                    intent.putExtra("extraType", 3);
                }
                // Started from the context given to the constructor; Android requires an Activity
                // context here unless FLAG_ACTIVITY_NEW_TASK is set, and this intent sets no
                // flags.
                mContext.startActivity(intent);
            } else {
                // The same fixed toast is used for a failed reply and for a successful one without
                // a body.
                showToastMessage("搜索无结果");
            }
        }

        @Override
        public void onError(Throwable exception) {
            LogUtils.d(TAG, "onError: exception=" + exception);
        }

        protected void showToastMessage(String message) {
            // No toast is shown while a relogin is pending or when the message is empty.
            if (BaseResponse.needRelogin()) {
                return;
            }
            if (TextUtils.isEmpty(message)) {
                return;
            }
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }
}
