/*
 * Runs the home screen, which lists audit plan items and serves as the view for HomePresenter. The
 * presenter is created in onCreate, registered as a lifecycle observer, and calls back into
 * renderPlan, showRedPoint, goReport, gotoLogin and the show/close dialog methods. A reload starts
 * from onResume or a swipe: refreshData posts to the SwipeRefreshLayout and runs
 * onRefreshListener, which asks the presenter to verify the token and reload while the network is
 * up. Shortcut buttons are bound as Rx click streams until ON_DESTROY, and most check connectivity
 * before opening another screen. Each dialog field keeps the last dialog shown so its close method
 * can dismiss it, and the safe-box flow ends in onActivityResult with a success or failure dialog.
 */
package com.accenture.osp.presentation.view.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.accenture.common.dialog.MyProgressDialog;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.SubmitReportResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.presentation.model.HomeAuditItem;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.osp.R;
import com.accenture.osp.presentation.presenter.HomePresenter;
import com.accenture.osp.presentation.view.HomeView;
import com.accenture.osp.presentation.view.adapter.HomeAuditAdapter;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.shaohui.bottomdialog.BaseBottomDialog;
import me.shaohui.bottomdialog.BottomDialog;

public class HomeActivity extends BaseActivity implements HomeView {
    
    private final static String TAG = "HomeActivity";
    
    static {
        // Runs once when the class loads, before any instance logs under TAG.
        LogUtils.setDebug(TAG, true);
    }
    
    public static final String RESULT_SAFE_BOX_RESULT = "SafeBoxResult";
    /**
     * Keys for extras read from the scan screen's result Intent in onActivityResult.
     */
    public static final String RESULT_SAFE_BOX_ERR_CODE = "SafeBoxErrCodeResult";
    public static final String RESULT_SAFE_BOX_ERR_MSG = "SafeBoxErrMsgResult";
    
    /**
     * Sent both as the request code and as the "QrScan" extra in openSafe, and onActivityResult
     * reacts only to results carrying this code.
     */
    public static final int REQUEST_CODE_SAFE_BOX         = 100;
    /**
     * The failure dialog appears only when RESULT_CANCELED comes with this error code; any other
     * code, including the default 0 when no data comes back, is ignored.
     */
    public static final int OPEN_SAFE_BOX_FAILURE = 200;
    
    /**
     * Set in onCreate before init, because the greeting stream and click handlers that init wires
     * all call into it.
     */
    public HomePresenter homePresenter;
    
    private RecyclerView rvPlan;
    
    /**
     * Each dialog field holds the last instance shown and stays null until the first show, so the
     * matching close method does nothing before that.
     */
    private BaseBottomDialog createReportDialog;
    private BaseBottomDialog chooseRoleDialog;
    private BaseBottomDialog openAuditModeDialog;
    private BaseBottomDialog auditTipDialog;
    private BaseBottomDialog openSafeBoxFailDialog;
    private BaseBottomDialog roleReportDialog;
    
    private HomeAuditAdapter homeAuditAdapter;
    /**
     * The same list instance is handed to every HomeAuditAdapter, and renderPlan refills it in
     * place, so it must never be reassigned.
     */
    private final List<HomeAuditItem> auditItems = new ArrayList<>();
    private SwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * Kept as a field so refreshData can run the same logic as a user swipe, because
     * setRefreshing(true) alone does not call the listener.
     */
    private OnRefreshListener onRefreshListener;
    private MyProgressDialog myProgressDialog;
    /**
     * Limits the startup permission prompt to once per activity instance instead of once per
     * resume.
     */
    private boolean permissionsRequested = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setDark(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_osp);
        // provider is the lifecycle provider that the bindUntilEvent and bindToLifecycle calls
        // below also use.
        homePresenter = new HomePresenter(this, provider);
        // Lets the presenter receive this activity's lifecycle events.
        getLifecycle().addObserver(homePresenter);
        init();
        
        IntentFilter intentFilter = new IntentFilter();
        // Every broadcast with this action makes myreceiver ask the presenter for the red-point
        // count.
        intentFilter.addAction("com.accenture.newmessage");
        registerReceiver(new myreceiver(), intentFilter);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (!permissionsRequested) {
            permissionsRequested = true;
            // The grant result is not used here, so openSafe asks for the camera again at click
            // time.
            new RxPermissions(this)
                    .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe();
        }
        LogUtils.d(TAG, "OSP call onResume");
        // Reloads on every resume, including on return from the scan, report and message screens.
        refreshData();
    }
    
    private void refreshData() {
        // Offline, this skips the reload silently, while a manual swipe shows the network dialog
        // instead. post defers the work until the layout is attached, so the spinner can be seen.
        if (null != mySwipeRefreshLayout && NetworkUtils.isNetworkConnected(context())) {
            mySwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mySwipeRefreshLayout.setRefreshing(true);
                    if (onRefreshListener != null){
                        onRefreshListener.onRefresh();
                    }
                    
                }
            });
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // A null data Intent leaves errCode at 0 and errMsg at null, so a cancel without data
        // shows nothing.
        if (REQUEST_CODE_SAFE_BOX == requestCode) {
            if (resultCode == RESULT_CANCELED) {
                int errCode = 0;
                if (data != null) {
                    errCode = data.getIntExtra(RESULT_SAFE_BOX_ERR_CODE, 0);
                }
                if (OPEN_SAFE_BOX_FAILURE == errCode) {
                    String errMsg = null;
                    if (data != null) {
                        errMsg = data.getStringExtra(RESULT_SAFE_BOX_ERR_MSG);
                    }
                    // errMsg may be null here, and the dialog then keeps its layout's default
                    // text.
                    showOpenSafeBoxFailDialog(errMsg);
                }
            } else if (resultCode == RESULT_OK) {
                // The success dialog has no view listener, so none of its controls are wired here.
                CenterDialog.create(getSupportFragmentManager())
                        .setLayoutRes(R.layout.dialog_safe_box_open_success_osp)
                        .setDimAmount(0.5f)
                        .setTag("SafeBoxOpenSuccessDialog")
                        .show();
            }
        }
        
    }
    
    @Override
    protected void onDestroy() {
        // Sets the shared static flag to true, the same value onRefresh sets before each reload,
        // so it holds true once this screen is gone.
        Constants.needshowload = true;
        super.onDestroy();
        
        // The adapter only exists after renderPlan has run at least once, so this cleanup is
        // skipped if no plan was ever rendered.
        if (null != homeAuditAdapter) {
            homeAuditAdapter.dispose();
            if (mySwipeRefreshLayout != null) {
                
                mySwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mySwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }
    }
    
    private void init() {
        // init looks up views, so it must run after setContentView.
        mySwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.main_refresh);

        onRefreshListener = new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe while offline shows the network dialog and stops the spinner without
                // calling the presenter.
                if (!NetworkUtils.isNetworkConnected(context())) {
                    showNetworkErrorDialog();
                    mySwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // The spinner is cleared before the reload starts, and renderPlan and showError
                // also clear it later.
                mySwipeRefreshLayout.setRefreshing(false);
                if (homePresenter != null){
                    Constants.needshowload = true;
                    homePresenter.initialWithTokenVerification();
                }
            }
        };
        mySwipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        
        
        // Fires at once and then every minute. interval emits on RxJava's computation scheduler,
        // so getGreetingDrawableId runs off the main thread. distinctUntilChanged passes only
        // changed ids, so a run of A, A, B sets the image twice. observeOn moves the view update
        // onto the main thread.
        this.addDisposable(Observable.interval(0, 1, TimeUnit.MINUTES)
                                .map(o -> homePresenter.getGreetingDrawableId())
                                .distinctUntilChanged()
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                                .subscribe(drawableId -> {
                                    LogUtils.d(TAG, "init: set greeting image");
                                    ImageView ivGreeting = findViewById(R.id.iv_greeting);
                                    ivGreeting.setImageDrawable(getDrawable(drawableId));
                                })
        );
        
        // Each shortcut's click stream is added to the disposables and cut at ON_DESTROY.
        this.addDisposable(RxViewEx.clicks(findViewById(R.id.ll_open_safe)).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                                   .subscribe(o -> openSafe()));
        this.addDisposable(RxViewEx.clicks(findViewById(R.id.ll_search_vehicle)).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                                   .subscribe(o -> searchVehicle()));
        this.addDisposable(RxViewEx.clicks(findViewById(R.id.ll_bind_rfid)).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                                   .subscribe(o -> bindRfid()));
        this.addDisposable(RxViewEx.clicks(findViewById(R.id.ll_message)).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                                   .subscribe(o -> handleMessage()));
        this.addDisposable(RxViewEx.clicks(findViewById(R.id.ll_mine)).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                                   .subscribe(o -> goMine()));
        
        
    }
    
    
    /**
     * Makes a new dialog on each call and replaces the field, so setSyncProgress drives only the
     * newest one.
     */
    public void showProgressDialog(){
        myProgressDialog = new MyProgressDialog(HomeActivity.this);
        myProgressDialog.showDialog("","");
    }
    /**
     * Does nothing before showProgressDialog has run. Only exactly 100 closes the dialog, so a
     * jump from 99 to 101 leaves it open.
     */
    public void setSyncProgress(int _progress){
        if(myProgressDialog != null){
            myProgressDialog.SetProgrss(_progress);
            if(_progress == 100){
                myProgressDialog.closeDialog();
            }
        }
    }
    
    /**
     * The safe-box and RFID-binding shortcuts are always shown or hidden together.
     */
    private void hasBindSafeBox() {
        this.findViewById(R.id.ll_open_safe).setVisibility(View.VISIBLE);
        this.findViewById(R.id.ll_bind_rfid).setVisibility(View.VISIBLE);
    }
    
    private void notBindSafeBox() {
        this.findViewById(R.id.ll_open_safe).setVisibility(View.GONE);
        this.findViewById(R.id.ll_bind_rfid).setVisibility(View.GONE);
    }
    
    
    /**
     * Built once so that later renderPlan calls skip the guarded block. RecyclerView adds up the
     * offsets of all its decorations, so adding SpaceItemDecoration on every render would stack
     * the gaps.
     */
    private RecyclerView.LayoutManager rvPlanlayout = null;
    
    /**
     * Called from renderPlan on every render, so each step here repeats for each plan the
     * presenter delivers.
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
        //管理器
        if (null == rvPlanlayout) {
            rvPlanlayout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            rvPlan.setLayoutManager(rvPlanlayout);
            //添加自定义分割线
            int space = getResources().getDimensionPixelSize(R.dimen.home_audit_plan_space);
            rvPlan.addItemDecoration(new SpaceItemDecoration(space));
        
        }
        // Casts the cached value to int. A value of 0 hides the safe-box shortcuts, 1 shows them,
        // and any other value leaves their visibility as it was.
        int hasbindsafebox = (int) CacheUtils.getInstance().get("hasbindsafebox");
        if (hasbindsafebox == 0) {
            notBindSafeBox();
        }else if(hasbindsafebox == 1){
            hasBindSafeBox();
        }
        // Makes a new adapter on each render, always over the shared auditItems list. Clicks on a
        // row and on its commit control go straight to the presenter.
        homeAuditAdapter = new HomeAuditAdapter(HomeActivity.this, provider, auditItems);
    
        HomeAuditAdapter.OnItemClickListener onItemClickListener = item -> homePresenter.onPlanClicked(item);
        homeAuditAdapter.setOnItemClickListener(onItemClickListener);
    
        HomeAuditAdapter.OnCommitClickListener onCommitClickListener = item -> homePresenter.onCommitClicked(item);
        homeAuditAdapter.setOnCommitClickListener(onCommitClickListener);
    
        rvPlan.setAdapter(homeAuditAdapter);
    }
    
    private void bindRfid() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            showNetworkErrorDialog();
            return;
        }
        // The application context starts this activity, since an explicit component needs no
        // activity context here.
        Intent intent = new Intent(getApplicationContext(), RfidBindActivity.class);
        startActivity(intent);
    }
    
    private void handleMessage() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            showNetworkErrorDialog();
            return;
        }
        
        Intent intent = new Intent(getApplicationContext(), MsgCenterActivity.class);
        startActivity(intent);
    }
    
    /**
     * Unlike the other shortcuts, this one opens the profile screen through an implicit action
     * with no network check.
     */
    private void goMine() {
        LogUtils.d(TAG, "goMine: ");
        Intent intent = new Intent("com.accenture.main.profile");
        startActivity(intent);
    }
    
    @Override
    public void showRedPoint(int num) {
        // Zero hides the badge, and any other value shows it with that number as text, so 3 shows
        // "3" and a negative count is shown as well.
        int needshow = num != 0 ? View.VISIBLE : View.GONE;
        TextView ivredpointer = findViewById(R.id.iv_red_pointer);
        ivredpointer.setVisibility(needshow);
        ivredpointer.setText(num + "");
    }
    
    public void openSafe() {
        LogUtils.d(TAG, "openSafe: ");

        if (!NetworkUtils.isNetworkConnected(context())){
            showNetworkErrorDialog();
            return;
        }

        // The request is made at click time, since onResume does not keep its result. If granted,
        // the scan screen opens for a result under REQUEST_CODE_SAFE_BOX. If refused, a toast
        // explains that the camera is needed.
        addDisposable(new RxPermissions(this).request(Manifest.permission.CAMERA).subscribe(granted -> {
            if (Boolean.TRUE.equals(granted)) {
                Intent intent = new Intent(HomeActivity.this, QRCodeScanActivity.class);
                intent.putExtra("QrScan", REQUEST_CODE_SAFE_BOX);
                startActivityForResult(intent, REQUEST_CODE_SAFE_BOX);
            } else {
                showToastMessage(getString(R.string.toast_camera));
            }
            
        }));
    }
    
    public void searchVehicle() {
        if (!NetworkUtils.isNetworkConnected(context())) {
            showNetworkErrorDialog();
            return;
        }
        
        // Opened through an implicit action string rather than a class reference.
        Intent intent = new Intent("com.accenture.main.SEARCH_VEHICLE");
        startActivity(intent);
    }
    
    @Override
    public void renderPlan(List<HomeAuditItem> plan) {
        Constants.cloneDialog();
        // Must run before rvPlan is used below, because initPlanList assigns rvPlan and makes the
        // adapter.
        initPlanList();
        View ll_empty = findViewById(R.id.ll_empty);
        // If the layout has no empty view, the method returns after the list setup without
        // changing the items.
        if (null == ll_empty)return;
        
        // For an empty plan only the visibility changes, so auditItems and the adapter keep their
        // previous rows, hidden.
        if (!plan.isEmpty()) {
            rvPlan.setVisibility(View.VISIBLE);
            ll_empty.setVisibility(View.GONE);
            auditItems.clear();
            auditItems.addAll(plan);
            homeAuditAdapter.notifyDataSetChanged();
        } else {
            rvPlan.setVisibility(View.GONE);
            ll_empty.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void showRoleReportDialog() {
        // The view listener wires the dialog's buttons when its view is created. The dialog is
        // stored so closeRoleReportDialog can dismiss it.
        roleReportDialog = BottomDialog.create(getSupportFragmentManager())
                .setViewListener(HomeActivity.this::initRoleReportDialog)
                .setLayoutRes(R.layout.dialog_role_report_osp)
                .setDimAmount(0.5f)
                .setTag("SelectRoleDialog")
                .show();
    }
    
    private void initRoleReportDialog(View view) {
        addDisposable(RxViewEx.clicks(view.findViewById(R.id.tv_rr_cancel)).compose(provider.bindToLifecycle())
                              .subscribe(o -> homePresenter.cancelRoleReport()));
        
        // Writes role 1 to the cache each time this dialog's view is set up, before the user makes
        // any choice.
        CacheUtils.getInstance().put("role", 1);
        addDisposable(RxViewEx.clicks(view.findViewById(R.id.tv_rr_select_role_confirm)).compose(provider.bindToLifecycle())
                              .subscribe(o -> homePresenter.confirmRoleReport()));
        // chooseRole gets the tapped option's icon, then the other option's icon, and true for the
        // first option or false for the second.
        addDisposable(RxViewEx.clicks(view.findViewById(R.id.tv_rr_auditor)).compose(provider.bindToLifecycle())
                              .subscribe(o -> homePresenter.chooseRole(view.findViewById(R.id.iv_rr_auditor),
                                                                       view.findViewById(R.id.iv_rr_second_auditor), true)));
        addDisposable(RxViewEx.clicks(view.findViewById(R.id.tv_rr_second_auditor)).compose(provider.bindToLifecycle())
                              .subscribe(o -> homePresenter.chooseRole(view.findViewById(R.id.iv_rr_second_auditor),
                                                                       view.findViewById(R.id.iv_rr_auditor), false)));
    }
    
    @Override
    public void closeRoleReportDialog() {
        if (roleReportDialog != null) {
            roleReportDialog.dismiss();
        }
    }
    
    @Override
    public void showChooseRoleDialog() {
        // This dialog and the create-report dialog below share the tag "RoleDialog".
        chooseRoleDialog = BottomDialog.create(getSupportFragmentManager())
                .setViewListener(HomeActivity.this::initChooseRoleDialog)
                .setLayoutRes(R.layout.dialog_choose_role_osp)
                .setDimAmount(0.5f)
                .setTag("RoleDialog")
                .show();
    }
    
    @Override
    public void showCreateReportDialog() {
        createReportDialog = BottomDialog.create(getSupportFragmentManager())
                .setViewListener(HomeActivity.this::initCreateReportDialog)
                .setLayoutRes(R.layout.dialog_create_report_osp)
                .setDimAmount(0.5f)
                .setTag("RoleDialog")
                .show();
    }
    
    
    @Override
    public void closeChooseRoleDialog() {
        if (null != chooseRoleDialog) {
            // Role 1 is written to the cache only when a choose-role dialog was shown.
            CacheUtils.getInstance().put("role", 1);
            chooseRoleDialog.dismiss();
        }
    }
    
    @Override
    public void closeCreateReportDialog() {
        if (null != createReportDialog) {
            createReportDialog.dismiss();
        }
    }
    
    /**
     * Same pattern as the role-report dialog: the cancel and confirm buttons go to the presenter,
     * and each option passes its own icon first and the other's second.
     */
    private void initChooseRoleDialog(View view) {
        addDisposable(RxViewEx.clicks(view.findViewById(R.id.tv_cancel)).compose(provider.bindToLifecycle())
                              .subscribe(o -> homePresenter.cancelRole()));
        addDisposable(RxViewEx.clicks(view.findViewById(R.id.tv_select_role_confirm)).compose(provider.bindToLifecycle())
                              .subscribe(o -> homePresenter.confirmRole()));
        addDisposable(RxViewEx.clicks(view.findViewById(R.id.tv_auditor)).compose(provider.bindToLifecycle())
                              .subscribe(o -> homePresenter.chooseRole(view.findViewById(R.id.iv_auditor),
                                                                       view.findViewById(R.id.iv_second_auditor), true)));
        addDisposable(RxViewEx.clicks(view.findViewById(R.id.tv_second_auditor)).compose(provider.bindToLifecycle())
                              .subscribe(o -> homePresenter.chooseRole(view.findViewById(R.id.iv_second_auditor),
                                                                       view.findViewById(R.id.iv_auditor), false)));
        
    }
    
    private void initCreateReportDialog(View view) {
        addDisposable(RxViewEx.clicks(view.findViewById(R.id.tv_create_report_cancel)).compose(provider.bindToLifecycle())
                              .subscribe(o -> homePresenter.cancelReport()));
        addDisposable(RxViewEx.clicks(view.findViewById(R.id.tv_create_report_confirm)).compose(provider.bindToLifecycle())
                              .subscribe(o -> homePresenter.confirmReport()));
    }
    
    @Override
    public void closeOpenAuditModeDialog() {
        if (null != openAuditModeDialog) {
            openAuditModeDialog.dismiss();
        }
    }
    
    @Override
    public void showOpenAuditModeDialog() {
        this.openAuditModeDialog = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(HomeActivity.this::initOpenAuditModeDialog)
                .setLayoutRes(R.layout.dialog_open_audit_mode_osp)
                .setDimAmount(0.5f)
                .setTag("OpenAuditModeDialog")
                .show();
    }
    
    /**
     * Both the cancel button and the close icon lead to cancelOpenAudit.
     */
    private void initOpenAuditModeDialog(View view) {
        addDisposable(RxViewEx.clicks(view.findViewById(R.id.tv_oam_cancel)).compose(provider.bindToLifecycle())
                              .subscribe(o -> homePresenter.cancelOpenAudit()));
        
        addDisposable(RxViewEx.clicks(view.findViewById(R.id.tv_oam_confirm)).compose(provider.bindToLifecycle())
                              .subscribe(o -> homePresenter.confirmOpenAudit()));
        
        addDisposable(RxViewEx.clicks(view.findViewById(R.id.iv_oam_close)).compose(provider.bindToLifecycle())
                              .subscribe(o -> homePresenter.cancelOpenAudit()));
    }
    
    @Override
    public void showOpenAuditTipDialog() {
        // Asks the presenter to reload the report list before the tip dialog is shown. This dialog
        // uses the same tag as the open-audit-mode dialog.
        if(homePresenter !=null)
            homePresenter.getReportList(true);
        this.auditTipDialog = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(HomeActivity.this::initOpenAuditTipDialog)
                .setLayoutRes(R.layout.dialog_open_audit_mode_tip_osp)
                .setDimAmount(0.5f)
                .setTag("OpenAuditModeDialog")
                .show();
    }
    
    @Override
    public void closeOpenAuditTipDialog() {
        if (null != auditTipDialog) {
            auditTipDialog.dismiss();
        }
    }
    
    private void initOpenAuditTipDialog(View view) {
        addDisposable(RxViewEx.clicks(view.findViewById(R.id.tv_amt_confirm)).compose(provider.bindToLifecycle())
                              .subscribe(o -> homePresenter.confirmAuditTip()));
        addDisposable(RxViewEx.clicks(view.findViewById(R.id.iv_amt_close)).compose(provider.bindToLifecycle())
                              .subscribe(o -> homePresenter.cancelAuditTip()));
    }
    
    @Override
    public void showOpenSafeBoxFailDialog(String errMsg) {
        openSafeBoxFailDialog = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(view -> initOpenSafeBoxFailDialog(view, errMsg))
                .setLayoutRes(R.layout.dialog_safe_box_open_fail_osp)
                .setDimAmount(0.5f)
                .setTag("OpenSafeBoxFailDialog")
                .show();
    }
    
    @Override
    public void closeOpenSafeBoxFailDialog() {
        if (null != openSafeBoxFailDialog) {
            openSafeBoxFailDialog.dismiss();
        }
    }
    
    /**
     * A null or empty message keeps the layout's default tip text. Only the close icon is wired,
     * and it goes to the presenter.
     */
    private void initOpenSafeBoxFailDialog(View view, String errMsg) {
        if (!TextUtils.isEmpty(errMsg)){
            TextView tv_of_tips = view.findViewById(R.id.tv_of_tips);
            tv_of_tips.setText(errMsg);
        }
        addDisposable(RxViewEx.clicks(view.findViewById(R.id.iv_of_close))
                              .compose(provider.bindToLifecycle())
                              .subscribe(o -> homePresenter.closeSafeBoxFailDialog()));
    }
    
    @Override
    public void showSubmitSuccessDialog(){
        // The dialog has no view listener, so the list reload below runs straight after it is
        // shown.
        CenterDialog.create(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_submit_report_osp)
                .setDimAmount(0.5f)
                .setTag("SubmitSuccessDialog")
                .show();
        if (homePresenter != null){
            homePresenter.getReportList(true);
        }
    }
    
    @Override
    public Context context() {
        // Returns the application context, which is used for the network checks and outlives this
        // activity.
        return getApplicationContext();
    }
    
    @Override
    public void showError(String reason){
        showToastMessage(reason);
    
        if (mySwipeRefreshLayout != null) {
            mySwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mySwipeRefreshLayout.setRefreshing(false);
            }
        });
    }
    }
    
    /**
     * After the base observer's handling, a successful response reloads the report list through
     * the enclosing activity's presenter, while errors are only logged.
     */
    final class syncDataRsp extends DefaultObserver<SubmitReportResponse> {
        
        public syncDataRsp() {
        }
        
        @Override
        public void onNext(SubmitReportResponse submitReportResponse) {
            LogUtils.d(TAG, "tmpVehicleListObserver onNext: response=" + submitReportResponse);
            if (submitReportResponse.isOk()){
                HomeActivity.this.homePresenter.getReportList(true);
            }
        }
        
        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "onError: exception=" + exception);
        }
    }
    
    @Override
    public void goReport() {
        LogUtils.d(TAG, "goReport: ");
        Intent intent = new Intent(getApplicationContext(), ReportActivity.class);
        // onActivityResult handles only REQUEST_CODE_SAFE_BOX, so the return from the report
        // screen is picked up by the reload in onResume.
        startActivityForResult(intent, 606);
    }
    
    @Override
    public void gotoLogin() {
        //启动登陆页面
        Intent intent = new Intent("com.accenture.main.login");
        // setFlags drops any earlier flags, and addFlags then adds NEW_TASK, which CLEAR_TASK
        // requires. Together they start login in a fresh task with the old back stack cleared, and
        // finish closes this screen as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
    
    /**
     * Registered in onCreate for the message action. Each broadcast requests the red-point status,
     * which comes back through showRedPoint when the presenter is present.
     */
    public class myreceiver extends BroadcastReceiver{
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (homePresenter != null){
                homePresenter.getRedPointStatus();
            }
        }
    }
    
    /**
     * Adds the given number of pixels below every item, the last one included. For example, with a
     * space of 16 each row gets a 16-pixel bottom gap, and the item position is only logged.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        
        private final int space;
        
        public SpaceItemDecoration(int space) {
            this.space = space;
        }
        
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            final int position = parent.getChildAdapterPosition(view);
            
            LogUtils.d(TAG, "getItemOffsets: position=" + position + ", space=" + space);
            outRect.bottom = space;
        }
        
    }
    
}
