/*
 * Shows vehicle report items as cards in a RecyclerView. Each card has a title, location, vehicle
 * condition, brand, up to four question lines, four status cells, a note and a final-status label
 * in the centre circle. ReportViewHolder.bindHolder fills these views and wires click streams. A
 * card click caches the vehicle and opens AuditActivity. When role is not 1, the status circle
 * opens a picker of final statuses read from CacheUtils, and the inventory area opens a picker of
 * exhibition positions. Picks go to the presenter set through setPresenter, and every subscription
 * is collected in one static CompositeDisposable that dispose() ends.
 */
package com.accenture.dealer.presentation.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.Utils;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.GetFinalStatusResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.presentation.model.ReportItem;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.KeyWordUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.ReportPresenter;
import com.accenture.dealer.presentation.presenter.ReportSearchPresenter;
import com.accenture.dealer.presentation.view.activity.AuditActivity;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.interfaces.IPickerViewData;
import com.fernandocejas.arrow.checks.Preconditions;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportViewHolder> {
    private static final String TAG = "ReportAdapter";
    /**
     * Read by each holder at bind time, so changes from setSearch and setKeyword only show after
     * the rows are bound again.
     */
    private boolean isSearch = false;
    private String keyword;
    /**
     * Kept as the list the caller passed in; getItemCount and onBindViewHolder read it directly,
     * so the caller must notify the adapter after changing it.
     */
    private final List<ReportItem> items;
    /**
     * Static, so it is shared by every adapter instance and every holder, whose bind composites
     * are added here in the holder constructor.
     */
    private static final CompositeDisposable disposables = new CompositeDisposable();
    private final LifecycleProvider<Lifecycle.Event> provider;
    /**
     * Picks are forwarded only when this is a ReportPresenter or a ReportSearchPresenter; any
     * other presenter, or null, receives nothing.
     */
    private Presenter presenter;
    /**
     * Role 1 hides both "more" icons and skips wiring the status and inventory pickers; other
     * values enable them.
     */
    private int role;
    /**
     * Reassigned by every bindHolder call, so these two fields always point at the layouts of the
     * row bound last.
     */
    private LinearLayout ll_report_status_doc;
    private LinearLayout ll_report_status_key;

    static {
        // Turns on LogUtils debug output for this tag once, when the class loads.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Ends every subscription registered through addDisposable, including each holder's
     * bindDisposables, for all adapters at once.
     */
    public static void dispose() {
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    private static void addDisposable(Disposable disposable) {
        // Fails fast on a null subscription before it reaches the shared composite.
        Preconditions.checkNotNull(disposable);
        Preconditions.checkNotNull(disposables);
        disposables.add(disposable);
    }

    /**
     * 类初始化时，需要传入 items ，用于绑定数据
     */
    public ReportAdapter(LifecycleProvider<Lifecycle.Event> provider,
                         List<ReportItem> items) {
        this.items = items;
        this.provider = provider;
    }

    public void setSearch(boolean search) {
        isSearch = search;
    }

    public void setKeyword(String key) {
        keyword = key;
    }

    /**
     * 创建 ViewHolder
     */
    @NonNull
    @Override
    public ReportAdapter.ReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent is
        // passed only so the layout params resolve.
        ReportAdapter.ReportViewHolder holder = new ReportAdapter.ReportViewHolder(layoutInflater
                .inflate(R.layout.item_report_dealer, parent, false));
        // The provider must be set before bindHolder runs, because every click stream there is
        // composed with provider.bindUntilEvent.
        holder.setProvider(this.provider);
        return holder;
    }

    /**
     * 数据绑定
     */
    @Override
    public void onBindViewHolder(@NonNull ReportAdapter.ReportViewHolder holder,
                                 int position) {
        // Position indexes straight into items, so the list must not shrink without a matching
        // adapter notification.
        ReportItem item = items.get(position);
        holder.bindHolder(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setPresenter(Presenter presenter) {
        LogUtils.d(TAG, "setPresenter: ");
        this.presenter = presenter;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Builds the picker entries from the "finalStatus" cache entry. Every body whose type is not
     * -1 becomes a ReportStatus with index = type and status = value. For example, bodies with
     * types 0, -1 and 3 give two entries, with indexes 0 and 3, in cache order.
     */
    private static Single<List<ReportStatus>> getReportStatus() {
        Object finalStatusObj = CacheUtils.getInstance().get("finalStatus");
        // The instanceof test is also false when the cache has no entry, so a missing value takes
        // the error branch.
        if (finalStatusObj instanceof List) {
            List<GetFinalStatusResponse.Body> finalStatus =
                    (List<GetFinalStatusResponse.Body>) finalStatusObj;
            return io.reactivex.rxjava3.core.Observable.fromIterable(finalStatus)
                    .filter(new Predicate<GetFinalStatusResponse.Body>() {
                        @Override
                        public boolean test(GetFinalStatusResponse.Body item) throws Exception {
                            return -1 != item.getType();
                        }
                    })
                    .map(new Function<GetFinalStatusResponse.Body, ReportStatus>() {
                        @Override
                        public ReportStatus apply(GetFinalStatusResponse.Body body) throws Exception {
                            ReportStatus data = new ReportStatus();
                            // This index is the value later sent to the presenter as the chosen
                            // final status.
                            data.index = body.getType();
                            data.status = body.getValue();
                            return data;
                        }
                    })
                    .toList();
        } else {
            // The click subscriber in bindHolder only logs this error, so this path opens no
            // dialog.
            return Single.error(new Throwable("null final status"));
        }
    }

    /**
     * Observable.fromIterable emits synchronously on the subscribing thread, so the consumer has
     * already run when the method returns. A null address never equals any literal and is treated
     * as legal.
     */
    public boolean isLegalAddress(String address) {
        // 地址为“不在圈”、“?”或“-”时视为不合法
        class Wrapper {
            boolean isLegal = true;
        }

        // A holder object is used because an anonymous class can only read effectively final
        // locals, not assign them.
        final Wrapper wrapper = new Wrapper();
        ArrayList<String> list = new ArrayList<>(Arrays.asList("不在圈", "?", "-"));
        addDisposable(io.reactivex.rxjava3.core.Observable.fromIterable(list)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String illegalStr) throws Exception {
                        return illegalStr.equals(address);
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String str) throws Exception {
                        wrapper.isLegal = false;
                    }
                }));

        return wrapper.isLegal;
    }

    /**
     * Picker row type: getPickerViewText supplies the wheel label, and index carries the status
     * code for the presenter.
     */
    static class ReportStatus implements IPickerViewData {
        String status;
        int index;

        @Override
        public String getPickerViewText() {
            return status;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public String toString() {
            return "ReportStatus{" +
                    "status='" + status + '\'' +
                    ", index=" + index +
                    '}';
        }
    }

    /**
     * Inner, not static, so it reads the adapter's isSearch, keyword, role and presenter at bind
     * and click time.
     */
    class ReportViewHolder extends RecyclerView.ViewHolder {
        /**
         * UI容器
         */
        View container;
        TextView title;
        /**
         * UI——4个问题
         */
        TextView forced1;
        TextView forced2;
        TextView forced3;
        TextView forced4;
        /**
         * UI——4个状态，以绿色或者红色展示车辆情况
         */
        TextView carStatus;
        TextView docStatus;
        TextView keyStatus;
        TextView locStatus;
        //中间圆圈下面的备注文字
        TextView note;
        ImageView more;
        //中间圆圈边上显示选择状态的文字
        TextView status;
        //中间圆圈容器
        View statusContainer;
        private final TextView new_car;
        private final TextView car_location;
        private final TextView inventory_pos;
        private final TextView vehicle_brand;
        private OptionsPickerView<ReportStatus> statusDialog;

        View inventoryContainer;
        ImageView inventoryMore;
        private OptionsPickerView<String> inventoryPosDialog;

        protected LifecycleProvider<Lifecycle.Event> provider;

        /**
         * Holds the click subscriptions of the current binding only; it is cleared at the start of
         * each bind.
         */
        private final CompositeDisposable bindDisposables = new CompositeDisposable();

        /**
         * Codes expected in ReportItem.statusList; anything else is shown as plain text.
         */
        static final String GOOD = "2";
        static final String BAD = "1";
        static final String UNKNOWN = "0";

        /**
         * 初始化 UI，先把控件都初始化了
         */
        public ReportViewHolder(View itemView) {
            super(itemView);
            // Registering here lets the adapter's static dispose() also end this holder's click
            // streams.
            addDisposable(bindDisposables);
            container = itemView.findViewById(R.id.cl_report_container);
            title = itemView.findViewById(R.id.tv_report_title);
            forced1 = itemView.findViewById(R.id.tv_report_force_1);
            forced2 = itemView.findViewById(R.id.tv_report_force_2);
            forced3 = itemView.findViewById(R.id.tv_report_force_3);
            forced4 = itemView.findViewById(R.id.tv_report_force_4);

            carStatus = itemView.findViewById(R.id.tv_rs_car_status);
            docStatus = itemView.findViewById(R.id.tv_rs_doc_status);
            keyStatus = itemView.findViewById(R.id.tv_rs_key_status);
            locStatus = itemView.findViewById(R.id.tv_rs_loc_status);
            note = itemView.findViewById(R.id.tv_report_note);

            status = itemView.findViewById(R.id.tv_report_status_desc);
            more = itemView.findViewById(R.id.iv_report_status_more);
            statusContainer = itemView.findViewById(R.id.cl_status_container);

            inventoryContainer = itemView.findViewById(R.id.inventory_pos_container);
            inventoryMore = itemView.findViewById(R.id.iv_inventory_pos_more);

            new_car = itemView.findViewById(R.id.new_car);
            car_location = itemView.findViewById(R.id.car_location);
            inventory_pos = itemView.findViewById(R.id.tv_inventory_pos);
            vehicle_brand = itemView.findViewById(R.id.vehicle_brand);//车品牌
            ll_report_status_doc = itemView.findViewById(R.id.ll_report_status_doc);
            ll_report_status_key = itemView.findViewById(R.id.ll_report_status_key);
        }

        public void setProvider(LifecycleProvider<Lifecycle.Event> provider) {
            this.provider = provider;
        }

        /**
         * 绑定数据
         */
        public void bindHolder(ReportItem data) {
            // A null item leaves the views showing whatever was bound before.
            if (data == null) {
                return;
            }

            LogUtils.d(TAG, "bindHolder: data=" + data);
            // clear disposes the previous item's click streams but keeps the composite usable, so
            // a recycled view never fires clicks for its old item.
            bindDisposables.clear();

            if (isSearch) {
                // In search mode, the title is passed with the keyword and the product_blue colour
                // to KeyWordUtils, and the SpannableString it returns is shown.
                SpannableString matcherSearchTitle = KeyWordUtils.matcherSearchTitle(itemView.getContext().getColor(R.color.product_blue), data.title, keyword);
                title.setText(matcherSearchTitle);
            } else {
                title.setText(data.title);
            }



            if (data.data.getLatestLocationType()!= null) {//最新定位位置
                car_location.setText(data.data.getLatestLocationType());
            } else {
                car_location.setText("-");
            }

            //展出位置
            inventory_pos.setText(TextUtils.isEmpty(data.data.getSelectedLocation()) ? data.statusList.get(data.statusList.size() - 1) : data.data.getSelectedLocation());

            // "New" shows 新车, "Demo" shows 试乘试驾, any other non-null value shows 二手车, and null
            // shows "-".
            if(data.data.getAssetCondition()!= null){
                if(data.data.getAssetCondition().equals("New")) new_car.setText("新车");
                else if(data.data.getAssetCondition().equals("Demo")) new_car.setText("试乘试驾");
                else  new_car.setText("二手车");
            }
            else new_car.setText("-");

            vehicle_brand.setText(data.data.getMake());

            // zip pairs question texts with these four views in order and stops at the shorter
            // list, so views past the end of forcedList are left as they were.
            List<TextView> forcedView = new ArrayList<>();
            forcedView.add(forced1);
            forcedView.add(forced2);
            forcedView.add(forced3);
            forcedView.add(forced4);
            // 问题绑定
            Observable.zip(Observable.fromIterable(data.forcedList),
                            Observable.fromIterable(forcedView),
                            (content, textView) -> {
                                // An empty question hides its view without changing its text.
                                int visibility = View.GONE;
                                if (!TextUtils.isEmpty(content)) {
                                    visibility = View.VISIBLE;
                                    textView.setText(content);
                                }
                                textView.setVisibility(visibility);
                                return "";
                            })
                    .subscribe();

            // 状态绑定：车身状况，车辆证件，钥匙数量，当前位置
            List<TextView> statusViews = new ArrayList<>();
            statusViews.add(carStatus);
            statusViews.add(docStatus);
            statusViews.add(keyStatus);
            statusViews.add(locStatus);
            // Pairs statusList with the car, document, key and location cells in that order. For
            // example, ["2","1","0","不在圈"] gives a correct icon, an error icon, the text "-" and
            // red text.
            Observable.zip(Observable.fromIterable(data.statusList),
                            Observable.fromIterable(statusViews),
                            (content, textView) -> {
                                Drawable drawable = null;
                                // GOOD and BAD show only an icon by nulling the text, UNKNOWN
                                // shows "-", and other values keep their text. The text colour is
                                // set only in the default branch.
                                switch (content) {
                                    case GOOD:
                                        drawable = textView.getContext().getDrawable(R.drawable.report_status_correct);
                                        content = null;
                                        break;
                                    case BAD:
                                        drawable = textView.getContext().getDrawable(R.drawable.report_status_error);
                                        content = null;
                                        break;
                                    case UNKNOWN:
                                        content = "-";
                                        break;
                                    default:
                                        if (TextUtils.equals("不在圈", content)) {
                                            textView.setTextColor(textView.getContext().getColor(R.color.product_red));
                                        } else {
                                            textView.setTextColor(textView.getContext().getColor(R.color.font_black));
                                        }
                                        break;
                                }
                                // A null drawable clears any icon left from an earlier binding for
                                // the UNKNOWN and text cases.
                                textView.setBackground(drawable);
                                textView.setText(content);
                                return "";
                            })
                    .subscribe();
            // 备注绑定
            if (TextUtils.isEmpty(data.note)) {
                note.setVisibility(View.GONE);
            } else {
                note.setVisibility(View.VISIBLE);
                note.setText(data.note);
            }

            // 状态绑定，这是中间圆圈的文字
            Context context = status.getContext();
            // The placeholder text from report_select_status is shown dark gray; a chosen status
            // is shown black.
            if (TextUtils.equals(context.getString(R.string.report_select_status), data.status)) {
                status.setTextColor(context.getColor(R.color.font_dark_gray));
            } else {
                status.setTextColor(context.getColor(R.color.font_black));
            }
            status.setText(data.status);

            if (1 == role) {
                more.setVisibility(View.GONE);
            } else {
                more.setVisibility(View.VISIBLE);
                // Each bind replaces this holder's earlier click subscriptions. The ON_DESTROY
                // binding of the provider also ends them.
                bindDisposables.add(RxViewEx.clicks(statusContainer)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(obj -> {
                            LogUtils.d(TAG, "bindHolder: click more");
                            // The vehicle goes into the cache before the picker opens, because
                            // handleSelectedFinalStatus later reads the vin back from
                            // "vehicleInfo".
                            CacheUtils.getInstance().put("vehicleInfo", data.data);
                            CacheUtils.getInstance().put("vin", data.data.getVin());
                            // Added to the static composite rather than bindDisposables, so
                            // clearing on rebind does not cancel a fetch already started.
                            addDisposable(getReportStatus()
                                    .subscribe(list -> {
                                        showReportStatusDialog(list);
                                    }, throwable -> LogUtils.d(TAG, "bindHolder: " + throwable.getMessage())));
                        }));
            }

            if (1 == role) {
                inventoryMore.setVisibility(View.GONE);
            } else {
                inventoryMore.setVisibility(View.VISIBLE);
                bindDisposables.add(RxViewEx.clicks(inventoryContainer)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(obj -> {
                            LogUtils.d(TAG, "bindHolder: click inventory more");
                            showInventoryPosDialog(data);
                        }));
            }

            // Wired for every role, unlike the two picker clicks above.
            bindDisposables.add(RxViewEx.clicks(container)
                    .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe(obj -> {
                        LogUtils.d(TAG, "bindHolder: click container data=" + data.data);
                        CacheUtils.getInstance().put("vehicleInfo", data.data);
                        CacheUtils.getInstance().put("vin", data.data.getVin());
                        // These three cache entries are written before AuditActivity starts so it
                        // can read the chosen vehicle.
                        CacheUtils.getInstance().put("assetcondition", data.data.getAssetCondition());
                        Context context1 = container.getContext();
                        Intent intent = new Intent(context1, AuditActivity.class);
                        context1.startActivity(intent);
                    }));

            // 使用当前行的证件、钥匙布局
            ll_report_status_doc = itemView.findViewById(R.id.ll_report_status_doc);
            ll_report_status_key = itemView.findViewById(R.id.ll_report_status_key);
            // The literal comes first so that a null asset condition takes the visible branch
            // instead of throwing.
            if( "Demo".equals(data.data.getAssetCondition())){
                ll_report_status_doc.setVisibility(View.GONE);
                ll_report_status_key.setVisibility(View.GONE);
                Log.d(TAG, "bindHolder: 确定试乘试驾？");
            }else{
                ll_report_status_doc.setVisibility(View.VISIBLE);
                ll_report_status_key.setVisibility(View.VISIBLE);
            }
        }

        /**
         * A new picker is built on every click; statusDialog keeps the latest one for the confirm
         * and cancel handlers.
         */
        private void showReportStatusDialog(List<ReportStatus> list) {
            statusDialog = new OptionsPickerBuilder(itemView.getContext(), (options1, options2, options3, v) -> {
                LogUtils.d(TAG, "showReportStatusDialog: ");
                // options1 indexes the same list passed to setPicker, so the chosen wheel row maps
                // straight to its ReportStatus.
                handleSelectedFinalStatus(list.get(options1));
            })
                    .setLayoutRes(R.layout.dialog_report_select_status_dealer, v -> {
                        addDisposable(RxViewEx.clicks(v.findViewById(R.id.tv_report_select_confirm))
                                .subscribe(obj -> {
                                    // returnData calls the selection listener above with the
                                    // current wheel position; dismiss then closes the picker.
                                    statusDialog.returnData();
                                    statusDialog.dismiss();
                                }));
                        addDisposable(RxViewEx.clicks(v.findViewById(R.id.tv_report_select_cancel))
                                .subscribe(obj -> statusDialog.dismiss()));
                    })
                    .isDialog(false)
                    .setOutSideCancelable(false)
                    .build();
            statusDialog.setPicker(list);
            statusDialog.show();
        }

        private void showInventoryPosDialog(ReportItem data) {
            // The position choices come from Utils.filterExhibitionPosition, based on the
            // vehicle's exhibition flag.
            List<String> posList = Utils.filterExhibitionPosition(data.data.getIsExhibition());
            inventoryPosDialog = new OptionsPickerBuilder(itemView.getContext(), (options1, options2, options3, v) -> {
                LogUtils.d(TAG, "showInventoryPosDialog: ");
                // The shared static flag is set before the presenter is told of the change.
                Constants.needSyncFirst = true;
                // The row text is updated at once instead of waiting for a rebind.
                inventory_pos.setText(posList.get(options1));
                if (presenter instanceof ReportPresenter) {
                    ((ReportPresenter) presenter).handleInventoryPosChanged(data.data.getReportId(), data.data.getVin(), posList.get(options1));
                } else if (presenter instanceof ReportSearchPresenter) {
                    ((ReportSearchPresenter) presenter).handleInventoryPosChanged(data.data.getReportId(), data.data.getVin(), posList.get(options1));
                }
                //展出位置
                data.data.setSelectedLocation(posList.get(options1));
            })
                    .setLayoutRes(R.layout.dialog_report_select_status, v -> {
                        addDisposable(RxViewEx.clicks(v.findViewById(R.id.tv_report_select_confirm))
                                .subscribe(obj -> {
                                    handleSubmitInventoryPos();
                                }));
                        addDisposable(RxViewEx.clicks(v.findViewById(R.id.tv_report_select_cancel))
                                .subscribe(obj -> {
                                    inventoryPosDialog.dismiss();
                                }));
                    })
                    .isDialog(false)
                    .setOutSideCancelable(false)
                    .build();
            inventoryPosDialog.setPicker(posList);
            inventoryPosDialog.show();
        }

        private void handleSubmitInventoryPos() {
            // Guards against a confirm arriving before any inventory picker has been built.
            if (inventoryPosDialog != null) {
                inventoryPosDialog.returnData();
                inventoryPosDialog.dismiss();
            }
        }

        private void handleSelectedFinalStatus(ReportStatus reportStatus) {
            // The label changes at once, before the presenter handles the choice.
            status.setText(reportStatus.status);
            VehicleListResponse.vehicleDetail vehicleDetail =
                    (VehicleListResponse.vehicleDetail) CacheUtils.getInstance().get("vehicleInfo");
            // The index comes from the filtered cache entry, for example 3 for a body whose type
            // was 3.
            int reportFinalStatus = reportStatus.index;
            // The vin comes from the cached vehicle written by the status click, not from this
            // holder's item; an empty string is sent when the cache has none.
            String vin = "";
            if (vehicleDetail != null) {
                vin = vehicleDetail.getVin();
            }

            LogUtils.d(TAG, "handleSelectedFinalStatus: status=" + reportFinalStatus + ", vin=" + vin + ", reportStatus=" + reportStatus+ ", presenter=" + presenter);
            // Only these two presenter types are handled; with any other presenter the choice
            // changes only the label.
            if (presenter instanceof ReportPresenter) {
                ((ReportPresenter) presenter).handleSelectedFinalStatus(reportFinalStatus, vin);
            } else if (presenter instanceof ReportSearchPresenter) {
                ((ReportSearchPresenter) presenter).handleSelectedFinalStatus(reportFinalStatus, vin);
            }
        }
    }
}
