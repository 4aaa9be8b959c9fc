/*
 * Runs a camera QR scanner whose behavior is chosen by the intent extra QrScan. The scan view
 * reports back through the delegate methods. A decoded text either opens the safe box screen with
 * the code, starts a key scan request, or is stored in the shared cache under "rfid" with
 * RESULT_OK, and the screen then finishes. The camera starts in onStart, stops in onStop and is
 * released in onDestroy. A checkbox drives the flashlight and a dark-scene toast shows once. For
 * some destinations a recognise button returns an empty "rfid" after a short delay.
 */
package com.accenture.osp.presentation.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.osp.R;
import com.accenture.osp.presentation.presenter.ScanKeyPresenter;
import com.accenture.osp.presentation.view.ui.QRScanView;
import com.jakewharton.rxbinding4.widget.RxCompoundButton;

public class QRCodeScanActivity extends BaseActivity implements QRCodeView.Delegate {
    private static final String TAG = "QRCodeScanActivity";
    /**
     * 外部启动该Activity时，设置intent的key
     */
    public static final String QR_SCAN = "QrScan";
    /**
     * 跳转至保险箱
     */
    public static final int QR_OPEN_SAFE_BOX = 100;

    /**
     * 扫描钥匙
     */
    public static final int QR_SCAN_KEY_RFID = 200;
    /**
     * 审核单据
     */
    public static final int QR_SCAN_AUDIT_DOC_RFID = 300;
    /**
     * 审核钥匙
     */
    public static final int QR_SCAN_AUDIT_KEY_RFID = 400;
    /**
     * 单据绑定
     */
    public static final int QR_SCAN_BIND_DOC_RFID = 500;

    /**
     * 绑定钥匙
     */
    public static final int QR_SCAN_BIND_KEY_RFID = 600;

    /**
     * Destination for which a scan is only stored under "rfid" and returned with RESULT_OK, as in
     * the audit and bind cases; init sets no title for it.
     */
    public static final int QR_SCAN_RFID_DOC_RFID = 700;

    private QRScanView zXingView;
    /**
     * Scan destination from the intent; it decides the title, whether the recognise button shows
     * and what a scan result does.
     */
    private int dest;
    /**
     * Makes the dark-scene toast appear at most once per activity instance.
     */
    private boolean hasShowDarkToast = false;

    static {
        LogUtils.setDebug(TAG, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scan_osp);
        init();
    }

    private void init() {
        // The default 0 matches no destination: the title stays as laid out, the button shows, and
        // a scan just finishes with no result set, so the caller gets RESULT_CANCELED.
        dest = getIntent().getIntExtra(QR_SCAN, 0);

        TextView tvTitle = findViewById(R.id.tv_qr_title);
        // Key destinations get the key title and document destinations get the document title; the
        // safe box and RFID document destinations keep the layout title.
        if (QR_SCAN_KEY_RFID == dest) {
            tvTitle.setText(R.string.qr_key_rfid);
        } else if (QR_SCAN_AUDIT_DOC_RFID == dest) {
            tvTitle.setText(R.string.qr_doc_rfid);
        } else if (QR_SCAN_AUDIT_KEY_RFID == dest) {
            tvTitle.setText(R.string.qr_key_rfid);
        } else if (QR_SCAN_BIND_DOC_RFID == dest) {
            tvTitle.setText(R.string.qr_doc_rfid);
        } else if (QR_SCAN_BIND_KEY_RFID == dest) {
            tvTitle.setText(R.string.qr_key_rfid);
        }

        zXingView = findViewById(R.id.zv_scan);
        zXingView.setDelegate(this);

        ImageView returnView = findViewById(R.id.iv_qr_return);
        addDisposable(RxViewEx.clicks(returnView)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    // The return button reports resultCode 100, the value of QR_OPEN_SAFE_BOX, not
                    // RESULT_OK.
                    setResult(QR_OPEN_SAFE_BOX);
                    finish();
                }));

        Button btnRecog = findViewById(R.id.btn_qr_recog);
        // The button is hidden for key scan, bind document, bind key and safe box. It is shown for
        // audit document, audit key, RFID document and any unknown destination.
        if (QR_SCAN_KEY_RFID == dest || QR_SCAN_BIND_DOC_RFID == dest ||
                QR_SCAN_BIND_KEY_RFID == dest || QR_OPEN_SAFE_BOX == dest) {
            btnRecog.setVisibility(View.GONE);
        } else {
            btnRecog.setVisibility(View.VISIBLE);
            addDisposable(RxViewEx.clicks(btnRecog)
                    .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe(o -> handleBack()));
        }

        CheckBox cbLight = findViewById(R.id.cb_qr_light);
        addDisposable(RxCompoundButton.checkedChanges(cbLight)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(isopen -> {
                    // checkedChanges emits a Boolean; comparing it with Boolean.TRUE turns the
                    // light on only for true.
                    if (Boolean.TRUE.equals(isopen)) {
                        zXingView.openFlashlight();
                    } else {
                        zXingView.closeFlashlight();
                    }
                }));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera opens here and is stopped in onStop, so it is released whenever the screen is
        // hidden and reopened when the screen returns.
        zXingView.startCamera();
        zXingView.changeToScanQRCodeStyle();
        zXingView.setType(BarcodeType.ONLY_QR_CODE, null);
        zXingView.getScanBoxView().setOnlyDecodeScanBoxArea(true);
        // Recognition starts only after the style, the QR-only type and scan-box-only decoding are
        // set.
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
        // Releases the scan view; the camera was already stopped in onStop.
        zXingView.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // 处理扫描结果
        LogUtils.d(TAG, "onScanQRCodeSuccess() called with: result = [" + result + "], dest=" + dest);

        if (QR_OPEN_SAFE_BOX == dest) {
            // 前往保险箱界面，并处理
            Intent intent = new Intent(QRCodeScanActivity.this, SafeBoxActivity.class);
            // With FLAG_ACTIVITY_FORWARD_RESULT, the safe box screen's result goes to whoever
            // started this scanner, since this activity finishes right after.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            intent.putExtra("SafeBoxQrCode", result);
            startActivity(intent);
        } else if (QR_SCAN_KEY_RFID == dest) {
            // 扫描钥匙
            CacheUtils.getInstance().put("rfid", result);
            ScanKeyPresenter presenter = new ScanKeyPresenter(this, null);
            // Passes 0, the report id read from the cache, an empty string and the scanned text;
            // the presenter is built with this activity and null.
            presenter.ScanKey(0, (String) CacheUtils.getInstance().get("reportId "), "", result);
        } else if (QR_SCAN_AUDIT_DOC_RFID == dest || QR_SCAN_BIND_DOC_RFID == dest) {
            LogUtils.d(TAG, "onScanQRCodeSuccess: QR_SCAN_AUDIT_DOC_RFID");
            CacheUtils.getInstance().put("rfid", result);
            // The caller reads the scanned value from the cache key "rfid"; only the result code
            // travels with the result.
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
        // Every path ends here, so one successful scan closes the screen, even after opening the
        // safe box or starting the key request.
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // Reacts only to the first dark reading; later dark or bright changes are ignored.
        if (isDark && !hasShowDarkToast) {
            // 环境过暗，请打开闪光灯
            hasShowDarkToast = true;
            showToastMessage(getString(R.string.toast_open_flash));
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // 打开相机失败
        LogUtils.d(TAG, "onScanQRCodeOpenCameraError() called");
        showToastMessage(getString(R.string.toast_camera_error));
    }

    private void handleBack() {
        LogUtils.d(TAG, "handleBack: ");
        // Clears the cached value, so a caller reading "rfid" after this RESULT_OK finds an empty
        // string.
        CacheUtils.getInstance().put("rfid", "");
        zXingView.setResult();
        // The result and finish come 500 ms later, on the looper of the thread that created the
        // handler, here the main thread.
        new Handler().postDelayed(() -> {
            setResult(RESULT_OK);
            finish();
        }, 500);
    }
}
