/*
 * Stand-in for BGA QRCode's cn.bingoogolapple.qrcode.core.ScanBoxView (not served by any
 * registry): outlines the scan box, a centred square 60% of the shorter side, and tells whether
 * only that area of a frame is to be decoded.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class ScanBoxView extends View {
    private final Paint paint = new Paint();
    private boolean onlyDecodeScanBoxArea;

    public ScanBoxView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnlyDecodeScanBoxArea(boolean onlyDecodeScanBoxArea) {
        this.onlyDecodeScanBoxArea = onlyDecodeScanBoxArea;
    }

    public boolean isOnlyDecodeScanBoxArea() {
        return onlyDecodeScanBoxArea;
    }

    /** The scan box within an area of the given size (the view, or a preview frame). */
    public Rect getScanBoxAreaRect(int width, int height) {
        int side = Math.min(width, height) * 3 / 5;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(getScanBoxAreaRect(getWidth(), getHeight()), paint);
    }
}
