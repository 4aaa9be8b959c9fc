/*
 * Lists migration applications as RecyclerView cards, built from a list the caller owns, and sends
 * a tapped application to a shared PublishSubject. bindHolder subscribes to row clicks, sets a
 * fixed title, then shows the apply day, dealer name, start and end days and a status label. The
 * apply status picks both the label's text and its colored background.
 */
package com.accenture.dealer.presentation.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.entiry.response.MigrationApplyListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.presentation.util.DateFormatUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.List;

public class ApprovalSubmittedAdapter extends RecyclerView.Adapter<ApprovalSubmittedAdapter.ViewHolder> {
    private static final String TAG = "ApprovalSubmittedAdapter";

    /**
     * Held by reference; the caller must notify the adapter after changing it.
     */
    private final List<MigrationApplyListResponse.MigrationApplyInfo> items;

    private final PublishSubject<MigrationApplyListResponse.MigrationApplyInfo> subject;

    static {
        LogUtils.setDebug(TAG, true);
    }

    public ApprovalSubmittedAdapter(PublishSubject<MigrationApplyListResponse.MigrationApplyInfo> subject,
                                    final List<MigrationApplyListResponse.MigrationApplyInfo> items) {
        this.subject = subject;
        this.items = items;
    }

    @NonNull
    @Override
    public ApprovalSubmittedAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ApprovalSubmittedAdapter.ViewHolder(inflater.inflate(R.layout.item_apr_submit, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ApprovalSubmittedAdapter.ViewHolder holder, int position) {
        holder.bindHolder(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, date, address, startTime, endTime, act;
        Context context;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            date = itemView.findViewById(R.id.tv_date);
            address = itemView.findViewById(R.id.tv_address);
            startTime = itemView.findViewById(R.id.tv_start_time);
            endTime = itemView.findViewById(R.id.tv_end_time);
            act = itemView.findViewById(R.id.tv_act);
            context = itemView.getContext();
        }

        void bindHolder(final MigrationApplyListResponse.MigrationApplyInfo item, int position) {
            LogUtils.d(TAG, "bindHolder: position=" + position + ", item=" + item);

            // Tapping the row pushes the application bound here into the subject that the host
            // observes.
            RxViewEx.clicks(itemView).subscribe(new DefaultObserver<Object>() {
                @Override
                public void onNext(Object o) {
                    super.onNext(o);
                    subject.onNext(item);
                }
            });

            // Every row uses the same title, so the resource is set directly instead of being
            // chosen from the entry.
            title.setText(R.string.approval_submit_title);
            // The header date uses slashes, while the start and end dates below use dashes.
            date.setText(DateFormatUtils.timeStamp2Date(item.getApplyTime(), "yyyy/MM/dd"));
            address.setText(item.getDealerName());
            // The start and end days get fixed text prefixes built in code rather than taken from
            // a string resource.
            startTime.setText("开始: " + DateFormatUtils.timeStamp2Date(item.getStartTime(), "yyyy-MM-dd"));
            endTime.setText("结束: " + DateFormatUtils.timeStamp2Date(item.getEndTime(), "yyyy-MM-dd"));
            setAct(item.getApplyStatus());
        }

        /**
         * Status 0, 1 and 2 map to pending on yellow, passed on green and rejected on red. Any
         * other status leaves both the text and the background as they were, since both IDs stay
         * 0.
         */
        private void setAct(int status) {
            int str = 0, rid = 0;
            switch (status) {
                case 0:
                    str = R.string.approval_migration_pending;
                    rid = R.drawable.bg_main_label_yellow;
                    break;
                case 1:
                    str = R.string.approval_migration_passed;
                    rid = R.drawable.bg_main_label_green;
                    break;
                case 2:
                    str = R.string.approval_migration_rejected;
                    rid = R.drawable.bg_main_label_red;
                    break;
            }

            if (str > 0) {
                act.setText(str);
            }

            // Checked separately from the text, so an unmatched status keeps the existing
            // background.
            if (rid > 0) {
                act.setBackground(context.getDrawable(rid));
            }
        }
    }
}
