/*
 * Builds a full-screen image preview in code. A pinch-zoom image view fills the layout, and a
 * small close button sits over its top-right corner. The pinch view's callbacks show or hide that
 * button. A tap on the button is passed to the registered listener so the host can close its
 * dialog.
 */
package com.accenture.dealer.presentation.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.accenture.auditor.presentation.view.ui.PinchImageView;
import com.accenture.common.Utils;
import com.accenture.dealer.R;

public class ImagePreviewView extends RelativeLayout {
    /**
     * Optional; while it is null, taps on the close button do nothing.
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

    public ImagePreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ImagePreviewView(Context context, AttributeSet attrs, int defStyle, int defStyle2) {
        super(context, attrs, defStyle, defStyle2);
        init(context);
    }

    /**
     * Every constructor calls this, so the children exist whether the view is created in code or
     * inflated from XML. The image view is added first, so the button added after it draws on top.
     */
    private void init(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        RelativeLayout.LayoutParams pinchImageViewParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        PinchImageView pinchImageView = new PinchImageView(context);
        pinchImageView.setId(R.id.piv_image);
        pinchImageView.setLayoutParams(pinchImageViewParam);
        addView(pinchImageView);

        // The button is a 40dp square placed 30dp in from the top and right edges. dp2px converts
        // these sizes to pixels for the current screen density.
        RelativeLayout.LayoutParams buttonCancelParam = new RelativeLayout.LayoutParams(Utils.dp2px(context,40), Utils.dp2px(context,40));
        buttonCancelParam.topMargin = Utils.dp2px(context,30);
        buttonCancelParam.rightMargin = Utils.dp2px(context,30);
        buttonCancelParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        ImageView buttonCancel = new ImageView(context);
        buttonCancel.setImageDrawable(getResources().getDrawable(R.drawable.bg_cancel));
        // The button stays hidden until the pinch view calls showButton.
        buttonCancel.setVisibility(View.GONE);
        buttonCancel.setLayoutParams(buttonCancelParam);
        addView(buttonCancel);


        pinchImageView.setPinchImageViewListener(new PinchImageView.PinchImageViewListener() {
            @Override
            public void showButton() {
                buttonCancel.setVisibility(View.VISIBLE);
            }

            @Override
            public void dismissButton() {
                buttonCancel.setVisibility(View.GONE);
            }
        });

        buttonCancel.setOnClickListener(v -> {
            if(imagePreviewViewListener != null) {
                imagePreviewViewListener.dissmissDialog();
            }
        });
    }
    /**
     * The host implements this to close whatever contains the preview.
     */
    public interface ImagePreviewViewListener {
        void dissmissDialog();
    }
}
