/*
 * Extends the QR scanner view to save one still photo of the camera preview when a code is found.
 * onPreviewFrame keeps the latest raw frame in originalData before handing it to the parent.
 * processData asks the parent to decode, and once a result exists it converts that stored frame to
 * an upright bitmap. The result may be returned by the parent or flagged through setResult or
 * transformToViewCoordinates. The bitmap is written under VinConfig.saveImgPath and its path is
 * cached under the key RfidPicPath. Nothing in this class clears the hasResult and hasCreatedPhoto
 * flags, so one instance saves at most one photo.
 */
package com.accenture.auditor.presentation.view.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.ScanResult;

import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.FastYUVtoRGB;
import com.accenture.common.presentation.util.FileProviderUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.etop.utils.VinConfig;

import java.io.File;

public class QRScanView extends CustomZXingView {
    private boolean hasResult = false;
    private boolean hasCreatedPhoto = false;
    private static final String TAG = "QRScanView";
    private byte[] originalData;

    static {
        LogUtils.setDebug(TAG, true);
    }

    public QRScanView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public QRScanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setResult(){
        hasResult = true;
    }

    @Override
    protected boolean transformToViewCoordinates(PointF[] pointArr, Rect scanBoxAreaRect, boolean isNeedAutoZoom, String result) {
        // An auto-zoom request that already carries decoded text counts as a result, so the next
        // processData call saves a photo even if its own decode returns null.
        if(isNeedAutoZoom && !TextUtils.isEmpty(result))
            hasResult = true;

        return super.transformToViewCoordinates(pointArr, scanBoxAreaRect, isNeedAutoZoom, result);
    }

    @Override
    protected ScanResult processData(byte[] data, int width, int height, boolean isRetry) {
        ScanResult sr = super.processData(data, width, height, isRetry);
        if(sr != null || hasResult){
            if(!hasCreatedPhoto){
                // Set before the directory check, so if the directory is missing no later frame
                // tries again.
                hasCreatedPhoto = true;
                LogUtils.d(TAG, "processData: ");
                final File file = new File(VinConfig.saveImgPath);
                if (file.exists() && file.isDirectory()) {
                    // The preview frame is in landscape YUV, so convert and rotate it upright before saving
                    FastYUVtoRGB fastYUVtoRGB = new FastYUVtoRGB(getContext());
                    // Uses the frame stored by onPreviewFrame rather than the data argument.
                    Bitmap bitmap = fastYUVtoRGB.convertYUVtoRGB(originalData, height, width);
                    bitmap = FastYUVtoRGB.adjustPhotoRotation(bitmap, 90);
                    String picPath = FileProviderUtils.saveBitmapFile(bitmap, VinConfig.saveImgPath, "QR");
                    LogUtils.d(TAG, "processData: thumbPath=" + picPath + ", width=" + width + ", height=" + height);
                    CacheUtils.getInstance().put("RfidPicPath", picPath);
                }

            }
        }
        return sr;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Stored before the parent sees the frame, so processData can read it.
        originalData = data;
        super.onPreviewFrame(data, camera);
    }
}
