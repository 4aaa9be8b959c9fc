/*
 * Shows handled vehicle-check approvals as RecyclerView cards, built from a list the caller owns,
 * and reports taps through a PublishSubject shared with the host. onBindViewHolder hands each list
 * entry to ViewHolder.bindHolder. bindHolder wires the row click, then fills the title, date,
 * dealer name, VIN, status label and remark from that entry. Integer codes on the entry pick the
 * title and the status text, and the status code also picks the label background.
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

public class ApprovalHandledAdapter extends RecyclerView.Adapter<ApprovalHandledAdapter.ViewHolder> {
    private static final String TAG = "ApprovalHandledAdapter";

    /**
     * Kept by reference, not copied, so the caller's edits to this list appear once the adapter is
     * notified.
     */
    private final List<QueryNoSignalListResponse.VehicleCheckInfoBean> items;

    /**
     * Receives the tapped item; a PublishSubject only delivers to observers that subscribed before
     * the tap.
     */
    private final PublishSubject<QueryNoSignalListResponse.VehicleCheckInfoBean> subject;

    static {
        LogUtils.setDebug(TAG, true);
    }

    public ApprovalHandledAdapter(PublishSubject<QueryNoSignalListResponse.VehicleCheckInfoBean> subject,
                                  final List<QueryNoSignalListResponse.VehicleCheckInfoBean> items) {
        this.subject = subject;
        this.items = items;
    }

    @NonNull
    @Override
    public ApprovalHandledAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating against the parent without attaching keeps the item layout's layout_
        // attributes, while RecyclerView attaches the view itself.
        return new ApprovalHandledAdapter.ViewHolder(inflater.inflate(R.layout.item_apr_handled, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ApprovalHandledAdapter.ViewHolder holder, int position) {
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
         * Every view is written on each bind, because a recycled holder still shows the previous
         * row's data; position is used only in the log line.
         */
        void bindHolder(final QueryNoSignalListResponse.VehicleCheckInfoBean item, int position) {
            LogUtils.d(TAG, "bindHolder: position=" + position + ", item=" + item);

            // Each click event from the row forwards the item captured at bind time to the shared
            // subject.
            RxViewEx.clicks(itemView).subscribe(new DefaultObserver<Object>() {
                @Override
                public void onNext(Object o) {
                    super.onNext(o);
                    subject.onNext(item);
                }
            });

            setTitle(item.getInfoType());
            // Only the day of the identification timestamp is shown, in the year/month/day
            // pattern.
            date.setText(DateFormatUtils.timeStamp2Date(item.getIdentificationDate(), "yyyy/MM/dd"));
            address.setText(item.getDealerName());
            setVin(item.getVin());
            setAct(item.getInfoStatus());
            setReason(item.getRemark());
        }

        /**
         * A null or empty remark hides the whole reason group, label included, instead of showing
         * a blank reason.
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
         * Codes 0 to 4 pick a label text; the background is blue unless the code is 3 (green) or 4
         * (red). Example: status 4 shows the violation text on red, while status 7 keeps the
         * current text on blue.
         */
        private void setAct(int status) {
            int str = 0;
            int background = R.drawable.bg_main_label_blue;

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
                    background = R.drawable.bg_main_label_green;
                    break;
                case 4:
                    str = R.string.approval_act_violation;
                    background = R.drawable.bg_main_label_red;
                    break;
            }

            // 0 means that no case matched, and the label's text is then left unchanged.
            if (str > 0) {
                act.setText(str);
            }

            // Runs for every status, so a recycled row does not keep a green or red background
            // from an earlier item.
            act.setBackground(context.getDrawable(background));
        }

        private void setVin(String vinStr) {
            // The VIN is slotted into the rfid_vin format string and then parsed as HTML, so
            // markup in that resource renders as styled text.
            String text = String.format(context.getString(R.string.rfid_vin), vinStr);
            this.vin.setText(Html.fromHtml(text));
        }

        /**
         * Codes 1, 2 and 3 choose the title; any other code leaves the title text unchanged.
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
