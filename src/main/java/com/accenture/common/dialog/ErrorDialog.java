/*
 * Shows a modal error popup with a title, a reason and a close icon, inflating a fresh layout each
 * time it is shown. The caller builds the dialog with a context and then calls showErrorDialog,
 * which builds the view, fills in the texts and shows it. The dialog closes from the close icon,
 * from a touch outside it, or from closeErrorDialog.
 */
package com.accenture.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.accenture.common.R;

public class ErrorDialog extends Dialog {
    Context mContext;
    public ErrorDialog(Context context) {
        super(context, R.style.custom_dialog2);
        mContext = context;
    }

    public void showErrorDialog(String Title,String reason) {
        View view = getLayoutInflater().inflate(R.layout.dialog_error, null);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(view);
        setCanceledOnTouchOutside(true);
        initErrorDialog(view,Title,reason);
        show();
    }

    public void closeErrorDialog() {
        dismiss();
    }

    private void initErrorDialog(View container,String title,String reason) {

        // An empty or null title or reason leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            TextView tvstatus = (TextView) container.findViewById(R.id.tv_of_status);
            tvstatus.setText(title);
        }

        if (!TextUtils.isEmpty(reason)) {
            TextView tvreason = (TextView) container.findViewById(R.id.tv_of_tips);
            tvreason.setText(reason);
        }

        ImageView close = (ImageView) container.findViewById(R.id.iv_of_close);

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeErrorDialog();
            }
        });
    }
}
