/*
 * Runs a camera QR scanner whose behavior depends on the "QrScan" extra, held in dest. init sets
 * the title, the back arrow, whether the manual recognize button shows, and the flashlight
 * checkbox. onStart starts the camera limited to QR codes inside the scan box, onStop stops it and
 * onDestroy releases the view. A decoded code goes to onScanQRCodeSuccess, which either forwards
 * it to SafeBoxActivity, stores it in CacheUtils under "rfid" and opens AuditActivity, or stores
 * it and returns RESULT_OK, then finishes in every case.
 */
package com.accenture.dealer.presentation.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.view.ui.QRScanView;
import com.jakewharton.rxbinding4.widget.RxCompoundButton;

public class QRCodeScanActivity extends BaseActivity implements QRCodeView.Delegate {

    private static final String TAG = "QRCodeScanActivity";

    static {
        LogUtils.setDebug(TAG, true);
    }

    public static final String QR_SCAN = "QrScan";

    public static final int QR_SCAN_KEY_RFID = 200;
    public static final int QR_SCAN_AUDIT_DOC_RFID = 300;
    public static final int QR_SCAN_AUDIT_KEY_RFID = 400;
    public static final int QR_SCAN_BIND_DOC_RFID = 500;
    public static final int QR_SCAN_BIND_KEY_RFID = 600;
    public static final int QR_SCAN_RFID_DOC_RFID = 700;
    public static final int QR_OPEN_SAFE_BOX = 100;

    private QRScanView zXingView;
    private int dest;

    private boolean hasShowDarkToast = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scan_dealer);
        init();
    }

    private void init() {
        // Defaults to 0, which matches no constant.
        dest = getIntent().getIntExtra(QR_SCAN, 0);
        TextView tvTitle = findViewById(R.id.tv_qr_title);
        // 200, 400 and 600 get the key title, and 300 and 500 the document title; 100, 700 and
        // unknown values keep the layout's title.
        if (QR_SCAN_KEY_RFID == dest) {
            tvTitle.setText(R.string.qr_key_rfid);
        } else if (QR_SCAN_AUDIT_DOC_RFID == dest || QR_SCAN_BIND_DOC_RFID == dest) {
            tvTitle.setText(R.string.qr_doc_rfid);
        } else if (QR_SCAN_AUDIT_KEY_RFID == dest || QR_SCAN_BIND_KEY_RFID == dest) {
            tvTitle.setText(R.string.qr_key_rfid);
        }
        zXingView = findViewById(R.id.zv_scan);
        zXingView.setDelegate(this);
        addDisposable(RxViewEx.clicks(findViewById(R.id.iv_qr_return))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    // The caller gets result code 100 (QR_OPEN_SAFE_BOX) here, not
                    // RESULT_CANCELED.
                    setResult(QR_OPEN_SAFE_BOX);
                    finish();
                }));

        Button btnRecog = findViewById(R.id.btn_qr_recog);
        //QR扫描页面为扫描保险柜交易码、扫描车钥匙RFID、绑定单证、绑定车钥匙
        if (QR_SCAN_KEY_RFID == dest || QR_SCAN_BIND_DOC_RFID == dest || QR_SCAN_BIND_KEY_RFID == dest || QR_OPEN_SAFE_BOX == dest) {
            btnRecog.setVisibility(View.GONE);
        } else {    //QR扫描页面为审计钥匙、审计单证等
            btnRecog.setVisibility(View.VISIBLE);
            addDisposable(RxViewEx.clicks(btnRecog)
                    .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe(o -> handleBack()));
        }

        CheckBox cbLight = findViewById(R.id.cb_qr_light);
        addDisposable(RxCompoundButton.checkedChanges(cbLight)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(checked -> {
                    // Boolean.TRUE.equals compares the boxed value emitted by the checkbox stream.
                    if (Boolean.TRUE.equals(checked)) {
                        zXingView.openFlashlight();
                    } else {
                        zXingView.closeFlashlight();
                    }
                }));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every onStart because onStop stops the camera; the scan style, QR-only type
        // and box-area decoding are set before startSpotAndShowRect begins recognition.
        zXingView.startCamera();
        zXingView.changeToScanQRCodeStyle();
        zXingView.setType(BarcodeType.ONLY_QR_CODE, null);
        zXingView.getScanBoxView().setOnlyDecodeScanBoxArea(true);
        zXingView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        zXingView.stopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        zXingView.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        LogUtils.d(TAG, "onScanQRCodeSuccess() called with: result = [" + result + "], dest=" + dest);
        if (QR_OPEN_SAFE_BOX == dest) {
            Intent intent = new Intent(this, SafeBoxActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            intent.putExtra("SafeBoxQrCode", result);
            startActivity(intent);
        } else if (QR_SCAN_KEY_RFID == dest) {
            CacheUtils.getInstance().put("rfid", result);
            Intent intent = new Intent(this, AuditActivity.class);
            // This branch sets no result, so the caller sees the default result when this activity
            // finishes.
            intent.putExtra("extraType", 2);
            startActivity(intent);
        } else if (QR_SCAN_AUDIT_DOC_RFID == dest || QR_SCAN_BIND_DOC_RFID == dest) {
            LogUtils.d(TAG, "onScanQRCodeSuccess: QR_SCAN_AUDIT_DOC_RFID");
            CacheUtils.getInstance().put("rfid", result);
            setResult(RESULT_OK);
        } else if (QR_SCAN_AUDIT_KEY_RFID == dest || QR_SCAN_BIND_KEY_RFID == dest) {
            LogUtils.d(TAG, "onScanQRCodeSuccess: QR_SCAN_AUDIT_KEY_RFID");
            CacheUtils.getInstance().put("rfid", result);
            setResult(RESULT_OK);
        } else if (QR_SCAN_RFID_DOC_RFID == dest) {
            LogUtils.d(TAG, "onScanQRCodeSuccess: QR_SCAN_RFID_DOC_RFID");
            CacheUtils.getInstance().put("rfid", result);
            setResult(RESULT_OK);
        }
        // Reached for every dest; for an unmatched value nothing is stored and no result is set.
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(final boolean isDark) {
        // The flag limits the hint to once per activity instance, however often the camera reports
        // darkness.
        if (isDark && !hasShowDarkToast) {
            hasShowDarkToast = true;
            showToastMessage(getString(R.string.toast_open_flash));
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        LogUtils.d(TAG, "onScanQRCodeOpenCameraError() called");
        showToastMessage(getString(R.string.toast_camera_error));
    }

    private void handleBack() {
        LogUtils.d(TAG, "handleBack: ");
        // The cached "rfid" is cleared to an empty string, so a caller reading it after RESULT_OK
        // finds no scanned value.
        CacheUtils.getInstance().put("rfid", "");
        zXingView.setResult();
        // The no-argument Handler posts to this thread's looper; after 500 ms the activity returns
        // RESULT_OK and finishes.
        new Handler().postDelayed(() -> {
            setResult(RESULT_OK);
            finish();
        }, 500);
    }
}
