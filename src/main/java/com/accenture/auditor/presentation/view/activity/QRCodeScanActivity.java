/*
 * Scans a single QR code with the camera and hands the decoded text on according to an integer
 * mode read from the QR_SCAN intent extra. init reads the mode once, then sets the title, wires
 * the return, recognise and flashlight controls, and hides the recognise button in key and
 * safe-box modes. onStart starts the preview and restricts decoding to QR codes inside the scan
 * box. onStop stops the camera and onDestroy releases the view. When a code is decoded,
 * onScanQRCodeSuccess forwards it to the safe-box screen, the key presenter, or the shared cache
 * according to the mode, and the activity finishes after every scan.
 */
package com.accenture.auditor.presentation.view.activity;

import android.app.Activity;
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

import com.accenture.auditor.R;
import com.accenture.auditor.presentation.presenter.ScanKeyPresenter;
import com.accenture.auditor.presentation.view.ui.QRScanView;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.jakewharton.rxbinding4.widget.RxCompoundButton;

public class QRCodeScanActivity extends BaseActivity implements QRCodeView.Delegate {
    private static final String TAG = "QRCodeScanActivity";

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Mode taken from the QR_SCAN extra; it is 0 when the extra is absent, in which case the title
     * is left unchanged, the recognise button shows, and a successful scan only finishes the
     * activity.
     */
    private int dest;
    private QRScanView zXingView;
    /**
     * Keeps the "open flash" hint to at most one toast per activity instance, however often the
     * camera reports darkness.
     */
    private boolean hasShowDarkToast = false;

    /**
     * Mode values callers put in the QR_SCAN extra. onScanQRCodeSuccess handles 100, 200, 300 and
     * 400; 500 and 600 reach only the final finish().
     */
    public static final int QR_OPEN_SAFE_BOX = 100;
    public static final int QR_SCAN_KEY_RFID = 200;
    public static final int QR_SCAN_AUDIT_DOC_RFID = 300;
    public static final int QR_SCAN_AUDIT_KEY_RFID = 400;
    public static final int QR_SCAN_BIND_DOC_RFID = 500;
    public static final int QR_SCAN_BIND_KEY_RFID = 600;

    public static final String QR_SCAN = "QrScan";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scan);
        init();
    }

    private void init() {
        dest = getIntent().getIntExtra(QR_SCAN, 0);
        TextView textView = findViewById(R.id.tv_qr_title);
        if (QR_SCAN_KEY_RFID == dest) {
            textView.setText(R.string.qr_key_rfid);
        } else if (QR_SCAN_AUDIT_DOC_RFID == dest) {
            textView.setText(R.string.qr_doc_rfid);
        }

        zXingView = findViewById(R.id.zv_scan);
        zXingView.setDelegate(this);

        ImageView imageView = findViewById(R.id.iv_qr_return);
        // Each click stream is bound to ON_DESTROY and also registered through addDisposable, so
        // no subscription outlives the activity.
        addDisposable(RxViewEx.clicks(imageView)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(view -> finish()));

        Button button = findViewById(R.id.btn_qr_recog);
        // Key and safe-box modes can only finish through a scan or the return arrow; the other
        // modes also get a button that leaves through handleBack.
        if (QR_SCAN_KEY_RFID == dest || QR_OPEN_SAFE_BOX == dest) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            addDisposable(RxViewEx.clicks(button)
                    .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe(view -> handleBack()));
        }

        CheckBox cb = findViewById(R.id.cb_qr_light);
        addDisposable(RxCompoundButton.checkedChanges(cb)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(isChecked -> {
                    // The emitted value is boxed, so Boolean.TRUE.equals compares it without
                    // unboxing.
                    if (Boolean.TRUE.equals(isChecked)) {
                        zXingView.openFlashlight();
                    } else {
                        zXingView.closeFlashlight();
                    }
                }));

    }

    @Override
    protected void onStart() {
        super.onStart();
        // 打开后置摄像头开始预览，但是并未开始识别
        zXingView.startCamera();
        zXingView.changeToScanQRCodeStyle();
        zXingView.setType(BarcodeType.ONLY_QR_CODE, null);
        // Only codes inside the drawn box are decoded, so QR codes elsewhere in the frame are
        // ignored.
        zXingView.getScanBoxView().setOnlyDecodeScanBoxArea(true);
        zXingView.startSpotAndShowRect(); // 显示扫描框，并开始识别
    }

    @Override
    protected void onStop() {
        super.onStop();
        zXingView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        zXingView.onDestroy(); // 销毁二维码扫描控件
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        LogUtils.d(TAG, "onScanQRCodeSuccess() called with: result = [" + result + "]");
        if (QR_OPEN_SAFE_BOX == dest) {
            Intent intent = new Intent(this, SafeBoxActivity.class);
            // FORWARD_RESULT hands SafeBoxActivity's result to whoever started this screen, which
            // finishes just below.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            intent.putExtra("SafeBoxQrCode", result);
            startActivity(intent);
        } else if (QR_SCAN_KEY_RFID == dest) {
            // The raw scan is cached under "rfid" before the presenter call. The report id comes
            // from the cache as well, not from the intent.
            CacheUtils.getInstance().put("rfid", result);
            new ScanKeyPresenter(this, null).ScanKey(0,(String)CacheUtils.getInstance().get("reportId "),"", result);
        } else if (QR_SCAN_AUDIT_DOC_RFID == dest || QR_SCAN_AUDIT_KEY_RFID == dest) {
            CacheUtils.getInstance().put("rfid", result);
            // Audit modes return no data in an Intent; the caller gets RESULT_OK and the value is
            // under "rfid" in the cache.
            setResult(Activity.RESULT_OK);
        }

        // Runs for every mode, so each decoded code ends this screen even when the mode matched no
        // branch.
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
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

    /**
     * Skip path: it writes an empty "rfid" first, so a caller reading the cache after RESULT_OK
     * sees "" rather than an earlier scan. It then calls the view's setResult and finishes 500 ms
     * later on a Handler.
     */
    private void handleBack() {
        LogUtils.d(TAG, "handleBack: ");
        CacheUtils.getInstance().put("rfid", "");
        zXingView.setResult();
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            setResult(Activity.RESULT_OK);
            finish();
        }, 500);
    }
}
