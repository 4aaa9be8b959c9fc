/*
 * Shows each final-status option as a row with its name, a formatted count and a check mark, and
 * turns taps into a single remembered selection. Every bind subscribes to clicks on the row. A tap
 * flips the item's isChecked flag, unchecks whichever item was remembered in lastItem, refreshes
 * the affected rows and passes the item to the optional listener. setLastItem restores a selection
 * from outside by matching on status text, and getLastItem reads it back.
 */
package com.accenture.osp.presentation.view.adapter;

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
import com.accenture.osp.R;
import com.accenture.osp.presentation.view.activity.ReportActivity;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

public class FinalStatusFilterAdapter extends RecyclerView.Adapter<FinalStatusFilterAdapter.FinalStatusFilterViewHolder> {

    private static final String TAG = "FinalStatusFilterAdapter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Held by reference, not copied: taps and setLastItem change isChecked on these same objects,
     * so the caller's items see the changes.
     */
    private final List<ReportActivity.FinalStatusItem> finalStatusItemList;
    private OnItemClickListener onItemClickListener;
    /**
     * The item last picked by a tap or by setLastItem, or null if none has been. A tap on a
     * different item unchecks it.
     */
    private ReportActivity.FinalStatusItem lastItem;

    public FinalStatusFilterAdapter(List<ReportActivity.FinalStatusItem> finalStatusItemList) {
        this.finalStatusItemList = finalStatusItemList;
    }

    @NonNull
    @Override
    public FinalStatusFilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new FinalStatusFilterViewHolder(inflater.inflate(R.layout.item_final_status_filter_osp, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FinalStatusFilterViewHolder holder, int position) {
        // The bind-time position is passed on so that the click handler can refresh this exact
        // row.
        holder.bindHolder(finalStatusItemList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return finalStatusItemList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class FinalStatusFilterViewHolder extends RecyclerView.ViewHolder {

        ImageView checkIv;
        TextView countTv;
        TextView nameTv;

        public FinalStatusFilterViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.iv_fsf_name);
            countTv = itemView.findViewById(R.id.tv_fsf_count);
            checkIv = itemView.findViewById(R.id.iv_fsf_check);
        }

        void bindHolder(ReportActivity.FinalStatusItem item, int position) {
            LogUtils.d(TAG, "bindHolder: item=" + item);
            Context context = itemView.getContext();
            // A checked row gets blue text and a visible check mark. An unchecked row gets black
            // text and the mark is GONE, so it takes no space.
            int color = item.isChecked ? context.getColor(R.color.product_blue) : context.getColor(R.color.font_black);
            nameTv.setTextColor(color);
            nameTv.setText(item.item.getFinalStatusInfo());
            FormatUtils.formatText(countTv, R.string.report_filter_status_count, item.item.getFinalCount());
            checkIv.setVisibility(item.isChecked ? View.VISIBLE : View.GONE);
            RxViewEx.clicks(itemView).subscribe(new DefaultObserver<Object>() {
                @Override
                public void onNext(@NonNull Object o) {
                    // Example: B is checked and remembered, and the user taps A. A becomes
                    // checked, B is unchecked and its row redrawn, and lastItem becomes A. Tapping
                    // A again only unchecks it, and lastItem stays A.
                    item.isChecked = !item.isChecked;
                    // A repeat tap on the remembered item skips this block, so it only toggles its
                    // own flag.
                    if (item != lastItem) {
                        if (lastItem != null && lastItem.isChecked) {
                            lastItem.isChecked = false;
                            // indexOf matches with equals. If the remembered item is not in this
                            // list it returns -1, and no row is refreshed.
                            int lastPosition = finalStatusItemList.indexOf(lastItem);
                            if (lastPosition >= 0) {
                                notifyItemChanged(lastPosition);
                            }
                        }
                        lastItem = item;
                    }
                    // The tapped row is refreshed here. The previous item's row, if it is in
                    // this list, was refreshed above when it was cleared.
                    notifyItemChanged(position);
                    LogUtils.d(TAG, "onNext: isChecked=" + item.isChecked);
                    // The listener is optional and receives the item after its flag has already
                    // changed, so it can read the new state.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(item);
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ReportActivity.FinalStatusItem item);
    }

    public ReportActivity.FinalStatusItem getLastItem() {
        return lastItem;
    }

    /**
     * Stores the given item, then scans the list for items whose status text equals it
     * (TextUtils.equals treats two nulls as equal). Each match is checked and becomes lastItem, so
     * the last match wins. With no match, lastItem stays the passed object. fromIterable without a
     * scheduler runs this synchronously. No notify call is made, so rows show the change only when
     * they are next bound.
     */
    public void setLastItem(ReportActivity.FinalStatusItem lastItem) {
        this.lastItem = lastItem;
        if (lastItem != null) {
            Observable.fromIterable(finalStatusItemList)
                    .filter(it -> TextUtils.equals(it.item.getFinalStatusInfo(), lastItem.item.getFinalStatusInfo()))
                    .subscribe(it -> {
                        it.isChecked = true;
                        this.lastItem = it;
                    });
        }
    }
}
