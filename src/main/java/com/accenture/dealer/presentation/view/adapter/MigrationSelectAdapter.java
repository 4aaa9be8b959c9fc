/*
 * Shows a list of VINs the user can select, highlights a search keyword in each row and toggles a
 * check mark when a row is tapped. Each tap flips the item's isChecked flag and redraws that row.
 * It also adds the VIN to, or removes it from, an adapter-held list and hands that list to the
 * hosting MigrationSelectActivity through updateSelectedCnt. The keyword is read only while
 * binding, so rows already on screen keep their old highlighting until they are bound again.
 */
package com.accenture.dealer.presentation.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.presentation.util.KeyWordUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.view.activity.MigrationSelectActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * class: MigrationSelectAdapter[转车管理筛选VIN码list-adapter]
 */
public class MigrationSelectAdapter extends RecyclerView.Adapter<MigrationSelectAdapter.MigrationSelectViewHolder> {

    private static final String TAG = "MigrationSelectAdapter";
    /**
     * Null or empty means rows show plain text; any other value is passed to KeyWordUtils for
     * highlighting.
     */
    private String keyword;

    static {
        LogUtils.setDebug(TAG,true);
    }

    /**
     * Held by reference, so the isChecked flags toggled here are seen by whoever owns the list.
     */
    private final List<MigrationSelectActivity.SelectedVin> vinList;
    /**
     * Built only from taps, in tap order, and never rebuilt from vinList, so items already checked
     * when the list is handed in are not in it.
     */
    private final List<String> selectedVinList = new ArrayList<>();

    public MigrationSelectAdapter(List<MigrationSelectActivity.SelectedVin> vinList) {
        this.vinList = vinList;
    }


    @NonNull
    @Override
    public MigrationSelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        @SuppressLint("InflateParams")
        View itemView = inflater.inflate(R.layout.item_migration_select_dealer, parent, false);

        return new MigrationSelectViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MigrationSelectViewHolder holder, final int position) {
        // The position is captured by this row's click handler, which later uses it for
        // notifyItemChanged.
        holder.bindHolder(vinList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return vinList.size();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    class MigrationSelectViewHolder extends RecyclerView.ViewHolder {

        TextView vinTv;
        ImageView checkIv;

        public MigrationSelectViewHolder(View v) {
            super(v);
            vinTv = v.findViewById(R.id.tv_ms_vehicle);
            checkIv = v.findViewById(R.id.iv_ms_vehicle);
        }

        @SuppressLint("CheckResult")
        void bindHolder(@NonNull final MigrationSelectActivity.SelectedVin selectedVin, int position) {
            LogUtils.d(TAG, "bindHolder() called with: selectedVin = [" + selectedVin + "], position = [" + position + "]");
            if (selectedVin == null) {
                return;
            }

            Context context = vinTv.getContext();

            /*
             * vin
             */
            String content = String.format(context.getString(R.string.rfid_vin), selectedVin.vin);
            // Converting to a plain string drops the markup from the rfid_vin format, so the
            // keyword is matched against visible text only and the row shows no HTML styling.
            content = Html.fromHtml(content).toString();
            LogUtils.d(TAG, "bindHolder: content=" + content);
            if (TextUtils.isEmpty(keyword)) {
                vinTv.setText(content);
            } else {
                // When a keyword is set, the row text comes from KeyWordUtils, coloured with
                // product_blue.
                SpannableString color = KeyWordUtils.matcherSearchTitle(context.getColor(R.color.product_blue), content, keyword);
                vinTv.setText(color);
            }

            /*
             * checkbox
             */
            Drawable checkDrawable = selectedVin.isChecked
                    ? context.getDrawable(R.drawable.migration_selected) : context.getDrawable(R.drawable.migration_unselected);
            checkIv.setImageDrawable(checkDrawable);

            // A new click subscription is made on each bind of this holder.
            RxViewEx.clicks(itemView)
                    .subscribe(new DefaultObserver<Object>() {
                        @Override
                        public void onNext(Object o) {
                            super.onNext(o);
                            // The flag is flipped before the list update, so the branch below sees
                            // the new state: tapping an unchecked item checks it and adds its VIN,
                            // and tapping it again unchecks it and removes the VIN.
                            selectedVin.isChecked = !selectedVin.isChecked;
                            // Rebinding the row is what swaps the selected/unselected drawable.
                            notifyItemChanged(position);
                            if (selectedVin.isChecked) {
                                selectedVinList.add(selectedVin.vin);
                            } else {
                                selectedVinList.remove(selectedVin.vin);
                            }

                            // The activity is told the new selection only when the row's context
                            // is a MigrationSelectActivity; otherwise the list still changes but
                            // nobody is notified.
                            if (context instanceof MigrationSelectActivity) {
                                ((MigrationSelectActivity) context).updateSelectedCnt(selectedVinList);
                            }
                        }
                    });

        }

    }
}
