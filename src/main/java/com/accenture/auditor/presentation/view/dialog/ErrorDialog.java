/*
 * Shows an error popup with a status line and a detail line. Each showErrorDialog call builds it
 * again, and it closes from its close icon or from a touch outside it.
 */
package com.accenture.auditor.presentation.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.accenture.auditor.R;

public class ErrorDialog extends Dialog {
    Context mContext;

    public ErrorDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog2);
        mContext = context;
    }

    /**
     * Inflates a new layout and sets it as content on every call, so a second call replaces the
     * previous view. The transparent window background lets the layout's own shape show.
     */
    public void showErrorDialog(String
                                        status,String errorDetail) {
        View view = getLayoutInflater().inflate(R.layout.dialog_error,null);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(view);
        setCanceledOnTouchOutside(true);
        initErrorDialog(view,status,errorDetail);
        show();
    }
    public void closeErrorDialog() {
        dismiss();
    }

    private void initErrorDialog(View v,String status,String errorDetail) {
        // A null or empty value leaves the layout's default text in place instead of blanking it.
        if(!TextUtils.isEmpty(status)){
            TextView tvStatus = v.findViewById(R.id.tv_of_status);
            tvStatus.setText(status);
        }
        if(!TextUtils.isEmpty(errorDetail)){
            TextView tvDetail = v.findViewById(R.id.tv_of_tips);
            tvDetail.setText(errorDetail);
        }
        ImageView iv = v.findViewById(R.id.iv_of_close);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeErrorDialog();
            }
        });

    }
}
