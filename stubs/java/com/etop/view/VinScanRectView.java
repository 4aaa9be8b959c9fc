/*
 * Stand-in for the eTop VIN SDK's com.etop.view.VinScanRectView (a vendor SDK that no registry
 * serves): outlines the VIN scan area given by VinConfig, for vertical or horizontal scanning.
 */
package com.etop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.etop.utils.VinConfig;

public class VinScanRectView extends View {
    private final Paint paint = new Paint();
    private boolean vertical;

    public VinScanRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setIsVertical(boolean isVertical) {
        vertical = isVertical;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (vertical) {
            float margin = w * 0.05f;
            canvas.drawRect(margin, (float) (h * VinConfig.TOP_V_SCALE), w - margin,
                    (float) (h * VinConfig.BUTTOM_V_SCALE), paint);
        } else {
            float top = (float) (h * VinConfig.TOP_H_SCALE);
            canvas.drawRect((float) (w * VinConfig.LEFT_H_SCALE), top, (float) (w * VinConfig.RIGHT_H_SCALE),
                    h - top, paint);
        }
    }
}
