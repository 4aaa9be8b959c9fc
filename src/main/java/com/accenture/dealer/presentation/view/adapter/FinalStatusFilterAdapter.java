/*
 * Shows final-status filter choices, each with a name, a count and a check mark, and lets the user
 * tap one at a time into the checked state. The adapter tracks the current choice in lastItem. A
 * tap flips the tapped item's isChecked, unchecks the previous choice when a different item was
 * tapped, refreshes the affected rows and then calls the optional OnItemClickListener. setLastItem
 * restores a choice by matching the final-status text against the list, so a choice kept from an
 * earlier list can mark the equal entry in a new one. The checked state lives on the items, not on
 * the holders.
 */
package com.accenture.dealer.presentation.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.presentation.util.FormatUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.view.activity.DealerReportActivity;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Predicate;

import java.util.List;

public class FinalStatusFilterAdapter extends RecyclerView.Adapter<FinalStatusFilterAdapter.FinalStatusFilterViewHolder> {
    private static final String TAG = "FinalStatusFilterAdapter";

    private final List<DealerReportActivity.FinalStatusItem> finalStatusItemList;

    /**
     * Optional; when it is null, taps still change the selection but nothing is told.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * The item most recently chosen by a tap or restored by setLastItem; it stays set while
     * unchecked after the same item is tapped twice.
     */
    private DealerReportActivity.FinalStatusItem lastItem;

    static {
        LogUtils.setDebug(TAG, true);
    }

    public interface OnItemClickListener {
        public void onItemClick(DealerReportActivity.FinalStatusItem item);
    }

    public FinalStatusFilterAdapter(final List<DealerReportActivity.FinalStatusItem> finalStatusItemList) {
        this.finalStatusItemList = finalStatusItemList;
    }

    @NonNull
    @Override
    public FinalStatusFilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new FinalStatusFilterViewHolder(inflater.inflate(R.layout.item_final_status_filter_dealer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FinalStatusFilterViewHolder holder, int position) {
        holder.bindHolder(finalStatusItemList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return finalStatusItemList.size();
    }

    class FinalStatusFilterViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        TextView countTv;
        ImageView checkIv;

        public FinalStatusFilterViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.iv_fsf_name);
            countTv = itemView.findViewById(R.id.tv_fsf_count);
            checkIv = itemView.findViewById(R.id.iv_fsf_check);
        }

        void bindHolder(final DealerReportActivity.FinalStatusItem item, final int position) {
            LogUtils.d(TAG, "bindHolder: item=" + item);

            final Context context = itemView.getContext();

            // The checked item gets the blue text color and a visible check mark; unchecked items
            // get black text and no mark.
            int color = item.isChecked ? context.getColor(R.color.product_blue) : context.getColor(R.color.font_black);
            nameTv.setTextColor(color);
            nameTv.setText(item.item.getFinalStatusInfo());

            // Fills the count through the report_filter_status_count format resource.
            FormatUtils.formatText(countTv, R.string.report_filter_status_count, item.item.getFinalCount());
            checkIv.setVisibility(item.isChecked ? View.VISIBLE : View.GONE);

            // The position captured at bind time is the one refreshed after a tap on this row.
            RxViewEx.clicks(itemView).subscribe(new DefaultObserver<Object>() {
                @Override
                public void onNext(Object o) {
                    // Flipping first means that tapping the checked item again clears it and
                    // leaves nothing checked. Example with A at 0 and B at 1: tapping A checks A
                    // and sets lastItem to A. Tapping B checks B, unchecks A, refreshes row 0 and
                    // moves lastItem to B. Tapping B again only unchecks B.
                    item.isChecked = !item.isChecked;

                    // Clears the previous selection so at most one item is checked, and refreshes
                    // the old row.
                    if (item != lastItem) {
                        if (lastItem != null && lastItem.isChecked) {
                            lastItem.isChecked = false;
                            int lastPosition = finalStatusItemList.indexOf(lastItem);
                            // indexOf returns -1 when the old choice is not in the current list,
                            // for example a restored object that matched no entry, and there is
                            // then no row to refresh.
                            if (lastPosition >= 0) {
                                notifyItemChanged(lastPosition);
                            }
                        }

                        lastItem = item;
                    }

                    // Redraws this row so its color and check mark follow the new state.
                    notifyItemChanged(position);
                    LogUtils.d(TAG, "onNext: isChecked=" + item.isChecked);

                    // The listener runs after the state change, so it sees the item's updated
                    // isChecked.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(item);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public DealerReportActivity.FinalStatusItem getLastItem() {
        return lastItem;
    }

    /**
     * Stores the given item, then checks every list entry whose final-status text equals that
     * item's text and makes the last such entry lastItem, so later taps clear the entry that is
     * really in the list. If nothing matches, the given object stays as lastItem. No notify call
     * is made here, and entries already checked are left as they are.
     */
    public void setLastItem(DealerReportActivity.FinalStatusItem lastItem) {
        this.lastItem = lastItem;

        if (lastItem != null) {
            // Observable.fromIterable with no scheduler runs the filter and the consumer on the
            // calling thread before setLastItem returns.
            Observable.fromIterable(finalStatusItemList)
                    .filter(new Predicate<DealerReportActivity.FinalStatusItem>() {
                        @Override
                        public boolean test(@NonNull DealerReportActivity.FinalStatusItem finalStatusItem) throws Throwable {
                            // TextUtils.equals also counts two null texts as equal.
                            return TextUtils.equals(finalStatusItem.item.getFinalStatusInfo(), lastItem.item.getFinalStatusInfo());
                        }
                    }).subscribe(new Consumer<DealerReportActivity.FinalStatusItem>() {
                        @Override
                        public void accept(@NonNull DealerReportActivity.FinalStatusItem finalStatusItem) throws Throwable {
                            finalStatusItem.isChecked = true;
                            FinalStatusFilterAdapter.this.lastItem = finalStatusItem;
                        }
                    });
        }
    }
}
