package com.accenture.auditor.presentation.view.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that fits its picture into the view, zooms it with two fingers (1x to 4x around the
 * fingers' focus) and pans it with one finger while zoomed. A single tap asks the listener to show
 * the buttons, the next tap to dismiss them; starting a pinch dismisses them too. Used by the
 * auditor, dealer and osp ImagePreviewView.
 */
public class PinchImageView extends ImageView {

    public interface PinchImageViewListener {
        void showButton();

        void dismissButton();
    }

    /**
     * The lower bound is 1x, the fitted size; together these bound the zoom in onScale.
     */
    private static final float MAX_SCALE = 4f;

    /** Fits the drawable into the view (centre, keep aspect ratio). */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and pan, applied after baseMatrix in view coordinates. */
    private final Matrix userMatrix = new Matrix();
    /**
     * Reused on every gesture event, so each call to applyMatrix allocates nothing.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final float[] values = new float[9];

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private PinchImageViewListener pinchImageViewListener;
    private boolean buttonShown = false;

    public PinchImageView(Context context) {
        super(context);
        // MATRIX is required; with any other scale type the ImageView ignores setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // The buttons are only dismissed if they are showing, so dismissButton is not
                // called twice.
                if (buttonShown) {
                    setButtonShown(false);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Only uniform scales and translations are posted, so the x scale is the whole
                // zoom.
                float scale = getUserScale();
                // The factor is limited so that the total zoom stays between 1x and MAX_SCALE.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to report scrolls and taps for
                // this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the previous position minus the current one, so they are
                // negated to make the picture follow the finger. At 1x, applyMatrix centres the
                // picture again, so a drag has no visible effect.
                userMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This fires only once a double tap is ruled out; each tap flips the shown state.
                setButtonShown(!buttonShown);
                return true;
            }
        });
    }

    public void setPinchImageViewListener(PinchImageViewListener pinchImageViewListener) {
        this.pinchImageViewListener = pinchImageViewListener;
    }

    private void setButtonShown(boolean shown) {
        // The flag is updated even with no listener, so the next tap still toggles from the right
        // state.
        buttonShown = shown;
        if (pinchImageViewListener == null) {
            return;
        }
        if (shown) {
            pinchImageViewListener.showButton();
        } else {
            pinchImageViewListener.dismissButton();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. Returning true keeps the rest of the gesture coming to
        // this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private float getUserScale() {
        userMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Fits a new drawable or view size and drops the user's zoom. */
    private void resetMatrix() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        userMatrix.reset();
        // A drawable with no size (reported as 0 or -1) or a view not yet laid out leaves
        // baseMatrix at identity.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            baseMatrix.setRectToRect(rect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Keeps the picture on screen (centred along an axis where it is smaller than the view, edge to
     * edge where it is larger) and hands the combined matrix to the ImageView.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        // With no drawable there is nothing to keep in view, so the matrices are applied without
        // clamping.
        if (drawable != null) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(userMatrix);
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            // The correction goes into userMatrix, so it persists into the next gesture.
            userMatrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        }
        // Rebuilt because userMatrix may have just changed.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        setImageMatrix(drawMatrix);
    }

    /**
     * Gives the shift along one axis. View 1000, picture 100..700: it fits, so the shift is (1000
     * - 600) / 2 - 100 = 100, giving 200..800. Picture 50..1500: the shift is -50. Picture
     * -700..900: the shift is 100. Picture -200..1500: the shift is 0.
     */
    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
