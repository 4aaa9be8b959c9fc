/*
 * Builds the home screen's audit list in a RecyclerView, turning each HomeAuditItem into a title
 * row, a report plan card or a row for tomorrow's plan, chosen by the item's type value. Every
 * holder shares the adapter's lifecycle provider and its CompositeDisposable, so subscriptions
 * made while binding last until dispose() is called or the provider reaches ON_DESTROY. Plan cards
 * turn report, safe-box and auditor fields into labels and visibility. Taps go to the item or
 * commit listener, or start a sync that reports progress back through this adapter as the
 * PbCallback; on success the sync reloads the list through the host activity's presenter. The
 * listeners must be set before holders are created, because each plan holder copies them only
 * once.
 */
package com.accenture.osp.presentation.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.ReportListResponse;
import com.accenture.common.domain.entiry.response.SubmitReportResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.SyncAllUseCase;
import com.accenture.common.presentation.model.HomeAuditItem;
import com.accenture.common.presentation.model.HomeAuditPlanItem;
import com.accenture.common.presentation.model.PbCallback;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.osp.R;
import com.accenture.osp.presentation.model.HomeAuditPlanTomorrowItem;
import com.accenture.osp.presentation.model.HomeAuditTitleItem;
import com.accenture.osp.presentation.view.activity.HomeActivity;
import com.fernandocejas.arrow.checks.Preconditions;
import com.google.common.base.Joiner;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The item list is kept by reference, not copied, and getItemCount and binding read it directly,
 * so the owner must follow any change to it with a RecyclerView notify call.
 */
public class HomeAuditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PbCallback {
    /**
     * Holds every subscription made during binding, across all holders; entries are released only
     * together, by dispose().
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final LifecycleProvider<Lifecycle.Event> provider;
    private final List<HomeAuditItem> items;
    private OnItemClickListener onItemClickListener;
    private OnCommitClickListener onCommitClickListener;
    private static final String TAG = "HomeAuditAdapter";
    /**
     * Host activity, used for the progress dialog, sync progress, the network error dialog and
     * reloading the report list after a sync.
     */
    private HomeActivity mAct;

    public HomeAuditAdapter(HomeActivity act, LifecycleProvider<Lifecycle.Event> provider, List<HomeAuditItem> items) {
        this.provider = provider;
        this.items = items;
        this.mAct = act;
    }

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Call this when the screen goes away. Once a CompositeDisposable is disposed, RxJava disposes
     * anything added to it later straight away, so subscriptions from any bind after this point
     * are inactive.
     */
    public void dispose() {
        LogUtils.d(TAG, "dispose: ");
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    private void addDisposable(Disposable disposable) {
        // Fails fast on a null argument instead of handing it to the container.
        Preconditions.checkNotNull(disposable);
        Preconditions.checkNotNull(disposables);
        disposables.add(disposable);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LogUtils.d(TAG, "onCreateViewHolder: ");
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ItemViewHolder holder;
        // The view type is the item's type field: 1 is a title, 2 a report plan card and 3
        // tomorrow's plan. Any other value gets an empty View whose bind only logs.
        switch (viewType) {
            case 1: {
                holder = new TitleViewHolder(inflater.inflate(R.layout.item_home_audit_title_osp, parent, false));
                break;
            }
            case 2: {
                PlanViewHolder h = new PlanViewHolder(inflater.inflate(R.layout.item_home_audit_plan_osp, parent, false));
                // Listeners are copied only here, at creation. A listener set on the adapter after
                // a holder exists never reaches that holder, and a tap on that holder then fails
                // the null check.
                h.setOnItemClickListener(onItemClickListener);
                h.setOnCommitClickListener(onCommitClickListener);
                holder = h;
                break;
            }
            case 3: {
                holder = new TomorrowPlanViewHolder(inflater.inflate(R.layout.item_home_audit_tomorrow_plan_osp, parent, false));
                break;
            }
            default: {
                holder = new ItemViewHolder(new View(parent.getContext())) {
                    @Override
                    public void bindHolder(HomeAuditItem data) {
                        LogUtils.d(TAG, "bindHolder: ");
                    }
                };
            }
        }
        // This is set after construction, so provider is still null inside every holder
        // constructor; only bindHolder and the click helpers read it.
        holder.setProvider(provider);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder created in onCreateViewHolder is an ItemViewHolder, so this check passes
        // for all of them.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bindHolder(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Must return one of the values handled in onCreateViewHolder, or the row becomes an empty
        // placeholder.
        return items.get(position).type;
    }

    @Override
    public void showProgressDlg() {
        // Part of PbCallback. The adapter is handed to the sync use case as its callback, so sync
        // start and progress reach the activity through these methods.
        mAct.showProgressDialog();
    }

    @Override
    public void setSyncProgress(int _progress) {
        // Posted with runOnUiThread so the activity's progress view is always updated on the UI
        // thread, whichever thread reports the progress; if the caller is already on the UI
        // thread, it runs at once.
        mAct.runOnUiThread(()->mAct.setSyncProgress(_progress));
    }

    /**
     * Must be called before the list creates its plan holders, because onCreateViewHolder copies
     * the listener into each new holder.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        LogUtils.d(TAG, "setOnItemClickListener: ");
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnCommitClickListener(OnCommitClickListener onCommitClickListener) {
        this.onCommitClickListener = onCommitClickListener;
    }

    /**
     * Static, since it needs nothing from the adapter. The inflated layout's root must itself be a
     * TextView, because the constructor casts itemView to one.
     */
    static class TitleViewHolder extends ItemViewHolder {

        TextView title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView;
        }

        @Override
        public void bindHolder(HomeAuditItem data) {
            if (data instanceof HomeAuditTitleItem) {
                HomeAuditTitleItem item = (HomeAuditTitleItem) data;
                title.setText(item.title);
                int color, backgroundColor;
                // Today's heading gets the highlight text color on a blue fill. Other headings get
                // dark gray on a transparent fill, so a recycled view never keeps the highlight.
                if (item.isToday) {
                    color = context.getColor(R.color.home_audit_today);
                    backgroundColor = context.getColor(R.color.product_blue);
                } else {
                    color = context.getColor(R.color.font_dark_gray);
                    backgroundColor = context.getColor(R.color.transparent);
                }
                title.setTextColor(color);
                title.setBackgroundColor(backgroundColor);
            }
        }
    }

    /**
     * An inner class, not static, because binding registers its subscription in the adapter's
     * shared container.
     */
    class TomorrowPlanViewHolder extends ItemViewHolder {

        TextView title;
        TextView tip;
        TextView quantity;
        TextView location;
        TextView auditors;

        public TomorrowPlanViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_t_title);
            tip = itemView.findViewById(R.id.tv_t_tip);
            quantity = itemView.findViewById(R.id.tv_t_quantity);
            location = itemView.findViewById(R.id.tv_t_location);
            auditors = itemView.findViewById(R.id.tv_t_auditors);
        }

        @Override
        public void bindHolder(HomeAuditItem data) {
            if (data instanceof HomeAuditPlanTomorrowItem) {
                HomeAuditPlanTomorrowItem item = (HomeAuditPlanTomorrowItem) data;
                title.setText(item.reportTitle);
                tip.setText(item.tip);
                location.setText(item.location);
                String tmpQuantity = context.getString(R.string.home_stock_quantity);
                // The string resource is a format template. It is filled with the quantity and
                // then parsed as HTML, so any markup in it shows as styled text.
                quantity.setText(Html.fromHtml(String.format(tmpQuantity, item.quantity)));
                if (item.auditors != null) {
                    // fromIterable and toList run on the calling thread here, so the joined names
                    // are set before bind returns; for example, names A and B become "A, B". When
                    // auditors is null, the view keeps whatever text it already had.
                    Disposable disposable = Observable.fromIterable(item.auditors)
                            .map(auditor -> auditor.name)
                            .toList()
                            .subscribe(a -> auditors.setText(Joiner.on(", ").join(a)));
                    addDisposable(disposable);
                }
            }
        }
    }

    /**
     * Card for one report: title, tip, locations in a three-column grid, up to six auditor slots,
     * report and safe-box labels, the audit mode switch, commit and sync buttons, and the reject
     * reason. It is an inner class so it can reach the adapter's addDisposable, provider and host
     * activity.
     */
    class PlanViewHolder extends ItemViewHolder {
        /**
         * Expand state of the location grid: true means collapsed to the first six locations,
         * false means all are shown. Only the toggle's click flips it, and it keeps its value
         * across binds.
         */
        public  boolean isZ=true;
        private OnItemClickListener onItemClickListener;
        private OnCommitClickListener onCommitClickListener;

        TextView title;
        TextView tip;
        TextView quantity;
        TextView location;
        TextView auditorOneName;
        TextView auditorRoleName;  //组长/审核员
        TextView auditorTwoName;
        TextView auditorThreeName;
        TextView auditorFourName;
        TextView auditorFiveName;
        TextView auditorSixName;


        TextView reportStatus;

        //安全盒状态
        TextView boxStatus;

        TextView tvboxStatus;
        //审核模式
        TextView tvauditModeSwitch;
        Switch auditModeSwitch;

        //驳回原因
        TextView rejectReason;
        View rejectReasonContainer;

        Button commit;
        Button sync;

        /**
         * Grid of the report's locations; it gets a new adapter on every bind.
         */
        private  final RecyclerView home_auditor_plan_rec;
        private  final TextView zhankai_tv;
        /**
         * Expand/collapse toggle, shown only when a report has more than six locations; zhankai_tv
         * and icon_jiantou are its label and arrow.
         */
        private  final LinearLayout zhankai;
        private  final ImageView icon_jiantou;
        public PlanViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            tip = itemView.findViewById(R.id.tv_tip);
            quantity = itemView.findViewById(R.id.tv_quantity);
            location = itemView.findViewById(R.id.tv_location);
            auditorOneName = itemView.findViewById(R.id.tv_auditor_one_name);
            auditorRoleName = itemView.findViewById(R.id.tv_auditor_role_name);
            auditorTwoName = itemView.findViewById(R.id.tv_auditor_two_name);
            auditorThreeName = itemView.findViewById(R.id.tv_auditor_three_name);
            auditorFourName = itemView.findViewById(R.id.tv_auditor_four_name);
            auditorFiveName = itemView.findViewById(R.id.tv_auditor_five_name);
            auditorSixName = itemView.findViewById(R.id.tv_auditor_six_name);

            reportStatus = itemView.findViewById(R.id.tv_report_status);

            boxStatus = itemView.findViewById(R.id.tv_box_status);
            tvboxStatus = itemView.findViewById(R.id.tv_box);
            tvauditModeSwitch = itemView.findViewById(R.id.tv_audit_mode);
            auditModeSwitch = itemView.findViewById(R.id.sw_audit_mode);

            rejectReason = itemView.findViewById(R.id.tv_reject_reason);
            rejectReasonContainer = itemView.findViewById(R.id.ll_reject_reason);

            commit = itemView.findViewById(R.id.btn_commit);
            sync = itemView.findViewById(R.id.btn_sync);

            home_auditor_plan_rec = itemView.findViewById(R.id.home_auditor_plan_rec);
            zhankai = itemView.findViewById(R.id.zhankai);
            icon_jiantou = itemView.findViewById(R.id.icon_jiantou);
            zhankai_tv = itemView.findViewById(R.id.zhankai_tv);
        }

        @Override
        public void bindHolder(HomeAuditItem data) {
            LogUtils.d(TAG, "bindHolder: data=" + data);
            if (data instanceof HomeAuditPlanItem) {
                HomeAuditPlanItem item = (HomeAuditPlanItem) data;
                title.setText(item.reportTitle);
                // INVISIBLE rather than GONE keeps the tip's space, so the card layout stays the
                // same for reports with and without a tip.
                if (TextUtils.isEmpty(item.tip)) {
                    tip.setVisibility(View.INVISIBLE);
                } else {
                    tip.setText(item.tip);
                    tip.setVisibility(View.VISIBLE);
                }
                location.setText(item.location);
                // A new adapter and layout manager on every bind, so nothing from a recycled
                // card's grid carries over.
                HomeAuditLocationAdapter  homeAuditLocationAdapter = new HomeAuditLocationAdapter(context, new ArrayList<>());
                home_auditor_plan_rec.setLayoutManager(new GridLayoutManager(context, 3));
                home_auditor_plan_rec.setAdapter(homeAuditLocationAdapter);
                // getLocationList must not return null, because its size is read without a check.
                List<ReportListResponse.Body.AppReportInfo.Location>  locaticonList = item.getLocationList();
                List<ReportListResponse.Body.AppReportInfo.Location> locations = new ArrayList<>();
                // With 8 locations, for example, the toggle shows, locations holds indexes 0 to 5,
                // and a tap swaps in all 8. With exactly 6, the toggle is gone and all 6 show.
                if(locaticonList.size()>6){
                    zhankai.setVisibility(View.VISIBLE);
                }else if(locaticonList.size()<=6 ){
                    zhankai.setVisibility(View.GONE);
                }
                if(locaticonList.size()>0){
                    // Copies at most the first six entries (j from 0 to 5) into the collapsed
                    // list; an empty source gives an empty grid.
                    for(int j=0;j<locaticonList.size();j++){
                        if(j<=5){
                            locations.add(locaticonList.get(j));
                        }
                    }
                }
                Log.d("看一下这里到底有几条数据",""+locations.size());
                homeAuditLocationAdapter.setHitDate(locations);
                // The listener captures this bind's two lists and the new grid adapter, so each
                // bind replaces it.
                zhankai.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When collapsed, a tap shows the full list with the up arrow; when
                        // expanded, it goes back to the six-item list with the down arrow, and the
                        // label text switches to match.
                        if(isZ){
                            homeAuditLocationAdapter.setupDate(locaticonList);
                            zhankai_tv.setText("收起");
                            icon_jiantou.setImageResource(R.mipmap.icon_up);
                            isZ=false;
                        }else {
                            homeAuditLocationAdapter.setHitDate(locations);
                            zhankai_tv.setText("展开");
                            icon_jiantou.setImageResource(R.mipmap.icon_down);
                            isZ=true;
                        }
                    }
                });

                // Status 0 uses the stock quantity template; every other status uses the total
                // template. Both are filled with the same quantity.
                if(item.reportStatus == 0) {
                    String tmpQuantity = context.getString(R.string.home_stock_quantity);
                    quantity.setText(Html.fromHtml(String.format(tmpQuantity, item.quantity)));
                } else {
                    String tmpQuantity = context.getString(R.string.home_stock_total);
                    quantity.setText(Html.fromHtml(String.format(tmpQuantity, item.quantity)));
                }
                //显示多个主审核员和协审核员
                if(item.getAuditorInfoList()!=null && item.getAuditorInfoList().size()>1){
                    // Taken when getAuditorInfoList holds two or more entries. Each of the six
                    // slots sorts the list again and shows the entry at its own index.
                    setAuditor2(item.getAuditorInfoList(),0,auditorOneName,item.reportStatus);
                    setAuditor2(item.getAuditorInfoList(),1,auditorTwoName,item.reportStatus);
                    setAuditor2(item.getAuditorInfoList(),2,auditorThreeName,item.reportStatus);
                    setAuditor2(item.getAuditorInfoList(),3,auditorFourName,item.reportStatus);
                    setAuditor2(item.getAuditorInfoList(),4,auditorFiveName,item.reportStatus);
                    setAuditor2(item.getAuditorInfoList(),5,auditorSixName,item.reportStatus);
                }else {
                    // With zero or one AuditorInfo entry, the auditors list fills the slots
                    // instead. That list must be non-null and non-empty, because slot 0 reads its
                    // first entry without a check.
                    List<HomeAuditPlanItem.Auditor>  auditors = item.auditors;
                    setAuditor(auditors,0,auditorOneName,item.reportStatus);
                    setAuditor(auditors,1,auditorTwoName,item.reportStatus);
                    setAuditor(auditors,2,auditorThreeName,item.reportStatus);
                    setAuditor(auditors,3,auditorFourName,item.reportStatus);
                    setAuditor(auditors,4,auditorFiveName,item.reportStatus);
                    setAuditor(auditors,5,auditorSixName,item.reportStatus);
                }


                // Both labels are set on every bind, so a recycled card never keeps the previous
                // report's status.
                setReportStatus(reportStatus, item.reportStatus);
                setSafeBoxStatus(boxStatus, item.safeBoxStatus);

                setSafeBoxBindStatus(item.safeBoxBindStatus);

                LogUtils.d(TAG, "bindHolder: auditPatternStatus=" + item.auditPatternStatus+", safeBoxStatus="+item.safeBoxStatus);
                // The switch is checked only when auditPatternStatus is 1; any other value leaves
                // it unchecked.
                auditModeSwitch.setChecked(1 == item.auditPatternStatus);

                // Visibility of the commit button comes from todayReport, which must be non-null:
                // the button is hidden when the unite status is 1 or the user's role type is 2,
                // and shown otherwise.
                if(item.todayReport.getUniteStatus()==1||item.todayReport.getMyRoleType()==2){
                    commit.setVisibility(View.GONE);
                }else {
                    commit.setVisibility(View.VISIBLE);
                }
                //提交按钮背景：2 或 3
                int reportStatus = item.todayReport.getReportStatus();
                // The button background follows the item's own reportStatus. The container
                // visibility below follows the int just read from todayReport, and that local
                // hides the reportStatus TextView field for the rest of this method, which is why
                // setReportStatus ran earlier.
                commit.setBackgroundResource((item.reportStatus == 2 || item.reportStatus == 3) ? R.drawable.bg_semicircle : R.drawable.bg_norsemicircle);
                //1 至 4 显示提交按钮
                if(reportStatus>0&&reportStatus<5){
                    ((View) commit.getParent()).setVisibility(View.VISIBLE);
                }else {
                    ((View) commit.getParent()).setVisibility(View.GONE);
                }

                // commit
                Disposable disposable = RxViewEx.clicks(commit)
                        .throttleFirst(800, TimeUnit.MILLISECONDS)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(o -> {
                            // The stream keeps only the first tap in each 800 ms window and ends
                            // at ON_DESTROY. Only statuses 2 and 3 act on a tap; every other
                            // status ignores it.
                            LogUtils.d(TAG, "bindHolder: commit report");
                            switch (item.reportStatus){
                                // 审核状态
                                case 2: case 3:
                                    // A shared static flag read at tap time. A sync still pending
                                    // blocks the commit before the network is even checked; only
                                    // after both checks pass does the commit listener receive
                                    // todayReport.
                                    if (Constants.needSyncFirst) {
                                        Toast.makeText(itemView.getContext(), R.string.home_report_need_sync_first, Toast.LENGTH_SHORT).show();
                                    } else if (!NetworkUtils.isNetworkConnected(ContextUtils.getInstance().getContext())) {
                                        mAct.showNetworkErrorDialog();
                                    } else {
                                        Preconditions.checkNotNull(onCommitClickListener);
                                        onCommitClickListener.onUserClicked(item.todayReport);
                                    }
                                    break;
                                default: break;
                            }
                        });
                          // The subscription is both bound to ON_DESTROY and kept in the shared
                          // container, so either destroy or dispose() ends it.
                          addDisposable(disposable);

                //sync
                Disposable syncDisposable = RxViewEx.clicks(sync)
                           .throttleFirst(800, TimeUnit.MILLISECONDS)
                            .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                           .subscribe(o -> {
                              // Same 800 ms throttle and ON_DESTROY binding as commit, but unlike
                              // commit, sync runs for every report status once the network is up.
                              LogUtils.d(TAG, "bindHolder: sync report");
                              if (!NetworkUtils.isNetworkConnected(ContextUtils.getInstance().getContext())) {
                                         mAct.showNetworkErrorDialog();
                                  } else {
                                        //进行同步
                                       String token = (String) CacheUtils.getInstance().get("token");
                                       // Passes the token cached under the key "token", the report
                                       // id, and this adapter as the PbCallback that receives the
                                       // dialog and progress calls.
                                       SyncAllUseCase.Params relyParams = SyncAllUseCase.Params.forRellySave(item.todayReport.getReportId(), HomeAuditAdapter.this,token);
                                         // A new use case is created for each tap; its result goes
                                         // to syncDataRsp, which reloads the home list on success.
                                         new SyncAllUseCase().execute(new syncDataRsp(), relyParams);
                                  }
                              });
                          addDisposable(syncDisposable);

                   // Both are set on every bind; the reason text is set even when its container is
                   // hidden.
                   rejectReasonContainer.setVisibility(item.isRejected ? View.VISIBLE:View.GONE);
                   rejectReason.setText(item.rejectedReason);

                // Registered last, once every field is filled, as a click on the whole card.
                handleItemClick(item);
            }
        }

        /**
         * Card taps have no throttle, unlike the buttons. Status 5 shows a "report submitted"
         * toast; 2, 3 and 4 open the report; 6 to 9 do nothing; 0, 1 and any other value open it
         * through the final branch. Opening needs onItemClickListener to have been set when this
         * holder was created.
         */
        private void handleItemClick(HomeAuditPlanItem item) {
            LogUtils.d(TAG, "bindHolder: itemView");
            Disposable disposable = RxViewEx.clicks(itemView)
                    .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe(o -> {
                        LogUtils.d(TAG, "bindHolder: click item");
                        //报告已提交，不能进入
                        if (5 == item.reportStatus){
                            Toast.makeText(itemView.getContext(), R.string.home_report_submit_tip, Toast.LENGTH_SHORT).show();
                            //2、3、4 进入
                        } else if (2 == item.reportStatus || 3 == item.reportStatus || 4 == item.reportStatus) {
                            Preconditions.checkNotNull(onItemClickListener);
                            onItemClickListener.onUserItemClicked(item.todayReport);
                        } else if (6 == item.reportStatus || 7 == item.reportStatus
                                            || 8 == item.reportStatus || 9 == item.reportStatus) {
                                                //其他状态
                        } else {
                            Preconditions.checkNotNull(onItemClickListener);
                            onItemClickListener.onUserItemClicked(item.todayReport);
                        }
                    });
            addDisposable(disposable);
        }

        //1.根据绑定状态显示或隐藏安全盒
         private void  setSafeBoxBindStatus(int safeBoxBindStatus){
          // Only 0 shows the safe-box caption and status. Any other value makes both INVISIBLE,
          // which keeps their space in the layout.
          switch (safeBoxBindStatus){
              case  0:
                      showSafeBox();
                      break;
              default:
                      hideSafeBox();
                      break;
          }
         }

        //2.设置安全盒状态
        private  void  setSafeBoxStatus(TextView safeboxView,int safeBoxStatus){
            // Text is white by default; only the closed branch switches it to dark gray. 1 gives
            // the open label on blue, 2 the unbound label on gray, and 0 or any unknown value the
            // closed label on gray.
            int color = context.getColor(R.color.font_white);
            String safeStatus;
            Drawable safeboxBackground;
            switch (safeBoxStatus){
                //1、启用
                case  1:
                    safeStatus = context.getString(R.string.home_box_open);
                    safeboxBackground = context.getDrawable(R.drawable.bg_main_label_blue);
                    break;
                // 2、未绑定
                case 2:
                    safeStatus = context.getString(R.string.home_box_unbound);
                    safeboxBackground = context.getDrawable(R.drawable.bg_main_label_gray);
                    break;
                //0、禁用
                case  0:
                default:
                    safeStatus = context.getString(R.string.home_box_close);
                    color = context.getColor(R.color.font_dark_gray);
                    safeboxBackground = context.getDrawable(R.drawable.bg_main_label_gray);
                    break;
            }
            safeboxView.setText(safeStatus);
            safeboxView.setTextColor(color);
            safeboxView.setBackground(safeboxBackground);
        }

        //3.隐藏安全盒设备
         private  void hideSafeBox(){
            tvboxStatus.setVisibility(View.INVISIBLE);
            boxStatus.setVisibility(View.INVISIBLE);
         }

        //3.显示安全盒设备
        private  void showSafeBox(){
            tvboxStatus.setVisibility(View.VISIBLE);
            boxStatus.setVisibility(View.VISIBLE);
        }

        //4.根据审核状态，显示图标及文字
        private void setReportStatus(TextView reportStatus_tv, int reportStatus) {
            // Maps the status to label text, background and text color. Text is white except for 0
            // and unknown values, which both show the dark gray "uncompleted" label on gray. Red
            // backgrounds mark 2, 6 and 9; every other known status is green.
            int color = context.getColor(R.color.font_white);
            String statusText;
            Drawable backgroundDrawable;
            switch (reportStatus) {
                //0 未完成
                case 0:
                    color = context.getColor(R.color.font_dark_gray);
                    statusText = context.getString(R.string.home_report_uncompleted);
                    backgroundDrawable = context.getDrawable(R.drawable.bg_main_label_gray);
                    break;
                //1 已创建
                case 1:
                    statusText = context.getString(R.string.home_report_created);
                    backgroundDrawable = context.getDrawable(R.drawable.bg_main_label_green);
                    break;
                //2 已驳回
                case 2:
                    statusText = context.getString(R.string.home_report_rejected);
                    backgroundDrawable = context.getDrawable(R.drawable.bg_main_label_red);
                    break;
                //3 已完成
                case 3:
                    statusText = context.getString(R.string.home_report_completed);
                    backgroundDrawable = context.getDrawable(R.drawable.bg_main_label_green);
                    break;
                //4 不确定
                case 4:
                    statusText = context.getString(R.string.home_report_uncertain);
                    backgroundDrawable = context.getDrawable(R.drawable.bg_main_label_green);
                    break;
                //5 报告已提交
                case 5:
                    statusText = context.getString(R.string.home_report_submitted);
                    backgroundDrawable = context.getDrawable(R.drawable.bg_main_label_green);
                    break;
                //6 已挂起
                case 6:
                    statusText = context.getString(R.string.home_report_pending);
                    backgroundDrawable = context.getDrawable(R.drawable.bg_main_label_red);
                    break;
                //7 审核通过
                case 7:
                    statusText = context.getString(R.string.home_report_approved);
                    backgroundDrawable = context.getDrawable(R.drawable.bg_main_label_green);
                    break;
                //8 已关闭
                case 8:
                    statusText = context.getString(R.string.home_report_closed);
                    backgroundDrawable = context.getDrawable(R.drawable.bg_main_label_green);
                    break;
                //9 已取消
                case 9:
                    statusText = context.getString(R.string.home_report_cancelled);
                    backgroundDrawable = context.getDrawable(R.drawable.bg_main_label_red);
                    break;
                default:
                    color = context.getColor(R.color.font_dark_gray);
                    statusText = context.getString(R.string.home_report_uncompleted);
                    backgroundDrawable = context.getDrawable(R.drawable.bg_main_label_gray);
                    break;
            }
            reportStatus_tv.setBackground(backgroundDrawable);
            reportStatus_tv.setText(statusText);
            reportStatus_tv.setTextColor(color);
        }

        //根据type 得到姓名【1=major，其他=非 major】
        private String getName(List<HomeAuditPlanItem.Auditor> auditors, int type) {
            // Returns the first auditor whose isMajor matches the request: type 1 asks for a
            // major, any other type for a non-major. For [B non-major, A major], type 1 gives A
            // and type 0 gives B. If nothing matches, it falls back to the first entry, and an
            // empty list throws IndexOutOfBoundsException there.
            for(int i = 0; i< auditors.size(); i++) {
                if(auditors.get(i).isMajor && type == 1) {
                    return auditors.get(i).name;
                }
                else if(!auditors.get(i).isMajor && type != 1) {
                    return auditors.get(i).name;
                }
            }

            return auditors.get(0).name;
        }

        //设置审核员
        private    void  setAuditor(List<HomeAuditPlanItem.Auditor> auditors,int realIndex,TextView nameView,int reportStatus){
            // A slot is visible only when realIndex is inside the list. A name outside the list is
            // not cleared, but its parent row is hidden below.
            int visible = View.GONE;
            if(realIndex < auditors.size()) {
                visible = View.VISIBLE;
                nameView.setText(auditors.get(realIndex).name);
            }
            //第一个 根据审核状态设置 审核员的初始化化信息
            if(realIndex == 0){
                //初始化组长空白时候展示“-”
                if(!TextUtils.equals("-", auditors.get(realIndex).name)) {
                    // Slot 0 also sets the shared role label: the default role text when the name
                    // is "-", the auditor text otherwise. This reads index 0 even when the list is
                    // empty.
                    auditorRoleName.setText(R.string.home_auditor);
                } else {
                    auditorRoleName.setText(R.string.home_default_auditor);
                }
                //状态为 0 时恢复到初始化状态
                if (reportStatus == 0) {
                    // Status 0 forces slot 0 to "-" with the default role, whatever the list
                    // holds.
                    nameView.setText("-");
                    auditorRoleName.setText(R.string.home_default_auditor);
                }
            }

            // It is the name's parent row that is shown or hidden. Slot 0 follows the list size
            // alone; slots 1 to 5 are also hidden whenever the status is 0, so an uncompleted
            // report shows only the placeholder row.
            ViewGroup viewGroup = (ViewGroup) nameView.getParent();
            if (realIndex == 0) {
                  viewGroup.setVisibility(visible);
            }else{
                  viewGroup.setVisibility(reportStatus == 0?View.GONE : visible);
            }
        }

        //当主审核人为空时。对审核人名单进行重构
        private   List<ReportListResponse.Body.AppReportInfo.AuditorInfo> SortAuditor(List<ReportListResponse.Body.AppReportInfo.AuditorInfo>  auditors){
            // Returns a reordered copy. If any entry has type 1, each type 1 entry is inserted at
            // the front and the others are appended, so [A0, B2, C1] becomes [C1, A0, B2], and
            // several type 1 entries end up in reverse order. With no type 1, type 0 entries move
            // to the front the same way, so [X2, Y0, Z0] becomes [Z0, Y0, X2].
            boolean hasMajor = false;
            List<ReportListResponse.Body.AppReportInfo.AuditorInfo> SortList = new ArrayList<>();
            for(int j=0; j<auditors.size(); j++){
                if(auditors.get(j).getType() == 1){
                    hasMajor = true;
                    SortList.add(0,auditors.get(j));
                }else {
                    SortList.add(auditors.get(j));
                }
            }
            if(hasMajor){
                return SortList;
            }else {
                // The first pass has already filled the list, so it is cleared before the type 0
                // pass.
                SortList.clear();
                for(int j=0; j<auditors.size(); j++){
                    if(auditors.get(j).getType() == 0){
                        SortList.add(0,auditors.get(j));
                    }else {
                        SortList.add(auditors.get(j));
                    }
                }
            }
            return SortList;
        }

        //主审核人为空时，type 0 的审核员显示“-”
        private String getDisplayName(List<ReportListResponse.Body.AppReportInfo.AuditorInfo> auditors, int index) {
            // When any type 1 entry is present, every slot shows its real user name. Without one,
            // type 0 entries show "-" and the others their names; after SortAuditor, that puts "-"
            // in slot 0 whenever a type 0 entry exists. index must be below the list size.
            for (ReportListResponse.Body.AppReportInfo.AuditorInfo a : auditors) {
                if (a.getType() == 1) {
                    return auditors.get(index).getUserName();
                }
            }
            return auditors.get(index).getType() == 0 ? "-" : auditors.get(index).getUserName();
        }

        //设置审核员
        private    void  setAuditor2(List<ReportListResponse.Body.AppReportInfo.AuditorInfo> auditorInfos,int realIndex,TextView nameView,int reportStatus){
            // Works like setAuditor but on AuditorInfo entries: each call sorts again and takes
            // names from getDisplayName. SortAuditor keeps every entry, so the size of the
            // unsorted list matches the sorted one.
            int visible = View.GONE;
            int size = auditorInfos.size();
            List<ReportListResponse.Body.AppReportInfo.AuditorInfo>  auditors = SortAuditor(auditorInfos);
            if(realIndex < size) {
                visible = View.VISIBLE;
                nameView.setText(getDisplayName(auditors, realIndex));
            }
            //第一个 根据审核状态设置 审核员的初始化化信息
            if(realIndex == 0){
                //初始化组长空白时候展示“-”
                if(!TextUtils.equals("-", getDisplayName(auditors, realIndex))) {
                    // The role label follows the displayed slot 0 name, so a "-" from
                    // getDisplayName selects the default role text, e.g. when no type 1 auditor
                    // exists and a type 0 one does.
                    auditorRoleName.setText(R.string.home_auditor);
                } else {
                    auditorRoleName.setText(R.string.home_default_auditor);
                }
                //状态为 0 时恢复到初始化状态
                if (reportStatus == 0) {
                    nameView.setText("-");
                    auditorRoleName.setText(R.string.home_default_auditor);
                }
            }

            // Same row visibility rule as setAuditor: slot 0 follows the size, and the other slots
            // are also hidden at status 0.
            ViewGroup viewGroup = (ViewGroup) nameView.getParent();
            if (realIndex == 0) {
                viewGroup.setVisibility(visible);
            }else{
                viewGroup.setVisibility(reportStatus == 0?View.GONE : visible);
            }
        }

        /**
         * Called once, from onCreateViewHolder. The click handlers read these fields at tap time,
         * not at bind time.
         */
        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public void setOnCommitClickListener(OnCommitClickListener onCommitClickListener) {
            this.onCommitClickListener = onCommitClickListener;
        }

        /**
         * Observer for one sync run; it is an inner class so it can reach the host activity's
         * presenter.
         */
        final class syncDataRsp extends DefaultObserver<SubmitReportResponse> {

            @Override
            public void onNext(SubmitReportResponse response) {
               LogUtils.d(TAG, "tmpVehicleListObserver onNext: response=" + response);
               // Only a response that reports ok triggers a reload of the report list, with true
               // passed to getReportList; any other response is only logged.
               if(response.isOk()){
                    //刷新首页的列表
                   mAct.homePresenter.getReportList(true);
               }

            }

            @Override
            public void onError(Throwable e) {
               // Keeps DefaultObserver's onError behavior and adds a log entry.
               super.onError(e);
               LogUtils.d(TAG, "onError: exception=" + e);
            }
        }
    }

    /**
     * Receives the todayReport behind a tapped plan card.
     */
    public interface OnItemClickListener {
        void onUserItemClicked(ReportListResponse.Body.AppReportInfo info);
    }

    /**
     * Receives the report to commit. It is called only for statuses 2 and 3, when no sync is
     * pending and the network is up.
     */
    public interface OnCommitClickListener {
        void onUserClicked(ReportListResponse.Body.AppReportInfo info);
    }

    /**
     * Base class for every row: it captures the view's Context for resources and holds the
     * lifecycle provider, which onCreateViewHolder sets right after construction.
     */
    abstract static class ItemViewHolder extends RecyclerView.ViewHolder {
        protected Context context;
        protected LifecycleProvider<Lifecycle.Event> provider;

        protected ItemViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
        }

        public void setProvider(LifecycleProvider<Lifecycle.Event> provider) {
            this.provider = provider;
        }

        public abstract void bindHolder(HomeAuditItem data);
    }
}
