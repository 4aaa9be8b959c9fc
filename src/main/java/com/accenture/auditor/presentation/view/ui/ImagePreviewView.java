/*
 * Builds a full-screen image preview with a close button. Every constructor runs init, which adds
 * a PinchImageView filling the layout and then a small cancel icon pinned to the top-right corner
 * over it. The pinch view decides when the icon is visible through its show and dismiss callbacks.
 * A tap on the icon is forwarded to the registered ImagePreviewViewListener so the host can close
 * its dialog.
 */
package com.accenture.auditor.presentation.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.accenture.auditor.R;
import com.accenture.common.Utils;

public class ImagePreviewView extends RelativeLayout {

    /**
     * Implemented by the host that shows this view; its one callback runs when the close icon is
     * tapped.
     */
    public interface ImagePreviewViewListener{
        void dissmissDialog();
    }

    /**
     * May stay null; the click handler checks it, so taps do nothing until a listener is set.
     */
    private ImagePreviewViewListener imagePreviewViewListener;
    public void setImagePreviewViewListener(ImagePreviewViewListener imagePreviewViewListener){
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

    private void init(Context context) {

        context.getResources().getDisplayMetrics();

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        final PinchImageView imageView = new PinchImageView(context);
        imageView.setId(R.id.piv_image);
        imageView.setLayoutParams(layoutParams);
        // Added first so that the icon, added after it, is drawn on top of the image.
        addView(imageView);


        // Size and margins go through dp2px so the 40dp icon and its 30dp gap look the same at any
        // screen density.
        LayoutParams layoutParams2 = new LayoutParams(Utils.dp2px(context, 40), Utils.dp2px(context, 40));
        layoutParams2.topMargin = Utils.dp2px(context, 30);
        layoutParams2.rightMargin = Utils.dp2px(context, 30);
        layoutParams2.addRule(ALIGN_PARENT_RIGHT);
        final ImageView rightImageView = new ImageView(context);
        rightImageView.setImageDrawable(getResources().getDrawable(R.drawable.bg_cancel));
        // Hidden until the pinch view calls showButton.
        rightImageView.setVisibility(View.GONE);
        rightImageView.setLayoutParams(layoutParams2);
        addView(rightImageView);

        imageView.setPinchImageViewListener(new PinchImageView.PinchImageViewListener() {
            @Override
            public void showButton() {
                rightImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void dismissButton() {
                rightImageView.setVisibility(View.GONE);
            }
        });

        rightImageView.setOnClickListener(v->{
            if(imagePreviewViewListener != null){
                imagePreviewViewListener.dissmissDialog();
            }
        });

    }
}
