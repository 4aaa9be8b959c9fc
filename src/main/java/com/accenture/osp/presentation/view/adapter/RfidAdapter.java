/*
 * Shows a list of RFID records in a RecyclerView and passes taps to a presenter. Each holder is
 * inflated once, given the lifecycle provider, and then subscribes its item and arrow clicks. On
 * every bind it fills the VIN, binding status, RFID values and safe-box codes, and stores the item
 * as the view's tag, which the click handlers read at tap time. All click subscriptions go into
 * the adapter's shared CompositeDisposable and also end at the provider's ON_DESTROY event. The
 * presenter is set separately and read only when a tap happens, so taps before it is set do
 * nothing.
 */
package com.accenture.osp.presentation.view.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.entiry.response.GetRfidListResponse;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.osp.R;
import com.accenture.osp.presentation.presenter.RfidDocPresenter;
import com.accenture.osp.presentation.presenter.RfidKeyPresenter;
import com.accenture.osp.presentation.presenter.RfidPresenter;
import com.fernandocejas.arrow.checks.Preconditions;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

public class RfidAdapter extends RecyclerView.Adapter<RfidAdapter.RfidViewHolder> {

    /**
     * Shared by every holder through addDisposable. Once dispose() has run, RxJava disposes
     * anything added later right away, so holders created after that get click streams that are
     * already ended.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Kept by reference, not copied, and read directly by position and size, so changes to the
     * caller's list need the matching RecyclerView notify call.
     */
    private final List<GetRfidListResponse.AppRfidInfo> items;
    private final LifecycleProvider<Lifecycle.Event> provider;
    private static final String TAG = "RfidAdapter";

    static {
        // Runs once when the class loads, before any instance logs under TAG.
        LogUtils.setDebug(TAG, true);
    }

    public RfidAdapter(final LifecycleProvider<Lifecycle.Event> provider,
                       final List<GetRfidListResponse.AppRfidInfo> items) {
        this.provider = provider;
        this.items = items;
    }

    /**
     * The click handlers read this at tap time rather than capturing it when they subscribe, so it
     * can be set or replaced after holders exist. Its concrete type also decides the arrow's
     * visibility and whether the arrow opens the selection dialog.
     */
    protected RfidPresenter rfidPresenter;

    public void setRfidPresenter(RfidPresenter rfidPresenter) {
        LogUtils.d(TAG, "setRfidPresenter: ");
        this.rfidPresenter = rfidPresenter;
    }

    /**
     * Call when the screen showing the list is torn down. Holders created after this point will
     * not respond to clicks, because their subscriptions are disposed as soon as they are added.
     */
    public void dispose() {
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    protected void addDisposable(final Disposable disposable) {
        Preconditions.checkNotNull(disposable);
        Preconditions.checkNotNull(disposables);
        disposables.add(disposable);
    }

    @Override
    public RfidViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RfidViewHolder rfidViewHolder = new RfidViewHolder(inflater
                .inflate(R.layout.item_rfid_osp, parent, false));
        // Must come before handleClick, which calls bindUntilEvent on the provider and would fail
        // if the provider were still null.
        rfidViewHolder.setProvider(provider);
        // Subscribing here rather than in bind gives each holder one subscription, instead of
        // adding another one on every rebind.
        rfidViewHolder.handleClick();
        return rfidViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RfidViewHolder holder, final int position) {
        holder.bindHolder(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * An inner class rather than a static one, so it can reach the adapter's presenter,
     * disposables and TAG.
     */
    class RfidViewHolder extends RecyclerView.ViewHolder {

        TextView vin;
        TextView status;
        TextView rfidValue;
        TextView safeBoxValue;
        View topContainer;
        View bottomContainer;
        /**
         * Set by the adapter right after construction and null until then.
         */
        LifecycleProvider<Lifecycle.Event> provider;
        ImageView arrow;

        public RfidViewHolder(@NonNull View itemView) {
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
         * This is called on every bind, including when a view is rebound after recycling. The
         * item and arrow clicks are subscribed once when the holder is created, not here.
         */
        public void bindHolder(GetRfidListResponse.AppRfidInfo data) {
            LogUtils.d(TAG, "bindHolder() called with: data = [" + data + "]");
            // A null item returns before the tag is set, so the views and the tag keep their
            // previous contents.
            if (data == null) {
                return;
            }

            Context context = itemView.getContext();
            // The click handlers read this tag, so after recycling they act on the item now shown,
            // not the one the holder showed first.
            itemView.setTag(data);

            // The resource is a format string whose placeholder receives the VIN. The result is
            // parsed as HTML, so any markup in it is rendered.
            String sn = context.getString(R.string.rfid_vin);
            sn = String.format(sn, data.getVin());
            vin.setText(Html.fromHtml(sn));

            // Reuses the first detail's status for the arrow decision instead of reading it again.
            int bindingStatus = setStatus(data, context);
            if (rfidPresenter instanceof RfidKeyPresenter) {
                // unbound keys have no key selection, so the arrow is hidden
                arrow.setVisibility(bindingStatus == 0 ? View.GONE : View.VISIBLE);
            }
            // Both lines cover every detail of the item, while the status uses only the first
            // detail.
            rfidValue.setText(getRfid(data.getRfidDetails()));
            safeBoxValue.setText(getSafeBox(data.getRfidDetails()));
        }

        /**
         * Called once from onCreateViewHolder, after setProvider. It also subscribes the arrow, so
         * both streams are set up together.
         */
        private void handleClick() {
            LogUtils.d(TAG, "handleClick: ");
            final Disposable disposable = RxViewEx.clicks(itemView)
                    .compose(provider
                            .bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe((item) -> {
                        LogUtils.d(TAG, "bindHolder: click topContainer");

                        // Reads the tag at tap time. If no item has been bound yet, the tag is not
                        // an AppRfidInfo and the tap is ignored.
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

        private void handleArrowClick() {
            final Disposable disposable = RxViewEx.clicks(arrow)
                    .compose(provider
                            .bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe((item) -> {
                        LogUtils.d(TAG, "bindHolder: click arrow");
                        Object tag = itemView.getTag();
                        if (tag instanceof GetRfidListResponse.AppRfidInfo) {
                            GetRfidListResponse.AppRfidInfo data = (GetRfidListResponse.AppRfidInfo) tag;
                            // Only the first detail's status decides, so at least one detail is
                            // expected. A doc presenter, or an unbound key, goes straight to
                            // onItemClick. Otherwise the selection dialog opens over all the
                            // details. For example, with a key presenter, status 1 leads to
                            // showSelectDialog and status 0 leads to onItemClick.
                            int bindingStatus = data.getRfidDetails().get(0).getBindingStatus();
                            if (rfidPresenter instanceof RfidDocPresenter || bindingStatus == 0) {
                                if (rfidPresenter != null) {
                                    rfidPresenter.onItemClick(data);
                                }
                            } else {
                                if (rfidPresenter != null) {
                                    rfidPresenter.showSelectDialog(data.getRfidDetails());
                                }
                            }
                        }
                    });

            addDisposable(disposable);
        }

        /**
         * Subscribes on each call and captures the data directly instead of reading it from the
         * tag. A doc presenter or an unbound key gets one whole-container click that goes to
         * onItemClick. Otherwise the top container goes to onItemClick and the bottom container
         * opens the selection dialog. Each call adds new subscriptions to the shared disposables.
         */
        public void handleClick(GetRfidListResponse.AppRfidInfo data, int bindingStatus) {
            LogUtils.d(TAG, "handleClick() called with: data = [" + data + "], bindingStatus = [" + bindingStatus + "]");
            if (rfidPresenter instanceof RfidDocPresenter || bindingStatus == 0) {
                final Disposable disposable = RxViewEx.clicks(itemView.findViewById(R.id.cl_rfid_container))
                        .compose(provider
                                .bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe((item) -> {
                            LogUtils.d(TAG, "bindHolder: click");
                            if (rfidPresenter != null) {
                                rfidPresenter.onItemClick(data);
                            }
                        });

                addDisposable(disposable);
            } else {
                final Disposable disposableTop = RxViewEx.clicks(topContainer)
                        .compose(provider
                                .bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe((item) -> {
                            LogUtils.d(TAG, "bindHolder: click topContainer");
                            if (rfidPresenter != null) {
                                rfidPresenter.onItemClick(data);
                            }

                        });

                addDisposable(disposableTop);

                final Disposable disposableBottom = RxViewEx.clicks(bottomContainer)
                        .compose(provider
                                .bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe((item) -> {
                            LogUtils.d(TAG, "bindHolder: click bottomContainer");
                            if (rfidPresenter != null) {
                                rfidPresenter.showSelectDialog(data.getRfidDetails());
                            }
                        });

                addDisposable(disposableBottom);

            }
        }


        /**
         * Expects at least one detail, and the first one's status stands for the whole item. A
         * status of 0 shows the unbound text in light gray; any other value shows the bound text
         * in green. Returns that status so bindHolder can set the arrow.
         */
        private int setStatus(GetRfidListResponse.AppRfidInfo data, Context context) {
            GetRfidListResponse.AppRfidInfo.RfidDetails rfidDetail = data.getRfidDetails().get(0);
            LogUtils.d(TAG, "setStatus: rfidDetail=" + rfidDetail);
            int bindingStatus = rfidDetail.getBindingStatus();
            String statusStr = bindingStatus == 0 ? context.getString(R.string.rfid_status_unbound)
                    : context.getString(R.string.rfid_status_bound);
            status.setText(statusStr);
            int color = bindingStatus == 0 ? context.getColor(R.color.font_light_gray)
                    : context.getColor(R.color.product_green);
            status.setTextColor(color);
            return bindingStatus;
        }

        public void setProvider(LifecycleProvider<Lifecycle.Event> provider) {
            this.provider = provider;
        }

        /**
         * Joins the RFID of every detail with a comma and space, with no separator after the last
         * one. For example, three details give r1, r2, r3. A null or empty list gives an empty
         * string.
         */
        private String getRfid(List<GetRfidListResponse.AppRfidInfo.RfidDetails> detailsList) {
            LogUtils.d(TAG, "getRfid() called with: detailsList = [" + detailsList + "]");
            if (null == detailsList || detailsList.isEmpty()) {
                return "";
            }

            String splitStr;
            StringBuilder result = new StringBuilder();
            String rfidStr;

            int size = detailsList.size();
            for (int i = 0; i < size; i++) {

                rfidStr = detailsList.get(i).getRfid();
                splitStr = i == (size - 1) ? "" : ", ";
                LogUtils.d(TAG, "getRfid: rfidStr=" + rfidStr);
                result.append(rfidStr).append(splitStr);
            }
            return result.toString();
        }

        /**
         * Concatenates each detail's safe-box code followed by its door label, with no separator
         * between entries. Details with an empty code are skipped entirely, and a door number
         * outside 1 to 4 adds the code with no label. For example, code 12 on door 1 and an empty
         * code on door 2 give just 12 followed by the door-1 label.
         */
        private String getSafeBox(List<GetRfidListResponse.AppRfidInfo.RfidDetails> detailsList) {
            LogUtils.d(TAG, "getSafeBox: detailsList=" + detailsList);
            if (null == detailsList || detailsList.isEmpty()) {
                return "";
            }

            String splitStr;
            StringBuilder result = new StringBuilder();
            int doorNumber;

            int size = detailsList.size();
            for (int i = 0; i < size; i++) {
                GetRfidListResponse.AppRfidInfo.RfidDetails item = detailsList.get(i);
                doorNumber = item.getDoorNumber();

                // 0 means no label matched, since Android resource ids are never zero.
                int doorRes = 0;
                switch (doorNumber) {
                    case 1:
                        doorRes = R.string.rfid_door_1;
                        break;
                    case 2:
                        doorRes = R.string.rfid_door_2;
                        break;
                    case 3:
                        doorRes = R.string.rfid_door_3;
                        break;
                    case 4:
                        doorRes = R.string.rfid_door_4;
                        break;
                    default:
                        break;
                }
                splitStr = doorRes == 0 ? "" : itemView.getContext().getString(doorRes);
                if (!TextUtils.isEmpty(item.getSafeBoxCode())) {
                    result.append(item.getSafeBoxCode()).append(splitStr);
                }
            }
            return result.toString();
        }
    }

}
