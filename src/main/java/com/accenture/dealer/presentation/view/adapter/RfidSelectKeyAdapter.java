/*
 * Lists the RfidDetails (keys) of one RFID record in a RecyclerView, numbered from 1, with each
 * key's RFID, door label and safe-box code. The adapter only binds text: it has no click handling
 * and no presenter.
 */
package com.accenture.dealer.presentation.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.entiry.response.GetRfidListResponse;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.R;

import java.util.List;

public class RfidSelectKeyAdapter extends RecyclerView.Adapter<RfidSelectKeyAdapter.RfidSelectKeyViewHolder> {


    private static final String TAG = "RfidSelectKeyAdapter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Held as passed in; positions index into it directly.
     */
    private final List<GetRfidListResponse.AppRfidInfo.RfidDetails> keys;

    public RfidSelectKeyAdapter(List<GetRfidListResponse.AppRfidInfo.RfidDetails> keys) {
        this.keys = keys;
    }

    @Override
    public RfidSelectKeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new RfidSelectKeyViewHolder(
                layoutInflater.inflate(R.layout.item_rfid_key_select_dealer, parent, false));
    }

    @Override
    public void onBindViewHolder(RfidSelectKeyViewHolder holder, int position) {
        // The position is passed so the row can show its number.
        holder.bindHolder(keys.get(position), position);
    }


    @Override
    public int getItemCount() {
        return keys.size();
    }

    static class RfidSelectKeyViewHolder extends RecyclerView.ViewHolder {

        TextView noTv;
        TextView rfidValue;
        TextView doorValue;
        TextView doorCodeValue;

        public RfidSelectKeyViewHolder(View itemView) {
            super(itemView);
            noTv = itemView.findViewById(R.id.iv_rks_no);
            rfidValue = itemView.findViewById(R.id.tv_rks_rfid_value);
            doorValue = itemView.findViewById(R.id.tv_rks_door_value);
            doorCodeValue = itemView.findViewById(R.id.tv_rks_door_code_value);
        }

        void bindHolder(GetRfidListResponse.AppRfidInfo.RfidDetails data, int position) {
            // For a null entry the row's views are left as they are, so a recycled row keeps the
            // text of the record it showed before.
            if (data == null) {
                LogUtils.d(TAG, "bindHolder: null == data");
                return;
            }

            // Numbers rows from 1: position 0 shows "No.1".
            noTv.setText("No." + (position + 1));
            rfidValue.setText(data.getRfid());
            setDoorNumber(data.getDoorNumber());
            doorCodeValue.setText(data.getSafeBoxCode());
        }

        /**
         * Doors 1–4 map to label strings. Any other value leaves doorValue unchanged, so a
         * recycled row can keep an earlier label; the check on stringId > 0 relies on 0 never
         * being a valid resource id.
         */
        private void setDoorNumber(int doorNumber){
            int stringId = 0;

            switch (doorNumber) {
                case 1:
                    stringId = R.string.rfid_door_1;
                    break;
                case 2:
                    stringId = R.string.rfid_door_2;
                    break;
                case 3:
                    stringId = R.string.rfid_door_3;
                    break;
                case 4:
                    stringId = R.string.rfid_door_4;
                    break;
            }

            if (stringId > 0){
                doorValue.setText(stringId);
            }
        }

    }
}
