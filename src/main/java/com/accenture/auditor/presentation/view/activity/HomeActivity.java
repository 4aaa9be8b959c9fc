/*
 * Drives the home screen of the auditor app. It lists audit plans in a pull-to-refresh list,
 * starts a QR scan to open a safe box, and shows bottom and center dialogs for choosing a role,
 * creating a report and opening audit mode. The activity is a passive view for HomePresenter: it
 * creates the presenter in onCreate and calls it on every refresh, click and dialog button, and
 * the presenter answers through HomeView methods such as renderPlan and the show/close dialog
 * pairs. Each resume calls refreshData, which fires the same listener a swipe would, and each
 * non-null renderPlan builds a new adapter over the shared auditItems list. A scan result comes
 * back through onActivityResult and leads to the audit mode dialog or the failure dialog.
 */
package com.accenture.auditor.presentation.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.accenture.auditor.R;
import com.accenture.auditor.presentation.presenter.HomePresenter;
import com.accenture.auditor.presentation.view.HomeView;
import com.accenture.auditor.presentation.view.adapter.HomeAuditAdapter;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.accenture.common.dialog.MyProgressDialog;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.SubmitReportResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.presentation.model.HomeAuditItem;
import com.accenture.common.presentation.model.HomeAuditPlanItem;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.shaohui.bottomdialog.BaseBottomDialog;
import me.shaohui.bottomdialog.BottomDialog;

/**
 * The presenter callbacks rely on state held here. auditItems is the one list the adapters are
 * built over, so renderPlan refills it in place instead of replacing it.
 */
public class HomeActivity extends BaseActivity implements HomeView {

    private static final String TAG = "HomeActivity";
    private HomeAuditAdapter homeAuditAdapter;
    private boolean permissionsRequested = false;
    /**
     * This list is passed to each HomeAuditAdapter created in initPlanList. renderPlan refills it
     * in place and then notifies the adapter, and openSafe reads its size.
     */
    private final List<HomeAuditItem> auditItems = new ArrayList<>();
    private RecyclerView rvPlan;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private MyProgressDialog myProgressDialog;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    /**
     * This stays null until the first initPlanList call. Once it is set, later calls skip adding
     * another layout manager and another SpaceItemDecoration; RecyclerView adds up the offsets of
     * every decoration, so a second one would double the gaps.
     */
    private RecyclerView.LayoutManager rvPlanlayout = null;
    /**
     * These extra keys are read from the result intent of the safe box scan.
     * RESULT_SAFE_BOX_RESULT is checked on RESULT_OK, and the two error keys on RESULT_CANCELED.
     */
    public static final String RESULT_SAFE_BOX_RESULT = "SafeBoxResult";
    public static final String RESULT_SAFE_BOX_ERR_CODE = "SafeBoxErrCodeResult";
    public static final String RESULT_SAFE_BOX_ERR_MSG = "SafeBoxErrMsgResult";
    /**
     * openSafe passes this code to startActivityForResult and also as the "QrScan" extra.
     * onActivityResult ignores every other request code, including 606 from goReport.
     */
    public static final int REQUEST_CODE_SAFE_BOX = 100;
    /**
     * A cancelled scan leads to the failure dialog only when its error code is this value.
     */
    public static final int OPEN_SAFE_BOX_FAILURE = 200;
    static {
        // Runs once when the class is loaded, so debug logging for this tag is on before any
        // instance logs.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Each of these fields holds the last dialog shown by its show method, so the matching close
     * method can dismiss it. Showing again overwrites the reference, and a close call does nothing
     * while the field is null.
     */
    private BaseBottomDialog openAuditModeDialog;
    private BaseBottomDialog auditTipDialog;
    private BaseBottomDialog openSafeBoxFailDialog;

    private BaseBottomDialog createReportDialog;
    private BaseBottomDialog chooseRoleDialog;
    private BaseBottomDialog roleReportDialog;

    public HomePresenter homePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setDark(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The presenter is registered as a lifecycle observer so it receives this activity's
        // lifecycle events. It must exist before init runs, because the refresh listener and the
        // greeting timer call it.
        homePresenter = new HomePresenter(this, provider);
        LifecycleOwner lifecycleOwner = this;
        Lifecycle lifecycle = lifecycleOwner.getLifecycle();
        lifecycle.addObserver(homePresenter);
        // init runs after setContentView because it looks up views by id. mySwipeRefreshLayout is
        // assigned only in init, which is why refreshData checks it for null.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for the permissions on the first resume only, so closing the prompt does not bring
        // it back. The result is ignored here; openSafe makes its own camera request and only it
        // reacts to a refusal.
        if (!permissionsRequested) {
            permissionsRequested = true;
            new RxPermissions(this).request(Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION).subscribe();
        }
        LogUtils.d(TAG, "Auditor call onResume");
        // Each resume reloads the plans, including the first resume after onCreate. So coming back
        // from the scanner, the report screen or other screens refreshes the list.
        refreshData();
    }

    /**
     * Acts like a swipe. It posts to the layout's queue so the spinner turns on after the view is
     * attached, then calls the same listener a user swipe would. Without a network it returns
     * silently, whereas a manual swipe shows the network error dialog.
     */
    private void refreshData() {
        if (mySwipeRefreshLayout == null) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(context())) {
            return;
        }
        mySwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mySwipeRefreshLayout.setRefreshing(true);
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the safe box scan result is handled. RESULT_OK reloads the report list and may open
        // the audit mode dialog, RESULT_CANCELED may show the failure dialog, and any other result
        // code is ignored.
        if (REQUEST_CODE_SAFE_BOX == requestCode) {
            if (resultCode == Activity.RESULT_CANCELED) {
                onActivityResult4SafeboxCancel(data);
            } else if (Activity.RESULT_OK == resultCode) {
                onActivityResult4SafeboxOk(data);
            }
        }
    }

    /**
     * Reloads the report list with false, whereas the tip and submit-success paths pass true. A
     * null intent or a missing extra counts as result 0, which opens the audit mode dialog, with
     * dealerId 0 when that extra is absent too. For example, SafeBoxResult=1 skips the dialog, and
     * a null intent shows it with dealerId 0.
     */
    private void onActivityResult4SafeboxOk(Intent data) {
        if (homePresenter != null) {
            homePresenter.getReportList(false);
        }
        int resultCode = 0;
        if (null != data) {
            resultCode = data.getIntExtra(RESULT_SAFE_BOX_RESULT, 0);
        }

        int dealerId = null != data ? data.getIntExtra("dealerId", 0) : 0;

        if (resultCode == 0) {
            showOpenAuditModeDialog(dealerId);
        }
    }

    /**
     * Only error code 200 leads to the failure dialog, which then shows the intent's message. A
     * null intent gives errCode 0 and returns early. For example, errCode 200 with a message shows
     * that message, and errCode 0 does nothing.
     */
    private void onActivityResult4SafeboxCancel(Intent data) {
        int errCode = 0;
        if (null != data) {
            errCode = data.getIntExtra(RESULT_SAFE_BOX_ERR_CODE, 0);
        }
        if (OPEN_SAFE_BOX_FAILURE != errCode) {
            return;
        }

        if (null != data) {
            showOpenSafeBoxFailDialog(data.getStringExtra(RESULT_SAFE_BOX_ERR_MSG));
        }
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy. The refresh listener sets the same value before each
        // presenter reload.
        Constants.needshowload = true;
        super.onDestroy();
        // The adapter is null if renderPlan never received a non-null list, because only
        // initPlanList creates it.
        if (null != homeAuditAdapter) {
            homeAuditAdapter.dispose();
        }
        if (mySwipeRefreshLayout != null) {
            mySwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mySwipeRefreshLayout.setRefreshing(false);
                }
            });
        }

    }

    private void init() {

        // 刷新
        mySwipeRefreshLayout = findViewById(R.id.main_refresh);
        // Both swipe gestures and refreshData use this listener. The spinner is switched off at
        // once in both branches; the load is started by initialWithTokenVerification, and
        // initPlanList and showError stop the spinner again when results or errors arrive.
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // 先判断网络
                if (!NetworkUtils.isNetworkConnected(context())) {
                    showNetworkErrorDialog();
                    mySwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                mySwipeRefreshLayout.setRefreshing(false);
                if (homePresenter != null) {
                    Constants.needshowload = true;

                    homePresenter.initialWithTokenVerification();
                }

            }
        };
        mySwipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        // Asks the presenter for a greeting drawable id right away and then every minute.
        // distinctUntilChanged updates the ImageView only when the id differs from the last one,
        // so ids A, A, B cause two updates. interval emits on the computation scheduler, so the
        // map call runs there and only the view update is moved to the main thread.
        addDisposable(Observable.interval(0, 1, TimeUnit.MINUTES)
                .map(x -> homePresenter.getGreetingDrawableId())
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(provider.<Integer>bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(resId -> {
                    LogUtils.d(TAG, "init: set greeting image");
                    ImageView iv = findViewById(R.id.iv_greeting);
                    iv.setImageDrawable(getDrawable(resId));
                }));

        // Clicks on the three home tiles go to openSafe, searchVehicle and goMine until
        // ON_DESTROY.
        addDisposable(RxViewEx.clicks(findViewById(R.id.ll_open_safe))
                .compose(provider.<Object>bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(event -> openSafe()));
        addDisposable(RxViewEx.clicks(findViewById(R.id.ll_search_vehicle))
                .compose(provider.<Object>bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(event -> searchVehicle()));
        addDisposable(RxViewEx.clicks(findViewById(R.id.ll_mine))
                .compose(provider.<Object>bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(event -> goMine()));
    }

    /**
     * Each call creates a new dialog and keeps only the latest one, so setSyncProgress updates and
     * closes only that one.
     */
    public void showProgressDialog() {
        myProgressDialog = new MyProgressDialog(this);
        myProgressDialog.showDialog("", "");
    }

    /**
     * Forwards progress to the current dialog and closes it when the value is exactly 100; a value
     * such as 101 does not close it. Calls made before showProgressDialog are ignored.
     */
    public void setSyncProgress(int _progress) {
        if (myProgressDialog != null) {
            myProgressDialog.SetProgrss(_progress);
            if (_progress == 100) {
                myProgressDialog.closeDialog();
            }
        }
    }

    /**
     * The open-safe tile is shown here and hidden by notBindSafeBox. Which one runs is decided by
     * the cached flag in initPlanList and then by the plan statuses in renderPlan.
     */
    private void hasBindSafeBox() {
        final View ll_openSafe = findViewById(R.id.ll_open_safe);
        ll_openSafe.setVisibility(View.VISIBLE);
    }

    private void notBindSafeBox() {
        final View ll_openSafe = findViewById(R.id.ll_open_safe);
        ll_openSafe.setVisibility(View.GONE);
    }

    /**
     * Runs for each non-null list passed to renderPlan. It stops the spinner, sets up the layout
     * and spacing only once, applies the cached safe box flag, and builds a new adapter over
     * auditItems, with plan and commit clicks forwarded to the presenter.
     */
    private void initPlanList() {
        LogUtils.d(TAG, "initPlanList: ");
        if (mySwipeRefreshLayout != null) {
            mySwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mySwipeRefreshLayout.setRefreshing(false);
                }
            });
        }

        rvPlan = (RecyclerView) findViewById(R.id.rv_plan);
        if (null == rvPlanlayout) {
            // 重用布局
            rvPlanlayout = new LinearLayoutManager(this,
                    LinearLayoutManager.VERTICAL, false);
            rvPlan.setLayoutManager(rvPlanlayout);
            int space = getResources().getDimensionPixelSize(R.dimen.home_audit_plan_space);
            rvPlan.addItemDecoration(new SpaceItemDecoration(space));
        }
        // The cached "hasbindsafebox" value is unboxed to int, so it must be stored as an Integer.
        // 0 hides the tile, 1 shows it, and any other value leaves the tile as it is. A non-empty
        // list in renderPlan then overrides this.
        Object sb = CacheUtils.getInstance().get("hasbindsafebox");
        int hasBindSB = (int) sb;
        if (0 == hasBindSB) {
            notBindSafeBox();
        } else if (1 == hasBindSB) {
            hasBindSafeBox();
        }
        // The new adapter replaces the previous one on the RecyclerView. onDestroy disposes
        // whichever adapter is held last.
        homeAuditAdapter = new HomeAuditAdapter(this, provider, auditItems);
        homeAuditAdapter.setOnItemClickListener((item) -> {
            homePresenter.onPlanClicked(item);
        });
        homeAuditAdapter.setOnCommitClickListener((item) -> {
            homePresenter.onCommitClicked(item);
        });
        rvPlan.setAdapter(homeAuditAdapter);
    }

    /**
     * Checks run in this order: network, then whether any items are loaded, then camera
     * permission. With zero items the failure dialog opens with a null message, so the layout's
     * default text stays. With 3 items and camera granted, QRCodeScanActivity starts and its
     * result arrives in onActivityResult; if the permission is refused, a toast is shown.
     */
    public void openSafe() {

        // auditItems holds what the last non-empty render put there, and an empty render clears
        // it.
        int planCount = auditItems.size();
        LogUtils.d(TAG, "openSafe: size" + planCount);
        // 检查网络
        if (!NetworkUtils.isNetworkConnected(context())) {
            showNetworkErrorDialog();
            return;
        }

        if (planCount == 0) {
            showOpenSafeBoxFailDialog(null);
        } else {
            addDisposable(new RxPermissions(this).request(Manifest.permission.CAMERA)
                    .subscribe(granted -> {
                        if (Boolean.TRUE.equals(granted)) {
                            Intent i = new Intent(this, QRCodeScanActivity.class);
                            i.putExtra("QrScan", REQUEST_CODE_SAFE_BOX);
                            startActivityForResult(i, REQUEST_CODE_SAFE_BOX);
                        } else {
                            showToastMessage(getString(R.string.toast_camera));
                        }
                    }));
        }
    }

    /**
     * Opens the vehicle search screen through an implicit action. startActivity throws if no
     * activity handles that action. Without a network, the error dialog is shown instead.
     */
    public void searchVehicle() {
        // 检查网络
        if (!NetworkUtils.isNetworkConnected(context())) {
            showNetworkErrorDialog();
            return;
        }

        Intent intent = new Intent("com.accenture.main.SEARCH_VEHICLE");
        startActivity(intent);
    }

    /**
     * Unlike searchVehicle, this does not check the network before opening the profile screen.
     */
    public void goMine() {
        LogUtils.d(TAG, "goMine: ");
        Intent intent = new Intent("com.accenture.main.profile");
        startActivity(intent);
    }

    /**
     * Adds space pixels below every item, including the last, and nothing on the other sides.
     * getItemOffsets runs for each item on each layout pass, so this log line fires often.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   RecyclerView parent, @NonNull RecyclerView.State state) {
            LogUtils.d(TAG, "getItemOffsets: position="
                    + parent.getChildAdapterPosition(view) + ", space=" + space);
            outRect.bottom = space;
        }
    }

    /**
     * A null list changes nothing on screen, but cloneDialog is still called first. An empty list
     * shows the empty view and clears the old contents of auditItems.
     */
    @Override
    public void renderPlan(List<HomeAuditItem> auditItemList) {
        Constants.cloneDialog();
        if (null == auditItemList) {
            return;
        }
        // initPlanList runs before the empty-view check, so even an empty list gets a new adapter
        // and the spinner is stopped.
        initPlanList();
        View llEmpty = findViewById(R.id.ll_empty);
        // If the layout has no ll_empty view, the method stops after initPlanList, and auditItems
        // and the visibility of the views stay unchanged.
        if (null == llEmpty) {
            return;
        }
        if (!auditItemList.isEmpty()) {
            rvPlan.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.GONE);
            // Clearing and then adding keeps the same list instance the adapter was built with, so
            // notifyDataSetChanged shows the new data.
            auditItems.clear();
            auditItems.addAll(auditItemList);

            // 只要有一个plan的safeBoxBindStatus==0就bindSafeBox
            if (auditItems.size() > 0) {
                // For example, plans with statuses 1, 0, 1 set isBindSb and show the tile, and
                // statuses 1, 1 hide it. Items that are not HomeAuditPlanItem are skipped, so a
                // list with none of them hides the tile. This overrides the cached flag applied in
                // initPlanList.
                boolean isBindSb = false;
                for (int i = 0; i < auditItems.size(); i++) {
                    HomeAuditItem item = auditItems.get(i);
                    if (item instanceof HomeAuditPlanItem) {
                        HomeAuditPlanItem planItem = (HomeAuditPlanItem) item;
                        if (0 == planItem.safeBoxBindStatus) {
                            isBindSb = true;
                        }
                    }
                }

                if (isBindSb) {
                    hasBindSafeBox();
                } else {
                    notBindSafeBox();
                }
            }

            homeAuditAdapter.notifyDataSetChanged();

        } else {
            // An empty list hides the recycler and shows ll_empty. The safe box tile keeps
            // whatever state the cached flag set in initPlanList.
            rvPlan.setVisibility(View.GONE);
            llEmpty.setVisibility(View.VISIBLE);
            auditItems.clear();
            homeAuditAdapter.notifyDataSetChanged();

        }

    }

    @Override
    public void showRoleReportDialog() {
        // The view listener wires the buttons once BottomDialog inflates the layout, and the
        // stored reference lets closeRoleReportDialog dismiss the dialog.
        roleReportDialog = BottomDialog.create(getSupportFragmentManager())
                .setViewListener((v) -> initRoleReportDialog(v))
                .setLayoutRes(R.layout.dialog_role_report)
                .setDimAmount(0.5f)
                .setTag("SelectRoleDialog")
                .show();
    }

    private void initRoleReportDialog(final View v) {
        addDisposable(RxViewEx.clicks((TextView) v.findViewById(R.id.tv_rr_cancel))
                .compose(provider.<Object>bindToLifecycle())
                .subscribe(ret -> {
                    homePresenter.cancelRoleReport();
                }));

        // Writes role 1 to the cache each time this dialog's view is set up, just as
        // showChooseRoleDialog does before showing its dialog.
        CacheUtils.getInstance().put("role", 1);

        addDisposable(RxViewEx.clicks((TextView) v.findViewById(R.id.tv_rr_select_role_confirm))
                .compose(provider.<Object>bindToLifecycle())
                .subscribe(ret -> {
                    homePresenter.confirmRoleReport();
                }));

        ((TextView) v.findViewById(R.id.tv_rr_auditor)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // chooseRole gets the icon of the tapped option first and the other option's icon
                // second, with true for the auditor row and false for the second auditor row. The
                // next listener mirrors this with the two icons swapped.
                homePresenter.chooseRole((ImageView) v.findViewById(R.id.iv_rr_auditor),
                        (ImageView) v.findViewById(R.id.iv_rr_second_auditor), true);
            }
        });
        ((TextView) v.findViewById(R.id.tv_rr_second_auditor)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homePresenter.chooseRole((ImageView) v.findViewById(R.id.iv_rr_second_auditor),
                        (ImageView) v.findViewById(R.id.iv_rr_auditor), false);
            }
        });
    }

    @Override
    public void closeRoleReportDialog() {
        if (roleReportDialog != null) {
            roleReportDialog.dismiss();
        }
    }

    @Override
    public void showChooseRoleDialog() {
        // Resets the cached role to 1 before showing, so each opening starts from the same cached
        // value.
        CacheUtils.getInstance().put("role", 1);
        chooseRoleDialog = BottomDialog.create(getSupportFragmentManager())
                .setViewListener((v) -> initChooseRoleDialog(v))
                .setLayoutRes(R.layout.dialog_choose_role)
                .setDimAmount(0.5f)
                .setTag("RoleDialog")
                .show();
    }

    @Override
    public void showCreateReportDialog() {
        // Uses the same tag, "RoleDialog", as the choose role dialog. Each call builds a new
        // dialog and overwrites createReportDialog.
        createReportDialog = BottomDialog.create(getSupportFragmentManager())
                .setViewListener((v) -> initCreateReportDialog(v))
                .setLayoutRes(R.layout.dialog_create_report)
                .setDimAmount(0.5f)
                .setTag("RoleDialog")
                .show();
    }

    @Override
    public void closeChooseRoleDialog() {
        if (chooseRoleDialog != null) {
            chooseRoleDialog.dismiss();
        }
    }

    @Override
    public void closeCreateReportDialog() {
        if (createReportDialog != null) {
            createReportDialog.dismiss();
        }
    }

    /**
     * Cancel and confirm go to cancelRole and confirmRole. The role rows call chooseRole in the
     * same argument order as in initRoleReportDialog, but with this layout's ids.
     */
    private void initChooseRoleDialog(final View v) {
        addDisposable(RxViewEx.clicks((TextView) v.findViewById(R.id.tv_cancel))
                .compose(provider.<Object>bindToLifecycle())
                .subscribe(ret -> homePresenter.cancelRole()));
        addDisposable(RxViewEx.clicks((TextView) v.findViewById(R.id.tv_select_role_confirm))
                .compose(provider.<Object>bindToLifecycle())
                .subscribe(ret -> homePresenter.confirmRole()));
        ((TextView) v.findViewById(R.id.tv_auditor)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homePresenter.chooseRole((ImageView) v.findViewById(R.id.iv_auditor),
                        (ImageView) v.findViewById(R.id.iv_second_auditor), true);
            }
        });
        ((TextView) v.findViewById(R.id.tv_second_auditor)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homePresenter.chooseRole((ImageView) v.findViewById(R.id.iv_second_auditor),
                        (ImageView) v.findViewById(R.id.iv_auditor), false);
            }
        });
    }

    /**
     * This dialog has only two buttons, which go to cancelReport and confirmReport.
     */
    private void initCreateReportDialog(final View v) {

        addDisposable(RxViewEx.clicks((TextView) v.findViewById(R.id.tv_create_report_cancel))
                .compose(provider.<Object>bindToLifecycle())
                .subscribe(ret -> {
                    homePresenter.cancelReport();
                }));

        addDisposable(RxViewEx.clicks((TextView) v.findViewById(R.id.tv_create_report_confirm))
                .compose(provider.<Object>bindToLifecycle())
                .subscribe(ret -> {
                    homePresenter.confirmReport();
                }));
    }

    /**
     * Observes a report submission. On an ok response it reloads the report list with true; any
     * other response is only logged, and errors pass to DefaultObserver before being logged.
     */
    final class syncDataRsp extends DefaultObserver<SubmitReportResponse> {
        @Override
        public void onNext(SubmitReportResponse response) {

            LogUtils.d(TAG, "tmpVehicleListObserver onNext: response=" + response);
            if (response.isOk()) {
                homePresenter.getReportList(true);
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "onError: exception=" + exception);
        }
    }

    @Override
    public void closeOpenAuditModeDialog() {
        if (openAuditModeDialog != null) {
            openAuditModeDialog.dismiss();
        }
    }

    @Override
    public void showOpenAuditModeDialog(int dealerId) {
        // The id handed to the view listener is the one the confirm button later passes to
        // confirmOpenAudit. Both cancel and the close icon call cancelOpenAudit.
        openAuditModeDialog = CenterDialog.create(getSupportFragmentManager())
                .setViewListener((v, d, id) -> initOpenAuditModeDialog(v, d, id), dealerId)
                .setLayoutRes(R.layout.dialog_open_audit_mode)
                .setDimAmount(0.5f)
                .setTag("OpenAuditModeDialog")
                .show();
    }

    private void initOpenAuditModeDialog(final View v, CenterDialog d, int dealerId) {
        addDisposable(RxViewEx.clicks((TextView) v.findViewById(R.id.tv_oam_cancel))
                .compose(provider.<Object>bindToLifecycle())
                .subscribe(ret -> homePresenter.cancelOpenAudit()));
        addDisposable(RxViewEx.clicks((TextView) v.findViewById(R.id.tv_oam_confirm))
                .compose(provider.<Object>bindToLifecycle())
                .subscribe(ret -> homePresenter.confirmOpenAudit(dealerId)));
        addDisposable(RxViewEx.clicks((ImageView) v.findViewById(R.id.iv_oam_close))
                .compose(provider.<Object>bindToLifecycle())
                .subscribe(ret -> homePresenter.cancelOpenAudit()));
    }

    @Override
    public void showOpenAuditTipDialog() {
        // Reloads the report list before showing the tip. The tip dialog reuses the tag
        // "OpenAuditModeDialog".
        if (homePresenter != null) {
            homePresenter.getReportList(true);
        }
        auditTipDialog = CenterDialog.create(getSupportFragmentManager())
                .setViewListener((v) -> initOpenAuditTipDialog(v))
                .setLayoutRes(R.layout.dialog_open_audit_mode_tip)
                .setDimAmount(0.5f)
                .setTag("OpenAuditModeDialog")
                .show();
    }

    @Override
    public void closeOpenAuditTipDialog() {
        if (auditTipDialog != null) {
            auditTipDialog.dismiss();
        }
    }

    private void initOpenAuditTipDialog(final View v) {
        addDisposable(RxViewEx.clicks((TextView) v.findViewById(R.id.tv_amt_confirm))
                .compose(provider.<Object>bindToLifecycle())
                .subscribe(ret -> homePresenter.confirmAuditTip()));
        addDisposable(RxViewEx.clicks((ImageView) v.findViewById(R.id.iv_amt_close))
                .compose(provider.<Object>bindToLifecycle())
                .subscribe(ret -> homePresenter.cancelAuditTip()));
    }

    @Override
    public void showOpenSafeBoxFailDialog(String errMsg) {
        openSafeBoxFailDialog = CenterDialog.create(getSupportFragmentManager())
                .setViewListener((v) -> initOpenSafeBoxFailDialog(v, errMsg))
                .setLayoutRes(R.layout.dialog_safe_box_open_fail)
                .setDimAmount(0.5f)
                .setTag("OpenSafeBoxFailDialog")
                .show();
    }

    @Override
    public void closeOpenSafeBoxFailDialog() {
        if (openSafeBoxFailDialog != null) {
            openSafeBoxFailDialog.dismiss();
        }
    }

    private void initOpenSafeBoxFailDialog(final View v, String errMsg) {
        // A null or empty message keeps the layout's default text. That is the case openSafe
        // reaches when there are zero plans.
        if (!TextUtils.isEmpty(errMsg)) {
            ((TextView) v.findViewById(R.id.tv_of_tips)).setText(errMsg);
        }
        addDisposable(RxViewEx.clicks((ImageView) v.findViewById(R.id.iv_of_close))
                .compose(provider.<Object>bindToLifecycle())
                .subscribe(ret -> homePresenter.closeSafeBoxFailDialog()));
    }

    @Override
    public void showSubmitSuccessDialog() {
        // This dialog's reference is not stored, so none of the close methods dismiss it. The
        // report list is reloaded after it is shown.
        CenterDialog.create(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_submit_report)
                .setDimAmount(0.5f)
                .setTag("SubmitSucessDialog")
                .show();

        if (homePresenter != null) {
            homePresenter.getReportList(true);
        }

    }

    @Override
    public Context context() {
        // Returns the application context, which the network checks use, and not this activity.
        return getApplicationContext();
    }

    @Override
    public void showError(String message) {
        // Any error also stops the spinner, posted to the layout's queue like the other spinner
        // updates.
        showToastMessage(message);
        if (mySwipeRefreshLayout != null) {
            mySwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mySwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void goReport() {
        LogUtils.d(TAG, "goReport: ");
        final Intent intent = new Intent(getApplicationContext(), ReportActivity.class);
        // 606 differs from REQUEST_CODE_SAFE_BOX, so onActivityResult ignores the report screen's
        // result. The list is reloaded through onResume instead.
        startActivityForResult(intent, 606);
    }

    @Override
    public void gotoLogin() {
        Intent intent = new Intent("com.accenture.main.login");
        // CLEAR_TASK takes effect only together with NEW_TASK, so the two flags clear the back
        // stack before the login screen opens. finish then closes this activity right away.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
