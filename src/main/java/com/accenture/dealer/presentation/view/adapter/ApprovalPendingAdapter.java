/*
 * Lists pending vehicle-check approvals as RecyclerView cards, and each tap pushes the tapped
 * entry into a PublishSubject that the host supplies. onBindViewHolder passes the entry at each
 * position to ViewHolder.bindHolder. bindHolder subscribes to row clicks, then writes the title,
 * day, dealer name, VIN, status text and optional remark. It inflates the item_apr_pending layout
 * and, unlike the handled list, never changes the status label's background. The list is held by
 * reference, so the caller's additions need a notify call before their rows appear.
 */
package com.accenture.dealer.presentation.view.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.entiry.response.QueryNoSignalListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.presentation.util.DateFormatUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.List;

public class ApprovalPendingAdapter extends RecyclerView.Adapter<ApprovalPendingAdapter.ViewHolder> {
    private static final String TAG = "ApprovalPendingAdapter";

    private final List<QueryNoSignalListResponse.VehicleCheckInfoBean> items;

    /**
     * Shared with the host, which observes it to react to a tapped entry; events emitted before
     * the host subscribes are lost.
     */
    private final PublishSubject<QueryNoSignalListResponse.VehicleCheckInfoBean> subject;

    static {
        LogUtils.setDebug(TAG, true);
    }

    public ApprovalPendingAdapter(PublishSubject<QueryNoSignalListResponse.VehicleCheckInfoBean> subject,
                                  final List<QueryNoSignalListResponse.VehicleCheckInfoBean> items) {
        this.subject = subject;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The parent is passed only for layout params; attachToRoot is false because RecyclerView
        // attaches item views itself.
        return new ViewHolder(inflater.inflate(R.layout.item_apr_pending, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindHolder(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, date, address, vin, act, reason;
        Group reasonGroup;
        Context context;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            date = itemView.findViewById(R.id.tv_date);
            address = itemView.findViewById(R.id.tv_address);
            vin = itemView.findViewById(R.id.tv_vin);
            act = itemView.findViewById(R.id.tv_act);
            reason = itemView.findViewById(R.id.tv_reason);
            reasonGroup = itemView.findViewById(R.id.reason_group);
            context = itemView.getContext();
        }

        /**
         * Overwrites each view on every call so that recycled holders show the new entry; position
         * only appears in the log line.
         */
        void bindHolder(final QueryNoSignalListResponse.VehicleCheckInfoBean item, int position) {
            LogUtils.d(TAG, "bindHolder: position=" + position + ", item=" + item);

            RxViewEx.clicks(itemView).subscribe(new DefaultObserver<Object>() {
                @Override
                public void onNext(Object o) {
                    super.onNext(o);
                    // The entry was captured when the holder was bound, so the emitted item is the
                    // one this row showed at that time.
                    subject.onNext(item);
                }
            });

            setTitle(item.getInfoType());
            // Only the date part of the identification timestamp is shown, formatted as
            // year/month/day.
            date.setText(DateFormatUtils.timeStamp2Date(item.getIdentificationDate(), "yyyy/MM/dd"));
            address.setText(item.getDealerName());
            setVin(item.getVin());
            setAct(item.getInfoStatus());
            setReason(item.getRemark());
        }

        /**
         * TextUtils.isEmpty treats null and "" alike, so both hide the reason group.
         */
        private void setReason(String r) {
            if (TextUtils.isEmpty(r)) {
                reasonGroup.setVisibility(View.GONE);
            } else {
                reasonGroup.setVisibility(View.VISIBLE);
                reason.setText(r);
            }
        }

        /**
         * Maps status codes 0 to 4 to label texts only; the background stays whatever the layout
         * defines. For example, status 2 shows the reject text.
         */
        private void setAct(int status) {
            int str = 0;
            switch (status) {
                case 0:
                    str = R.string.approval_act_pending;
                    break;
                case 1:
                    str = R.string.approval_act_submit;
                    break;
                case 2:
                    str = R.string.approval_act_reject;
                    break;
                case 3:
                    str = R.string.approval_act_confirm;
                    break;
                case 4:
                    str = R.string.approval_act_violation;
                    break;
            }

            // A zero ID means the status matched no case, and the label keeps its current text.
            if (str > 0) {
                act.setText(str);
            }
        }

        private void setVin(String vinStr) {
            // Formats the VIN into the rfid_vin resource, then renders that string as HTML.
            String text = String.format(context.getString(R.string.rfid_vin), vinStr);
            this.vin.setText(Html.fromHtml(text));
        }

        /**
         * Info types 1, 2 and 3 select the no-signal, long GPS and invoice-submit titles; other
         * values leave the title untouched.
         */
        private void setTitle(int infoType) {
            int title = 0;

            switch (infoType) {
                case 1:
                    title = R.string.no_signal_title;
                    break;
                case 2:
                    title = R.string.long_gps_title;
                    break;
                case 3:
                    title = R.string.invoice_submit_title;
                    break;
            }

            if (title > 0) {
                this.title.setText(title);
            }
        }
    }
}
