/*
 * Shows a list of RFID records in a RecyclerView, one row per AppRfidInfo, with the VIN, a binding
 * status taken from the first detail, the comma-joined RFIDs and the safe-box codes with door
 * labels. Click streams are wired once per holder in onCreateViewHolder and bound to the
 * provider's ON_DESTROY event. Each handler reads the record that bindHolder stored as the row's
 * view tag, so recycled rows act on their current data. Clicks go to the RfidPresenter given
 * through setRfidPresenter, and every subscription is collected in one CompositeDisposable that
 * dispose() releases.
 */
package com.accenture.dealer.presentation.view.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.entiry.response.GetRfidListResponse;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.RfidDocPresenter;
import com.accenture.dealer.presentation.presenter.RfidKeyPresenter;
import com.accenture.dealer.presentation.presenter.RfidPresenter;
import com.fernandocejas.arrow.checks.Preconditions;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

public class RfidAdapter extends RecyclerView.Adapter<RfidAdapter.RfidViewHolder> {

    private static final String TAG = "RfidAdapter";

    static {
        // Enables debug logging for this tag when the class is loaded.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Shared by every holder of this adapter; it owns all of their click subscriptions.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Held as passed in, so the caller's list and this adapter see the same contents; position
     * lookups index it directly.
     */
    private final List<GetRfidListResponse.AppRfidInfo> items;
    private final LifecycleProvider<Lifecycle.Event> provider;
    /**
     * May stay null, and every click handler checks for that. Its runtime type (RfidKeyPresenter
     * or RfidDocPresenter) changes how the arrow is shown and what an arrow tap does.
     */
    protected RfidPresenter rfidPresenter;

    public RfidAdapter(LifecycleProvider<Lifecycle.Event> provider, List<GetRfidListResponse.AppRfidInfo> items) {
        this.provider = provider;
        this.items = items;
    }

    public void setRfidPresenter(RfidPresenter rfidPresenter) {
        LogUtils.d(TAG, "setRfidPresenter: ");
        this.rfidPresenter = rfidPresenter;
    }

    /**
     * Once the composite is disposed, RxJava disposes any subscription added to it later right
     * away, so holders created after this call get click streams that are already cancelled.
     */
    public void dispose() {
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    /**
     * Rejects a null subscription before adding it, so a failure shows up here rather than later
     * when the composite is disposed.
     */
    protected void addDisposable(Disposable disposable) {
        Preconditions.checkNotNull(disposable);
        Preconditions.checkNotNull(disposables);
        disposables.add(disposable);
    }

    @Override
    public RfidViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RfidViewHolder holder = new RfidViewHolder(
                layoutInflater.inflate(R.layout.item_rfid_dealer, parent, false));
        holder.setProvider(provider);
        holder.handleClick();
        return holder;
    }

    @Override
    public void onBindViewHolder(RfidViewHolder holder, int position) {
        holder.bindHolder(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Not static, so it can use the adapter's rfidPresenter and addDisposable directly.
     */
    class RfidViewHolder extends RecyclerView.ViewHolder {

        /**
         * Stays null until setProvider is called, and the click wiring needs it.
         */
        LifecycleProvider<Lifecycle.Event> provider;

        TextView vin;
        TextView status;
        TextView rfidValue;
        TextView safeBoxValue;

        View topContainer;
        View bottomContainer;
        ImageView arrow;

        public RfidViewHolder(View itemView) {
            super(itemView);

            vin = itemView.findViewById(R.id.tv_rfid_vin);
            status = itemView.findViewById(R.id.tv_rfid_status);
            rfidValue = itemView.findViewById(R.id.tv_rfid_value);
            safeBoxValue = itemView.findViewById(R.id.tv_rfid_safebox_value);

            topContainer = itemView.findViewById(R.id.cl_top_container);
            bottomContainer = itemView.findViewById(R.id.cl_bottom_container);
            arrow = itemView.findViewById(R.id.iv_arrow);
        }

        /**
         * Storing data as the view tag lets the handlers created once per holder act on whatever
         * record is bound now. The arrow's visibility is only changed for RfidKeyPresenter (hidden
         * when status is 0, shown otherwise); with other presenters it keeps its current
         * visibility.
         */
        public void bindHolder(GetRfidListResponse.AppRfidInfo data) {
            LogUtils.d(TAG, "bindHolder() called with: data = [" + data + "]");
            Context context = itemView.getContext();

            itemView.setTag(data);
            vin.setText(Html.fromHtml(String.format(context.getString(R.string.rfid_vin), data.getVin())));

            // Requires a non-empty rfidDetails list, because setStatus reads element 0.
            int bindingStatus = setStatus(data, context);
            if (rfidPresenter instanceof RfidKeyPresenter) {
                arrow.setVisibility(bindingStatus == 0 ? View.GONE : View.VISIBLE);
            }
            rfidValue.setText(getRfid(data.getRfidDetails()));
            safeBoxValue.setText(getSafeBox(data.getRfidDetails()));
        }

        /**
         * A tap on the whole row always goes to onItemClick, whatever the binding status; arrow
         * taps are handled separately.
         */
        private void handleClick() {
            LogUtils.d(TAG, "handleClick: ");
            Disposable disposable = RxViewEx.clicks(itemView)
                    .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe(o -> {
                        LogUtils.d(TAG, "bindHolder: click topContainer");
                        Object tag = itemView.getTag();
                        if (tag instanceof GetRfidListResponse.AppRfidInfo) {
                            GetRfidListResponse.AppRfidInfo data = (GetRfidListResponse.AppRfidInfo) tag;
                            if (rfidPresenter != null) {
                                rfidPresenter.onItemClick(data);
                            }
                        }
                    });
            addDisposable(disposable);

            handleArrowClick();
        }

        /**
         * A tap on the arrow opens the item when the presenter is RfidDocPresenter or the first
         * detail is unbound (status 0); otherwise it opens the select dialog with all details. For
         * example, with RfidKeyPresenter and status 1 the dialog is shown.
         */
        private void handleArrowClick() {
            Disposable disposable = RxViewEx.clicks(arrow)
                    .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe(o -> {
                        LogUtils.d(TAG, "bindHolder: click arrow");
                        Object tag = itemView.getTag();
                        if (tag instanceof GetRfidListResponse.AppRfidInfo) {
                            GetRfidListResponse.AppRfidInfo data = (GetRfidListResponse.AppRfidInfo) tag;
                            // The first detail is read again at tap time, so the list still has to
                            // be non-empty.
                            int bindingStatus = data.getRfidDetails().get(0).getBindingStatus();
                            if (rfidPresenter instanceof RfidDocPresenter || bindingStatus == 0) {
                                if (rfidPresenter != null) {
                                    rfidPresenter.onItemClick(data);
                                }
                                return;
                            }
                            if (rfidPresenter != null) {
                                rfidPresenter.showSelectDialog(data.getRfidDetails());
                            }
                        }
                    });
            addDisposable(disposable);
        }

        /**
         * Closes over the given data instead of reading the tag. Each call adds new subscriptions
         * to the same views and the same composite. With RfidDocPresenter or status 0, the whole
         * container opens the item; otherwise the top part opens the item and the bottom part
         * opens the select dialog.
         */
        public void handleClick(GetRfidListResponse.AppRfidInfo data, int bindingStatus) {
            LogUtils.d(TAG, "handleClick() called with: data = [" + data + "], bindingStatus = [" + bindingStatus + "]");
            if (rfidPresenter instanceof RfidDocPresenter || bindingStatus == 0) {
                Disposable disposable = RxViewEx.clicks(itemView.findViewById(R.id.cl_rfid_container))
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(o -> {
                            LogUtils.d(TAG, "bindHolder: click");
                            if (rfidPresenter != null) {
                                rfidPresenter.onItemClick(data);
                            }
                        });
                addDisposable(disposable);
            } else {
                Disposable disposable = RxViewEx.clicks(topContainer)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(o -> {
                            LogUtils.d(TAG, "bindHolder: click topContainer");
                            if (rfidPresenter != null) {
                                rfidPresenter.onItemClick(data);
                            }
                        });
                addDisposable(disposable);

                Disposable disposable1 = RxViewEx.clicks(bottomContainer)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(o -> {
                            LogUtils.d(TAG, "bindHolder: click bottomContainer");
                            if (rfidPresenter != null) {
                                rfidPresenter.showSelectDialog(data.getRfidDetails());
                            }
                        });
                addDisposable(disposable1);
            }
        }

        /**
         * Takes the status from the first detail: 0 gives the unbound text in light gray, and any
         * other value gives the bound text in green. The status is returned so bindHolder can set
         * the arrow's visibility.
         */
        private int setStatus(GetRfidListResponse.AppRfidInfo data, Context context) {
            GetRfidListResponse.AppRfidInfo.RfidDetails rfidDetail = data.getRfidDetails().get(0);
            LogUtils.d(TAG, "setStatus: rfidDetail=" + rfidDetail);
            int bindingStatus = rfidDetail.getBindingStatus();
            status.setText(bindingStatus == 0 ?
                    context.getString(R.string.rfid_status_unbound) :
                    context.getString(R.string.rfid_status_bound));
            status.setTextColor(bindingStatus == 0 ?
                    context.getColor(R.color.font_light_gray) :
                    context.getColor(R.color.product_green));
            return bindingStatus;
        }

        public void setProvider(LifecycleProvider<Lifecycle.Event> provider) {
            this.provider = provider;
        }

        /**
         * Joins the RFIDs with ", " and adds no separator after the last one; for example, details
         * with "A" and "B" give "A, B". A null or empty list gives "". A null rfid is appended as
         * the text "null" by StringBuilder.
         */
        private String getRfid(List<GetRfidListResponse.AppRfidInfo.RfidDetails> detailsList) {
            LogUtils.d(TAG, "getRfid() called with: detailsList = [" + detailsList + "]");
            if (detailsList == null || detailsList.isEmpty()) {
                return "";
            }

            StringBuilder rfidStr = new StringBuilder();
            int size = detailsList.size();
            for (int i = 0; i < size; i++) {
                String rfid = detailsList.get(i).getRfid();
                String split = i == size - 1 ? "" : ", ";
                LogUtils.d(TAG, "getRfid: rfidStr=" + rfid);
                rfidStr.append(rfid).append(split);
            }

            return rfidStr.toString();
        }

        /**
         * For each detail, appends the safe-box code followed by its door label, with no separator
         * between entries. A detail with a null or empty code adds nothing, not even its door
         * label. For example, code "12" with door 2 gives "12" followed by the rfid_door_2 text.
         */
        private String getSafeBox(List<GetRfidListResponse.AppRfidInfo.RfidDetails> detailsList) {
            LogUtils.d(TAG, "getSafeBox: detailsList=" + detailsList);
            if (detailsList == null || detailsList.isEmpty()) {
                return "";
            }

            StringBuilder safeBoxStr = new StringBuilder();
            for (int i = 0; i < detailsList.size(); i++) {
                GetRfidListResponse.AppRfidInfo.RfidDetails rfidDetails = detailsList.get(i);
                // 0 means "no label", which works because Android never assigns 0 as a resource
                // id; doors outside 1–4 keep it.
                int stringId = 0;

                switch (rfidDetails.getDoorNumber()) {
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

                String doorStr = stringId == 0 ? "" : itemView.getContext().getString(stringId);

                if (!TextUtils.isEmpty(rfidDetails.getSafeBoxCode())) {
                    safeBoxStr.append(rfidDetails.getSafeBoxCode()).append(doorStr);
                }
            }

            return safeBoxStr.toString();
        }
    }
}
