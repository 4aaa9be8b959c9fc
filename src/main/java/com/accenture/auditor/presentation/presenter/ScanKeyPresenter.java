/*
 * Sends a key-scan request built from an invoice flag, report id, VIN and RFID through a use case
 * that is created once per presenter. On a successful reply with a body, the observer caches the
 * VIN and starts AuditActivity, choosing its extraType from the stored invoice flag. When the
 * hosting context is a ReportActivity, its loading is closed on both reply and error. destroy
 * releases the use case along with the base presenter's resources.
 */
package com.accenture.auditor.presentation.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import com.accenture.auditor.presentation.view.activity.AuditActivity;
import com.accenture.auditor.presentation.view.activity.ReportActivity;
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
import com.trello.rxlifecycle4.LifecycleProvider;

/**
 * 信息扫描获取车辆信息
 */
public class ScanKeyPresenter extends Presenter {

    private static final String TAG = "ScanKeyPresenter";

    static {
        // 本页面输出日志
        LogUtils.setDebug(TAG, true);
    }

    private final Context mContext;
    private int invoiceFlag = 0;

    /**
     * Built with the network API, the job executor and the UI thread; every ScanKey call reuses
     * this instance until destroy disposes it.
     */
    private final ScanKeyUseCase scanKeyUseCase = new ScanKeyUseCase(new ScanKeyApiImpl(), JobExecutor.getInstance(), UIThread.getInstance());

    public ScanKeyPresenter(Context context, LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
        this.mContext = context;
    }

    public void ScanKey(int invoiceFlag, String reportId, String vin, String rfid) {
        LogUtils.d(TAG, "ScanKey() called with: invoiceFlag = [" + this.invoiceFlag + "], rfid = [" + rfid + "], reportId=" + reportId + "]");
        // Stored on the field because ScanKeyObserver reads it only when the reply arrives; a
        // second call made before the first reply changes what the first reply sees.
        this.invoiceFlag = invoiceFlag;
        ScanKeyRequest request = new ScanKeyRequest();
        request.setInvoiceFlag(invoiceFlag);
        request.setReportId(reportId);
        request.setVin(vin);
        request.setRfid(rfid);
        scanKeyUseCase.execute(new ScanKeyObserver(), request);
    }


    @Override
    protected void destroy() {
        super.destroy();
        // 释放网络请求资源
        scanKeyUseCase.dispose();
    }

    /**
     * 信息扫描获取车辆信息订阅者
     */
    final class ScanKeyObserver extends DefaultObserver<ScanKeyResponse> {

        @Override
        public void onNext(ScanKeyResponse scanKeyResponse) {
            LogUtils.d(TAG, "onNext: scanKeyResponse=" + scanKeyResponse);
            // Loading is closed only when the context is a ReportActivity; other hosts get no
            // callback.
            if(mContext != null && mContext instanceof ReportActivity){
                ((ReportActivity) mContext).closeLoading();
            }
            // An unsuccessful reply or a missing body only shows a toast; nothing is cached and no
            // screen is started.
            if (!scanKeyResponse.isOk() || scanKeyResponse.getBody() == null) {
                showToastMessage("搜索无结果");
            }else{
                CacheUtils.getInstance().put("vin",scanKeyResponse.getBody().getVin());
                Intent intent = new Intent(mContext, AuditActivity.class);
                // invoiceFlag 0 opens AuditActivity with extraType 2, and any other value opens it
                // with extraType 0.
                if(invoiceFlag == 0) {
                    intent.putExtra("extraType",2);
                } else {
                    intent.putExtra("extraType",0);
                    // With a non-zero flag, code 800 still starts the audit screen but also shows
                    // the no-result toast.
                    if (scanKeyResponse.getCode() == 800) {
                        showToastMessage("搜索无结果");
                    }
                }
                mContext.startActivity(intent);
            }
        }

        @Override
        public void onError(Throwable exception) {
            LogUtils.d(TAG, "onError: exception=" + exception);
            // 用于通知页面，关闭loading窗口
            if(mContext != null && mContext instanceof ReportActivity){
                ((ReportActivity) mContext).closeLoading();
            }
        }

        /**
         * 弹窗提示
         */
        protected void showToastMessage(String msg) {
            // Suppresses the toast while a relogin is pending or when the message is empty.
            if (BaseResponse.needRelogin()) {
                return;
            }
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
