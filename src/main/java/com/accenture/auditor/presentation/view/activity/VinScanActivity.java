/*
 * Reads a VIN from live camera preview frames with a native recognition kernel, then either
 * searches the VIN through a presenter or returns to the caller. init prepares the kernel asset
 * files and the camera view. When the camera reports its preview size, the region of interest is
 * set and only then are frames delivered. Each frame passes a one-slot gate (isRecogVin) onto a
 * single-thread executor, where processFrame corrects exposure and runs recognition. A success
 * saves images and calls jump. A failure either reopens the gate, or, after the manual button has
 * been pressed, saves the cropped frame and reports failure. The kernel is initialised in onStart,
 * and its release is queued on the same executor in onDestroy.
 */
package com.accenture.auditor.presentation.view.activity;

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

import com.accenture.auditor.R;
import com.accenture.auditor.presentation.presenter.VinScanPresenter;
import com.accenture.auditor.presentation.view.VinScanView;
import com.accenture.common.presentation.model.ReportItem;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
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

public class VinScanActivity extends BaseActivity implements CommonCameraView.PreviewFrameListener, VinScanView {
    private static final String TAG = "VinScanActivity";
    static { LogUtils.setDebug(TAG, true); }

    /**
     * Types 100 and 200 hide the manual button and search the result. Types 1000 and 2000 show the
     * button and only return RESULT_OK.
     */
    public static final int SCAN_CAR_VIN = 100;
    public static final int SCAN_DOC_VIN = 200;
    public static final int SCAN_AUDIT_CAR_VIN = 1000;
    public static final int SCAN_AUDIT_DOC_VIN = 2000;
    public static final String EXTRA_TITLE = "extraTitle";
    public static final String EXTRA_IS_MOTERRAD = "extraIsMoterrad";
    public static final String EXTRA_SCAN_TYPE = "extraScanType";

    /**
     * Defaults to 0 when the extra is absent. That value shows the manual button and matches no
     * case in jump, so the screen simply finishes.
     */
    private int scanType;

    /**
     * Region of interest in preview pixels as {left, top, right, bottom}. It is written by
     * setIsVerticalRecog and read when cropping saved images.
     */
    private int[] borders;

    protected int screenWidth;
    protected int screenHeight;
    protected ViewGroup rootView;

    /**
     * Set by the manual button. The next failed frame is then saved and returned as a failure
     * instead of being retried.
     */
    private boolean isRecog = false;

    /**
     * Preview size from the camera callback. Both stay 0 until that callback fires, which is why
     * frame delivery is enabled only there.
     */
    protected int preWidth = 0;
    protected int preHeight = 0;
    /**
     * Gate for frame processing. It is cleared when a frame is submitted and set again only after
     * a failed frame with isRecog still false, so at most one frame is in flight.
     */
    private boolean isRecogVin = true;

    private CommonCameraView cameraView;
    private DetectStateUtil detectStateUtil;
    private VINAPI vinApi;
    private int orientation;
    private static final int BUFFL = 30; // 识别结果字符串长度
    private static final String VIN_Y = "VIN_Y";

    /**
     * One thread with an unbounded queue, so frame tasks and the kernel release run one at a time
     * in submission order.
     */
    private final ThreadPoolExecutor recogTPE = new ThreadPoolExecutor(1,
            1, 1, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>());

    private final char[] recogval = new char[BUFFL];

    /**
     * Filled by the kernel and later read as a 400x80 thumbnail: 400 * 80 = 32000 = 640 * 50 ints.
     */
    private final int[] pLineWarp = new int[640 * 50];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vin_scan);
        init();
    }

    private void init() {
        // These asset files must be prepared before onStart calls initVinKernal.
        StreamUtil.initLicenseFile(this, "84BAC44FB29AAB51CA33.lic");

        StreamUtil.initLicenseFile(this, "nc_vin.bin");
        StreamUtil.initLicenseFile(this, "nc_vin.dic");
        StreamUtil.initLicenseFile(this, "nc_vin.param");
        StreamUtil.initLicenseFile(this, "nc_vin_detect.bin");
        StreamUtil.initLicenseFile(this, "nc_vin_detect.param");

        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        // Writes a static flag shared through VinConfig. onStart reads it to pick recognition
        // parameter 1 for motorbikes and 0 otherwise.
        VinConfig.isCheckMotorbike = intent.getBooleanExtra(EXTRA_IS_MOTERRAD,false); // 是否是摩托车
        TextView mVinTitle = findViewById(R.id.tv_vin_title);
        if(!TextUtils.isEmpty(title)){
            mVinTitle.setText(title);
        }else{
            mVinTitle.setText(VinConfig.isCheckMotorbike ? R.string.vin_motorrad_title : R.string.vin_car_title);
        }

        Button btnRecog = findViewById(R.id.btn_vin_recog);
        scanType = intent.getIntExtra(EXTRA_SCAN_TYPE, 0);
        // Only audit scan types get the manual button that forces a failure result.
        if (SCAN_CAR_VIN == scanType || SCAN_DOC_VIN == scanType) {
            btnRecog.setVisibility(View.GONE);
        } else {
            addDisposable(RxViewEx.clicks(btnRecog)
                    .compose(provider.bindToLifecycle())
                    .subscribe(v -> {
                        LogUtils.d(TAG, "init: btnRecog");
                        isRecog = true;
                    }));
        }

        FrameLayout frameLayout = findViewById(R.id.fl_vin);
        rootView = (ViewGroup) frameLayout.getParent();
        VinScanRectView mRectView = findViewById(R.id.vsrv_vin_rectview);
        mRectView.setIsVertical(true);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        cameraView = new CommonCameraView(this, screenWidth, screenHeight, 333);
        frameLayout.addView(cameraView);
        // A null sizes array gets a toast asking for camera permission and no frame listener.
        // Otherwise the ROI is computed from the real preview size before any frame arrives.
        cameraView.setOnCameraSizeListener(sizes -> {
            if (sizes != null) {
                preWidth = sizes[0];
                preHeight = sizes[1];
                setIsVerticalRecog(true);
                cameraView.setOnPreviewFrameListener(this);
            } else {
                Toast.makeText(getApplicationContext(), "请开启相机权限", Toast.LENGTH_SHORT).show();
            }
        });
        // Saving images later only happens when this folder exists, so a failed mkdirs on the
        // success path means empty image paths.
        File folder = new File(VinConfig.saveImgPath);
        if (!folder.exists() || !folder.isDirectory()) {
            boolean isSuccess = folder.mkdirs();
            LogUtils.d(TAG, "init: isSuccess=" + isSuccess);
        }
        detectStateUtil = new DetectStateUtil();

        CheckBox btnLight = findViewById(R.id.cb_vin_light);
        addDisposable(RxCompoundButton.checkedChanges(btnLight)
                .compose(provider.bindToLifecycle())
                .subscribe(check -> {
                    boolean isSuccess = cameraView.alterFlash(Boolean.TRUE.equals(check) ? 3 : 2);
                    LogUtils.d(TAG, "init: switchLight isSuccess=" + isSuccess);
                }));

        ImageView ivReturn = findViewById(R.id.iv_vin_return);
        addDisposable(RxViewEx.clicks(ivReturn).compose(provider.bindToLifecycle()).subscribe(v -> finish()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start. The recognition parameter is set only when initialisation returns
        // 0.
        vinApi = VINAPI.getVinInstance();
        int code = vinApi.initVinKernal(this);
        if (code == 0) {
            if (VinConfig.isCheckMotorbike)
                vinApi.VinSetRecogParam(1);
            else
                vinApi.VinSetRecogParam(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The instance is captured so the lambda releases the kernel that exists at destroy time.
        // Queuing the release lets an in-flight frame finish first. shutdown still runs queued
        // tasks but rejects new ones, and setPreviewFrame checks for that.
        final VINAPI api = vinApi;
        recogTPE.execute(() -> api.releaseKernal());
        recogTPE.shutdown();
    }


    /**
     * Needs vinApi to be initialised, since it calls VinSetROI. In the vertical case the ROI lies
     * in rotated coordinates. For example, preview 1920x1080 with a 40 px margin gives left 40 and
     * right 1080 - 40 = 1040, and top and bottom are fractions of 1920.
     */
    public void setIsVerticalRecog(boolean isVerticalRecog) {

        if (isVerticalRecog) {
            orientation = 1;

            int left = (int) getResources().getDimension(R.dimen.content_horizontal_margin);
            int top = (int) (preWidth * VinConfig.TOP_V_SCALE);
            int right = preHeight - left;
            int bottom = (int) (preWidth * VinConfig.BUTTOM_V_SCALE);

            borders = new int[]{left, top, right, bottom};
            vinApi.VinSetROI(borders, preWidth, preHeight);
        } else {
            orientation = 0;

            int left = (int) (preWidth * VinConfig.LEFT_H_SCALE);
            int top = (int) (preHeight * VinConfig.TOP_H_SCALE);
            int right = (int) (preWidth * VinConfig.RIGHT_H_SCALE);
            // The band is vertically symmetric: bottom sits as far above preHeight as top sits
            // below 0.
            int bottom = preHeight - top;

            borders = new int[]{left, top, right, bottom};
            vinApi.VinSetROI(borders, preWidth, preHeight);
        }

    }


    @Override
    public void setPreviewFrame(final byte[] data) {
        // The gate is closed before submitting, so frames that arrive while one is being processed
        // are dropped rather than queued.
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
        // States 1, 0 and -1 map directly to compensation levels. Any other state leaves exposure
        // unchanged.
        final int state = detectStateUtil.detectExposureLight(data, preWidth, preHeight);
        if (state == 1) {
            cameraView.setExposureCompensationLevel(1);
        } else if (state == 0) {
            cameraView.setExposureCompensationLevel(0);
        } else if (state == -1) {
            cameraView.setExposureCompensationLevel(-1);
        }

        int recogcode = vinApi.VinRecognizeNV21Android(data,
                preWidth, preHeight,
                recogval, BUFFL, pLineWarp, orientation);
        if (recogcode == 0) { // 识别成功
            // The gate stays closed because the screen finishes after jump.
            isRecogVin = false;
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);
            String recogResult = vinApi.VinGetResult();
            LogUtils.d(TAG, "processFrame: recogResult=" + recogResult);
            String vinThumb = "";
            File folder = new File(VinConfig.saveImgPath);
            if (folder.exists() && folder.isDirectory()) {
                // Builds the thumbnail from the kernel output in pLineWarp, not from the camera
                // frame.
                Bitmap vbmp = Bitmap.createBitmap(pLineWarp, 400, 80, Bitmap.Config.RGB_565);
                vinThumb = new StreamUtil().saveBitmapFile(vbmp, VinConfig.saveImgPath, "VIN");
                vbmp.recycle();
            }

            String vinpic = "";
            if (folder.exists() && folder.isDirectory()) {
                NV21ToARGBUtil Y21ToARGB = new NV21ToARGBUtil();
                int[] pixs = Y21ToARGB.convertYUV420_NV21toARGB8888(data, preWidth, preHeight);
                Bitmap bmp = Bitmap.createBitmap(pixs, preWidth, preHeight, Bitmap.Config.RGB_565);
                int w = 0, h = 0, wh = 0, ht = 0;
                Bitmap oribmp = null;
                // Horizontal mode crops at (left, top). Vertical mode swaps the axes: x = top, y =
                // left, width = bottom - top, height = right - left. With borders {40, t, 1040, b}
                // that is y = 40 and height 1000, ending at 1040, which is within 1080.
                if (orientation == 0) {
                    w = borders[0];
                    h = borders[1];
                    wh = borders[2] - borders[0];
                    ht = borders[3] - borders[1];
                    oribmp = Bitmap.createBitmap(bmp, w, h, wh, ht);
                    bmp.recycle();
                    vinpic = new StreamUtil().saveBitmapFile(oribmp, VinConfig.saveImgPath, "VIN_Y");
                } else {
                    w = borders[1];
                    h = borders[0];
                    wh = borders[3] - borders[1];
                    ht = borders[2] - borders[0];
                    oribmp = Bitmap.createBitmap(bmp, w, h, wh, ht);
                    bmp.recycle();
                    vinpic = new StreamUtil().saveBitmapFile2(oribmp, VinConfig.saveImgPath, "VIN_Y");
                }
            }
            LogUtils.d(TAG, "processFrame: vinResult=" + recogResult + ", recogCode=" + recogcode + ", vinAreaPath=" + vinpic + ", vinThumbPath=" + vinThumb);
            jump(recogResult, vinpic, recogcode);
        } else if (isRecog) {
            // Reached only after the manual button. The gate is not reopened, so scanning stops
            // here.
            handleUnrecog(data, recogcode);
        } else {
            isRecogVin = true;
        }
    }

    /**
     * Makes the same crop as the success path but skips the folder check. It always reports the
     * fixed failure text as the VIN.
     */
    private void handleUnrecog(byte[] data, int recogCode) {
        isRecogVin = false;
        NV21ToARGBUtil Y21ToARGB = new NV21ToARGBUtil();
        int[] pixs = Y21ToARGB.convertYUV420_NV21toARGB8888(data, preWidth, preHeight);
        Bitmap bmp = Bitmap.createBitmap(pixs, preWidth, preHeight, Bitmap.Config.RGB_565);
        int w, h, wh, ht;
        Bitmap oribmp;
        String picPath;
        if (orientation == 0) {
            w = borders[0];
            h = borders[1];
            wh = borders[2] - borders[0];
            ht = borders[3] - borders[1];
            oribmp = Bitmap.createBitmap(bmp, w, h, wh, ht);
            bmp.recycle();
            picPath = new StreamUtil().saveBitmapFile(oribmp, VinConfig.saveImgPath, VIN_Y);
        } else {
            w = borders[1];
            h = borders[0];
            wh = borders[3] - borders[1];
            ht = borders[2] - borders[0];
            oribmp = Bitmap.createBitmap(bmp, w, h, wh, ht);
            bmp.recycle();
            picPath = new StreamUtil().saveBitmapFile2(oribmp, VinConfig.saveImgPath, VIN_Y);
        }
        jump("扫描失败", picPath, recogCode);
    }

    /**
     * Caches the VIN, image path and code under fixed keys for later screens. Scan types 100 and
     * 200 start a search, 1000 and 2000 set RESULT_OK, and every path ends with finish.
     */
    private void jump(String vinResult, String vinPicPath, Integer recogCode) {
        LogUtils.d(TAG, "jump() called with: vin = [" + vinResult + "], vinPicPath = [" + vinPicPath + "], recogCode = [" + recogCode + "]");
        CacheUtils.getInstance().put("vin", vinResult);
        CacheUtils.getInstance().put("vinPicPath", vinPicPath);
        CacheUtils.getInstance().put("vinRecogCode", recogCode);
        switch (scanType) {
            case SCAN_CAR_VIN:
            case SCAN_DOC_VIN:
                if (vinResult == null && "扫描失败".equals(vinResult)) {
                    showToastMessage("扫描失败");
                } else {
                    new VinScanPresenter(this, provider).search(vinResult);
                }
                break;

            case SCAN_AUDIT_CAR_VIN:
            case SCAN_AUDIT_DOC_VIN:
                setResult(RESULT_OK);
                break;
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
    public void setScanReport(List<ReportItem> items) {
        if (items == null) {
            return;
        }
        if (items == null || items.size() == 0) {
            showToastMessage("搜索无结果");
            return;
        }
        if (scanType == SCAN_CAR_VIN) {
            Intent nextIntent = new Intent(getApplicationContext(), AuditActivity.class);
            CacheUtils.getInstance().put("assetcondition", items.get(0).data.getAssetCondition());
            nextIntent.putExtra("extraType", 0);
            startActivity(nextIntent);
        } else if (scanType == SCAN_DOC_VIN) {
            Intent nextIntent = new Intent(getApplicationContext(), AuditActivity.class);
            CacheUtils.getInstance().put("assetcondition", items.get(0).data.getAssetCondition());
            nextIntent.putExtra("extraType", 1);
            startActivity(nextIntent);
        }
    }
}
