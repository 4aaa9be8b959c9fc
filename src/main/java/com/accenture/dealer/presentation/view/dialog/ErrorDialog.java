/*
 * Shows a modal error popup. showErrorDialog inflates a fresh dialog_error layout, makes the
 * window background transparent, fills in the status and tips texts and shows the dialog. The
 * close icon or a touch outside dismisses it. Callers need only the constructor and
 * showErrorDialog.
 */
package com.accenture.dealer.presentation.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.accenture.dealer.R;

public class ErrorDialog extends Dialog {
    Context mContext;

    public ErrorDialog(Context context) {
        super(context, R.style.custom_dialog2);
        mContext = context;
    }

    public void showErrorDialog(String status,String tips) {
        View layout = getLayoutInflater().inflate(R.layout.dialog_error, null);
        // With a transparent window background, only the inflated layout's own background is
        // drawn.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(layout);
        setCanceledOnTouchOutside(true);
        initErrorDialog(layout,status, tips);
        show();
    }

    public void closeErrorDialog() {
        dismiss();
    }

    private void initErrorDialog(View view,String status, String tips) {

        // TextUtils.isEmpty is true for null as well as for "", so an empty argument keeps
        // whatever text the layout itself defines.
        if (!TextUtils.isEmpty(status)) {
            ((TextView) view.findViewById(R.id.tv_of_status)).setText(status);
        }
        if (!TextUtils.isEmpty(tips)) {
            ((TextView) view.findViewById(R.id.tv_of_tips)).setText(tips);
        }
        ((ImageView) view.findViewById(R.id.iv_of_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeErrorDialog();
            }
        });
    }
}
