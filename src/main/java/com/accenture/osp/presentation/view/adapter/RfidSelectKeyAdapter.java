/*
 * Lists the RFID keys of one item for selection, one row per detail, showing a 1-based row number,
 * the RFID, the door label and the safe-box code. The adapter only inflates rows and passes each
 * detail with its position to the holder. It has no click handling and no shared state.
 */
package com.accenture.osp.presentation.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.entiry.response.GetRfidListResponse;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.osp.R;

import java.util.List;

public class RfidSelectKeyAdapter extends RecyclerView.Adapter<RfidSelectKeyAdapter.RfidSelectKeyViewHolder> {

    /**
     * Kept by reference and used for both the item count and binding.
     */
    private final List<GetRfidListResponse.AppRfidInfo.RfidDetails> keys;
    private static final String TAG = "RfidSelectKeyAdapter";

    static {
        LogUtils.setDebug(TAG, true);
    }

    public RfidSelectKeyAdapter(List<GetRfidListResponse.AppRfidInfo.RfidDetails> keys) {
        this.keys = keys;
    }

    @Override
    public RfidSelectKeyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RfidSelectKeyViewHolder rfidViewHolder = new RfidSelectKeyViewHolder(inflater
                .inflate(R.layout.item_rfid_key_select_osp, parent, false));
        return rfidViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RfidSelectKeyViewHolder holder, int position) {
        holder.bindHolder(keys.get(position), position);
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }


    /**
     * Static, since it needs nothing from the adapter beyond the shared TAG.
     */
    static class RfidSelectKeyViewHolder extends RecyclerView.ViewHolder {

        TextView noTv;
        TextView rfidValue;
        TextView doorValue;
        TextView doorCodeValue;

        public RfidSelectKeyViewHolder(@NonNull View itemView) {
            super(itemView);
            noTv = itemView.findViewById(R.id.iv_rks_no);
            rfidValue = itemView.findViewById(R.id.tv_rks_rfid_value);
            doorValue = itemView.findViewById(R.id.tv_rks_door_value);
            doorCodeValue = itemView.findViewById(R.id.tv_rks_door_code_value);
        }

        void bindHolder(GetRfidListResponse.AppRfidInfo.RfidDetails data, int pos) {
            LogUtils.d(TAG, "bindHolder: data=" + data);
            if (null == data) {
                LogUtils.d(TAG, "bindHolder: null == data");
                return;
            }

            // Positions start at 0, so the first row reads No.1.
            noTv.setText("No." + (pos + 1));
            rfidValue.setText(data.getRfid());
            int doorNumber = data.getDoorNumber();

            setDoorNumber(doorNumber);
            doorCodeValue.setText(data.getSafeBoxCode());
        }

        /**
         * Maps door numbers 1 to 4 to their label resources. For any other number, doorValue keeps
         * the text it already has.
         */
        private void setDoorNumber(int doorNumber) {
            int doorResource = 0;
            switch (doorNumber) {
                case 1:
                    doorResource = R.string.rfid_door_1;
                    break;
                case 2:
                    doorResource = R.string.rfid_door_2;
                    break;
                case 3:
                    doorResource = R.string.rfid_door_3;
                    break;
                case 4:
                    doorResource = R.string.rfid_door_4;
                    break;
                default:
                    break;
            }

            // The int overload of setText loads the string resource. A value of 0 means no door
            // number matched.
            if (doorResource > 0) {
                doorValue.setText(doorResource);
            }

        }
    }
}
