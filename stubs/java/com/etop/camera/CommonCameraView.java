/*
 * Stand-in for the eTop VIN SDK's com.etop.camera.CommonCameraView (a vendor SDK that no registry
 * serves; the real one shows the camera preview). There is no camera here: the view shows
 * nothing and delivers no frames by itself, and the flash and exposure cannot be set. Once
 * attached, it reports the preview size a camera would give for the requested size (landscape),
 * or null without the camera permission; a frame handed to onPreviewFrame goes to the
 * PreviewFrameListener.
 */
package com.etop.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

public class CommonCameraView extends FrameLayout {
    private final int width;
    private final int height;
    private PreviewFrameListener previewFrameListener;

    public CommonCameraView(Context context, int width, int height, int rotation) {
        super(context);
        this.width = width;
        this.height = height;
    }

    public void setOnCameraSizeListener(OnCameraSizeListener listener) {
        post(() -> {
            boolean permitted = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED;
            listener.onCameraSize(permitted ? new int[]{Math.max(width, height), Math.min(width, height)} : null);
        });
    }

    public void setOnPreviewFrameListener(PreviewFrameListener listener) {
        previewFrameListener = listener;
    }

    /** An NV21 preview frame of the reported size, as the camera would deliver it. */
    public void onPreviewFrame(byte[] data) {
        if (previewFrameListener != null) {
            previewFrameListener.setPreviewFrame(data);
        }
    }

    /** Returns whether the flash mode could be set: never, without a camera. */
    public boolean alterFlash(int mode) {
        return false;
    }

    public void setExposureCompensationLevel(int level) {
    }

    public interface OnCameraSizeListener {
        void onCameraSize(int[] sizes);
    }

    public interface PreviewFrameListener {
        void setPreviewFrame(byte[] data);
    }
}
