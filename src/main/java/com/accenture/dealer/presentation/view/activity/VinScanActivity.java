/*
 * Drives a live camera scan for a vehicle identification number. init registers the license and
 * model files, builds the full-screen preview and wires the flash, back and manual-recognize
 * controls. Once the camera reports its frame size, the recognition region is set and preview
 * frames start arriving. Each frame is queued on a single-thread executor, and the isRecogVin flag
 * keeps at most one frame in work. A successful read, or a failed read after the manual button,
 * saves cropped images and stores the value, path and code in CacheUtils; jump then searches via
 * VinScanPresenter or sets a result before finishing.
 */
package com.accenture.dealer.presentation.view.activity;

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
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.VinScanPresenter;
import com.accenture.dealer.presentation.view.VinScanView;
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
 * VIN码扫描
 * 流程: 跳转 ->
 * 页面初始化 -> 相机初始化(设置相机方向) ->
 * 设置识别方向(是否垂直) -> 按区域识别(循环) -> 识别成功则关闭
 */
public class VinScanActivity extends BaseActivity implements CommonCameraView.PreviewFrameListener, VinScanView {
    private static final String TAG = "VinScanActivity";
    static {
        LogUtils.setDebug(TAG, true);
    }
    /**
     * Values for EXTRA_SCAN_TYPE. The car, document and RFID types (100, 200, 10000) hide the
     * manual button; jump routes only 100 and 200 to a presenter search, while the audit, GPS and
     * RFID types just set RESULT_OK.
     */
    public static final int SCAN_CAR_VIN = 100;
    public static final int SCAN_DOC_VIN = 200;
    public static final int SCAN_AUDIT_CAR_VIN = 1000;
    public static final int SCAN_AUDIT_DOC_VIN = 2000;
    public static final int SCAN_LONG_TIME_GPS_VIN = 3000;
    public static final int SCAN_RFID_VIN = 10000;
    public static final int SCAN_DOC_RFID_VIN = 10001;
    private static final String VIN_Y = "VIN_Y";
    /**
     * A result code, not a scan type, though it shares the value 100 with SCAN_CAR_VIN; it is set
     * only when back is pressed in SCAN_DOC_RFID_VIN mode.
     */
    public static final int RESULT_NOTHING = 100;
    public static final String EXTRA_TITLE = "extraTitle";
    public static final String EXTRA_SCAN_TYPE = "extraScanType";
    private CommonCameraView cameraView;
    protected ViewGroup rootView;
    //宽高等参数
    protected int screenWidth, screenHeight;
    /**
     * Real preview frame size from the camera, zero until handleCameraSize runs; the recognition
     * region, the recognizer call and every bitmap conversion depend on it.
     */
    protected int preWidth = 0, preHeight = 0;
    /**
     * isRecogVin gates frame submission: it is cleared when a frame is queued and set again only
     * after a failed automatic attempt, so a success or a manual failure stops further frames.
     * isRecog is set by the manual button and turns the next failed frame into a reported failure.
     */
    private boolean isRecogVin = true, isRecog = false;
    /**
     * One worker with an unbounded queue: together with the isRecogVin gate, frames run strictly
     * one after another, and the kernel release queued in onDestroy runs after any frame already
     * queued.
     */
    private final ThreadPoolExecutor recogTPE = new ThreadPoolExecutor(1,
            1, 1, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>());
    //Vin参数准备
    private VINAPI vinApi;
    private DetectStateUtil detectStateUtil;
    /**
     * 1 for vertical, 0 for horizontal scanning; passed to the recognizer and chooses how borders
     * map onto the frame when cropping.
     */
    private int orientation;
    /**
     * Region as {left, top, right, bottom}, set by setIsVerticalRecog; used both as the
     * recognition window and as the crop rectangle for saved images.
     */
    private int[] borders;
    private int scanType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vin_scan_dealer);
        init();
    }

    private void init() {
        //在识别前先初始化识别模块
        StreamUtil.initLicenseFile(this, "84BAC44FB29AAB51CA33.lic");
        StreamUtil.initLicenseFile(this, "nc_vin.bin");
        StreamUtil.initLicenseFile(this, "nc_vin.dic");
        StreamUtil.initLicenseFile(this, "nc_vin.param");
        StreamUtil.initLicenseFile(this, "nc_vin_detect.bin");
        StreamUtil.initLicenseFile(this, "nc_vin_detect.param");

        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        TextView tvTitle = findViewById(R.id.tv_vin_title);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        // scanType is read here, so it is set before the back button listener below can use it.
        handleRecogBtn(intent);
        //开启预览
        FrameLayout flVin = findViewById(R.id.fl_vin);
        rootView = (ViewGroup) flVin.getParent();
        VinScanRectView vsr_vin_rectview = findViewById(R.id.vsrv_vin_rectview);
        vsr_vin_rectview.setIsVertical(true);// 设置方向(true.竖扫，false.横扫)

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        int rotate = 333; //预览角度
        int previewWidth = screenWidth;
        int previewHeight = screenHeight;
        // The preview is requested at screen size; the size actually used for frames arrives later
        // through handleCameraSize.
        cameraView = new CommonCameraView(this, previewWidth, previewHeight, rotate);
        flVin.addView(cameraView);
        //设置预览帧数据的各个宽高参数
        cameraView.setOnCameraSizeListener(this::handleCameraSize);

        //设置识别图片存放位置
        File file = new File(VinConfig.saveImgPath);
        // The image directory is created up front; on success processFrame checks it again and
        // leaves the saved paths empty if it is missing.
        if (!file.exists() || !file.isDirectory()) {
            boolean isSuccess = file.mkdirs();
            LogUtils.d(TAG, "init: isSuccess=" + isSuccess);
        }

        detectStateUtil = new DetectStateUtil();
        // Checking the box passes 3 to alterFlash, unchecking passes 2; the returned value is only
        // logged.
        CheckBox cb_switch_vin_light = findViewById(R.id.cb_vin_light);
        //控制闪光灯
        addDisposable(RxCompoundButton.checkedChanges(cb_switch_vin_light)
                .compose(provider.bindToLifecycle())
                .subscribe(isChecked -> LogUtils.d(TAG, "init: switchLight isSuccess="
                        + cameraView.alterFlash(Boolean.TRUE.equals(isChecked) ? 3 : 2))));

        ImageView iv_vin_return = findViewById(R.id.iv_vin_return);
        addDisposable(RxViewEx.clicks(iv_vin_return)
                .compose(provider.bindToLifecycle())
                .subscribe(o -> {
                    // Only SCAN_DOC_RFID_VIN reports RESULT_NOTHING on back; other modes finish
                    // with the default result.
                    if (SCAN_DOC_RFID_VIN == scanType) {
                        setResult(RESULT_NOTHING);
                    }
                    finish();
                }));
    }

    /**
     * camera宽高初始化
     */
    private void handleCameraSize(int[] sizes) {
        // A null size array is treated as a missing camera permission; the frame listener is then
        // never installed, so no recognition happens.
        if (sizes != null) {
            // Order matters: the frame size must be set before setIsVerticalRecog computes the
            // region, and the frame listener is attached last so no frame is processed without a
            // region.
            preWidth = sizes[0];
            preHeight = sizes[1];
            //设置识别方向(是否垂直)
            setIsVerticalRecog(true);
            //开启预览
            cameraView.setOnPreviewFrameListener(this);
        } else {
            Toast.makeText(getApplicationContext(), "请开启相机权限", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleRecogBtn(Intent intent) {
        Button btn_vin_recog = findViewById(R.id.btn_vin_recog);
        scanType = intent.getIntExtra(EXTRA_SCAN_TYPE, 0);
        if (SCAN_CAR_VIN == scanType || SCAN_DOC_VIN == scanType || SCAN_RFID_VIN == scanType) {
            btn_vin_recog.setVisibility(View.GONE);
        } else {
            //手动识别按钮
            addDisposable(RxViewEx.clicks(btn_vin_recog)
                    .compose(provider.bindToLifecycle())
                    .subscribe(o -> {
                        LogUtils.d(TAG, "init: ");
                        // The button does not recognize by itself; it makes the next frame that
                        // fails recognition go to handleUnrecog instead of being retried.
                        isRecog = true;
                    }));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        vinApi = VINAPI.getVinInstance();
        // Recognition parameters are set only when kernel init returns 0; motorbike mode is chosen
        // by VinConfig.isCheckMotorbike.
        if (0 == vinApi.initVinKernal(this)) {
            if (VinConfig.isCheckMotorbike) {
                vinApi.VinSetRecogParam(1);// 1: 摩托车车架号识别
            } else {
                vinApi.VinSetRecogParam(0);// 0: 默认
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The instance is captured locally for the queued task. Submitting before shutdown lets
        // the release run after any frame still queued, since shutdown still runs tasks already
        // submitted.
        final VINAPI api = vinApi;
        recogTPE.execute(() -> api.releaseKernal());
        recogTPE.shutdown();
    }

    /**
     * 设置识别方向(是否垂直)
     * 该方法应在相机初始化后，识别前
     */
    public void setIsVerticalRecog(boolean isVertical) {
        //设置VIN码采集区域
        if (isVertical) {//纵向扫描
            // In vertical mode top and bottom are scaled from preWidth and left and right from
            // preHeight, matching the swapped crop in processFrame. Example: preHeight 1080 and
            // margin 32 give left 32 and right 1048.
            orientation = 1;
            //保留边距像素
            int marginPixels = (int) getResources().getDimension(R.dimen.content_horizontal_margin);
            int left = marginPixels;
            int top = (int) (preWidth * VinConfig.TOP_V_SCALE);
            int right = preHeight - marginPixels;
            int button = (int) (preWidth * VinConfig.BUTTOM_V_SCALE);
            borders = new int[]{left, top, right, button};
            //设置识别窗口
            vinApi.VinSetROI(borders, preWidth, preHeight);
        } else {//横向扫描
            orientation = 0;
            int left = (int) (preWidth * VinConfig.LEFT_H_SCALE);
            int top = (int) (preHeight * VinConfig.TOP_H_SCALE);
            int right = (int) (preWidth * VinConfig.RIGHT_H_SCALE);
            // The bottom edge mirrors the top about the frame height: preHeight 1080 with top 300
            // gives bottom 780.
            int button = preHeight - top;
            borders = new int[]{left, top, right, button};
            //设置识别窗口
            vinApi.VinSetROI(borders, preWidth, preHeight);
        }
    }

    //单线程池识别, 同一时间只处理一帧
    @Override
    public void setPreviewFrame(final byte[] data) {
        // The shutdown check drops frames that arrive after onDestroy, because a shut-down
        // executor rejects new tasks.
        if (isRecogVin && !recogTPE.isShutdown()) {
            // The flag is cleared on the calling thread before queuing, so later frames are
            // dropped until processFrame opens the gate again.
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

    /**
     * Output buffers reused across frames, which run one at a time on the single worker: recogval
     * receives up to 30 characters, and pLineWarp holds 80 × 400 = 32000 pixels of the region
     * image.
     */
    private final char[] recogval = new char[30];
    private final int[] pLineWarp = new int[80 * 400];

    /**
     * 处理相机预览帧数据
     */
    private void processFrame(byte[] data) {
        //检测是否曝光
        int level = detectStateUtil.detectExposureLight(data, preWidth, preHeight);
        // Only exposure levels -1, 0 and 1 are forwarded to the camera; any other value leaves
        // compensation unchanged.
        if (1 == level || 0 == level || -1 == level) {//检测曝光状态
            cameraView.setExposureCompensationLevel(level);
        }
        // A return of 0 means success; any other code is passed on to jump when the manual button
        // has been pressed.
        int result = vinApi.VinRecognizeNV21Android(data, preWidth, preHeight, recogval, 30, pLineWarp, orientation);
        if (0 == result) {//识别成功
            isRecogVin = false;
            //振动
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(100);

            int[] bins = pLineWarp;// 识别区域图像 (400x80)
            String recogResult = vinApi.VinGetResult();
            LogUtils.d(TAG, "processFrame: recogResult=" + recogResult);

            String vinPicPath = "";
            //存放检测图片路径
            File file = new File(VinConfig.saveImgPath);
            if (file.exists() && file.isDirectory()) {
                //保存检测结果
                Bitmap detectImg = Bitmap.createBitmap(bins, 400, 80, Bitmap.Config.RGB_565);
                StreamUtil streamUtil = new StreamUtil();
                vinPicPath = streamUtil.saveBitmapFile(detectImg, VinConfig.saveImgPath, "VIN");
                detectImg.recycle();
            }

            String vinImgPath = "";
            if (file.exists() && file.isDirectory()) {
                //保存VIN码区域图
                int[] tempYUV = new NV21ToARGBUtil().convertYUV420_NV21toARGB8888(data, preWidth, preHeight);
                Bitmap bitmap = Bitmap.createBitmap(tempYUV, preWidth, preHeight, Bitmap.Config.RGB_565);
                if (orientation == 0) {//横向
                    Bitmap cropedBitmap = Bitmap.createBitmap(bitmap, borders[0], borders[1], borders[2] - borders[0], borders[3] - borders[1]);
                    bitmap.recycle();
                    StreamUtil streamUtil = new StreamUtil();
                    vinImgPath = streamUtil.saveBitmapFile(cropedBitmap, VinConfig.saveImgPath, VIN_Y);
                } else {
                    Bitmap cropedBitmap = Bitmap.createBitmap(bitmap, borders[1], borders[0], borders[3] - borders[1], borders[2] - borders[0]);
                    bitmap.recycle();
                    StreamUtil streamUtil2 = new StreamUtil();
                    vinImgPath = streamUtil2.saveBitmapFile2(cropedBitmap, VinConfig.saveImgPath, VIN_Y);
                }
            }

            LogUtils.d(TAG, "processFrame: vinResult=" + recogResult + ", recogCode=" + result + ", vinAreaPath=" + vinImgPath + ", vinThumbPath=" + vinPicPath);
            // jump runs on the recognition worker thread, not the UI thread.
            jump(recogResult, vinImgPath, result);
        } else {
            if (isRecog) {
                handleUnrecog(data, result);
            } else {
                // An automatic failure reopens the gate so the next preview frame is tried.
                isRecogVin = true;
            }
        }
    }

    /**
     * 处理识别失败
     */
    private void handleUnrecog(byte[] data, int result) {
        // Keeps the gate closed, so no further frames are processed after a manual failure.
        isRecogVin = false;
        int[] tempYUV = new NV21ToARGBUtil().convertYUV420_NV21toARGB8888(data, preWidth, preHeight);
        Bitmap bitmap = Bitmap.createBitmap(tempYUV, preWidth, preHeight, Bitmap.Config.RGB_565);
        String vinPicPath;
        if (orientation == 0) {//横向
            Bitmap cropedBitmap = Bitmap.createBitmap(bitmap, borders[0], borders[1], borders[2] - borders[0], borders[3] - borders[1]);
            bitmap.recycle();
            StreamUtil streamUtil = new StreamUtil();
            vinPicPath = streamUtil.saveBitmapFile(cropedBitmap, VinConfig.saveImgPath, VIN_Y);
        } else {
            Bitmap cropedBitmap = Bitmap.createBitmap(bitmap, borders[1], borders[0], borders[3] - borders[1], borders[2] - borders[0]);
            bitmap.recycle();
            StreamUtil streamUtil = new StreamUtil();
            vinPicPath = streamUtil.saveBitmapFile2(cropedBitmap, VinConfig.saveImgPath, VIN_Y);
        }
        // The fixed failure text is the marker jump checks to show a failure toast instead of
        // searching.
        jump("扫描失败", vinPicPath, result);
    }

    /**
     * 页面跳转
     *
     * @param vin       识别的码
     * @param vinPicPath 获取的VIN码图片路径
     * @param recogCode 识别码
     */
    private void jump(String vin, String vinPicPath, Integer recogCode) {
        LogUtils.d(TAG, "jump() called with: vin = [" + vin + "], vinPicPath = [" + vinPicPath + "], recogCode = [" + recogCode + "]");
        // The cache is written before branching, so every scan type can read the results under the
        // keys vin, vinPicPath and vinRecogCode.
        CacheUtils.getInstance().put("vin", vin);
        CacheUtils.getInstance().put("vinPicPath", vinPicPath);
        CacheUtils.getInstance().put("vinRecogCode", recogCode);

        if (SCAN_CAR_VIN == scanType
                || SCAN_DOC_VIN == scanType) {
            if (vin == null || "扫描失败".equals(vin)) {
                showToastMessage("扫描失败");
            } else {
                // Search results come back through setScanReport or showError.
                VinScanPresenter presenter = new VinScanPresenter(this, provider);
                presenter.search(vin);
            }
        } else if (SCAN_AUDIT_CAR_VIN == scanType
                || SCAN_AUDIT_DOC_VIN == scanType
                || SCAN_LONG_TIME_GPS_VIN == scanType
                || SCAN_RFID_VIN == scanType
                || SCAN_DOC_RFID_VIN == scanType) {
            // The scan values travel through the cache, not through a result intent.
            setResult(RESULT_OK);
        }

        finish();
    }

    @Override
    public Context context() {
        // Returns the application context rather than this activity.
        return getApplicationContext();
    }

    @Override
    public void showError(String s) {
        showToastMessage(s);
    }

    @Override
    public void setScanReport(List<ReportItem> list) {
        // A null list returns with no message, while an empty list shows the no-results toast.
        if (list == null) return;

        if (list == null || list.size() == 0) {
            showToastMessage("搜索无结果");
        } else {
            //页面跳转
            if (SCAN_CAR_VIN == scanType) {
                // extraType 0 opens the audit screen for a car scan and 1 for a document scan;
                // other scan types do nothing here.
                Intent intent = new Intent(getApplicationContext(), AuditActivity.class);
                intent.putExtra("extraType", 0);
                startActivity(intent);
            } else if (SCAN_DOC_VIN == scanType) {
                Intent intent = new Intent(getApplicationContext(), AuditActivity.class);
                intent.putExtra("extraType", 1);
                startActivity(intent);
            }
        }
    }
}
