/*
 * Shows a progress popup for a data sync that cannot be cancelled, and updates its bar and
 * percentage label from any thread. showDialog must run first, because it inflates the layout and
 * looks up the bar and label that SetProgrss later writes to. Its Title and reason arguments are
 * ignored, since the status text is fixed.
 */
package com.accenture.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.accenture.common.R;

public class MyProgressDialog extends Dialog {
    Context mContext;
    ProgressBar pb;
    TextView tvpb;
    private Handler mHandler = new Handler();

    public MyProgressDialog(Context context) {
        super(context, R.style.custom_dialog2);
        mContext = context;
    }

    public void showDialog(String Title, String reason) {
        View view = getLayoutInflater().inflate(R.layout.dialog_progress, null);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(view);
        initDialog(view, "数据同步中，请勿退出!", "");
        setCancelable(false);
        pb = view.findViewById(R.id.pb_of_sync);
        tvpb = view.findViewById(R.id.tv_sync_progress);
        show();
    }

    /**
     * Posts to the Handler created with the dialog, so the update runs on that thread's Looper; a
     * progress of 42 sets the bar to 42 and the label to 42%.
     */
    public void SetProgrss(int progress) {
        mHandler.post(()->{
            pb.setProgress(progress);
            tvpb.setText(progress + "%");
        });
    }
    public void closeDialog() {
        dismiss();
    }

    private void initDialog(View container, String title, String reason) {

        if (!TextUtils.isEmpty(title)) {
            TextView tvstatus = (TextView) container.findViewById(R.id.tv_of_sync);
            tvstatus.setText(title);
        }

    }
}
