/*
 * Stand-in for BGA QRCode's cn.bingoogolapple.qrcode.core.QRCodeView (not served by any
 * registry). There is no camera here: startCamera, stopCamera and the flashlight do nothing, and
 * the view shows only the scan box. A preview frame handed to onPreviewFrame while spotting
 * (after startSpotAndShowRect) is turned upright in portrait and decoded by the subclass's
 * processData; the first non-empty result ends the spotting and goes to
 * Delegate.onScanQRCodeSuccess on the main thread. The frame size comes from the camera's preview
 * size, or, with no camera, from setPreviewSize.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.zxing.DecodeHintType;

import java.util.Map;

public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback {
    protected final ScanBoxView mScanBoxView;
    protected Delegate mDelegate;
    /** The codes to decode; null until setType, meaning every kind. */
    protected BarcodeType mBarcodeType;
    protected Map<DecodeHintType, Object> mHintMap;
    protected boolean mSpotAble;
    private int previewWidth;
    private int previewHeight;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScanBoxView = new ScanBoxView(context);
        mScanBoxView.setVisibility(View.GONE);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    public void setType(BarcodeType barcodeType, Map<DecodeHintType, Object> hintMap) {
        mBarcodeType = barcodeType;
        mHintMap = hintMap;
    }

    /** The scan box is always the square QR-code box here. */
    public void changeToScanQRCodeStyle() {
    }

    public void startCamera() {
    }

    public void stopCamera() {
        mSpotAble = false;
        mScanBoxView.setVisibility(View.GONE);
    }

    public void openFlashlight() {
    }

    public void closeFlashlight() {
    }

    public void startSpotAndShowRect() {
        mSpotAble = true;
        mScanBoxView.setVisibility(View.VISIBLE);
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /** Size of the frames given to onPreviewFrame without a camera, as the camera would deliver them. */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!mSpotAble || data == null) {
            return;
        }
        int width = previewWidth;
        int height = previewHeight;
        if (camera != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            width = size.width;
            height = size.height;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            data = rotateNV21(data, width, height);
            int swap = width;
            width = height;
            height = swap;
        }
        ScanResult scanResult = processData(data, width, height, false);
        if (scanResult != null && !TextUtils.isEmpty(scanResult.result)) {
            mSpotAble = false;
            String text = scanResult.result;
            Runnable deliver = () -> {
                if (mDelegate != null) {
                    mDelegate.onScanQRCodeSuccess(text);
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                deliver.run();
            } else {
                new Handler(Looper.getMainLooper()).post(deliver);
            }
        }
    }

    /** Decodes one upright NV21 frame; null when nothing was read. */
    protected abstract ScanResult processData(byte[] data, int width, int height, boolean isRetry);

    /**
     * Called with the decoded points of a code to map them onto the view and, when allowed, zoom
     * the camera in on a code too small to read. There is no camera to zoom, so nothing is done
     * and false is returned.
     */
    protected boolean transformToViewCoordinates(PointF[] pointArr, Rect scanBoxAreaRect, boolean isNeedAutoZoom, String result) {
        return false;
    }

    /** Turns an NV21 frame (luminance plane, then interleaved chroma at half size) 90 degrees clockwise. */
    private static byte[] rotateNV21(byte[] data, int width, int height) {
        int frame = width * height;
        byte[] out = new byte[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        if (data.length >= frame * 3 / 2) {
            int cw = width / 2;
            int ch = height / 2;
            for (int y = 0; y < ch; y++) {
                for (int x = 0; x < cw; x++) {
                    int from = frame + (y * cw + x) * 2;
                    int to = frame + (x * ch + ch - 1 - y) * 2;
                    out[to] = data[from];
                    out[to + 1] = data[from + 1];
                }
            }
        }
        return out;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
