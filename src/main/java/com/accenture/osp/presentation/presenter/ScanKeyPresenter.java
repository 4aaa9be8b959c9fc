/*
 * Looks up a vehicle by report id, VIN and RFID code and, when one is found, opens the audit
 * screen. ScanKey remembers the invoice flag and runs the use case, which is built with a job
 * executor and the UI thread executor. ScanKeyObserver caches the returned VIN under "vin" and
 * picks the audit mode from the remembered flag. destroy disposes the use case after the base
 * cleanup.
 */
package com.accenture.osp.presentation.presenter;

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
import com.accenture.osp.presentation.view.activity.AuditActivity;
import com.trello.rxlifecycle4.LifecycleProvider;

public class ScanKeyPresenter extends Presenter {
    private static final String TAG = "ScanKeyPresenter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    private final ScanKeyUseCase scanKeyUseCase;
    private final Context mContext;
    /**
     * Set by each ScanKey call and read when a response arrives; if calls overlap, every response
     * uses the latest flag.
     */
    private int invoiceFlag=0;

    public ScanKeyPresenter(Context context, LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
        mContext = context;
        // The use case is created once per presenter and reused by every ScanKey call, which is
        // why destroy disposes it.
        scanKeyUseCase = new ScanKeyUseCase(new ScanKeyApiImpl(),
                JobExecutor.getInstance(), UIThread.getInstance());

    }

    public void ScanKey(int invoiceFlagIn,String reportId,String vin,String rfidCode) {
        LogUtils.d(TAG, "ScanKey() called with: invoiceFlag = [" + invoiceFlag + "], rfid = [" + rfidCode + "], reportId=" + reportId + "]");
        this.invoiceFlag = invoiceFlagIn;
        ScanKeyRequest scanKeyRequest = new ScanKeyRequest();
        scanKeyRequest.setInvoiceFlag(invoiceFlag);
        scanKeyRequest.setReportId(reportId);
        scanKeyRequest.setVin(vin);
        scanKeyRequest.setRfid(rfidCode);
        scanKeyUseCase.execute(new ScanKeyObserver(),scanKeyRequest);
    }

    @Override
    protected void destroy() {
        super.destroy();

        scanKeyUseCase.dispose();
    }

    final class ScanKeyObserver extends DefaultObserver<ScanKeyResponse> {

        @Override
        public void onNext(ScanKeyResponse scanKeyResponse) {
            LogUtils.d(TAG, "onNext: scanKeyResponse VIN =" + (scanKeyResponse.getBody() == null ? null : scanKeyResponse.getBody().getVin()));
            // A non-OK response or a missing body shows the no-result toast, and no screen opens.
            if (!scanKeyResponse.isOk()|scanKeyResponse.getBody()==null){
                showToastMessage("搜索无结果");
            } else {
                CacheUtils.getInstance().put("vin",scanKeyResponse.getBody().getVin());
                Intent intent = new Intent(mContext, AuditActivity.class);
                // Flag 0 opens the audit screen with extraType 2; any other flag value, such as 1,
                // gives extraType 3.
                if(invoiceFlag == 0){
                    intent.putExtra("extraType", 2);
                } else {
                    intent.putExtra("extraType", 3);
                }
                mContext.startActivity(intent);
            }
        }

        @Override
        public void onError(Throwable exception) {
            // Errors are only logged; no toast or navigation follows.
            LogUtils.d(TAG, "onError: exception=" + exception);
        }
        protected void showToastMessage(String errorMsg) {
            // Toasts are suppressed while a re-login is pending, and empty messages are never
            // shown.
            if (BaseResponse.needRelogin()) return;
            if (TextUtils.isEmpty(errorMsg)) return;
            Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
