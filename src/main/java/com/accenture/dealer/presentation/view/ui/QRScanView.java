/*
 * Extends the QR scanning view so that the first frame with a result is also saved as an image
 * file, with its path cached. onPreviewFrame keeps the latest raw frame, and processData decodes
 * through the parent. Once a result exists, processData converts the kept frame to a bitmap,
 * rotates it 90 degrees and writes it under VinConfig.saveImgPath. The saved path is cached under
 * the key RfidPicPath.
 */
package com.accenture.dealer.presentation.view.ui;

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

    /**
     * Set by setResult, or when the parent reports an auto-zoom with a non-empty result. This lets
     * processData save a frame even when its own decode returns null.
     */
    private boolean hasResult = false;
    /**
     * Limits saving to one frame per view instance. It is set before the directory check, so a
     * missing directory also stops any later attempt.
     */
    private boolean hasCreatedPhoto = false;
    private final static String TAG = "QRScanView";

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
        ScanResult scanResult = super.processData(data, width, height, isRetry);
        // Saving starts on the first frame that either decodes itself or comes after an earlier
        // result.
        if (scanResult != null || hasResult) {
            if (!hasCreatedPhoto) {
                hasCreatedPhoto = true;
                LogUtils.d(TAG,"processData: ");
                File cacheImgPath = new File(VinConfig.saveImgPath);
                // Nothing is written unless the target directory already exists; the decode result
                // is still returned.
                if (!cacheImgPath.exists() || !cacheImgPath.isDirectory())
                    return scanResult;


                FastYUVtoRGB fastYUVtoRGB = new FastYUVtoRGB(getContext());
                // Converts the frame held in originalData, not the data argument passed to this
                // method.
                Bitmap bitmap = fastYUVtoRGB.convertYUVtoRGB(originalData, height, width);
                bitmap = FastYUVtoRGB.adjustPhotoRotation(bitmap, 90);
                String thumbPath = FileProviderUtils.saveBitmapFile(bitmap,
                        VinConfig.saveImgPath, "QR");
                LogUtils.d(TAG,"processData: thumbPath=" + thumbPath + ", width=" + width + ", height=" + height);
                CacheUtils.getInstance().put("RfidPicPath", thumbPath);
            }
        }
        return scanResult;
    }

    private byte[] originalData;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Stored before the parent handles the frame, so processData can read the raw bytes of the
        // most recent preview frame.
        originalData = data;
        super.onPreviewFrame(data, camera);
    }

}
