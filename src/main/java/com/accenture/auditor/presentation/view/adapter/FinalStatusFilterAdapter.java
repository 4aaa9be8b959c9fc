/*
 * Shows a list of final-status filter options, each with its name, a count and a check mark, and
 * lets at most one option stay checked at a time. Rows read their checked state from the
 * `isChecked` flag on each item, and click handling flips these flags on the shared item objects.
 * `lastItem` records the most recently selected option, so a new click can clear the old one.
 * `setLastItem` restores a prior selection by matching status text, and the registered listener is
 * told of every click after the flags change.
 */
package com.accenture.auditor.presentation.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.accenture.auditor.R;
import com.accenture.auditor.presentation.view.activity.ReportActivity;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.presentation.util.FormatUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

public class FinalStatusFilterAdapter extends RecyclerView.Adapter<FinalStatusFilterAdapter.FinalStatusFilterViewHolder> {

    private final static String TAG = "FinalStatusFilterAdapter";

    /**
     * The caller's list is kept by reference, and its items' `isChecked` flags are changed in
     * place by clicks and by `setLastItem`.
     */
    private final List<ReportActivity.FinalStatusItem> finalStatusItemList;
    private OnItemClickListener onItemClickListener;

    /**
     * Compared by identity in the click handler, so it must be an instance taken from
     * `finalStatusItemList` for the old row to be found and cleared.
     */
    private ReportActivity.FinalStatusItem lastItem;

    static {
        LogUtils.setDebug(TAG, true);
    }

    public FinalStatusFilterAdapter(List<ReportActivity.FinalStatusItem> finalStatusItemList) {
        this.finalStatusItemList = finalStatusItemList;
    }

    @Override
    public FinalStatusFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new FinalStatusFilterViewHolder(inflater.inflate(R.layout.item_final_status_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(FinalStatusFilterViewHolder holder, int position) {
        ReportActivity.FinalStatusItem item = finalStatusItemList.get(position);

        holder.bindHolder(item, position);
    }

    @Override
    public int getItemCount() {
        return finalStatusItemList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public ReportActivity.FinalStatusItem getLastItem() {
        return this.lastItem;
    }

    /**
     * Restores a selection that may come from another list. Every item whose status text equals
     * the given one is checked, and the field ends up holding the list's own instance. If nothing
     * matches, the passed object stays stored.
     */
    public void setLastItem(ReportActivity.FinalStatusItem lastItem) {
        this.lastItem = lastItem;
        if (lastItem != null) {
            // `fromIterable` with no scheduler runs synchronously, so the flags and `lastItem` are
            // already updated when this method returns.
            Observable
                    .fromIterable(finalStatusItemList)
                    .filter(item -> TextUtils.equals(item.item.getFinalStatusInfo(), lastItem.item.getFinalStatusInfo()))
                    .subscribe(item -> {
                        item.isChecked = true;
                        // If several items share the text, all of them are checked and the last
                        // match wins.
                        this.lastItem = item;
                    });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ReportActivity.FinalStatusItem item);
    }

    class FinalStatusFilterViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv;
        TextView countTv;
        ImageView checkIv;

        public FinalStatusFilterViewHolder(View itemView) {
            super(itemView);

            nameTv = itemView.findViewById(R.id.iv_fsf_name);
            countTv = itemView.findViewById(R.id.tv_fsf_count);
            checkIv = itemView.findViewById(R.id.iv_fsf_check);
        }

        void bindHolder(ReportActivity.FinalStatusItem item, final int position) {
            LogUtils.d(TAG, "bindHolder: item=" + item);
            Context context = itemView.getContext();
            // Checked rows get a blue name and a visible check icon. Unchecked rows get black text
            // and the icon removed from layout.
            int itemNameTextColor = item.isChecked
                    ? context.getColor(R.color.product_blue)
                    : context.getColor(R.color.font_black);

            nameTv.setTextColor(itemNameTextColor);
            nameTv.setText(item.item.getFinalStatusInfo());
            FormatUtils.formatText(countTv, R.string.report_filter_status_count, item.item.getFinalCount());

            checkIv.setVisibility(item.isChecked ? View.VISIBLE : View.GONE);

            RxViewEx.clicks(itemView)
                    .subscribe(new DefaultObserver<Object>() {
                        @Override
                        public void onNext(Object o) {
                            // The clicked row is toggled first, so clicking the current selection
                            // again just unchecks it and leaves it as `lastItem`.
                            item.isChecked = !item.isChecked;

                            // For example, if A is checked and is `lastItem`, clicking B checks B,
                            // unchecks and redraws A, and then stores B.
                            if (item != FinalStatusFilterAdapter.this.lastItem) {
                                LogUtils.d(TAG, "onNext: lastItem=" + String.valueOf(FinalStatusFilterAdapter.this.lastItem));

                                if (FinalStatusFilterAdapter.this.lastItem != null && FinalStatusFilterAdapter.this.lastItem.isChecked) {
                                    FinalStatusFilterAdapter.this.lastItem.isChecked = false;
                                    // A `lastItem` that is not in the list gives -1 here, so no
                                    // redraw is requested.
                                    int lastPosition = finalStatusItemList.indexOf(FinalStatusFilterAdapter.this.lastItem);
                                    if (lastPosition >= 0) {
                                        notifyItemChanged(lastPosition);
                                    }
                                }

                                FinalStatusFilterAdapter.this.lastItem = item;
                            }

                            // Redraws the clicked row by its bound position; a cleared previous row is redrawn above.
                            notifyItemChanged(position);
                            LogUtils.d(TAG, "onNext: isChecked=" + item.isChecked);

                            // Called after the flags change, so the listener sees the item's new
                            // `isChecked` value.
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(item);
                            }
                        }
                    });
        }
    }

}
