/*
 * Shows an image in a full-size pinch view with a small close button in its top-right corner, and
 * builds both children in code. The pinch view's listener shows and hides the button. A click on
 * the button goes to whatever ImagePreviewViewListener is set at that moment, so the listener may
 * be set after construction.
 */
package com.accenture.osp.presentation.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.accenture.auditor.presentation.view.ui.PinchImageView;
import com.accenture.common.Utils;
import com.accenture.osp.R;

public class ImagePreviewView extends RelativeLayout {
    /**
     * Read only when the close button is clicked; while it is null, a click does nothing.
     */
    private ImagePreviewViewListener imagePreviewViewListener;
    public void setImagePreviewViewListener(ImagePreviewViewListener imagePreviewViewListener) {
        this.imagePreviewViewListener = imagePreviewViewListener;
    }
    public ImagePreviewView(Context context) {
        super(context);
        init(context);
    }

    public ImagePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImagePreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ImagePreviewView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor ends here, so each inflation path gets the same two children. The pinch
     * view is added first, so the button, added second, is drawn on top of it.
     */
    private void init(Context context) {
        context.getResources().getDisplayMetrics();
        LayoutParams pivParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        PinchImageView piv = new PinchImageView(context);
        piv.setId(R.id.piv_image);
        piv.setLayoutParams(pivParams);
        this.addView(piv);

        // The button is a 40dp square placed 30dp from the top and right edges. Each size goes
        // through Utils.dp2px, so the numbers here are in dp.
        LayoutParams imageCloseParams = new LayoutParams(Utils.dp2px(context, 40F), Utils.dp2px(context, 40F));
        imageCloseParams.topMargin = Utils.dp2px(context, 30F);
        imageCloseParams.rightMargin = Utils.dp2px(context, 30F);
        imageCloseParams.addRule(ALIGN_PARENT_RIGHT);

        ImageView imageView =  new ImageView(context);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.bg_cancel));
        // The button starts hidden and appears only when the pinch view calls showButton.
        imageView.setVisibility(View.GONE);
        imageView.setLayoutParams(imageCloseParams);
        this.addView(imageView);
        piv.setPinchImageViewListener(new PinchImageView.PinchImageViewListener() {
            @Override
            public void showButton() {
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void dismissButton() {
                imageView.setVisibility(View.GONE);
            }
        });
        // The lambda reads the field when the click happens, not when the button is built.
        imageView.setOnClickListener(v -> {
            if (null != imagePreviewViewListener) {
                imagePreviewViewListener.dissmissDialog();
            }
        });
    }
    /**
     * The close button is the one event this view reports outward; the callback is used to close
     * whatever hosts the preview.
     */
    public interface ImagePreviewViewListener {
        void dissmissDialog();
    }
}
