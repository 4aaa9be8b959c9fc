/*
 * Shows a busy popup with a status text and a spinning loading icon, and the back key cannot
 * cancel it. showDialog inflates the layout, sets the text, starts the rotate animation and shows
 * the dialog; closeDialog dismisses it. isContextChanged lets a caller compare a stored context
 * string with the context this dialog was built with.
 */
package com.accenture.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.accenture.common.R;

public class ToastDialog extends Dialog {
    Context mContext;

    public ToastDialog(Context context) {
        super(context, R.style.custom_dialog2);
        mContext = context;
    }

    /**
     * Compares the argument with mContext.toString(), not with hashCode(), so the argument must
     * come from the context's toString; a null argument throws NullPointerException.
     */
    public boolean isContextChanged(String latestContextHashCode) {
        return !latestContextHashCode.equals(mContext.toString());
    }

    public void showDialog(String keyType) {
        View view = getLayoutInflater().inflate(R.layout.dialog_operating, null);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(view);
        initDialog(view, keyType);
        setCancelable(false);
        show();
    }

    public void closeDialog() {
        dismiss();
    }

    private void initDialog(View container, String keyType) {

        // An empty or null keyType keeps the layout's default text.
        if (!TextUtils.isEmpty(keyType)) {
            TextView tvstatus = (TextView) container.findViewById(R.id.tv_sbo_opening);
            tvstatus.setText(keyType);
        }

        initOpeningDialog(container);
    }

    private void initOpeningDialog(View container) {
        ImageView iv = (ImageView) container.findViewById(R.id.iv_sbo_loading);

        //定义动画
        Animation rotate = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
        //动画执行完后是否停留在执行完的状态
        rotate.setFillAfter(true);
        //匀速旋转
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        //开始动画
        iv.startAnimation(rotate);
    }

}
