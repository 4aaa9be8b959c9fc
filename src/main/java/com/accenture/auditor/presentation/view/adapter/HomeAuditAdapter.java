/*
 * Shows the home audit list in a RecyclerView: title rows, today's report plans and tomorrow's
 * plans, each built from the HomeAuditItem at its position, with the row kind taken from the
 * item's type field. The plan rows carry most of the work: a short location list that can be
 * expanded, up to six auditor slots, report and safe-box status labels, an audit-mode switch, and
 * commit and sync buttons. Each click or switch subscription made while binding goes into one
 * CompositeDisposable owned by the adapter, and dispose() tears all of them down together. The
 * sync button passes the adapter itself to SyncAllUseCase as its PbCallback, so progress from the
 * sync comes back through showProgressDlg and setSyncProgress and is forwarded to the hosting
 * HomeActivity on its UI thread.
 */
package com.accenture.auditor.presentation.view.adapter;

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

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.auditor.R;
import com.accenture.auditor.presentation.model.HomeAuditPlanTomorrowItem;
import com.accenture.auditor.presentation.model.HomeAuditTitleItem;
import com.accenture.auditor.presentation.view.activity.HomeActivity;
import com.accenture.common.domain.entiry.request.AuditPatternRequest;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.ReportListResponse;
import com.accenture.common.domain.entiry.response.SubmitReportResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.SubmitAuditPatternUseCase;
import com.accenture.common.domain.interactor.SyncAllUseCase;
import com.accenture.common.presentation.model.HomeAuditItem;
import com.accenture.common.presentation.model.HomeAuditPlanItem;
import com.accenture.common.presentation.model.PbCallback;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.fernandocejas.arrow.checks.Preconditions;
import com.google.common.base.Joiner;
import com.jakewharton.rxbinding4.widget.RxCompoundButton;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Owns the item list, the host activity and the click listeners, and hands them to the holders it
 * creates. Plan and tomorrow-plan holders are inner classes, so they reach the adapter's
 * disposables, activity and listeners directly.
 */
public class HomeAuditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PbCallback {

    private static final String TAG = "HomeAuditAdapter";

    /**
     * Collects every subscription made while binding rows. Once dispose() has run, RxJava disposes
     * anything later added to this container at once, so rows bound after that point have no
     * working click or switch handlers.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The caller's list is stored as is, not copied, so any change the caller makes to it must be
     * followed by the matching RecyclerView notify call before the next layout.
     */
    private final List<HomeAuditItem> items;

    /**
     * Binds click and switch streams to the host lifecycle; each stream completes on ON_DESTROY
     * even if dispose() is never called.
     */
    private final LifecycleProvider<Lifecycle.Event> provider;

    private OnItemClickListener onItemClickListener;

    private OnCommitClickListener onCommitClickListener;

    /**
     * Used for UI-thread posting, the network error dialog, the progress dialog and the presenter
     * that reloads the report list after a sync.
     */
    private HomeActivity mAct;

    static {
        // Runs once, when the class is loaded, so it takes effect before any LogUtils.d call in
        // this class.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Listeners are not set here; call the two setters before the list first lays out, because
     * plan holders copy the listeners when they are created.
     */
    public HomeAuditAdapter(HomeActivity act, final LifecycleProvider<Lifecycle.Event> provider, final List<HomeAuditItem> items) {
        this.provider = provider;
        this.items = items;
        this.mAct = act;
    }

    /**
     * Safe to call more than once, since the isDisposed check skips the second call; after it, the
     * adapter's subscriptions cannot be restarted.
     */
    public void dispose() {
        LogUtils.d(TAG, "dispose: ");
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    /**
     * Rejects a null disposable with an exception instead of adding it.
     */
    private void addDisposable(final Disposable disposable) {
        Preconditions.checkNotNull(disposable);
        Preconditions.checkNotNull(disposables);

        disposables.add(disposable);
    }

    /**
     * Picks a holder and layout from the view type and gives every holder the adapter's lifecycle
     * provider before returning it. Only plan holders receive the click listeners.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        LogUtils.d(TAG, "onCreateViewHolder: ");
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        ItemViewHolder viewHolder;

        switch (viewType) {
            // The view type comes from HomeAuditItem.type. Unknown types get an empty holder that
            // is built over a new blank view, so it has no layout of its own.
            case 1:
                viewHolder = new TitleViewHolder(layoutInflater.inflate(R.layout.item_home_audit_title, parent, false));
                break;
            case 2:
                // The listeners are read from the adapter fields at this moment; a holder created
                // before a setter call keeps the old value, which may be null.
                final PlanViewHolder planHolder = new PlanViewHolder(layoutInflater.inflate(R.layout.item_home_audit_plan, parent, false));
                viewHolder = planHolder;

                planHolder.setOnItemClickListener(onItemClickListener);
                planHolder.setOnCommitClickListener(onCommitClickListener);
                break;
            case 3:
                viewHolder = new TomorrowPlanViewHolder(layoutInflater.inflate(R.layout.item_home_audit_tomorrow_plan, parent, false));
                break;
            default:
                // The holder is anonymous and its view has no content, so a row of an unknown type
                // takes up no visible space and binding it only writes a log line.
                viewHolder = new ItemViewHolder(new View(parent.getContext())) {
                    @Override
                    public void bindHolder(final HomeAuditItem item) {
                        LogUtils.d(TAG, "bindHolder: ");
                    }
                };
                break;
        }

        // Must happen before the first bind, because plan rows call provider.bindUntilEvent while
        // binding.
        viewHolder.setProvider(provider);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Every holder made by onCreateViewHolder extends ItemViewHolder, so each row is handed
        // the item at the same position it was created for.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bindHolder(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // Values 1, 2 and 3 select title, plan and tomorrow-plan rows; any other value falls to
        // the empty holder.
        return items.get(position).type;
    }

    @Override
    public void showProgressDlg() {
        // runOnUiThread runs the call at once when already on the main thread and otherwise posts
        // it, so this callback can be called from any thread.
        mAct.runOnUiThread(() -> mAct.showProgressDialog());
    }

    @Override
    public void setSyncProgress(int _progress) {
        // Forwards the sync progress value unchanged to the activity, using the same UI-thread
        // rule as showProgressDlg.
        mAct.runOnUiThread(() -> mAct.setSyncProgress(_progress));
    }

    /**
     * Called when a plan row itself is tapped and its report status still allows opening it.
     */
    public interface OnItemClickListener {
        void onUserItemClicked(ReportListResponse.Body.AppReportInfo report);
    }

    /**
     * Called from the commit button of a plan row whose status is 2 or 3, after the sync and
     * network checks pass.
     */
    public interface OnCommitClickListener {
        void onUserClicked(ReportListResponse.Body.AppReportInfo report);
    }

    /**
     * Only affects plan holders created after this call, as the value is copied in
     * onCreateViewHolder.
     */
    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        LogUtils.d(TAG, "setOnItemClickListener: ");
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnCommitClickListener(final OnCommitClickListener onCommitClickListener) {
        this.onCommitClickListener = onCommitClickListener;
    }

    /**
     * Fills a row for tomorrow's plan. Items that are not HomeAuditPlanTomorrowItem are left
     * unbound, so the row keeps whatever it showed before.
     */
    class TomorrowPlanViewHolder extends ItemViewHolder {

        TextView title;

        TextView tip;

        TextView quantity;

        TextView location;

        TextView auditors;

        public TomorrowPlanViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_t_title);
            tip = view.findViewById(R.id.tv_t_tip);
            quantity = view.findViewById(R.id.tv_t_quantity);
            location = view.findViewById(R.id.tv_t_location);
            auditors = view.findViewById(R.id.tv_t_auditors);
        }

        @Override
        public void bindHolder(final HomeAuditItem item) {
            if (item instanceof HomeAuditPlanTomorrowItem) {
                final HomeAuditPlanTomorrowItem planItem = (HomeAuditPlanTomorrowItem) item;

                title.setText(planItem.reportTitle);
                tip.setText(planItem.tip);
                location.setText(planItem.location);

                // The string resource is a format pattern with HTML markup; the quantity is put in
                // first and the result is then parsed by Html.fromHtml.
                final String stock = context.getString(R.string.home_stock_quantity);
                quantity.setText(Html.fromHtml(String.format(stock, planItem.quantity)));

                // Maps each auditor to its name and joins them with ", ", for example names A and
                // B give "A, B". With a null list the text view keeps its previous content.
                if (planItem.auditors != null) {
                    final Disposable disposable = Observable.fromIterable(planItem.auditors)
                            .map(auditor -> auditor.name)
                            .toList()
                            .subscribe(list -> auditors.setText(Joiner.on(", ").join(list)));

                    addDisposable(disposable);
                }
            }

        }
    }

    /**
     * Fills a row for a report plan and wires its buttons, the expand bar and the audit-mode
     * switch. Listener fields here shadow the adapter's, so this row uses the values copied in at
     * creation.
     */
    class PlanViewHolder extends ItemViewHolder {

        TextView title;

        TextView tip;

        TextView quantity;

        TextView reportStatus;

        TextView auditorRoleName;

        TextView auditorOneName;

        TextView auditorTwoName;

        TextView auditorThreeName;

        TextView auditorFourName;

        TextView auditorFiveName;

        TextView auditorSixName;

        TextView location;

        Switch auditModeSwitch;

        TextView rejectReason;

        View rejectReasonContainer;

        TextView tvboxStatus;

        TextView boxStatus;

        TextView tvauditModeSwitch;

        Button commit;

        Button sync;

        private final RecyclerView home_auditor_plan_rec;

        private final LinearLayout zhankai;

        private final ImageView icon_jiantou;

        private final TextView zhankai_tv;

        /**
         * True while the nested list shows only the first three locations; the next tap on the
         * expand bar then shows all of them and sets it to false.
         */
        public boolean isZ = true;

        /**
         * Holds the switch subscription of the last bind, so the next bind can cancel it before
         * changing the switch state.
         */
        private Disposable auditModeDisposable;

        private OnItemClickListener onItemClickListener;

        private OnCommitClickListener onCommitClickListener;

        void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        void setOnCommitClickListener(OnCommitClickListener onCommitClickListener) {
            this.onCommitClickListener = onCommitClickListener;
        }

        public PlanViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            tip = view.findViewById(R.id.tv_tip);
            quantity = view.findViewById(R.id.tv_quantity);
            location = view.findViewById(R.id.tv_location);

            auditorOneName = view.findViewById(R.id.tv_auditor_one_name);
            auditorRoleName = view.findViewById(R.id.tv_auditor_role_name);
            auditorTwoName = view.findViewById(R.id.tv_auditor_two_name);
            auditorThreeName = view.findViewById(R.id.tv_auditor_three_name);
            auditorFourName = view.findViewById(R.id.tv_auditor_four_name);
            auditorFiveName = view.findViewById(R.id.tv_auditor_five_name);
            auditorSixName = view.findViewById(R.id.tv_auditor_six_name);

            reportStatus = view.findViewById(R.id.tv_report_status);
            boxStatus = view.findViewById(R.id.tv_box_status);
            tvboxStatus = view.findViewById(R.id.tv_box);
            tvauditModeSwitch = view.findViewById(R.id.tv_audit_mode);
            auditModeSwitch = view.findViewById(R.id.sw_audit_mode);
            rejectReason = view.findViewById(R.id.tv_reject_reason);
            rejectReasonContainer = view.findViewById(R.id.ll_reject_reason);
            commit = view.findViewById(R.id.btn_commit);
            sync = view.findViewById(R.id.btn_sync);
            home_auditor_plan_rec = view.findViewById(R.id.home_auditor_plan_rec);
            zhankai = view.findViewById(R.id.zhankai);
            icon_jiantou = view.findViewById(R.id.icon_jiantou);
            zhankai_tv = view.findViewById(R.id.zhankai_tv);
        }

        /**
         * Rebuilds the whole row from the item on every bind, including a new nested location
         * adapter and new click subscriptions. Reads item.todayReport and item.getLocationList()
         * without null checks, so both must be present.
         */
        @Override
        public void bindHolder(final HomeAuditItem _item) {
            LogUtils.d(TAG, "bindHolder: data=" + _item);
            if (_item instanceof HomeAuditPlanItem) {

                final HomeAuditPlanItem item = (HomeAuditPlanItem) _item;
                title.setText(item.reportTitle);

                // INVISIBLE rather than GONE keeps the tip's space, so rows with and without a tip
                // keep the same layout.
                if (TextUtils.isEmpty(item.tip)) {
                    tip.setVisibility(View.INVISIBLE);
                } else {
                    tip.setText(item.tip);
                    tip.setVisibility(View.VISIBLE);
                }
                location.setText(item.location);
                // A fresh adapter is made per bind, and the expand click handler below captures
                // it, so the toggle always acts on the list of the item just bound.
                HomeAuditLocationAdapter homeAuditLocationAdapter = new HomeAuditLocationAdapter(context, new ArrayList<>());
                home_auditor_plan_rec.setLayoutManager(new GridLayoutManager(context, 1));
                home_auditor_plan_rec.setAdapter(homeAuditLocationAdapter);
                List<ReportListResponse.Body.AppReportInfo.Location> locaticonList = item.getLocationList();
                List<ReportListResponse.Body.AppReportInfo.Location> locations = new ArrayList<>();
                // The expand bar appears only when more than three locations exist and its label
                // shows how many are hidden; with three or fewer it is GONE.
                if (locaticonList.size() > 3) {
                    zhankai.setVisibility(View.VISIBLE);
                    zhankai_tv.setText(getExpandAmount(locaticonList));
                } else {
                    zhankai.setVisibility(View.GONE);
                }
                // Takes at most the first three locations, indexes 0 to 2, as the collapsed list;
                // with five locations the collapsed view shows three and two stay hidden.
                if (locaticonList.size() > 0) {
                    for (int i = 0; i < locaticonList.size(); i++) {
                        if (i <= 2) {
                            locations.add(locaticonList.get(i));
                        }
                    }
                }
                Log.d("看一下这里到底有几条数据", locations.size() + "");
                homeAuditLocationAdapter.setHitDate(locations);
                // Switches between the full list and the three-item list and swaps the label and
                // arrow icon to match, flipping isZ each time.
                zhankai.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isZ) {
                            homeAuditLocationAdapter.setupDate(locaticonList);
                            zhankai_tv.setText("收起");
                            icon_jiantou.setImageResource(R.mipmap.icon_up);
                            isZ = false;
                        } else {
                            homeAuditLocationAdapter.setHitDate(locations);
                            zhankai_tv.setText(getExpandAmount(locaticonList));
                            icon_jiantou.setImageResource(R.mipmap.icon_down);
                            isZ = true;
                        }
                    }
                });

                // uncompleted
                if (item.reportStatus == 0) {
                    // Status 0 uses the stock-quantity pattern and every other status uses the
                    // stock-total pattern; both receive the same quantity value.
                    final String stock = context.getString(R.string.home_stock_quantity);
                    quantity.setText(Html.fromHtml(String.format(stock, item.quantity)));
                } else {
                    final String stock = context.getString(R.string.home_stock_total);
                    quantity.setText(Html.fromHtml(String.format(stock, item.quantity)));
                }

                // The newer auditor info list is used when it has at least one entry; otherwise
                // the older auditors list fills the same six slots, and setAuditor treats a null
                // list as empty.
                if (item.getAuditorInfoList() != null && item.getAuditorInfoList().size() >= 1) {
                    setAuditor2(item.getAuditorInfoList(), 0, auditorOneName, item.reportStatus);
                    setAuditor2(item.getAuditorInfoList(), 1, auditorTwoName, item.reportStatus);
                    setAuditor2(item.getAuditorInfoList(), 2, auditorThreeName, item.reportStatus);
                    setAuditor2(item.getAuditorInfoList(), 3, auditorFourName, item.reportStatus);
                    setAuditor2(item.getAuditorInfoList(), 4, auditorFiveName, item.reportStatus);
                    setAuditor2(item.getAuditorInfoList(), 5, auditorSixName, item.reportStatus);
                } else {
                    final List<HomeAuditPlanItem.Auditor> auditors = item.auditors;
                    setAuditor(auditors, 0, auditorOneName, item.reportStatus);
                    setAuditor(auditors, 1, auditorTwoName, item.reportStatus);
                    setAuditor(auditors, 2, auditorThreeName, item.reportStatus);
                    setAuditor(auditors, 3, auditorFourName, item.reportStatus);
                    setAuditor(auditors, 4, auditorFiveName, item.reportStatus);
                    setAuditor(auditors, 5, auditorSixName, item.reportStatus);
                }

                // Status labels, safe-box views and the audit-mode switch are updated on each bind
                // because holders are reused for other items.
                setReportStatus(reportStatus, item.reportStatus);
                setSafeBoxStatus(boxStatus, item.safeBoxStatus);
                setSafeBoxBindStatus(item.safeBoxBindStatus);
                handleAuditModeSwitch(item);

                // The commit button is hidden when the report's unite status is 1 or the user's
                // role type is 2, and shown in every other case.
                if (item.todayReport.getUniteStatus() == 1 || item.todayReport.getMyRoleType() == 2) {
                    commit.setVisibility(View.GONE);
                } else {
                    commit.setVisibility(View.VISIBLE);
                }

                final int status = item.todayReport.getReportStatus();
                // The background follows item.reportStatus, while the visibility below follows
                // todayReport's own status, so the two values come from different fields.
                commit.setBackgroundResource((item.reportStatus == 2 || item.reportStatus == 3)
                        ? R.drawable.bg_semicircle
                        : R.drawable.bg_norsemicircle);

                // Only todayReport statuses 1 to 4 show the row that holds the commit button; 0
                // and anything from 5 up hide the whole row.
                if (status > 0 && status < 5) {
                    ((View) commit.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View) commit.getParent()).setVisibility(View.GONE);
                }

                // throttleFirst lets the first tap through and drops any further taps in the next
                // 800 ms, so a quick double tap sends one commit.
                final Disposable commitDisposable = RxViewEx.clicks(commit)
                        .throttleFirst(800, TimeUnit.MILLISECONDS)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(view -> {
                            LogUtils.d(TAG, "bindHolder: commit report");

                            // Taps with any other status do nothing. The sync-first flag is
                            // checked before the network, so the sync toast wins when both apply.
                            if (item.reportStatus == 2 || item.reportStatus == 3) {

                                if (Constants.needSyncFirst) {
                                    Toast.makeText(itemView.getContext(), R.string.home_report_need_sync_first, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (!NetworkUtils.isNetworkConnected(ContextUtils.getInstance().getContext())) {
                                    mAct.showNetworkErrorDialog();
                                    return;
                                }
                                // Throws if no commit listener was set before this holder was
                                // created.
                                Preconditions.checkNotNull(onCommitClickListener);
                                onCommitClickListener.onUserClicked(item.todayReport);
                            }
                        });

                addDisposable(commitDisposable);

                // Uses the same 800 ms throttle and lifecycle binding as commit. The token is read
                // from the cache at click time rather than at bind time.
                final Disposable syncDisposable = RxViewEx.clicks(sync)
                        .throttleFirst(800, TimeUnit.MILLISECONDS)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(view -> {
                            LogUtils.d(TAG, "bindHolder: sync report");
                            if (!NetworkUtils.isNetworkConnected(ContextUtils.getInstance().getContext())) {
                                mAct.showNetworkErrorDialog();
                                return;
                            }

                            String token = (String) CacheUtils.getInstance().get("token");

                            // Passing the adapter as the PbCallback routes the use case's progress
                            // calls to showProgressDlg and setSyncProgress, which post to the
                            // activity.
                            SyncAllUseCase.Params param = SyncAllUseCase.Params.forRellySave(item.todayReport.getReportId(), HomeAuditAdapter.this, token);
                            new SyncAllUseCase().execute(new syncDataRsp(), param);
                        });
                addDisposable(syncDisposable);


                // 驳回原因
                rejectReasonContainer.setVisibility(item.isRejected ? View.VISIBLE : View.GONE);
                // The text is set even when the container is hidden, so a later item that is
                // rejected shows its own reason.
                rejectReason.setText(item.rejectedReason);

                handleItemClick(item);
            }
        }

        /**
         * Builds the expand label with the number of hidden locations: a list of 5 gives a count
         * of 5 - 3 = 2, and three or fewer give the plain label.
         */
        private String getExpandAmount(List<ReportListResponse.Body.AppReportInfo.Location> locaticonList) {
            if (locaticonList.size() > 3) {
                return "展开(" + (locaticonList.size() - 3) + ")";
            } else {
                return "展开";
            }
        }

        /**
         * Receives the sync result and asks the presenter to reload the report list either way,
         * passing whether the response was OK.
         */
        final class syncDataRsp extends DefaultObserver<SubmitReportResponse> {
            @Override
            public void onNext(SubmitReportResponse o) {
                LogUtils.d(TAG, "tmpVehicleListObserver onNext: response=" + o);
                if (o.isOk()) {
                    // Both branches reload the list; only the boolean passed to getReportList
                    // differs.
                    mAct.homePresenter.getReportList(true);
                } else {
                    mAct.homePresenter.getReportList(false);
                }
            }

            @Override
            public void onError(Throwable exception) {
                super.onError(exception);
                LogUtils.d(TAG, "onError: exception=" + exception);
            }
        }

        /**
         * Opens the report on a row tap unless its status blocks it; status 5 shows a toast
         * instead.
         */
        private void handleItemClick(HomeAuditPlanItem item) {
            LogUtils.d(TAG, "bindHolder: itemView");
            // Add click listener
            final Disposable disposable = RxViewEx.clicks(itemView)
                    .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe(view -> {
                        LogUtils.d(TAG, "bindHolder: click item");
                        if (5 == item.reportStatus) {
                            Toast.makeText(itemView.getContext(), R.string.home_report_submit_tip, Toast.LENGTH_SHORT).show();
                        } else {
                            // Statuses 6 to 9 swallow the tap, giving no toast and no listener
                            // call.
                            if (6 == item.reportStatus || 7 == item.reportStatus
                                    || 8 == item.reportStatus || 9 == item.reportStatus) {

                            } else {
                                Preconditions.checkNotNull(onItemClickListener);
                                onItemClickListener.onUserItemClicked(item.todayReport);
                            }
                        }
                    });

            addDisposable(disposable);
        }

        /**
         * Resets the switch from item.auditPatternStatus and listens only while the mode is on.
         * Turning it off is one-way: the switch is then disabled until the item comes back with
         * status 1.
         */
        private void handleAuditModeSwitch(HomeAuditPlanItem item) {
            LogUtils.d(TAG, "bindHolder: auditPatternStatus=" + item.auditPatternStatus
                    + ", safeBoxStatus=" + item.safeBoxStatus);

            // Cancelling first means the setChecked below is not seen by the subscription of the
            // item this holder showed before, which would otherwise close the audit pattern for
            // that other dealer.
            if (auditModeDisposable != null) {
                auditModeDisposable.dispose();
                auditModeDisposable = null;
            }
            auditModeSwitch.setChecked(1 == item.auditPatternStatus);

            // With any status other than 1 the switch is left unchecked with no subscription, and
            // its enabled state is whatever it was before.
            if (1 == item.auditPatternStatus) {
                auditModeSwitch.setEnabled(true);

                // RxBinding emits the current checked state on subscribe; that first value is true
                // here, so it is ignored and only a later change to off acts.
                final Disposable disposable = RxCompoundButton.checkedChanges(auditModeSwitch)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(aBoolean -> {
                            LogUtils.d(TAG, "bindHolder: audit mode status=" + String.valueOf(aBoolean));

                            // Sends the close request, disables the switch so it cannot be turned
                            // back on, and clears the item's status so a rebind shows the switch
                            // off without subscribing.
                            if (Boolean.FALSE.equals(aBoolean)) {
                                closeAuditPattern(item.todayReport.getDealerId());
                                auditModeSwitch.setEnabled(false);
                                item.auditPatternStatus = 0;
                            }
                        });

                auditModeDisposable = disposable;
                addDisposable(disposable);
            }
        }

        /**
         * Builds a request with the dealer id as a string and type 0, and sends it with the cached
         * token.
         */
        private void closeAuditPattern(int dealerId) {
            LogUtils.d(TAG, "closeAuditPattern() called with: dealerId = [" + dealerId + "]");

            AuditPatternRequest request = new AuditPatternRequest();
            request.setDealerId(String.valueOf(dealerId));
            request.setType(0);
            SubmitAuditPatternUseCase usecase = new SubmitAuditPatternUseCase();
            SubmitAuditPatternUseCase.Params params = SubmitAuditPatternUseCase.Params.forSubmit(request,  (String) CacheUtils.getInstance().get("token"));
            // A plain DefaultObserver is used, so the result is not read and the switch stays off
            // whether or not the request succeeds.
            usecase.execute(new DefaultObserver<>(), params);
        }

        /**
         * Bind status 1 hides the safe-box label, its value and the audit-mode switch with its
         * label; every other value shows them.
         */
        private void setSafeBoxBindStatus(int safeBoxBindStatus) {
            if (safeBoxBindStatus != 1) {
                showSafeBox();
            }else {
                hideSafeBox();
            }
        }

        /**
         * Status 1 shows "open" on blue and 2 shows "unbound" on gray, both with white text; any
         * other value, including 0, shows "closed" on gray with dark gray text.
         */
        private void setSafeBoxStatus(TextView reportView, int status) {
            String safeStatus;
            Drawable background;
            int color = context.getColor(R.color.font_white);

            if (status == 1) {
                safeStatus = context.getString(R.string.home_box_open);
                background = context.getDrawable(R.drawable.bg_main_label_blue);
            } else if (status == 2) {
                safeStatus = context.getString(R.string.home_box_unbound);
                background = context.getDrawable(R.drawable.bg_main_label_gray);
            } else {
                safeStatus = context.getString(R.string.home_box_close);
                background = context.getDrawable(R.drawable.bg_main_label_gray);
                color = context.getColor(R.color.font_dark_gray);
            }

            final TextView view = reportView;
            view.setText(safeStatus);
            view.setTextColor(color);
            view.setBackground(background);
        }

        /**
         * INVISIBLE keeps the views' space, so the row height stays the same whether or not a box
         * is bound.
         */
        private void hideSafeBox(){
            tvboxStatus.setVisibility(View.INVISIBLE);
            boxStatus.setVisibility(View.INVISIBLE);
            tvauditModeSwitch.setVisibility(View.INVISIBLE);
            auditModeSwitch.setVisibility(View.INVISIBLE);
        }

        private void showSafeBox(){
            tvboxStatus.setVisibility(View.VISIBLE);
            boxStatus.setVisibility(View.VISIBLE);
            tvauditModeSwitch.setVisibility(View.VISIBLE);
            auditModeSwitch.setVisibility(View.VISIBLE);
        }

        /**
         * Maps statuses 1 to 9 to their own label and color; 2, 6 and 9 use red and the others
         * green. Any other value, 0 included, shows the uncompleted label on gray with dark gray
         * text.
         */
        private void setReportStatus(TextView reportView, int status) {
            String reportStatus;
            Drawable background;
            int color = context.getColor(R.color.font_white);

            switch (status) {
                case 1:
                    reportStatus = context.getString(R.string.home_report_created);
                    background = context.getDrawable(R.drawable.bg_main_label_green);
                    break;
                case 2:
                    reportStatus = context.getString(R.string.home_report_rejected);
                    background = context.getDrawable(R.drawable.bg_main_label_red);
                    break;
                case 3:
                    reportStatus = context.getString(R.string.home_report_completed);
                    background = context.getDrawable(R.drawable.bg_main_label_green);
                    break;
                case 4:
                    reportStatus = context.getString(R.string.home_report_uncertain);
                    background = context.getDrawable(R.drawable.bg_main_label_green);
                    break;
                case 5:
                    reportStatus = context.getString(R.string.home_report_submitted);
                    background = context.getDrawable(R.drawable.bg_main_label_green);
                    break;
                case 6:
                    reportStatus = context.getString(R.string.home_report_pending);
                    background = context.getDrawable(R.drawable.bg_main_label_red);
                    break;
                case 7:
                    reportStatus = context.getString(R.string.home_report_approved);
                    background = context.getDrawable(R.drawable.bg_main_label_green);
                    break;
                case 8:
                    reportStatus = context.getString(R.string.home_report_closed);
                    background = context.getDrawable(R.drawable.bg_main_label_green);
                    break;
                case 9:
                    reportStatus = context.getString(R.string.home_report_cancelled);
                    background = context.getDrawable(R.drawable.bg_main_label_red);
                    break;
                default:
                    reportStatus = context.getString(R.string.home_report_uncompleted);
                    background = context.getDrawable(R.drawable.bg_main_label_gray);
                    color = context.getColor(R.color.font_dark_gray);
                    break;
            }

            final TextView view = reportView;
            view.setBackground(background);
            view.setText(reportStatus);
            view.setTextColor(color);
        }

        /**
         * Role 1 returns the first major auditor's name and any other role the first non-major
         * one. When no entry matches it falls back to entry 0, so an empty list throws.
         */
        private String getName(List<HomeAuditPlanItem.Auditor> auditors, int role) {
            for (int i = 0; i < auditors.size(); i ++) {
                if (auditors.get(i).isMajor && role == 1) {
                    return auditors.get(i).name;
                }
                if (!auditors.get(i).isMajor && role != 1) {
                    return auditors.get(i).name;
                }
            }
            return auditors.get(0).name;

        }

        /**
         * Fills one of the six older-style auditor slots; slots past the end of the list have
         * their parent hidden.
         */
        private void setAuditor(List<HomeAuditPlanItem.Auditor> auditors, int index, TextView auditName, int reportStatus) {
            final int size = auditors == null ? 0 : auditors.size();
            int visibility = View.GONE;

            if (index < size) {
                visibility = View.VISIBLE;
                auditName.setText(auditors.get(index).name);
            }

            // Index 0 reads auditors.get(0) only when the list has an entry. A null list counts
            // as empty.
            if (index == 0 && index < size) {
                if (!TextUtils.equals("-", auditors.get(index).name)) {
                    auditorRoleName.setText(R.string.home_auditor);
                } else {
                    auditorRoleName.setText(R.string.home_default_auditor);
                }
                // An uncompleted report always shows "-" in the first slot with the
                // default-auditor label, whatever the list holds.
                if (reportStatus == 0) {
                    auditName.setText("-");
                    auditorRoleName.setText(R.string.home_default_auditor);
                }
            }

            // The slot's parent view is what gets hidden, so the name's label goes with it. At
            // status 0 only the first slot stays visible.
            final ViewGroup container = (ViewGroup) auditName.getParent();

            if (index == 0) {
                container.setVisibility(visibility);
            } else {
                container.setVisibility(reportStatus == 0 ? View.GONE : visibility);
            }
        }
        /**
         * Moves type-1 auditors to the front, or type-0 auditors when there is no type-1, and
         * keeps the others in their order. Each match is inserted at 0, so matches end up
         * reversed: types [2, 0, 0] become [second 0, first 0, 2].
         */
        private List<ReportListResponse.Body.AppReportInfo.AuditorInfo> SortAuditor(List<ReportListResponse.Body.AppReportInfo.AuditorInfo> auditorInfoList) {
            List<ReportListResponse.Body.AppReportInfo.AuditorInfo> auditorInfos1 = new ArrayList<>();
            boolean flags = false;
            for (int i = 0; i < auditorInfoList.size(); i++) {
                if (auditorInfoList.get(i).getType() == 1) {
                    auditorInfos1.add(0, auditorInfoList.get(i));
                    flags = true;
                } else {
                    auditorInfos1.add(auditorInfoList.get(i));
                }
            }
            // Any type-1 entry ends the sort after the first pass, and type-0 entries then keep
            // their place among the rest; for types [0, 2, 1] the result is [1, 0, 2].
            if (flags) {
                return auditorInfos1;
            }
            auditorInfos1 = new ArrayList<>();
            for (int i = 0; i < auditorInfoList.size(); i++) {
                if (auditorInfoList.get(i).getType() == 0) {
                    auditorInfos1.add(0, auditorInfoList.get(i));
                } else {
                    auditorInfos1.add(auditorInfoList.get(i));
                }
            }
            return auditorInfos1;
        }

        // With no type-1 auditor, a type-0 auditor is shown as "-".
        private String getDisplayName(List<ReportListResponse.Body.AppReportInfo.AuditorInfo> auditors, int index) {
            // The index must be below the list size. One type-1 entry anywhere makes every slot
            // show its real user name.
            for (ReportListResponse.Body.AppReportInfo.AuditorInfo a : auditors) {
                if (a.getType() == 1) {
                    return auditors.get(index).getUserName();
                }
            }
            return auditors.get(index).getType() == 0 ? "-" : auditors.get(index).getUserName();
        }

        /**
         * Fills one slot from the newer auditor info list. The caller only calls this for a
         * non-empty list, so index 0 is always in range.
         */
        private void setAuditor2(List<ReportListResponse.Body.AppReportInfo.AuditorInfo> auditors, int index, TextView auditName, int reportStatus) {
            final int size = auditors.size();
            int visibility = View.GONE;

            // The sort runs again for each of the six slot calls; it returns a new list of the
            // same length, so the unsorted size still bounds the index.
            List<ReportListResponse.Body.AppReportInfo.AuditorInfo> auditorList = SortAuditor(auditors);

            // The "-" shown for a type-0 auditor makes index 0 show the default-auditor role label when
            // no type-1 auditor is present.
            if (index < size) {
                visibility = View.VISIBLE;
                auditName.setText(getDisplayName(auditorList, index));
            }

            if (index == 0) {
                if (!TextUtils.equals("-", getDisplayName(auditorList, index))) {
                    auditorRoleName.setText(R.string.home_auditor);
                } else {
                    auditorRoleName.setText(R.string.home_default_auditor);
                }
                if (reportStatus == 0) {
                    auditName.setText("-");
                    auditorRoleName.setText(R.string.home_default_auditor);
                }
            }

            final ViewGroup container = (ViewGroup) auditName.getParent();

            if (index == 0) {
                container.setVisibility(visibility);
            } else {
                container.setVisibility(reportStatus == 0 ? View.GONE : visibility);
            }
        }
    }

    /**
     * Static, so it only uses its own view and the context from ItemViewHolder.
     */
    static class TitleViewHolder extends ItemViewHolder {

        TextView title;

        public TitleViewHolder(View view) {
            super(view);
            // The inflated layout's root must itself be a TextView, or this cast throws when the
            // holder is created.
            title = (TextView) view;
        }

        @Override
        public void bindHolder(final HomeAuditItem item) {
            if (item instanceof HomeAuditTitleItem) {
                final HomeAuditTitleItem data = (HomeAuditTitleItem) item;
                title.setText(data.title);
                int textColor, bgColor;

                // Today's title gets the today text color on the blue background; other titles get
                // dark gray text on a transparent background.
                if (data.isToday) {
                    textColor = context.getColor(R.color.home_audit_today);
                    bgColor = context.getColor(R.color.product_blue);
                } else {
                    textColor = context.getColor(R.color.font_dark_gray);
                    bgColor = context.getColor(R.color.transparent);
                }

                title.setTextColor(textColor);
                title.setBackgroundColor(bgColor);
            }
        }

    }

    /**
     * Base for every row holder: keeps the view's context for resource lookups and a lifecycle
     * provider the adapter sets before the first bind.
     */
    abstract static class ItemViewHolder extends RecyclerView.ViewHolder {

        protected Context context;

        protected LifecycleProvider<Lifecycle.Event> provider;

        protected ItemViewHolder(@NonNull final View itemView) {
            super(itemView);
            // The context is read once from the item view, so each holder uses the context it was
            // created with.
            context = itemView.getContext();
        }

        public abstract void bindHolder(final HomeAuditItem item);

        /**
         * The provider stays null until the adapter calls this, so binding code that uses it must
         * run after onCreateViewHolder returns.
         */
        public void setProvider(final LifecycleProvider<Lifecycle.Event> provider) {
            this.provider = provider;
        }
    }
}
