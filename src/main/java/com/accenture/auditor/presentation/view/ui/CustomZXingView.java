package com.accenture.auditor.presentation.view.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.core.ScanResult;

/**
 * Scanner view that decodes the camera's NV21 preview frames with ZXing. The auditor, dealer and osp
 * QRScanView extend it.
 */
public class CustomZXingView extends QRCodeView {

    /**
     * Built lazily from hints on the first frame and reused for every later frame until setType
     * drops it.
     */
    private MultiFormatReader reader;
    private Map<DecodeHintType, Object> hints;

    public CustomZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomZXingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The given hints are used as they are; ONLY_QR_CODE limits the formats to QR codes. Without a
     * call the reader tries every format.
     */
    @Override
    public void setType(BarcodeType barcodeType, Map<DecodeHintType, Object> hintMap) {
        super.setType(barcodeType, hintMap);
        // The caller's map is copied into a fresh EnumMap, so adding POSSIBLE_FORMATS below never
        // changes the caller's map.
        hints = new EnumMap<>(DecodeHintType.class);
        if (hintMap != null) {
            hints.putAll(hintMap);
        }
        if (BarcodeType.ONLY_QR_CODE == barcodeType) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        }
        // Dropping the reader makes the next processData build one with the new hints.
        reader = null;
    }

    /**
     * The luminance plane of the NV21 frame is binarised (HybridBinarizer; a retry uses the global
     * histogram instead) and decoded. Returns null when the frame holds no code.
     */
    @Override
    protected ScanResult processData(byte[] data, int width, int height, boolean isRetry) {
        // If setType was never called, hints is null here.
        if (reader == null) {
            reader = new MultiFormatReader();
            reader.setHints(hints);
        }
        // Only the first width * height bytes of the NV21 frame are read; for 1280x720 that is the
        // 921600 luminance bytes. The crop is the whole frame and it is not mirrored.
        LuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            // decodeWithState uses the hints already set on the reader instead of reading them
            // again for each frame.
            Result result = reader.decodeWithState(new BinaryBitmap(
                    isRetry ? new GlobalHistogramBinarizer(source) : new HybridBinarizer(source)));
            return new ScanResult(result.getText());
        } catch (NotFoundException e) {
            return null;
        } finally {
            // Runs after success and failure alike, so no state from this frame carries into the
            // next one.
            reader.reset();
        }
    }
}
