/*
 * Renders the mixed home-screen list, choosing each row's holder from the item's integer type (1
 * day title, 2 today's audit plan, 3 tomorrow's plan, 4 pending title, 5 pending vehicle item; any
 * other type gets a blank view). onCreateViewHolder builds a holder, copies the adapter's
 * lifecycle provider and listeners into it, and onBindViewHolder hands the item at that position
 * to the holder's bindHolder, which casts it to the model it expects and fills its views. Click
 * and list subscriptions made while binding end at the provider's ON_DESTROY and are all collected
 * in one adapter-wide CompositeDisposable that dispose() clears. Listeners reach a holder only
 * when it is created, so they must be set on the adapter before the list first lays out its rows.
 */
package com.accenture.dealer.presentation.view.adapter;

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
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.QueryNoSignalListResponse;
import com.accenture.common.domain.entiry.response.ReportListResponse;
import com.accenture.common.presentation.model.HomeAuditItem;
import com.accenture.common.presentation.model.HomeAuditPlanItem;
import com.accenture.common.presentation.model.PbCallback;
import com.accenture.common.presentation.util.DateFormatUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.model.HomeAuditPlanTomorrowItem;
import com.accenture.dealer.presentation.model.HomeAuditTitleItem;
import com.accenture.dealer.presentation.model.HomePendingItem;
import com.accenture.dealer.presentation.view.activity.HomeActivity;
import com.fernandocejas.arrow.checks.Preconditions;
import com.google.common.base.Joiner;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class HomeAuditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PbCallback {
    private static final String TAG = "HomeAuditAdapter";
    /**
     * The list read by getItemCount, getItemViewType and onBindViewHolder. It is held by reference
     * and replaced as a whole by addList, and it must never be null because getItemCount calls
     * size() on it.
     */
    private List<HomeAuditItem> items;
    private OnItemClickListener onItemClickListener;
    /**
     * Shared by every holder through addDisposable. Once dispose() has run, a CompositeDisposable
     * disposes anything added later at once, so bindings made after that point get no live click
     * handling.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final LifecycleProvider<Lifecycle.Event> provider;
    private onPendingItemClickListener onPendingItemClickListener;
    private OnCommitClickListener onCommitClickListener;
    static {
        // Runs once when the class loads and turns on debug output for this tag, which the log
        // calls throughout the adapter use.
        LogUtils.setDebug(TAG, true);
    }
    private HomeActivity mAct;
    /**
     * The list is stored as given, not copied, so changes the caller makes to it show up only
     * after a notify call such as addList.
     */
    public HomeAuditAdapter(HomeActivity mAct, LifecycleProvider<Lifecycle.Event> provider, List<HomeAuditItem> items) {
        this.provider = provider;
        this.items = items;
        this.mAct = mAct;
    }

    /**
     * Ends every subscription made during binding. The isDisposed check keeps a second call from
     * doing anything, and the container cannot be reused afterwards.
     */
    public void dispose() {
        LogUtils.d(TAG, "dispose: ");
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    /**
     * Called from the inner holder classes, so all of their subscriptions end up in the one
     * adapter-wide container. A null disposable fails the precondition check.
     */
    private void addDisposable(Disposable disposable) {
        Preconditions.checkNotNull(disposable);
        Preconditions.checkNotNull(disposables);
        disposables.add(disposable);
    }

    /**
     * A null list is ignored and the current rows stay as they are. Otherwise the reference is
     * swapped and notifyDataSetChanged rebinds every visible row.
     */
    public void addList(List<HomeAuditItem> list) {
        if (list != null) {
            this.items = list;
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LogUtils.d(TAG, "onCreateViewHolder: viewType=" + viewType);
        LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        ItemViewHolder holder;
        switch (viewType) {
            case 1:
                holder = new TitleViewHolder(from.inflate(R.layout.item_home_audit_title_dealer, viewGroup, false));
                break;
            case 2:
                PlanViewHolder planViewHolder = new PlanViewHolder(from.inflate(R.layout.item_home_audit_plan_dealer, viewGroup, false));
                // The listeners are copied into the holder here. Setting a new listener on the
                // adapter later does not reach holders that already exist.
                planViewHolder.setOnItemClickListener(onItemClickListener);
                planViewHolder.setOnCommitClickListener(onCommitClickListener);
                holder = planViewHolder;
                break;
            case 3:
                holder = new TomorrowPlanViewHolder(from.inflate(R.layout.item_home_audit_tomorrow_plan_dealer, viewGroup, false));
                break;
            case 4:
                holder = new PendingTitleViewHolder(from.inflate(R.layout.item_home_pending_title_dealer, viewGroup, false));
                break;
            case 5:
                PendingItemViewHolder pendingItemViewHolder = new PendingItemViewHolder(from.inflate(R.layout.item_apr_pending, viewGroup, false));
                // As with the plan holder, only the listener set at creation time is used. This
                // holder's click handler checks it for null.
                pendingItemViewHolder.setOnPendingItemClickListener(onPendingItemClickListener);
                holder = pendingItemViewHolder;
                break;
            // Types other than 1 to 5 still get a holder, so the RecyclerView always has a view to
            // show and an unknown type only logs when bound.
            default:
                // The anonymous holder is built over a new blank view.
                holder = new ItemViewHolder(new View(viewGroup.getContext())) {
                    @Override
                    public void bindHolder(HomeAuditItem data) {
                        LogUtils.d(TAG, "bindHolder: ");
                    }
                };
                break;
        }
        // Every holder gets the provider because the bind methods call provider.bindUntilEvent. A
        // null provider would fail in those holders at bind time, not here.
        holder.setProvider(provider);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // All holders made by onCreateViewHolder extend ItemViewHolder. The instanceof check only
        // guards the cast, and each bindHolder checks the item's own class in turn.
        if (holder instanceof ItemViewHolder) ((ItemViewHolder) holder).bindHolder(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The same type field decides both which holder is built and which bindHolder receives the
        // item, so items and holder types must agree.
        return items.get(position).type;
    }

    /**
     * Base holder. It keeps the item view's context for resource lookups, and the provider is
     * filled in by the adapter after construction but before any bind.
     */
    abstract static class ItemViewHolder extends RecyclerView.ViewHolder {
        protected Context context;
        protected LifecycleProvider<Lifecycle.Event> provider;

        protected ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.context = itemView.getContext();
        }

        public abstract void bindHolder(HomeAuditItem data);

        public void setProvider(LifecycleProvider<Lifecycle.Event> provider) {
            this.provider = provider;
        }
    }

    /**
     * The inflated title layout's root view is itself the TextView, hence the direct cast in the
     * constructor.
     */
    static class TitleViewHolder extends ItemViewHolder {
        TextView title;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            title = (TextView) itemView;
        }

        @Override
        public void bindHolder(HomeAuditItem data) {
            // Both branches set the text and background colours, so a recycled holder never keeps
            // the highlight of a row it showed earlier.
            if (data instanceof HomeAuditTitleItem) {
                HomeAuditTitleItem item = (HomeAuditTitleItem) data;
                title.setText(item.title);
                int titleTextColor;
                int titleBgColor;
                if (item.isToday) {
                    titleTextColor = context.getColor(R.color.home_audit_today);
                    titleBgColor = context.getColor(R.color.product_blue);
                } else {
                    titleTextColor = context.getColor(R.color.font_dark_gray);
                    titleBgColor = context.getColor(R.color.transparent);
                }

                title.setTextColor(titleTextColor);
                title.setBackgroundColor(titleBgColor);
            }
        }
    }

    /**
     * An inner, non-static class so that bindHolder can call the adapter's addDisposable. It shows
     * one plan: title, tip, quantity, a grid of locations, up to six auditors, status labels, the
     * safe-box state, an audit-mode switch and a commit button.
     */
    class PlanViewHolder extends ItemViewHolder {
        TextView title;
        TextView tip;
        TextView quantity;
        TextView location;
        TextView auditorOneName;
        TextView auditorRoleName;
        TextView auditorTwoName;
        TextView auditorThreeName;
        TextView auditorFourName;
        TextView auditorFiveName;
        TextView auditorSixName;
        TextView reportStatus;
        TextView boxStatus;
        TextView tvboxStatus;
        TextView tvauditModeSwitch;
        TextView rejectReason;
        Switch auditModeSwitch;
        View rejectReasonContainer;
        Button commit;
        /**
         * Expand state of the location grid. True means collapsed, showing at most the first six
         * locations. The click handler flips it.
         */
        public boolean isZ = true;
        private OnItemClickListener onItemClickListener;
        private OnCommitClickListener onCommitClickListener;
        /**
         * The location grid and the expand control (container, arrow icon and label) that switches
         * it between a short list and the full list.
         */
        private final RecyclerView home_auditor_plan_rec;
        private final LinearLayout zhankai;
        private final ImageView icon_jiantou;
        private final TextView zhankai_tv;

        public PlanViewHolder(@NonNull View itemView) {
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
            //        展开收起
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
                // INVISIBLE rather than GONE, so an empty tip still keeps its space in the layout.
                if (TextUtils.isEmpty(item.tip)) {
                    tip.setVisibility(View.INVISIBLE);
                } else {
                    tip.setText(item.tip);
                    tip.setVisibility(View.VISIBLE);
                }
                location.setText(item.location);

                //展开收起
                HomeAuditLocationAdapter homeAuditLocationAdapter = new HomeAuditLocationAdapter(context, new ArrayList<>());
                // A new location adapter is created on every bind with a three-column grid, so six
                // locations fill exactly two rows.
                home_auditor_plan_rec.setLayoutManager(new GridLayoutManager(context, 3));
                home_auditor_plan_rec.setAdapter(homeAuditLocationAdapter);
                List<ReportListResponse.Body.AppReportInfo.Location> locaticonList = item.getLocationList();
                List<ReportListResponse.Body.AppReportInfo.Location> hitDate = new ArrayList<>();
                // getLocationList must not return null here. The expand control is shown when
                // there are more locations than the short list can hold.
                if (locaticonList.size() > 6) {
                    zhankai.setVisibility(View.VISIBLE);
                } else if (locaticonList.size() < 6) {
                    zhankai.setVisibility(View.GONE);
                }
                if (locaticonList.size() > 0) {
                    // Copies at most the first six locations (indices 0 to 5) into the short list.
                    // For example, eight locations give a short list of six, and expanding shows
                    // all eight.
                    for (int i = 0; i < locaticonList.size(); i++) {
                        if (i <= 5) {
                            hitDate.add(locaticonList.get(i));
                        }
                    }
                }
                Log.d("看一下这里到底有几条数据", hitDate.size() + "");
                homeAuditLocationAdapter.setHitDate(hitDate);
                // The listener captures this bind's full and short lists. Expanding hands the full
                // list to the grid, collapsing hands back the first six, and the label and arrow
                // icon switch each time.
                zhankai.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isZ) {
                            homeAuditLocationAdapter.setupDate(locaticonList);
                            zhankai_tv.setText("收起");
                            icon_jiantou.setImageResource(R.mipmap.icon_up);
                            isZ = false;
                        } else {
                            homeAuditLocationAdapter.setHitDate(hitDate);
                            zhankai_tv.setText("展开");
                            icon_jiantou.setImageResource(R.mipmap.icon_down);
                            isZ = true;
                        }
                    }
                });
                // Status 0 uses the stock-quantity format and any other status uses the
                // stock-total format. The formatted string goes through Html.fromHtml, so the
                // format resource may carry markup around the number.
                if (item.reportStatus == 0) {
                    String format = context.getString(R.string.home_stock_quantity);
                    quantity.setText(Html.fromHtml(String.format(format, item.quantity)));
                } else {
                    String format = context.getString(R.string.home_stock_total);
                    quantity.setText(Html.fromHtml(String.format(format, item.quantity)));
                }

                // auditors must not be null. There are six fixed slots. For example, two auditors
                // fill slots 0 and 1 and hide the rows of slots 2 to 5.
                List<HomeAuditPlanItem.Auditor> auditors = item.auditors;
                setAuditor(auditors, 0, auditorOneName);
                setAuditor(auditors, 1, auditorTwoName);
                setAuditor(auditors, 2, auditorThreeName);
                setAuditor(auditors, 3, auditorFourName);
                setAuditor(auditors, 4, auditorFiveName);
                setAuditor(auditors, 5, auditorSixName);

                // The report status sets the status label text and colour. The safe-box status
                // sets the box label, and the bind status decides whether the box label and its
                // caption show.
                setReportStatus(reportStatus, item.reportStatus);
                setSafeBoxStatus(boxStatus, item.safeBoxStatus);
                setSafeBoxBindStatus(item.safeBoxBindStatus);

                LogUtils.d(TAG, "bindHolder: auditPatternStatus=" + item.auditPatternStatus + ", safeBoxStatus=" + item.safeBoxStatus);
                // The switch is checked only when auditPatternStatus is exactly 1. Any other value
                // leaves it unchecked.
                auditModeSwitch.setChecked(1 == item.auditPatternStatus);
                if (item.canCommit) {
                    commit.setVisibility(View.VISIBLE);
                } else {
                    commit.setVisibility(View.GONE);
                }
                // Each bind adds another commit-click subscription to the shared container. It
                // ends when the provider reaches ON_DESTROY or dispose() is called.
                Disposable disposable = RxViewEx.clicks(commit)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(o -> {
                            LogUtils.d(TAG, "bindHolder: commit report");
                            // A commit click throws if no commit listener had been set on the
                            // adapter when this holder was created.
                            Preconditions.checkNotNull(onCommitClickListener);
                            onCommitClickListener.onUserClicked(item.todayReport);
                        });
                addDisposable(disposable);

                if (item.isRejected) {
                    rejectReasonContainer.setVisibility(View.VISIBLE);
                } else {
                    rejectReasonContainer.setVisibility(View.GONE);
                }
                // The reason text is set even while its container is hidden.
                rejectReason.setText(item.rejectedReason);

                LogUtils.d(TAG, "bindHolder: itemView");
                Disposable itemDisposable = RxViewEx.clicks(itemView)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(o -> {
                            LogUtils.d(TAG, "bindHolder: click item");
                            // Status 5, which setReportStatus labels as home_report_submitted,
                            // only shows a toast. Every other status passes the report to the item
                            // listener, which must have been set before the holder was created.
                            if (5 == item.reportStatus) {
                                Toast.makeText(itemView.getContext(), R.string.home_report_submit_tip, Toast.LENGTH_SHORT).show();
                            } else {
                                Preconditions.checkNotNull(onItemClickListener);
                                onItemClickListener.onUserItemClicked(item.todayReport);
                            }
                        });
                addDisposable(itemDisposable);
            }
        }

        /**
         * Only 0 shows the box caption and status label. Any other value hides both as INVISIBLE,
         * so they keep their space.
         */
        private void setSafeBoxBindStatus(int safeBoxBindStatus) {
            if (safeBoxBindStatus == 0) {
                showSafeBox();
            } else {
                hideSafeBox();
            }
        }

        /**
         * 1 gives the open text on a blue label and 2 the unbound text on a gray label, both in
         * white. Any other value, 0 included, gives the closed text in dark gray on gray.
         */
        private void setSafeBoxStatus(TextView tv, int safeBoxStatus) {
            String status;
            Drawable background;
            int fontColor = context.getColor(R.color.font_white);
            if (safeBoxStatus == 1) {
                status = context.getString(R.string.home_box_open);
                background = context.getDrawable(R.drawable.bg_main_label_blue);
            } else if (safeBoxStatus == 2) {
                status = context.getString(R.string.home_box_unbound);
                background = context.getDrawable(R.drawable.bg_main_label_gray);
            } else {
                status = context.getString(R.string.home_box_close);
                fontColor = context.getColor(R.color.font_dark_gray);
                background = context.getDrawable(R.drawable.bg_main_label_gray);
            }

            tv.setText(status);
            tv.setTextColor(fontColor);
            tv.setBackground(background);
        }

        private void showSafeBox() {
            tvboxStatus.setVisibility(View.VISIBLE);
            boxStatus.setVisibility(View.VISIBLE);
        }

        private void hideSafeBox() {
            tvboxStatus.setVisibility(View.INVISIBLE);
            boxStatus.setVisibility(View.INVISIBLE);
        }

        /**
         * 1, 3 and 5 get green labels, 2 red and 4 yellow, all with white text. Any other value, 0
         * included, shows the uncompleted text in dark gray on gray. For example, status 2 shows
         * the rejected text in white on red.
         */
        private void setReportStatus(TextView tv, int status) {
            String statusStr;
            Drawable background;
            int fontColor = context.getColor(R.color.font_white);
            switch (status) {
                case 1:
                    statusStr = context.getString(R.string.home_report_created);
                    background = context.getDrawable(R.drawable.bg_main_label_green);
                    break;
                case 3:
                    statusStr = context.getString(R.string.home_report_completed);
                    background = context.getDrawable(R.drawable.bg_main_label_green);
                    break;
                case 4:
                    statusStr = context.getString(R.string.home_report_uncertain);
                    background = context.getDrawable(R.drawable.bg_main_label_yellow);
                    break;
                case 2:
                    statusStr = context.getString(R.string.home_report_rejected);
                    background = context.getDrawable(R.drawable.bg_main_label_red);
                    break;
                case 5:
                    statusStr = context.getString(R.string.home_report_submitted);
                    background = context.getDrawable(R.drawable.bg_main_label_green);
                    break;
                default:
                    statusStr = context.getString(R.string.home_report_uncompleted);
                    fontColor = context.getColor(R.color.font_dark_gray);
                    background = context.getDrawable(R.drawable.bg_main_label_gray);
                    break;
            }

            tv.setText(statusStr);
            tv.setTextColor(fontColor);
            tv.setBackground(background);
        }

        /**
         * Visibility is applied to the name's parent, not to the TextView, so each auditor name
         * must sit inside its own ViewGroup row in the layout. A slot past the list's end keeps
         * its old text but its row is GONE.
         */
        private void setAuditor(List<HomeAuditPlanItem.Auditor> list, int index, TextView name) {
            int visibility;
            if (index < list.size()) {
                visibility = View.VISIBLE;
                name.setText(list.get(index).name);
            } else {
                visibility = View.GONE;
            }
            // Index 0 also sets the role label: a name of exactly "-" picks the default auditor
            // text, any other name the auditor text. It is skipped when the list holds no
            // auditor.
            if (index == 0 && index < list.size()) {
                if (!TextUtils.equals("-",list.get(index).name)) {
                    auditorRoleName.setText(R.string.home_auditor);
                } else {
                    auditorRoleName.setText(R.string.home_default_auditor);
                }
            }
            ((ViewGroup) name.getParent()).setVisibility(visibility);
        }

        /**
         * Called only from onCreateViewHolder, with the adapter's listener at that moment.
         */
        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public void setOnCommitClickListener(OnCommitClickListener onCommitClickListener) {
            this.onCommitClickListener = onCommitClickListener;
        }
    }

    /**
     * Shows tomorrow's plan in plain form. Unlike the today holder, it always uses the
     * stock-quantity format and joins the auditor names into one line.
     */
    class TomorrowPlanViewHolder extends ItemViewHolder {
        TextView title;
        TextView tip;
        TextView quantity;
        TextView location;
        TextView auditors;

        public TomorrowPlanViewHolder(@NonNull View itemView) {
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
                String format = context.getString(R.string.home_stock_quantity);
                quantity.setText(Html.fromHtml(String.format(format, item.quantity)));

                // A null list leaves the auditors text as it was.
                if (item.auditors != null) {
                    // fromIterable has no scheduler here, so the names are mapped, gathered and
                    // joined on the calling thread before subscribe returns. For example, auditors
                    // named alpha and beta give "alpha, beta", and an empty list gives an empty
                    // string. Joiner throws on a null name.
                    Disposable disposable = Observable.fromIterable(item.auditors)
                            .map(new Function<HomeAuditPlanItem.Auditor, String>() {
                                @Override
                                public String apply(HomeAuditPlanItem.Auditor auditor) throws Throwable {
                                    return auditor.name;
                                }
                            })
                            .toList()
                            .subscribe(new Consumer<List<String>>() {
                                @Override
                                public void accept(List<String> strings) throws Throwable {
                                    auditors.setText(Joiner.on(", ").join(strings));
                                }
                            });
                    addDisposable(disposable);
                }
            }
        }
    }

    /**
     * Binding only logs, so the title shows whatever text the inflated layout defines.
     */
    static class PendingTitleViewHolder extends ItemViewHolder {
        TextView title;

        public PendingTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            title = (TextView) itemView;
        }

        @Override
        public void bindHolder(HomeAuditItem data) {
            LogUtils.d(TAG, "PendingTitle bindHolder: data=" + data);
        }
    }

    /**
     * Shows one pending vehicle-check record (type, date, dealer name, VIN, action state, remark)
     * and passes the record to the pending listener when the row is clicked.
     */
    class PendingItemViewHolder extends ItemViewHolder {
        TextView title;
        TextView date;
        TextView address;
        TextView vin;
        TextView act;
        TextView reason;

        Group reasonGroup;
        private onPendingItemClickListener onPendingItemClickListener;
        public PendingItemViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            date = itemView.findViewById(R.id.tv_date);
            address = itemView.findViewById(R.id.tv_address);
            vin = itemView.findViewById(R.id.tv_vin);
            act = itemView.findViewById(R.id.tv_act);
            reason = itemView.findViewById(R.id.tv_reason);
            reasonGroup = itemView.findViewById(R.id.reason_group);
        }

        @Override
        public void bindHolder(HomeAuditItem data) {
            if (data instanceof HomePendingItem) {
                HomePendingItem item = (HomePendingItem) data;
                QueryNoSignalListResponse.VehicleCheckInfoBean vehicleCheckInfoBean = item.vehicleCheckInfoBean;
                LogUtils.d(TAG, "HomePendingItem bindHolder: item=" + vehicleCheckInfoBean);
                // A record with no check bean returns before any view is touched or any click is
                // subscribed.
                if (vehicleCheckInfoBean == null) {
                    //TODO：数据错误处理方式待定
                    return;
                }

                Disposable disposable = RxViewEx.clicks(itemView)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(o -> {
                            // Unlike the plan holder, a missing listener just makes the click do
                            // nothing.
                            if (onPendingItemClickListener != null) {
                                onPendingItemClickListener.onPendingItemClicked(vehicleCheckInfoBean);
                            }
                        });
                addDisposable(disposable);
                setTitle(vehicleCheckInfoBean.getInfoType());
                // The bean's identification timestamp is formatted with the pattern yyyy/MM/dd.
                date.setText(DateFormatUtils.timeStamp2Date(vehicleCheckInfoBean.getIdentificationDate(), "yyyy/MM/dd"));
                address.setText(vehicleCheckInfoBean.getDealerName());
                setVin(vehicleCheckInfoBean.getVin());
                setAct(vehicleCheckInfoBean.getInfoStatus());
                setReason(vehicleCheckInfoBean.getRemark());
            }
        }

        /**
         * A null or empty remark hides the whole reason group. Otherwise the group is shown with
         * the remark text.
         */
        private void setReason(String remark) {
            if (TextUtils.isEmpty(remark)) reasonGroup.setVisibility(View.GONE);
            else {
                reasonGroup.setVisibility(View.VISIBLE);
                reason.setText(remark);
            }
        }

        /**
         * Statuses 0 to 4 each map to an action string. resId stays 0 for any other value, and
         * then the act text is left as it was.
         */
        private void setAct(int infoStatus) {
            int resId = 0;
            switch (infoStatus) {
                case 0:
                    resId = R.string.approval_act_pending;
                    break;
                case 1:
                    resId = R.string.approval_act_submit;
                    break;
                case 2:
                    resId = R.string.approval_act_reject;
                    break;
                case 3:
                    resId = R.string.approval_act_confirm;
                    break;
                case 4:
                    resId = R.string.approval_act_violation;
                    break;
                default:
                    break;
            }
            if (resId > 0) {
                act.setText(resId);
            }
        }

        /**
         * The VIN is put into the rfid_vin format string and parsed as HTML, like the quantity
         * lines.
         */
        private void setVin(String vin) {
            String vinTitle = context.getString(R.string.rfid_vin);
            this.vin.setText(Html.fromHtml(String.format(vinTitle, vin)));
        }

        /**
         * Types 1 to 3 map to their titles. Any other type clears the title to an empty string,
         * unlike setAct, which leaves old text in place.
         */
        private void setTitle(int infoType) {
            LogUtils.d(TAG, "setTitle() called with: infoType = [" + infoType + "]");
            int titleId = 0;
            switch (infoType) {
                case 1:
                    titleId = R.string.no_signal_title;
                    break;
                case 2:
                    titleId = R.string.long_gps_title;
                    break;
                case 3:
                    titleId = R.string.invoice_submit_title;
                    break;
                default:
                    LogUtils.d(TAG, "setTitle: infoType is invalid!!");
                    break;
            }

            if (titleId > 0) {
                title.setText(titleId);
            } else {
                title.setText("");
            }
        }

        /**
         * Called only from onCreateViewHolder with the adapter's listener at that time.
         */
        public void setOnPendingItemClickListener(onPendingItemClickListener onPendingItemClickListener) {
            this.onPendingItemClickListener = onPendingItemClickListener;
        }
    }

    /**
     * Affects only holders created after this call, because each holder keeps its own copy.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        LogUtils.d(TAG, "setOnItemClickListener: ");
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnPendingItemClickListener(onPendingItemClickListener onPendingItemClickListener) {
        this.onPendingItemClickListener = onPendingItemClickListener;
    }

    public void setOnCommitClickListener(OnCommitClickListener onCommitClickListener) {
        this.onCommitClickListener = onCommitClickListener;
    }

    /**
     * Receives the plan's today report when a plan row is clicked and its status is not 5.
     */
    public interface OnItemClickListener { // interface for onClicking Item
        void onUserItemClicked(ReportListResponse.Body.AppReportInfo report);
    }

    /**
     * Receives the vehicle-check bean of a clicked pending row. Clicks on rows whose bean is null
     * are never subscribed.
     */
    public interface onPendingItemClickListener { // interface for onClicking Item
        void onPendingItemClicked(QueryNoSignalListResponse.VehicleCheckInfoBean vehicleCheckInfoBean);
    }


    /**
     * Receives the plan's today report when its commit button is clicked. The button is visible
     * only when canCommit is true.
     */
    public interface OnCommitClickListener {
        void onUserClicked(ReportListResponse.Body.AppReportInfo report);
    }

    /**
     * The progress callbacks do nothing in the adapter itself and go straight to the static dialog
     * helpers in Constants.
     */
    @Override
    public void showProgressDlg() {
        Constants.showProgressDialog();
    }

    @Override
    public void setSyncProgress(int _progress) {
        Constants.setSyncProgress(_progress);
    }
}
