/*
 * Shows a list of ReportItem entries as report rows in a RecyclerView and lets the user pick a
 * final status or an inventory position for each row from bottom pickers. onCreateViewHolder
 * inflates a row and gives it the lifecycle provider, and onBindViewHolder calls bindHolder, which
 * fills the views and subscribes the row's click streams again. A picked value goes to whichever
 * presenter setPresenter stored, a ReportPresenter or a ReportSearchPresenter, and also sets
 * Constants.needSyncFirst. Rows share data through the CacheUtils keys "reportInfo",
 * "finalStatus", "vehicleInfo", "vin" and "assetcondition". Status lookups, picker button streams
 * and each holder's click subscriptions all go into one static CompositeDisposable, and dispose()
 * ends it.
 */
package com.accenture.osp.presentation.view.adapter;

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
import com.accenture.osp.R;
import com.accenture.osp.presentation.presenter.ReportPresenter;
import com.accenture.osp.presentation.presenter.ReportSearchPresenter;
import com.accenture.osp.presentation.view.activity.AuditActivity;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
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
    private static final String TAG = "ReportAdapter";
    static{
        // Runs once when the class loads, so debug logging for this tag is on before any adapter
        // exists.
        LogUtils.setDebug(TAG,true);
    }
    /**
     * Static, so every adapter instance and every holder adds to the same composite. Disposing it
     * from one screen ends the subscriptions of all of them.
     */
    private static final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * When true, bindHolder highlights keyword in each title. When false, keyword is ignored.
     */
    private boolean isSearch = false;
    private String keyword;
    private final List<ReportItem> items;
    private Presenter presenter;
    private Context context;
    /**
     * Overwritten on every bind, so it holds the status list of the row bound last, not of any
     * particular row.
     */
    private List<String> statusLists;
    /**
     * Given to every holder so that its click streams stop at ON_DESTROY of this lifecycle.
     */
    private final LifecycleProvider<Lifecycle.Event> provider;

    /**
     * Ends every subscription added through addDisposable, including each holder's
     * bindDisposables. The isDisposed check makes a repeat call do nothing.
     */
    public static void dispose() {
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    /**
     * Preconditions.checkNotNull throws on a null argument, so nothing null can enter the shared
     * composite.
     */
    private static void addDisposable(Disposable disposable) {
        Preconditions.checkNotNull(disposable);
        Preconditions.checkNotNull(disposables);
        disposables.add(disposable);
    }

    /**
     * The list is kept by reference and not copied. A caller that changes it must notify the
     * adapter itself.
     */
    public ReportAdapter(Context context, LifecycleProvider<Lifecycle.Event> provider, List<ReportItem> items) {
        this.context = context;
        this.items = items;
        this.provider = provider;
    }

    /**
     * Takes effect only on the next bind. Rows already on screen keep their titles until the
     * adapter is notified.
     */
    public void setSearch(boolean search) {
        isSearch = search;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself.
        ReportViewHolder holder = new ReportViewHolder(inflater.inflate(R.layout.item_report_osp, parent, false));
        // Set here, before any bind, because bindHolder needs the provider to bound its click
        // streams.
        holder.setProvider(provider);
        return holder;
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        // An index outside the list throws. A null entry makes bindHolder return early, so a
        // recycled view keeps its old content.
        holder.bindHolder(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only a ReportPresenter or a ReportSearchPresenter receives picks. Any other presenter, or
     * none, is skipped by the instanceof checks.
     */
    public void setPresenter(Presenter presenter) {
        LogUtils.d(TAG, "setPresenter: ");
        this.presenter = presenter;
    }

    /**
     * Reads the cached "finalStatus" list, drops entries whose type is -1, and maps each remaining
     * entry to a ReportStatus with index = type and status = value. For example, cached types [-1,
     * 3, 9] give two options with indexes 3 and 9. When the cache holds no List, the Single fails
     * and the caller only logs the error.
     */
    private static Single<List<ReportStatus>> getReportStatus() {
        Object object = CacheUtils.getInstance().get("finalStatus");
        if (object instanceof List<?>) {
            // Only the List type is checked here. Each element is cast to Body when the stream
            // reaches it.
            return Observable.fromIterable((List<GetFinalStatusResponse.Body>) object)
                    .filter(item -> -1 != item.getType())
                    .map(body -> new ReportStatus().setIndex(body.getType()).setStatus(body.getValue()))
                    .toList();
        } else {
            return Single.error(new Throwable("null final status"));
        }
    }

    /**
     * Returns false only when address exactly equals "不在圈", "?" or "-". Any other value, including
     * null or empty, returns true. fromIterable emits synchronously during subscribe, so the flag
     * is already set when the return reads it. The local Wrapper is needed because a lambda can
     * only capture effectively final locals.
     */
    public boolean isLegalAddress(String address) {
        class Wrapper {
            boolean isLegal = true;
        }
        Wrapper wrapper = new Wrapper();
        // The subscription has already completed when it is added, yet it still stays in the
        // shared composite.
        addDisposable(Observable.fromIterable(new ArrayList<>(Arrays.asList("不在圈", "?", "-")))
                .filter(illegalStr -> illegalStr.equals(address))
                .subscribe(str -> wrapper.isLegal = false));
        return wrapper.isLegal;
    }

    /**
     * An inner class, so it reads the adapter's isSearch, keyword and presenter at bind and click
     * time.
     */
    class ReportViewHolder extends RecyclerView.ViewHolder {
        /**
         * Codes in an item's statusList: "0" is shown as "-", "1" as the error icon and "2" as the
         * correct icon. Any other value is shown as text.
         */
        static final String UNKNOWN = "0", BAD = "1", GOOD = "2";
        /**
         * Holds the vehicleDetail of the bound item. showReportStatusDialog reads its statuses
         * when the status row is clicked.
         */
        VehicleListResponse.vehicleDetail data;
        View container, inventoryContainer, statusContainer;
        TextView title;
        TextView forced1, forced2, forced3, forced4;

        TextView carStatus;
        TextView docStatus;
        TextView keyStatus;
        TextView locStatus;

        TextView note;
        TextView status;
        ImageView more;

        /**
         * Kept in fields so that the confirm handlers can call returnData on them. A new picker is
         * built on every click.
         */
        private OptionsPickerView<ReportStatus> statusDialog;
        private OptionsPickerView<String> inventoryPosDialog;
        protected LifecycleProvider<Lifecycle.Event> provider;
        private final TextView new_car;
        private final TextView car_location;
        private final TextView inventory_pos;
        private final TextView vehicle_brand;
        private final LinearLayout ll_report_status_doc;
        private final LinearLayout ll_report_status_key;
        /**
         * Cleared on each bind. It is also registered in the shared composite when the holder is
         * built.
         */
        private final CompositeDisposable bindDisposables = new CompositeDisposable();

        public ReportViewHolder(View itemView) {
            super(itemView);
            // Registering here means dispose() on the adapter also ends this holder's click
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

            new_car=itemView.findViewById(R.id.new_car);
            car_location=itemView.findViewById(R.id.car_location);
            inventory_pos=itemView.findViewById(R.id.tv_inventory_pos);
            vehicle_brand=itemView.findViewById(R.id.vehicle_brand);
            ll_report_status_doc=itemView.findViewById(R.id.ll_report_status_doc);
            ll_report_status_key=itemView.findViewById(R.id.ll_report_status_key);
        }

        public void setProvider(LifecycleProvider<Lifecycle.Event> provider) {
            this.provider = provider;
        }

        /**
         * Fills every view from one ReportItem and subscribes the row's three click streams again.
         * The views are recycled, so each branch sets both states of a view, except where noted.
         */
        public void bindHolder(ReportItem data) {
            if (data == null) {
                return;
            }
            // When no "reportInfo" is cached, the status row keeps whatever visibility the layout
            // or a previous bind gave it.
            ReportListResponse.Body.AppReportInfo reportInfo = (ReportListResponse.Body.AppReportInfo) CacheUtils.getInstance().get("reportInfo");
            if (reportInfo != null) {
                if (reportInfo.getUniteStatus() == 1 || reportInfo.getMyRoleType() == 2) {
                    statusContainer.setVisibility(View.GONE);
                } else {
                    statusContainer.setVisibility(View.VISIBLE);
                }

            }

            // Stores the vehicleDetail, not the ReportItem, because the status dialog reads the
            // vehicle's statuses from it.
            this.data = data.data;
            LogUtils.d(TAG, "bindHolder: data=" + data);
            if (isSearch) {
                // Highlights each match of keyword in the title in product_blue.
                SpannableString string = KeyWordUtils.matcherSearchTitle(itemView.getContext().getColor(R.color.product_blue), data.title, keyword);
                title.setText(string);
            } else {
                title.setText(data.title);
            }

            if (data.data.getLatestLocationType()!=null) {
                car_location.setText(data.data.getLatestLocationType());
            } else {
                car_location.setText("-");
            }
            String location;
            // With no selected location, the last statusList entry is used, which is the value
            // also shown in locStatus. For example, ["2","1","2","不在圈"] gives "不在圈". statusList
            // must not be empty here, or get(size-1) throws.
            if(TextUtils.isEmpty(data.data.getSelectedLocation())) {
                location = data.statusList.get(data.statusList.size()-1);
            } else {
                location = data.data.getSelectedLocation();
            }
            // Written back so that later binds and the inventory picker start from the same value.
            this.data.setSelectedLocation(location);
            inventory_pos.setText(location);

            // "New" and "Demo" each get their own label, any other non-null value gets the third
            // label, and null shows "-".
            if (data.data.getAssetCondition() !=null) {
                if (data.data.getAssetCondition().equals("New")) {
                    new_car.setText("新车");
                } else if(data.data.getAssetCondition().equals("Demo")) {
                    new_car.setText("试乘试驾");
                } else {
                    new_car.setText("二手车");
                }
            } else {
                new_car.setText("-");
            }


            vehicle_brand.setText(data.data.getMake());
            List<TextView> forcedViews = new ArrayList<>();
            statusLists = data.statusList;
            forcedViews.add(forced1);
            forcedViews.add(forced2);
            forcedViews.add(forced3);
            forcedViews.add(forced4);

            // zip pairs forcedList entries with the four views by position and stops at the
            // shorter source. With two entries, forced3 and forced4 are left as an earlier bind
            // set them. Emission is synchronous, so the views are set before bindHolder continues.
            Observable.zip(Observable.fromIterable(data.forcedList), Observable.fromIterable(forcedViews),
                    (content, textView) -> {
                        if (!TextUtils.isEmpty(content)) {
                            textView.setText(content);
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            textView.setVisibility(View.GONE);
                        }
                        // The returned value is discarded. zip only needs a non-null result.
                        return "";
                    }).subscribe();

            List<TextView> reportStatusViews = new ArrayList<>();
            reportStatusViews.add(carStatus);
            reportStatusViews.add(docStatus);
            reportStatusViews.add(keyStatus);
            reportStatusViews.add(locStatus);

            // statusList entries map in order to the car, doc, key and location cells. The same
            // shorter-source rule applies, and a null entry would throw in the switch.
            Observable.zip(Observable.fromIterable(data.statusList), Observable.fromIterable(reportStatusViews),
                    (content, textView) -> {
                        Drawable drawable = null;
                        switch (content) {
                            case UNKNOWN:
                                content = "-";
                                break;
                            case BAD:
                                 drawable = textView.getContext().getDrawable(R.drawable.report_status_error);
                                 // Clearing the text leaves only the icon background visible.
                                 content = null;
                                break;
                            case GOOD:
                                 drawable = textView.getContext().getDrawable(R.drawable.report_status_correct);
                                 content = null;
                                break;
                            default:
                                // The text colour is set only in this branch, where text is shown.
                                // Icon cells show no text.
                                if (TextUtils.equals("不在圈", content)) {
                                    textView.setTextColor(textView.getContext().getColor(R.color.product_red));
                                } else {
                                    textView.setTextColor(textView.getContext().getColor(R.color.font_black));
                                }
                                break;
                        }
                        // Setting a null drawable for "0" and plain text removes an icon left over
                        // from a recycled row.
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

            // The placeholder text from report_select_status is drawn gray, and any chosen status
            // black.
            if (TextUtils.equals(context.getString(R.string.report_select_status), data.status)) {
                status.setTextColor(context.getColor(R.color.font_dark_gray));
            } else {
                status.setTextColor(context.getColor(R.color.font_black));
            }
            status.setText(data.status);

            // Every bind replaces this holder's three click subscriptions; they also end on
            // ON_DESTROY or by dispose().
            bindDisposables.clear();
            // Caches this row's vehicle and VIN before loading options, because
            // handleSelectedFinalStatus later reads "vehicleInfo" from the cache and not from this
            // row.
            bindDisposables.add(RxViewEx.clicks(statusContainer)
                    .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe(obj -> {
                        LogUtils.d(TAG, "bindHolder: click more");
                        CacheUtils.getInstance().put("vehicleInfo", data.data);
                        CacheUtils.getInstance().put("vin", data.data.getVin());
                        // Added to the shared composite, not to bindDisposables, so a rebind does
                        // not cancel a lookup already under way.
                        addDisposable(getReportStatus().subscribe(this::showReportStatusDialog,
                                throwable -> Log.e(TAG, "bindHolder: final status unavailable", throwable)));
                    }));

            bindDisposables.add(RxViewEx.clicks(inventoryContainer)
                    .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe(obj -> {
                        LogUtils.d(TAG, "bindHolder: click inventory more");
                        showInventoryPosDialog(data);
                    }));

            // Caches the vehicle, VIN and asset condition that AuditActivity is opened with, then
            // starts it from the row's context.
            bindDisposables.add(RxViewEx.clicks(container)
                    .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe(obj -> {
                        LogUtils.d(TAG, "bindHolder: click container data="+data.data);
                        CacheUtils.getInstance().put("vehicleInfo", data.data);
                        CacheUtils.getInstance().put("vin", data.data.getVin());
                        CacheUtils.getInstance().put("assetcondition", data.data.getAssetCondition());
                        Context context1 = container.getContext();
                        Intent intent = new Intent(context1, AuditActivity.class);
                        context1.startActivity(intent);
                    }));

            // Demo vehicles hide the document and key status cells, and all others show them.
            if ("Demo".equals(data.data.getAssetCondition())) {
                ll_report_status_doc.setVisibility(View.GONE);
                ll_report_status_key.setVisibility(View.GONE);
                Log.d(TAG, "bindHolder: 确定试乘试驾？");
            } else {
                ll_report_status_doc.setVisibility(View.VISIBLE);
                ll_report_status_key.setVisibility(View.VISIBLE);
            }


        }

        /**
         * Works out selectIndex from the bound vehicle's statuses and builds a fixed option list
         * for it. The list argument from getReportStatus only acts as the trigger. For example, a
         * non-Demo vehicle with vehicle, doc and key status 2 and forced 0 gets 3, but if
         * odoForceStatus is 1 and mileage is still required, the result becomes 2 and only "请选择"
         * is offered.
         */
        private void showReportStatusDialog(List<ReportStatus> statusList) {
            int selectIndex;

            // Used only for the mileage-photo check below.
            Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> picData = CacheUtils.mBmwInfoDB.mReportPIC.getPicInfobyRepordidAndVin(data.getVin(), data.getReportId());
            //决定selectIndex的值：即type选项
            int docStatus = data.getDocStatus();
            int keyStatus = data.getKeyStatus();
            int vehicleStatus = data.getVehicleStatus();
            int keyMatchingStatus = data.getKeyMatchingStatus();
            int forced = data.getKeyMatchingForceStatus();
            //1.是否为试乘试驾车，还有除此之外的状态决定selectIndex的值
            if ("Demo".equals(data.getAssetCondition())) {

                // For Demo vehicles, vehicleStatus 2 gives the single option "良好", and any other
                // value gives two options.
                if (vehicleStatus == 2) {
                    selectIndex = 4;
                } else {
                    selectIndex = 5;
                }
            } else {
                // vehicleStatus 1 gives list 1. For any other value, the checks below start from
                // 0.
                if (vehicleStatus == 1) {
                    selectIndex = 1;
                } else {
                    selectIndex = 0;

                    // With all three statuses at 2, forced 0 or keyMatchingStatus 2 gives 3, and
                    // keyMatchingStatus 0 or 1 gives 2. Any other matching value leaves 0.
                    if (docStatus == 2 && keyStatus == 2 && vehicleStatus == 2) {
                        if (forced == 0 || keyMatchingStatus == 2) {
                            selectIndex = 3;
                        } else if (keyMatchingStatus == 0 || keyMatchingStatus == 1) {
                            selectIndex = 2;
                        }
                    }


                    // Applied after the block above, so these checks override its choice.
                    if (vehicleStatus == 2) {
                        if (docStatus != 2 && keyStatus != 2) {
                            selectIndex = 0;
                        }

                        // 里程需要填写或缺少里程照片时只提供"请选择"
                        if (data.getOdoForceStatus() == 1) {
                            if (Utils.isMileageRequired(data.getMileage())) {
                                selectIndex = 2;
                            } else {
                                if (!Utils.hasMileagePic(picData)) {
                                    selectIndex = 2;
                                }
                            }
                        }
                    }

                }
            }

            List<ReportStatus> added;


            //根据selectIndex决定展示的状态选项
            if (selectIndex == 5) {
                added = new ArrayList<>();
                added.add(new ReportStatus().setStatus("试乘试驾车").setIndex(5));
                added.add(new ReportStatus().setStatus("无车").setIndex(9));
            } else if (selectIndex == 4) {
                added = new ArrayList<>();
                added.add(new ReportStatus().setStatus("良好").setIndex(0));
            } else if (selectIndex == 3) {
                added = new ArrayList<>();
                added.add(new ReportStatus().setStatus("良好").setIndex(0));
                added.add(new ReportStatus().setStatus("损坏").setIndex(11));
                added.add(new ReportStatus().setStatus("里程大于200公里").setIndex(12));
                added.add(new ReportStatus().setStatus("二级库房").setIndex(13));
            } else if (selectIndex == 2) {
                added = new ArrayList<>();
                added.add(new ReportStatus().setStatus("请选择").setIndex(-1));
            } else if (selectIndex == 1) {
                added = new ArrayList<>();
                added.add(new ReportStatus().setStatus("长距离移库").setIndex(1));
                added.add(new ReportStatus().setStatus("在途").setIndex(3));
                added.add(new ReportStatus().setStatus("外展").setIndex(4));
                added.add(new ReportStatus().setStatus("预释放").setIndex(7));
                added.add(new ReportStatus().setStatus("已结清").setIndex(8));
                added.add(new ReportStatus().setStatus("无车").setIndex(9));
                added.add(new ReportStatus().setStatus("无证").setIndex(10));

            } else {
                // Index 0 gives the seven options of case 1 plus three more.
                added = new ArrayList<>();
                added.add(new ReportStatus().setStatus("长距离移库").setIndex(1));
                added.add(new ReportStatus().setStatus("在途").setIndex(3));
                added.add(new ReportStatus().setStatus("外展").setIndex(4));
                added.add(new ReportStatus().setStatus("预释放").setIndex(7));
                added.add(new ReportStatus().setStatus("已结清").setIndex(8));
                added.add(new ReportStatus().setStatus("无车").setIndex(9));
                added.add(new ReportStatus().setStatus("无证").setIndex(10));
                 added.add(new ReportStatus().setStatus("损坏").setIndex(11));
                 added.add(new ReportStatus().setStatus("里程超200公里").setIndex(12));
                 added.add(new ReportStatus().setStatus("二级库房").setIndex(13));
            }

            LogUtils.d(TAG, "showReportStatusDialog: ");
            // An effectively final copy, so the anonymous listener can read it.
            List<ReportStatus> list = added;
            statusDialog = new OptionsPickerBuilder(itemView.getContext(), new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    LogUtils.d(TAG, "showReportStatusDialog: ");
                    // options1 is the wheel position in list. needSyncFirst is set even when the
                    // placeholder -1 is picked.
                    handleSelectedFinalStatus(list.get(options1));
                    Constants.needSyncFirst = true;

                }
            }).setLayoutRes(R.layout.dialog_report_select_status_osp, v -> {
                //自定义布局中的控件初始化及事件处理
                TextView confirm = v.findViewById(R.id.tv_report_select_confirm);
                // Confirm goes through returnData, which fires onOptionsSelect above. Each new
                // picker adds two more button subscriptions to the shared composite.
                addDisposable(RxViewEx.clicks(confirm).subscribe(obj -> {
                    handleSubmitStatus();
                }));

                TextView cancel = v.findViewById(R.id.tv_report_select_cancel);
                addDisposable(RxViewEx.clicks(cancel).subscribe(obj -> {
                    statusDialog.dismiss();
                }));

            }).isDialog(false).setOutSideCancelable(false).build();
            statusDialog.setPicker(added);
            statusDialog.show();
        }

        /**
         * returnData reports the current wheel positions to the select listener, and only then is
         * the picker dismissed.
         */
        private void handleSubmitStatus() {
            if (statusDialog != null) {
                statusDialog.returnData();
                statusDialog.dismiss();
            }
        }

        /**
         * The options come from Utils.filterExhibitionPosition for the vehicle's exhibition flag.
         * A pick updates the cell, goes to the presenter and is stored on the vehicle.
         */
        private void showInventoryPosDialog(ReportItem data) {
            List list = Utils.filterExhibitionPosition(data.data.getIsExhibition());
            inventoryPosDialog = new OptionsPickerBuilder(itemView.getContext(), (options1, option2, options3, v) -> {
                //返回的分别是三个级别的选中位置
                LogUtils.d(TAG, "showInventoryPosDialog: ");
                Constants.needSyncFirst = true;
                inventory_pos.setText((String) list.get(options1));
                if (presenter instanceof ReportPresenter) {
                    ((ReportPresenter) presenter).handleInventoryPosChanged(data.data.getReportId(), data.data.getVin(), (String) list.get(options1));
                } else if (presenter instanceof ReportSearchPresenter) {
                    ((ReportSearchPresenter) presenter).handleInventoryPosChanged(data.data.getReportId(), data.data.getVin(), (String) list.get(options1));
                }
                // Stored so that a later bind shows this pick, because bindHolder prefers
                // selectedLocation over the last statusList entry.
                data.data.setSelectedLocation((String) list.get(options1));
            }).setLayoutRes(R.layout.dialog_report_select_status, v -> {
                //自定义布局中的控件初始化及事件处理
                TextView confirm = v.findViewById(R.id.tv_report_select_confirm);
                addDisposable(RxViewEx.clicks(confirm).subscribe(obj -> {
                    handleSubmitInventoryPos();
                }));

                TextView cancel = v.findViewById(R.id.tv_report_select_cancel);
                addDisposable(RxViewEx.clicks(cancel).subscribe(obj -> {
                    inventoryPosDialog.dismiss();
                }));

            }).isDialog(false).setOutSideCancelable(false).build();
            inventoryPosDialog.setPicker(list);
            inventoryPosDialog.show();
        }

        /**
         * Mirrors handleSubmitStatus for the inventory picker.
         */
        private void handleSubmitInventoryPos() {
            if (inventoryPosDialog != null) {
                inventoryPosDialog.returnData();
                inventoryPosDialog.dismiss();
            }
        }

        /**
         * Shows the picked label, then forwards the code with the cached vehicle's current final
         * status and VIN. The vehicle comes from "vehicleInfo", which the status-row click cached.
         */
        private void handleSelectedFinalStatus(ReportStatus reportStatus) {
            status.setText(reportStatus.status);
            VehicleListResponse.vehicleDetail info = (VehicleListResponse.vehicleDetail) CacheUtils.getInstance().get("vehicleInfo");
            // From here on, the local int status hides the status TextView field used on the line
            // above.
            int status = reportStatus.index;
            // The VIN falls back to "" when nothing is cached under "vehicleInfo".
            String vin = info != null ? info.getVin() : "";
            LogUtils.d(TAG, "handleSelectedFinalStatus: status=" + status + ", vin=" + vin + ", reportStatus=" + reportStatus + ", presenter=" + presenter);
            if (status == -1) {
                return;
            }
            if (presenter instanceof ReportPresenter) {
                ((ReportPresenter) presenter).handleSelectedFinalStatus(info.getFinalStatus(), status, vin);
            } else if (presenter instanceof ReportSearchPresenter) {
                ((ReportSearchPresenter) presenter).handleSelectedFinalStatus(info.getFinalStatus(), status, vin);
            }
        }
    }

    /**
     * One picker option: status is the label the wheel shows, and index is the code sent to the
     * presenter.
     */
    static class ReportStatus implements IPickerViewData {
        String status;
        int index;

        /**
         * Both setters return this so that an option can be built in one chained expression.
         */
        public ReportStatus setIndex(final int index) {
            this.index = index;
            return this;
        }

        public ReportStatus setStatus(final String status) {
            this.status = status;
            return this;
        }

        public String getStatus() {
            return status;
        }

        public ReportStatus() {
        }


        /**
         * The picker calls this to get the text shown for each option.
         */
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
}
