/*
 * Shows audit report items in a RecyclerView and lets the user change each vehicle's final status
 * and inventory position through picker dialogs. Each bound row reads its text and status codes
 * from a ReportItem and reads visibility rules from the "reportInfo" cache entry. Click handlers
 * write the chosen vehicle to the shared cache ("vehicleInfo", "vin") before opening AuditActivity
 * or a picker. The status handler later reads that cache entry back. Confirmed picks are sent to
 * whichever presenter was set, a ReportPresenter or a ReportSearchPresenter, and set
 * Constants.needSyncFirst. The adapter's subscriptions and every holder's click subscriptions go
 * into one static CompositeDisposable that dispose() ends.
 */
package com.accenture.auditor.presentation.view.adapter;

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

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.auditor.R;
import com.accenture.auditor.presentation.presenter.ReportPresenter;
import com.accenture.auditor.presentation.presenter.ReportSearchPresenter;
import com.accenture.auditor.presentation.view.activity.AuditActivity;
import com.accenture.common.Utils;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.GetFinalStatusResponse;
import com.accenture.common.domain.entiry.response.ReportListResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.presentation.model.ReportItem;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.KeyWordUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.interfaces.IPickerViewData;
import com.fernandocejas.arrow.checks.Preconditions;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportViewHolder> {

    private final static String TAG = "ReportAdapter";

    private final List<ReportItem> items;
    private Presenter presenter;
    private Context context;

    /**
     * Shared by every adapter instance because it is static. Each holder's bindDisposables, the
     * status lookups and the picker button clicks are all added here.
     */
    private static final CompositeDisposable disposables = new CompositeDisposable();
    private final LifecycleProvider<Lifecycle.Event> provider;

    /**
     * When true, bindHolder highlights keyword inside each title instead of showing plain text.
     */
    private boolean isSearch = false;
    private String keyword;
    /**
     * Holders are inner classes, so each bind overwrites this one adapter-wide field with the
     * status list of the row bound last.
     */
    private List<String> statusLists;

    static {
        // Turns on debug logging for this tag once, when the class loads, so the LogUtils.d calls
        // below produce output.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Ends every subscription registered through addDisposable, including each holder's click
     * subscriptions, because those composites were added here.
     */
    public static void dispose() {
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    private static void addDisposable(Disposable disposable) {
        Preconditions.checkNotNull(disposable);
        Preconditions.checkNotNull(disposables);
        disposables.add(disposable);
    }

    /**
     * The list is kept by reference, so getItemCount and onBindViewHolder always read its current
     * contents.
     */
    public ReportAdapter(LifecycleProvider<Lifecycle.Event> provider, List<ReportItem> items, Context context) {
        this.items = items;
        this.provider = provider;
        this.context = context;
    }

    public void setSearch(boolean search) {
        isSearch = search;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the row itself.
        ReportViewHolder holder = new ReportViewHolder(layoutInflater.inflate(R.layout.item_report, parent, false));
        // The holder needs the provider before its first bind, since bindHolder ties every click
        // stream to ON_DESTROY through it.
        holder.setProvider(provider);
        return holder;
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        holder.bindHolder(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only a ReportPresenter or a ReportSearchPresenter gets the dialog results. With any other
     * type, or with null, a confirmed pick changes the row text and the cache but reaches no
     * presenter.
     */
    public void setPresenter(Presenter presenter) {
        LogUtils.d(TAG, "setPresenter: ");
        this.presenter = presenter;
    }

    /**
     * 从缓存读取最终状态列表，过滤掉type为-1的项
     *
     * @return list
     */
    private static Single<List<ReportStatus>> getReportStatus() {

        // The "finalStatus" cache entry must be a list of GetFinalStatusResponse.Body; any other value,
        // null included, makes the Single fail, and the click subscriber logs the failure.
        Object object = CacheUtils.getInstance().get("finalStatus");
        if (object instanceof List) {
            List<GetFinalStatusResponse.Body> data = (List<GetFinalStatusResponse.Body>) object;
            // Each body of type -1 is dropped, and every other body becomes a ReportStatus with
            // index = type and status = value. For example, a body of type 3 with value "在途"
            // becomes index 3, "在途".
            return Observable.fromIterable(data)
                    .filter(body -> -1 != body.getType())
                    .map(body -> {
                        ReportStatus reportStatus = new ReportStatus();
                        reportStatus.setIndex(body.getType())
                                .setStatus(body.getValue());
                        return reportStatus;
                    }).toList();
        } else {
            return Single.error(new Throwable("null final status"));
        }
    }

    /**
     * Returns false only when address exactly equals one of the three placeholder strings; null or
     * any other text returns true. fromIterable emits on the calling thread, so the subscription
     * has already run when the flag is read.
     */
    public boolean isLegalAddress(String address) {
        final boolean[] isLegal = {true};
        addDisposable(Observable.fromIterable(new ArrayList<String>(Arrays.asList("不在圈",
                        "?",
                        "-")))
                .filter(s -> s.equals(address))
                .subscribe(item -> isLegal[0] = false)
        );
        return isLegal[0];
    }

    /**
     * The picker shows getPickerViewText, which is the status label. index is the numeric code
     * passed on to the presenter, and -1 marks a placeholder that is not submitted. The setters
     * return this so entries can be built in one chained expression.
     */
    static class ReportStatus implements IPickerViewData {
        String status;
        int index;

        public ReportStatus() {
            super();
        }

        public ReportStatus setIndex(final int index) {
            this.index = index;
            return this;
        }

        public ReportStatus setStatus(final String status) {
            this.status = status;
            return this;
        }

        public String getStatus() {
            return this.status;
        }

        @Override
        public String getPickerViewText() {
            return this.status;
        }

        public int getIndex() {
            return this.index;
        }

        @Override
        public String toString() {
            return "ReportStatus{" +
                    "status='" + status + '\'' +
                    ", index=" + index +
                    '}';
        }
    }

    class ReportViewHolder extends RecyclerView.ViewHolder {

        protected LifecycleProvider<Lifecycle.Event> provider;

        View container;
        TextView title;
        TextView forced1;
        TextView forced2;
        TextView forced3;
        TextView forced4;
        TextView forced5;

        TextView carStatus;
        TextView keyStatus;
        TextView locStatus;
        TextView docStatus;

        TextView status;
        TextView note;
        ImageView more;
        /**
         * The vehicle of the row bound last; showReportStatusDialog reads its status fields.
         */
        VehicleListResponse.vehicleDetail data;
        private OptionsPickerView<ReportStatus> statusDialog;
        View statusContainer;
        private OptionsPickerView<String> inventoryPosDialog;
        private final TextView inventory_pos;
        View inventoryContainer;
        private final TextView car_location;
        private final TextView vehicle_brand;
        private final TextView new_car;
        private final LinearLayout ll_report_status_doc;
        private final LinearLayout ll_report_status_key;

        /**
         * Cleared at the start of each bind, and also held by the adapter-wide composite, so
         * dispose() ends these subscriptions too.
         */
        private final CompositeDisposable bindDisposables = new CompositeDisposable();

        /**
         * Codes found in ReportItem.statusList: "0" shows a dash, "1" shows the error icon, "2"
         * shows the check icon; any other string is shown as text.
         */
        static final String UNKNOWN = "0";
        static final String BAD = "1";
        static final String GOOD = "2";


        public ReportViewHolder(View itemView) {
            super(itemView);
            // Registering the per-holder composite in the static one lets ReportAdapter.dispose()
            // end this holder's click streams as well.
            addDisposable(bindDisposables);
            container = itemView.findViewById(R.id.cl_report_container);
            title = itemView.findViewById(R.id.tv_report_title);
            forced1 = itemView.findViewById(R.id.tv_report_force_1);
            forced2 = itemView.findViewById(R.id.tv_report_force_2);
            forced3 = itemView.findViewById(R.id.tv_report_force_3);
            forced4 = itemView.findViewById(R.id.tv_report_force_4);
            forced5 = itemView.findViewById(R.id.tv_report_force_5);
            carStatus = itemView.findViewById(R.id.tv_rs_car_status);
            docStatus = itemView.findViewById(R.id.tv_rs_doc_status);
            keyStatus = itemView.findViewById(R.id.tv_rs_key_status);
            locStatus = itemView.findViewById(R.id.tv_rs_loc_status);
            note = itemView.findViewById(R.id.tv_report_note);
            status = itemView.findViewById(R.id.tv_report_status_desc);
            more = itemView.findViewById(R.id.iv_report_status_more);
            statusContainer = itemView.findViewById(R.id.cl_status_container);
            inventoryContainer = itemView.findViewById(R.id.inventory_pos_container);
            new_car=itemView.findViewById(R.id.new_car);
            car_location=itemView.findViewById(R.id.car_location);
            vehicle_brand=itemView.findViewById(R.id.vehicle_brand);
            inventory_pos = itemView.findViewById(R.id.tv_inventory_pos);

            ll_report_status_doc = itemView.findViewById(R.id.ll_report_status_doc);
            ll_report_status_key = itemView.findViewById(R.id.ll_report_status_key);
        }

        public void setProvider(LifecycleProvider<Lifecycle.Event> provider) {
            this.provider = provider;
        }

        public void bindHolder(ReportItem data) {
            if (data == null) {
                return;
            }
            bindDisposables.clear();

            // Hides the final-status area when the report's uniteStatus is 1 or the user's role
            // type is 2. With no cached reportInfo, visibility keeps whatever an earlier bind of
            // this recycled holder set.
            ReportListResponse.Body.AppReportInfo reportInfo = (ReportListResponse.Body.AppReportInfo) CacheUtils.getInstance().get("reportInfo");
            if (reportInfo != null) {
                if (reportInfo.getUniteStatus() == 1 || reportInfo.getMyRoleType() == 2) {
                    statusContainer.setVisibility(View.GONE);
                } else {
                    statusContainer.setVisibility(View.VISIBLE);
                }
            }

            this.data = data.data;
            LogUtils.d(TAG, "bindHolder: data=" + data);
            // matcherSearchTitle is given the product_blue color, the title and the keyword, and
            // its SpannableString replaces the plain title.
            if (isSearch) {
                SpannableString style = KeyWordUtils.matcherSearchTitle(itemView.getContext().getColor(R.color.product_blue), data.title, keyword);
                title.setText(style);
            } else {
                title.setText(data.title);
            }

            if(data.data.getLatestLocationType()!=null)
            {car_location.setText(data.data.getLatestLocationType());
            }else
            {
                car_location.setText("-");
            }
            String currentLocationType;
            // An empty selected location falls back to the last statusList entry, the location
            // code in the car/doc/key/loc order. The result is written back to the vehicle so
            // later reads see the same value; for example, statusList ["2","1","0","不在圈"] with no
            // selection shows "不在圈".
            currentLocationType = TextUtils.isEmpty(data.data.getSelectedLocation()) ? data.statusList.get(data.statusList.size() - 1) : data.data.getSelectedLocation();
            this.data.setSelectedLocation(currentLocationType);
            inventory_pos.setText(currentLocationType);


            // "New" and "Demo" get their own labels; any other condition string is labelled as a
            // used car.
            if (data.data.getAssetCondition().equals("New")) {
                new_car.setText("新车");
            }else if (data.data.getAssetCondition().equals("Demo")) {
                new_car.setText("试乘试驾");
            }
            else {
                new_car.setText("二手车");
            }
            vehicle_brand.setText(data.data.getMake());

            List<TextView> forcedView = new ArrayList<>();
            statusLists=data.statusList;
            forcedView.add(forced1);
            forcedView.add(forced2);
            forcedView.add(forced3);
            forcedView.add(forced4);
            forcedView.add(forced5);

            // zip pairs entries by position and stops at the shorter source, so only the first
            // five forcedList entries are shown. Views past the end of a shorter list keep the
            // state they had from an earlier bind.
            Observable.zip(Observable.fromIterable(data.forcedList), Observable.fromIterable(forcedView), (content, textView) -> {
                if (!TextUtils.isEmpty(content)) {
                    textView.setText(content);
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }
                return "";
            }).subscribe();

            List<TextView> statusView = new ArrayList<>();
            statusView.add(carStatus);
            statusView.add(docStatus);
            statusView.add(keyStatus);
            statusView.add(locStatus);

            // statusList is matched by position to car, doc, key and location, in that order. Only
            // text colour is reset in the default branch, so a code-branch view keeps the colour
            // it had from its last text value.
            Observable.zip(Observable.fromIterable(data.statusList), Observable.fromIterable(statusView), (content, textView) -> {
                Drawable drawable = null;
                switch (content) {
                    case UNKNOWN:
                        content = "-";
                        break;
                    case BAD:
                        drawable = textView.getContext().getDrawable(R.drawable.report_status_error);
                        // For codes "1" and "2" the icon replaces the text, so the text is
                        // cleared; the "0" branch leaves drawable null, which removes any icon
                        // left from an earlier bind.
                        content = null;
                        break;
                    case GOOD:
                        drawable = textView.getContext().getDrawable(R.drawable.report_status_correct);
                        content = null;
                        break;
                    default:
                        // The "不在圈" placeholder, also rejected by isLegalAddress, is drawn in red;
                        // every other free-text value is black.
                        if(TextUtils.equals("不在圈",content)){
                            textView.setTextColor(textView.getContext().getColor(R.color.product_red));
                        }else {
                            textView.setTextColor(textView.getContext().getColor(R.color.font_black));
                        }
                        break;
                }
                textView.setBackground(drawable);
                textView.setText(content);
                return "";
            }).subscribe();

            if (TextUtils.isEmpty(data.note)) {
                note.setVisibility(View.GONE);
            } else {
                note.setVisibility(View.VISIBLE);
                note.setText(data.note);
            }

            Context context = status.getContext();
            // The placeholder prompt string is drawn dark gray so an unset status looks different
            // from a chosen one.
            if (TextUtils.equals(context.getString(R.string.report_select_status), data.status)) {
                status.setTextColor(context.getColor(R.color.font_dark_gray));
            } else {
                status.setTextColor(context.getColor(R.color.font_black));
            }
            status.setText(data.status);

            // Each bind replaces this holder's earlier click subscriptions. The ON_DESTROY binding
            // of the provider also ends them.
            bindDisposables.add(RxViewEx.clicks(statusContainer)
                    .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe(
                            obj -> {
                                LogUtils.d(TAG, "bindHolder: click more");
                                // handleSelectedFinalStatus later reads "vehicleInfo" back, so it
                                // has to be cached here before the dialog opens.
                                CacheUtils.getInstance().put("vehicleInfo", data.data);
                                CacheUtils.getInstance().put("vin", data.data.getVin());
                                // The lookup goes into the adapter-wide composite, not
                                // bindDisposables, so a rebind does not cancel a lookup already in
                                // flight.
                                addDisposable(getReportStatus().subscribe(
                                        reportStatuses -> {
                                            showReportStatusDialog(reportStatuses);
                                        },
                                        throwable -> Log.e(TAG, "bindHolder: get report status failed", throwable)
                                ));
                            }
                    )
            );

            bindDisposables.add(RxViewEx.clicks(inventoryContainer)
                    .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe(
                            obj -> {
                                LogUtils.d(TAG, "bindHolder: click inventory more");
                                // The ReportItem captured by this bind is passed in, so the dialog
                                // acts on the vehicle shown when the row was bound.
                                showInventoryPosDialog(data);
                            }
                    )
            );

            bindDisposables.add(RxViewEx.clicks(container)
                    .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe(
                            obj -> {
                                LogUtils.d(TAG, "bindHolder: click container data=" + data.data);
                                // AuditActivity gets the vehicle through the cache, not through
                                // intent extras, so these three puts must come before
                                // startActivity.
                                CacheUtils.getInstance().put("vehicleInfo", data.data);
                                CacheUtils.getInstance().put("vin", data.data.getVin());
                                CacheUtils.getInstance().put("assetcondition", data.data.getAssetCondition());
                                Context containerContext = container.getContext();
                                // startActivity is called on the row view's context.
                                containerContext.startActivity(new Intent(containerContext, AuditActivity.class));
                            }
                    )
            );

            // Demo vehicles hide the document and key rows; showReportStatusDialog likewise
            // ignores document and key status for them.
            if(data.data.getAssetCondition().equals("Demo"))
            {
                ll_report_status_doc.setVisibility(View.GONE);
                ll_report_status_key.setVisibility(View.GONE);
                Log.d(TAG, "bindHolder: 确定试乘试驾？");
            }else {
                ll_report_status_doc.setVisibility(View.VISIBLE);
                ll_report_status_key.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 最终状态下拉框内容更改
         */
        private void showReportStatusDialog(List<ReportStatus> statusList) {
            List<ReportStatus> statusData = null;
            // Picture records for this VIN and report id, used below to check whether a mileage
            // photo exists.
            Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> picInfobyRepordidAndVin = CacheUtils.mBmwInfoDB.mReportPIC.getPicInfobyRepordidAndVin(data.getVin(), data.getReportId());
            int docStatus = data.getDocStatus();
            int keyStatus = data.getKeyStatus();
            int vehicleStatus = data.getVehicleStatus();
            String demoOption=data.getAssetCondition();//试乘试驾
            int keyMatchingStatus = data.getKeyMatchingStatus();        //备钥匙匹配状态
            int keyMatchingForceStatus = data.getKeyMatchingForceStatus();  //备钥匙匹配提交状态
            // Picks one of six option groups. For Demo, vehicleStatus 2 gives group 4 and anything
            // else gives 5. For other vehicles the start is 1 when vehicleStatus is 1, otherwise
            // 0. All three statuses at 2 then give 3, or 2 while the key still needs matching. Two
            // later checks can override that: vehicleStatus 2 with neither doc nor key at 2 gives
            // 0, and a required mileage photo or reading gives 2.
            int status;
            //根据查验结果决定最终状态可选列表（0-5 对应下方的选项组）
            if(demoOption.equals("Demo")){
                if(vehicleStatus==2)
                    status=4;
                else
                    status=5;

            }else {
                if(vehicleStatus==1)
                    status=1;
                else
                    status=0;
                if(docStatus==2 && keyStatus==2 && vehicleStatus==2) {
                    // Example: doc 2, key 2, vehicle 2, keyMatchingForceStatus 1,
                    // keyMatchingStatus 1 gives group 2. If keyMatchingStatus were some other
                    // value, such as 3, neither branch matches and status stays 0.
                    if(keyMatchingForceStatus==0 || keyMatchingStatus==2)
                        status=3;        //不强制匹配或备钥匙已匹配
                    else if(keyMatchingStatus==0 || keyMatchingStatus==1)
                        status=2;        //备钥匙未匹配
                }
                if(vehicleStatus==2 && docStatus!=2 && keyStatus!=2)
                    status=0;
                // This check runs last, so it overrides every earlier result for non-Demo vehicles
                // whenever odoForceStatus is 1 and the mileage is missing or has no photo.
                if(vehicleStatus==2 && data.getOdoForceStatus()==1 && (Utils.isMileageRequired(data.getMileage())|| !Utils.hasMileagePic(picInfobyRepordidAndVin)))
                    status=2;        //未提交里程照


            }
             // Each option's index is the code sent to the presenter, not its picker position;
             // group 2 offers only the -1 placeholder, which handleSelectedFinalStatus does not
             // submit.
             if (status == 5) {
                statusData = new ArrayList<>();
                statusData.add(new ReportStatus().setStatus("试乘试驾车").setIndex(5));
                statusData.add(new ReportStatus().setStatus("无车").setIndex(9));
            } else if (status == 4) {
                statusData = new ArrayList<>();
                statusData.add(new ReportStatus().setStatus("良好").setIndex(0));
            } else if (status == 3) {
                statusData = new ArrayList<>();
                statusData.add(new ReportStatus().setStatus("良好").setIndex(0));
                statusData.add(new ReportStatus().setStatus("损坏").setIndex(11));
                statusData.add(new ReportStatus().setStatus("里程大于200公里").setIndex(12));
                statusData.add(new ReportStatus().setStatus("二级库房").setIndex(13));
                statusData.add(new ReportStatus().setStatus("发票检查已售").setIndex(14));
            } else if (status == 2) {
                statusData = new ArrayList<>();
                statusData.add(new ReportStatus().setStatus("请选择").setIndex(-1));
            } else if (status == 1) {
                statusData = new ArrayList<>();
                statusData.add(new ReportStatus().setStatus("长距离移库").setIndex(1));
                statusData.add(new ReportStatus().setStatus("在途").setIndex(3));
                statusData.add(new ReportStatus().setStatus("外展").setIndex(4));
                statusData.add(new ReportStatus().setStatus("预释放").setIndex(7));
                statusData.add(new ReportStatus().setStatus("已结清").setIndex(8));
                statusData.add(new ReportStatus().setStatus("无车").setIndex(9));
                statusData.add(new ReportStatus().setStatus("无证").setIndex(10));
                statusData.add(new ReportStatus().setStatus("发票检查已售").setIndex(14));

            } else {
                statusData = new ArrayList<>();
                statusData.add(new ReportStatus().setStatus("长距离移库").setIndex(1));
                statusData.add(new ReportStatus().setStatus("在途").setIndex(3));
                statusData.add(new ReportStatus().setStatus("外展").setIndex(4));
                statusData.add(new ReportStatus().setStatus("预释放").setIndex(7));
                statusData.add(new ReportStatus().setStatus("已结清").setIndex(8));
                statusData.add(new ReportStatus().setStatus("无车").setIndex(9));
                statusData.add(new ReportStatus().setStatus("无证").setIndex(10));
                statusData.add(new ReportStatus().setStatus("损坏").setIndex(11));
                statusData.add(new ReportStatus().setStatus("里程超200公里").setIndex(12));
                statusData.add(new ReportStatus().setStatus("二级库房").setIndex(13));
                statusData.add(new ReportStatus().setStatus("发票检查已售").setIndex(14));
            }

            LogUtils.d(TAG, "showReportStatusDialog: ");

            // The listener needs an effectively final list, because the picker returns only the
            // wheel position options1 and the entry is looked up by it.
            final List<ReportStatus> list = statusData;
            statusDialog = new OptionsPickerBuilder(itemView.getContext(), (options1, option2, options3, v) -> {
                LogUtils.d(TAG, "showReportStatusDialog: ");
                //点击了确定
                handleSelectedFinalStatus(list.get(options1));
                // Set after each confirmed pick, including the -1 placeholder, even though that
                // pick sends nothing to the presenter.
                Constants.needSyncFirst=true;
            }).setLayoutRes(R.layout.dialog_report_select_status, v -> {
                // The custom layout replaces the picker's own buttons, so confirm and cancel are
                // wired here. These subscriptions go into the adapter-wide composite and are not
                // cleared on rebind.
                addDisposable(RxViewEx.clicks((TextView) v.findViewById(R.id.tv_report_select_confirm))
                        .subscribe(
                                obj -> {
                                    handleSubmitStatus();
                                }
                        )
                );

                addDisposable(RxViewEx.clicks((TextView) v.findViewById(R.id.tv_report_select_cancel))
                        .subscribe(
                                obj -> {
                                    statusDialog.dismiss();
                                }
                        )
                );
            }).isDialog(false)
                    .setOutSideCancelable(false)
                    .build();
            // The options shown are those built above.
            statusDialog.setPicker(statusData);
            statusDialog.show();

        }

        /**
         * 最终状态下拉框点确定
         */
        private void handleSubmitStatus() {
            // returnData sends the current wheel position to the listener given to the builder, so
            // confirming runs handleSelectedFinalStatus before the dialog closes.
            if (statusDialog != null) {
                statusDialog.returnData();
                statusDialog.dismiss();
            }
        }

        private void showInventoryPosDialog(ReportItem data) {
            // The position options depend on the vehicle's exhibition flag, and the picker result
            // indexes into this same list.
            final List<String> listPos = Utils.filterExhibitionPosition(data.data.getIsExhibition());
            inventoryPosDialog = new OptionsPickerBuilder(itemView.getContext(),
                    (options1, option2, options3, v) -> {
                        LogUtils.d(TAG, "showInventoryPosDialog: ");
                        Constants.needSyncFirst=true;
                        // The row text changes at once, before the presenter hears of it.
                        inventory_pos.setText(listPos.get(options1));
                        if (presenter instanceof ReportPresenter) {
                            ((ReportPresenter) presenter).handleInventoryPosChanged(
                                    data.data.getReportId(), data.data.getVin(), listPos.get(options1));
                        } else if (presenter instanceof ReportSearchPresenter) {
                            ((ReportSearchPresenter) presenter).handleInventoryPosChanged(
                                    data.data.getReportId(), data.data.getVin(), listPos.get(options1));
                        }
                        // Stored on the vehicle, so the next bind shows this choice instead of the
                        // statusList fallback.
                        data.data.setSelectedLocation(listPos.get(options1));
                    })
                    .setLayoutRes(R.layout.dialog_report_select_status, v -> {
                        addDisposable(RxViewEx.clicks((TextView) v.findViewById(R.id.tv_report_select_confirm))
                                .subscribe(
                                        obj -> {
                                            handleSubmitInventoryPos();
                                        }
                                )
                        );

                        addDisposable(RxViewEx.clicks((TextView) v.findViewById(R.id.tv_report_select_cancel))
                                .subscribe(
                                        obj -> {
                                            inventoryPosDialog.dismiss();
                                        }
                                )
                        );
                    }).isDialog(false)
                    .setOutSideCancelable(false)
                    .build();
            inventoryPosDialog.setPicker(listPos);
            inventoryPosDialog.show();

        }

        /**
         * 库存下拉框点确定
         */
        private void handleSubmitInventoryPos() {
            // Same confirm path as handleSubmitStatus, but the listener updates the inventory
            // position.
            if (inventoryPosDialog != null) {
                inventoryPosDialog.returnData();
                inventoryPosDialog.dismiss();
            }
        }

        /**
         * 最终状态下拉框选中要修改的状态
         */
        private void handleSelectedFinalStatus(ReportStatus reportStatus) {
            // The label is shown even for the -1 placeholder, which is then not submitted.
            status.setText(reportStatus.status);

            int status = reportStatus.index;
            // Reads the vehicle cached by the status-area click, not this holder's data field, so
            // that put must happen before the dialog opens. A missing entry leaves vin empty for
            // the log line.
            VehicleListResponse.vehicleDetail vehicleDetail = (VehicleListResponse.vehicleDetail) CacheUtils.getInstance().get("vehicleInfo");
            String vin = vehicleDetail != null ? vehicleDetail.getVin() : "";
            LogUtils.d(TAG, "handleSelectedFinalStatus: status=" + status + ", vin=" + vin + ", reportStatus=" + reportStatus + ", presenter=" + presenter);
            //如果status是设置的错误，那么不做任何操作
            if (status == -1) {
                return;
            }

            // Passes the vehicle's current final status and the new index to the presenter; a
            // presenter of any other type gets nothing.
            if (presenter instanceof ReportPresenter) {
                ((ReportPresenter) presenter).handleSelectedFinalStatus(vehicleDetail.getFinalStatus(), status, vin);
            } else if (presenter instanceof ReportSearchPresenter) {
                ((ReportSearchPresenter) presenter).handleSelectedFinalStatus(vehicleDetail.getFinalStatus(), status, vin);
            }
        }
    }
}
