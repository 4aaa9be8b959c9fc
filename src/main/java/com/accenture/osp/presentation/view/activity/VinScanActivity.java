/*
 * Scans a vehicle identification number with the camera and hands the result to the screen that
 * started it. Setup copies the recognition license and model files, reads the title, motorbike
 * flag and scan type, and adds a full-screen camera preview. Once the camera reports its preview
 * size, the recognition region is set and frames start arriving. One frame at a time goes to a
 * single background thread that adjusts exposure, runs recognition, saves images and calls jump.
 * jump stores the outcome in CacheUtils and either returns RESULT_OK or runs a presenter search,
 * whose answer arrives in setScanReport and opens AuditActivity.
 */
package com.accenture.osp.presentation.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.accenture.common.presentation.model.ReportItem;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.osp.R;
import com.accenture.osp.presentation.presenter.VinScanPresenter;
import com.accenture.osp.presentation.view.VinScanView;
import com.etop.camera.CommonCameraView;
import com.etop.utils.DetectStateUtil;
import com.etop.utils.NV21ToARGBUtil;
import com.etop.utils.StreamUtil;
import com.etop.utils.VinConfig;
import com.etop.view.VinScanRectView;
import com.etop.vin.VINAPI;
import com.jakewharton.rxbinding4.widget.RxCompoundButton;

import java.io.File;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 车架号扫描
 */
public class VinScanActivity extends BaseActivity implements CommonCameraView.PreviewFrameListener, VinScanView {
    private static final String TAG = "VinScanActivity";
    static {
        LogUtils.setDebug(TAG, true);
    }
    private static final String VIN_Y = "VIN_Y";

    /**
     * 车架扫描
     */
    public static final int SCAN_CAR_VIN = 100;

    /**
     * 单据扫描
     */
    public static final int SCAN_DOC_VIN = 200;

    /**
     * 审计, 车架扫描
     */
    public static final int SCAN_AUDIT_CAR_VIN = 1000;

    /**
     * 审计, 单据扫描
     */
    public static final int SCAN_AUDIT_DOC_VIN = 2000;

    /**
     * RFID, VIN码扫描
     */
    public static final int SCAN_RFID_VIN = 10000;

    /**
     * 单据RFID, VIN码扫描
     */
    public static final int SCAN_DOC_RFID_VIN = 10001;

    public static final int RESULT_NOTHING = 100;

    public static final String EXTRA_TITLE = "extraTitle";

    public static final String EXTRA_SCAN_TYPE = "extraScanType";

    public static final String EXTRA_IS_MOTERRAD = "extraIsMoterrad";


    /**
     * Preview frame size in pixels; both stay 0 until handleCameraSize runs, and every ROI,
     * recognition and crop call depends on them.
     */
    protected int preWidth = 0;
    protected int preHeight = 0;
    protected ViewGroup rootView;
    protected int screenWidth, screenHeight;

    private CommonCameraView cameraView;
    private DetectStateUtil detectStateUtil;
    private VINAPI vinApi;
    /**
     * Recognition region as {left, top, right, bottom}, written by setIsVerticalRecog and read by
     * processFrame to crop the saved area image.
     */
    private int[] borders;
    /**
     * Gate for preview frames: true lets the next frame be submitted. Submitting clears it, and
     * processFrame sets it again only after a failed frame with no button press, so scanning stops
     * after a result.
     */
    private boolean isRecogVin = true;
    /**
     * 是否按了识别按钮
     */
    private boolean isRecog = false;

    /**
     * 1 means vertical and 0 horizontal; it is passed to the recognizer and picks the crop branch
     * in processFrame.
     */
    private int orientation;
    private int scanType;

    /**
     * One worker with an unbounded queue keeps recognition off the UI thread and runs the kernel
     * release after any frame still queued.
     */
    private final ThreadPoolExecutor recogTPE = new ThreadPoolExecutor(1, 1,
            1, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
    private static final int BUFFL = 30;
    /**
     * Output buffer of BUFFL characters that the recognizer fills with the raw result.
     */
    private final char[] recogval = new char[BUFFL];
    /**
     * 80 × 400 = 32000 pixels filled by the recognizer, later turned into a 400-wide, 80-high
     * thumbnail bitmap.
     */
    private final int[] pLineWarp = new int[80 * 400];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vin_scan_osp);
        init();
    }

    private void init() {
        // The license and model files are copied before onStart, where the recognition kernel is
        // initialized.
        StreamUtil.initLicenseFile(this, "84BAC44FB29AAB51CA33.lic");
        // for vin begin
        StreamUtil.initLicenseFile(this, "nc_vin.bin");
        StreamUtil.initLicenseFile(this, "nc_vin.dic");
        StreamUtil.initLicenseFile(this, "nc_vin.param");

        // 车架检测的bin、param
        StreamUtil.initLicenseFile(this, "nc_vin_detect.bin");
        StreamUtil.initLicenseFile(this, "nc_vin_detect.param");

        // VIN码类型
        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        // VinConfig.isCheckMotorbike is a static flag read again in onStart to choose motorbike or
        // car recognition, so it must be set here first.
        VinConfig.isCheckMotorbike = intent.getBooleanExtra(EXTRA_IS_MOTERRAD, false);

        TextView vinTitle = findViewById(R.id.tv_vin_title);
        if (!TextUtils.isEmpty(title)) {
            vinTitle.setText(title);
        } else {
            vinTitle.setText(VinConfig.isCheckMotorbike ? R.string.vin_motorrad_title : R.string.vin_car_title);
        }

        handleRecogBtn(intent);

        // 开启相机预览
        FrameLayout preview = findViewById(R.id.fl_vin);
        rootView = (ViewGroup) preview.getParent();
        VinScanRectView vinScanRectView = findViewById(R.id.vsrv_vin_rectview);
        vinScanRectView.setIsVertical(true);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenHeight = metric.heightPixels;
        screenWidth = metric.widthPixels;
        cameraView = new CommonCameraView(this, screenWidth, screenHeight, 333);
        preview.addView(cameraView);
        // Frames are not listened to yet; handleCameraSize registers the frame listener once the
        // preview size is known.
        cameraView.setOnCameraSizeListener(this::handleCameraSize);

        // Creates the image save directory if needed; processFrame checks it again and skips the
        // success-path images if it is still missing.
        File direction = new File(VinConfig.saveImgPath);
        if (!direction.exists() || !direction.isDirectory()) {
            boolean isSuccess = direction.mkdirs();
            LogUtils.d(TAG, "init: isSuccess=" + isSuccess);
        }

        // vin begin
        detectStateUtil = new DetectStateUtil();

        // 灯泡
        CheckBox checkBox = this.findViewById(R.id.cb_vin_light);
        addDisposable(RxCompoundButton.checkedChanges(checkBox).compose(provider.bindToLifecycle()).subscribe(isChecked -> {
            // 设置相机闪光灯
            boolean isSuccess = cameraView.alterFlash(Boolean.TRUE.equals(isChecked) ? 3 : 2);
            LogUtils.d(TAG, "init: switchLight isSuccess=" + isSuccess);
        }));

        // 返回
        ImageView imageView = findViewById(R.id.iv_vin_return);
        addDisposable(RxViewEx.clicks(imageView).compose(provider.bindToLifecycle()).subscribe(view -> {
            // Only the document RFID scan reports RESULT_NOTHING on back; other types finish
            // without setting a result, which Android delivers as RESULT_CANCELED.
            if (SCAN_DOC_RFID_VIN == scanType) {
                setResult(RESULT_NOTHING);
            }
            finish();
        }));
    }

    private void handleCameraSize(int[] size) {
        // A null size means no camera preview; only the permission toast is shown, and since no
        // frame listener is registered, recognition never starts.
        if (size != null) {
            preWidth = size[0];
            preHeight = size[1];
            // Always vertical; this calls into vinApi, which is assigned in onStart, so it relies
            // on the size callback coming after onStart.
            setIsVerticalRecog(true);
            cameraView.setOnPreviewFrameListener(this);
        } else {
            Toast.makeText(getApplicationContext(), "请开启相机权限", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleRecogBtn(Intent intent) {
        Button button = findViewById(R.id.btn_vin_recog);

        // Defaults to 0 when the extra is absent; 0 matches no scan type, so the button stays
        // visible and jump only finishes.
        scanType = intent.getIntExtra(EXTRA_SCAN_TYPE, 0);
        // For these three types the button is hidden, so isRecog stays false and scanning repeats
        // until a VIN is recognized.
        if (SCAN_CAR_VIN == scanType || SCAN_DOC_VIN == scanType
                || SCAN_RFID_VIN == scanType) {
            button.setVisibility(View.GONE);
        } else {
            addDisposable(RxViewEx.clicks(button).compose(provider.bindToLifecycle()).subscribe(view -> {
                LogUtils.d(TAG, "init: ");
                isRecog = true;
            }));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // VIN码识别，摩托车、汽车类型识别
        vinApi = VINAPI.getVinInstance();
        int vinInitRet = vinApi.initVinKernal(this);
        // The recognition type is set only when the kernel init returns 0.
        if (vinInitRet == 0) {
            if (VinConfig.isCheckMotorbike) {
                vinApi.VinSetRecogParam(1); // 摩托车VIN码
            } else {
                vinApi.VinSetRecogParam(0); // 汽车VIN码
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Captures vinApi in a local so the release task queued behind any pending frame can use
        // it; shutdown lets queued tasks finish but makes setPreviewFrame stop submitting.
        final VINAPI api = vinApi;
        recogTPE.execute(() -> api.releaseKernal());
        recogTPE.shutdown();
    }

    // 设置横排竖排识别
    public void setIsVerticalRecog(boolean isVertical) {
        if (isVertical) {
            this.orientation = 1;
            int leftMargin = (int) getResources().getDimension(R.dimen.content_horizontal_margin);
            // In vertical mode the top and bottom bounds are fractions of preWidth while left and
            // right come from preHeight. For example, preHeight 1080 and a margin of 32 give left
            // 32 and right 1048.
            int partTop = (int) (preWidth * VinConfig.TOP_V_SCALE);
            int partBottom = (int) (preWidth * VinConfig.BUTTOM_V_SCALE);
            borders = new int[]{leftMargin, partTop, preHeight - leftMargin, partBottom};
            vinApi.VinSetROI(borders, preWidth, preHeight);
        } else {
            this.orientation = 0;
            int partLeft = (int) (preWidth * VinConfig.LEFT_H_SCALE);
            int partRight = (int) (preWidth * VinConfig.RIGHT_H_SCALE);
            int partVTop = (int) (preHeight * VinConfig.TOP_H_SCALE);
            // The bottom mirrors the top margin: preHeight 1080 with top 300 gives bottom 780.
            int partVBottom = preHeight - partVTop;
            borders = new int[]{partLeft, partVTop, partRight, partVBottom};
            vinApi.VinSetROI(borders, preWidth, preHeight);
        }
    }

    @Override
    public void setPreviewFrame(final byte[] data) {
        // Frames that arrive while one is still being processed are dropped, not queued.
        if (isRecogVin && !recogTPE.isShutdown()) {
            isRecogVin = false;
            recogTPE.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        processFrame(data);
                    }
                }
            });
        }
    }

    private void processFrame(byte[] data) {
        // 曝光状态
        int lightState = detectStateUtil.detectExposureLight(data, preWidth, preHeight);
        //曝光补偿
        if (lightState == 1
                || lightState == 0
                || lightState == -1) {
            cameraView.setExposureCompensationLevel(lightState);
        }

        // 取值车架号
        int vinRet = vinApi.VinRecognizeNV21Android(data, preWidth, preHeight, recogval, BUFFL, pLineWarp, orientation);
        if (0 == vinRet) {
            // Keeps the gate closed so no further frames are processed while jump finishes the
            // activity.
            isRecogVin = false;

            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(100);   //震动100毫秒，一次
            String recogCode = vinApi.VinGetResult();
            LogUtils.d(TAG, "processFrame: recogResult=" + recogCode);

            // Stays empty if the directory is missing; the thumbnail path is only logged and is
            // not passed to jump.
            String vinThumbImagePath = "";
            // 生成vin图片
            File direction = new File(VinConfig.saveImgPath);
            if (direction.exists() && direction.isDirectory()) {
                Bitmap mVinBmp = Bitmap.createBitmap(pLineWarp, 400, 80, Bitmap.Config.RGB_565);
                vinThumbImagePath = new StreamUtil().saveBitmapFile(mVinBmp, VinConfig.saveImgPath, "VIN");
                mVinBmp.recycle();
            }


            // 生成识别框区域图片
            String vinAreaPath = "";
            // The crop uses borders directly in horizontal mode and swaps x and y in vertical
            // mode. For example, borders {32, 300, 1048, 780} crop x 300 to 780 and y 32 to 1048,
            // a 480 × 1016 area.
            if (direction.exists() && direction.isDirectory()) {
                NV21ToARGBUtil nv21ToARGBUtil = new NV21ToARGBUtil();
                int[] rgbData = nv21ToARGBUtil.convertYUV420_NV21toARGB8888(data, preWidth, preHeight);
                Bitmap bmap = Bitmap.createBitmap(rgbData, preWidth, preHeight, Bitmap.Config.RGB_565);
                // 横排/竖排裁剪
                Bitmap newBit;
                if (orientation == 0) {
                    newBit = Bitmap.createBitmap(bmap, borders[0], borders[1],
                            borders[2] - borders[0], borders[3] - borders[1]);
                    bmap.recycle();
                    vinAreaPath = new StreamUtil().saveBitmapFile(newBit, VinConfig.saveImgPath, VIN_Y);
                } else {
                    newBit = Bitmap.createBitmap(bmap, borders[1], borders[0],
                            borders[3] - borders[1], borders[2] - borders[0]);
                    bmap.recycle();
                    vinAreaPath = new StreamUtil().saveBitmapFile2(newBit, VinConfig.saveImgPath, VIN_Y);
                }
            }

            LogUtils.d(TAG, "processFrame: vinResult=" + recogCode + ", recogCode=" + vinRet + ", vinAreaPath=" + vinAreaPath + ", vinThumbPath=" + vinThumbImagePath);
            jump(recogCode, vinAreaPath, vinRet);
        } else {
            // After the user pressed the recognize button, a failed frame still saves the region
            // image and ends the scan with the failure text and the nonzero recognizer code.
            if (isRecog) {
                isRecogVin = false;

                NV21ToARGBUtil nv21ToARGBUtil = new NV21ToARGBUtil();
                int[] rgbData = nv21ToARGBUtil.convertYUV420_NV21toARGB8888(data, preWidth, preHeight);
                Bitmap bmap = Bitmap.createBitmap(rgbData, preWidth, preHeight, Bitmap.Config.RGB_565);
                // 横排/竖排裁剪
                Bitmap newBit;
                String vinAreaResult;
                if (orientation == 0) {
                    newBit = Bitmap.createBitmap(bmap, borders[0], borders[1],
                            borders[2] - borders[0], borders[3] - borders[1]);
                    bmap.recycle();
                    vinAreaResult = new StreamUtil().saveBitmapFile(newBit, VinConfig.saveImgPath, VIN_Y);
                } else {
                    newBit = Bitmap.createBitmap(bmap, borders[1], borders[0],
                            borders[3] - borders[1], borders[2] - borders[0]);
                    bmap.recycle();
                    vinAreaResult = new StreamUtil().saveBitmapFile2(newBit, VinConfig.saveImgPath, VIN_Y);
                }
                jump("扫描失败", vinAreaResult, vinRet);
            } else {
                // Reopens the gate so the next preview frame is tried.
                isRecogVin = true;
            }
        }
    }

    private void jump(String vinResult, String vinAreaPath, Integer recogCode) {
        LogUtils.d(TAG, "jump() called with: vin = [" + vinResult + "], vinPicPath = [" + vinAreaPath + "], recogCode = [" + recogCode + "]");
        // Results go through CacheUtils under "vin", "vinPicPath" and "vinRecogCode", for the
        // caller to read after RESULT_OK.
        CacheUtils.getInstance().put("vin", vinResult);
        CacheUtils.getInstance().put("vinPicPath", vinAreaPath);
        CacheUtils.getInstance().put("vinRecogCode", recogCode);

        // Audit and RFID types only return RESULT_OK; car and document types start a presenter
        // search whose reply comes to setScanReport. The activity finishes in every case.
        if (scanType == SCAN_AUDIT_CAR_VIN || scanType == SCAN_AUDIT_DOC_VIN) {
            // 上传审计
            setResult(RESULT_OK);
        } else if (scanType == SCAN_RFID_VIN || scanType == SCAN_DOC_RFID_VIN) {
            setResult(RESULT_OK);
        } else if (scanType == SCAN_CAR_VIN || scanType == SCAN_DOC_VIN) {
            if (null != vinResult || !"扫描失败".equals(vinResult)) {
                VinScanPresenter vinScanPresenter = new VinScanPresenter(this, provider);
                vinScanPresenter.search(vinResult);
            } else {
                showToastMessage("扫描失败");
            }
        }
        finish();
    }

    @Override
    public Context context() {
        return getApplicationContext();
    }

    @Override
    public void showError(String message) {
        showToastMessage(message);
    }

    @Override
    public void setScanReport(List<ReportItem> reportItems) {
        // A null list returns silently, while an empty list shows a no-results toast.
        if (null == reportItems) {
            return;
        }
        if (null == reportItems || reportItems.size() == 0) {
            showToastMessage("搜索无结果");
        } else {
            // Both types open AuditActivity with the first item's asset condition cached under
            // "assetcondition"; extraType is 0 for a car scan and 1 for a document scan.
            if (scanType == SCAN_CAR_VIN) {
                // 车架扫描
                Intent reportIntent = new Intent(getApplicationContext(), AuditActivity.class);
                CacheUtils.getInstance().put("assetcondition", reportItems.get(0).data.getAssetCondition());
                reportIntent.putExtra("extraType", 0);
                startActivity(reportIntent);
            } else if (scanType == SCAN_DOC_VIN) {
                // 单据扫描
                Intent reportIntent = new Intent(getApplicationContext(), AuditActivity.class);
                CacheUtils.getInstance().put("assetcondition", reportItems.get(0).data.getAssetCondition());
                reportIntent.putExtra("extraType", 1);
                startActivity(reportIntent);
            }
        }
    }
}
