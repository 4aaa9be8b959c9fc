/*
 * Extends the scanner view so that the first decoded code, or a flagged result, saves the current
 * camera frame once as a rotated picture and stores its path in CacheUtils under "RfidPicPath".
 * onPreviewFrame keeps the latest raw frame. setResult and transformToViewCoordinates raise
 * hasResult, and processData checks both flags after the parent has decoded the frame.
 */
package com.accenture.osp.presentation.view.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.ScanResult;

import com.accenture.auditor.presentation.view.ui.CustomZXingView;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.FastYUVtoRGB;
import com.accenture.common.presentation.util.FileProviderUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.etop.utils.VinConfig;

import java.io.File;

public class QRScanView extends CustomZXingView {
    private static final String TAG = "QRScanView";

    /**
     * Set by setResult, or by an auto-zoom pass that carries a non-empty result. It is never
     * cleared in this class, so once true every later frame qualifies.
     */
    private boolean hasResult = false;
    private byte[] originalData;
    /**
     * Guards the save so that at most one picture is made per view instance.
     */
    private boolean hasCreatedPhoto = false;

    static {
        LogUtils.setDebug(TAG, true);
    }

    public QRScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QRScanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setResult() {
        hasResult = true;
    }

    @Override
    protected boolean transformToViewCoordinates(PointF[] pointArr, Rect scanBoxAreaRect, boolean isNeedAutoZoom, String result) {
        if (isNeedAutoZoom && !TextUtils.isEmpty(result)) {
            hasResult = true;
        }
        return super.transformToViewCoordinates(pointArr, scanBoxAreaRect, isNeedAutoZoom, result);
    }

    @Override
    protected ScanResult processData(byte[] data, int width, int height, boolean isRetry) {
        ScanResult result = super.processData(data, width, height, isRetry);

        // 识别二维码成功或者扫描过程中出现了感应不到二维码的情况， 直接生成照片
        if ((result != null || hasResult) && !hasCreatedPhoto) {
            // Raised before the folder check, so a missing folder does not make every later frame
            // try again.
            hasCreatedPhoto = true;
            LogUtils.d(TAG, "processData: ");
            // 保存图片的文件夹不存在时不生成照片
            File file = new File(VinConfig.saveImgPath);
            if (!file.exists() || !file.isDirectory()) {
                return result;
            }
            String thumbPath = "";
            FastYUVtoRGB fastYUVtoRGB = new FastYUVtoRGB(getContext());
            // Converts originalData, the frame kept by onPreviewFrame, rather than the data
            // argument. It passes height before width and then turns the bitmap 90 degrees before
            // saving.
            Bitmap bitmap = fastYUVtoRGB.convertYUVtoRGB(originalData, height, width);
            Bitmap zoomedBM = FastYUVtoRGB.adjustPhotoRotation(bitmap, 90);
            thumbPath = FileProviderUtils.saveBitmapFile(zoomedBM, VinConfig.saveImgPath, "QR");
            LogUtils.d(TAG, "processData: thumbPath=" + thumbPath + ", width=" + width + ", height=" + height);
            // Other code can read the saved file path from the shared cache under this key;
            // thumbPath holds whatever saveBitmapFile returned.
            CacheUtils.getInstance().put("RfidPicPath", thumbPath);
        }
        return result;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Stored before the parent handles the frame, so the latest raw bytes are ready when a
        // result triggers the picture.
        originalData = data;
        super.onPreviewFrame(data, camera);
    }

}
