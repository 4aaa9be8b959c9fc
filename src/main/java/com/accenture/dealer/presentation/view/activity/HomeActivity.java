/*
 * Runs the home screen: a pull-to-refresh list of audit items, a row of entry buttons that open
 * other screens, a greeting image and an unread badge, plus dialogs that HomePresenter opens and
 * closes through the HomeView callbacks. onCreate builds the presenter, makes it a lifecycle
 * observer and calls init, which wires the refresh listener and every click stream. Each onResume
 * calls refreshData, which runs that same listener so the presenter reloads. The presenter then
 * answers through renderPlan, showRedPoint and the show and close dialog methods. Results from
 * launched screens come back through onActivityResult and are routed by request code.
 */
package com.accenture.dealer.presentation.view.activity;

import android.Manifest;
import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.QueryNoSignalListResponse;
import com.accenture.common.presentation.model.HomeAuditItem;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.HomePresenter;
import com.accenture.dealer.presentation.view.HomeView;
import com.accenture.dealer.presentation.view.adapter.HomeAuditAdapter;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.shaohui.bottomdialog.BaseBottomDialog;
import me.shaohui.bottomdialog.BottomDialog;

/** 首页 */
public class HomeActivity extends BaseActivity implements HomeView {

  /**
   * Log tag, also used by the nested SpaceItemDecoration. The static block below switches on debug
   * logging for it when the class loads.
   */
  private static final String TAG = "HomeActivity";

  /**
   * Used as the scanner's request code and also sent to the scanner as the "QrScan" extra.
   */
  public static final int REQUEST_CODE_SAFE_BOX = 100;
  public static final int REQUEST_CODE_MIGRATION = 0x200;
  /**
   * Extra keys that onActivityResult4SafeBox reads from the scanner's result intent.
   */
  public static final String RESULT_SAFE_BOX_RESULT = "SafeBoxResult";
  public static final String RESULT_SAFE_BOX_ERR_CODE = "SafeBoxErrCodeResult";
  public static final String RESULT_SAFE_BOX_ERR_MSG = "SafeBoxErrMsgResult";
  /**
   * Error code that, with RESULT_CANCELED, makes onActivityResult4SafeBox show the open-failure
   * dialog.
   */
  public static final int OPEN_SAFE_BOX_FAILURE = 200;
  public static final int REQUEST_CODE_APPROVAL = 0x300;

  // 未传GPS
  private static final int REQUEST_CODE_GPS_UNCHANGED = 0x1000;
  // 未发开票
  private static final int REQUEST_CODE_GPS_INVOICE = 0x1001;
  // 经销商上报
  private static final int REQUEST_CODE_DEALER_REPORT = 0x1002;

  /**
   * Created in onCreate and never replaced. Several callbacks still check it for null before use.
   */
  private HomePresenter homePresenter;
  private boolean permissionsRequested = false;
  private RecyclerView rvPlan;
  /**
   * Created only once, so calling initPlanList again on each render does not swap the
   * RecyclerView's layout manager.
   */
  private RecyclerView.LayoutManager rvPlanlayout = null;
  private HomeAuditAdapter homeAuditAdapter;
  /**
   * Every adapter that initPlanList creates gets this same list instance.
   */
  private final List<HomeAuditItem> auditItems = new ArrayList<>();
  /**
   * Kept in a field so refreshData can run the pull-to-refresh handler directly.
   * SwipeRefreshLayout.setRefreshing(true) does not call the listener on its own.
   */
  private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
  private SwipeRefreshLayout mySwipeRefreshLayout;

  /**
   * Handles to dialogs that are showing, so the matching close methods can dismiss them. Each show
   * call overwrites its handle.
   */
  private BaseBottomDialog openAuditModeDialog, auditTipDialog, openSafeBoxFailDialog, createReportDialog, chooseRoleDialog, roleReportDialog;

  static {
    LogUtils.setDebug(TAG, true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setDark(false);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_home_dealer);
    // The presenter gets this activity as its view and the lifecycle provider. It uses the
    // provider to bind its streams.
    homePresenter = new HomePresenter(this, provider);
    // Lets the presenter receive this activity's lifecycle events.
    getLifecycle().addObserver(homePresenter);
    init();

    // Listens for the new-message action so the unread badge can be reloaded while this screen is
    // alive.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.accenture.newmessage");
    myreceiver myreceiver = new myreceiver();
    this.registerReceiver(myreceiver, intentFilter);

  }

  /**
   * Inner class, so it can reach homePresenter. Every broadcast that matches the filter only asks
   * the presenter to reload the badge count.
   */
  public class myreceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (homePresenter != null) {
        homePresenter.getRedPointStatus();
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Permissions are requested on the first resume only, so closing the prompt does not bring
    // it back. The result is not used here; openSafe asks for the camera again before scanning.
    if (!permissionsRequested) {
      permissionsRequested = true;
      RxPermissions rxPermissions = new RxPermissions(this);
      rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
          .subscribe();
    }
    LogUtils.d(TAG, "Dealer call onResume");
    // Runs on every resume, including the first one after onCreate, so returning from any screen
    // reloads the list.
    refreshData();
  }

  /**
   * Starts a refresh from code. It shows the spinner and then runs the pull-to-refresh handler.
   * The work is posted to the layout's queue so it runs after the view is attached. When there is
   * no network it does nothing, with no error dialog, unlike a manual pull.
   */
  private void refreshData() {
    if (mySwipeRefreshLayout != null && NetworkUtils.isNetworkConnected(context())) {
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
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Routes on request code only. Codes with no branch here, such as REQUEST_CODE_APPROVAL, go
    // only to super.
    if (REQUEST_CODE_GPS_UNCHANGED == requestCode) {
      onActivityResult4Gps(resultCode);
    } else if (REQUEST_CODE_GPS_INVOICE == requestCode) {
      onActivityResult4Invoice(resultCode);
    } else if (REQUEST_CODE_SAFE_BOX == requestCode) {
      onActivityResult4SafeBox(resultCode, data);
    } else if (REQUEST_CODE_MIGRATION == requestCode) {
      onActivityResult4Migration(resultCode);
    } else if (REQUEST_CODE_DEALER_REPORT == requestCode) {
      //弹框提示已上报成功
      onActivityResult4Report();
    }
  }

  /**
   * Shows the confirmation for any result code, including a cancel, because resultCode is not
   * passed in.
   */
  private void onActivityResult4Report() {
    CenterDialog.create(getSupportFragmentManager())
        .setLayoutRes(R.layout.dialog_confirm_report_dealer)
        .setDimAmount(0.5f)
        .setTag("ConfirmReportDialog")
        .show();
  }

  /**
   * On RESULT_OK it shows the success dialog and asks the presenter to re-initialise and reload
   * the badge. Any other result is only logged.
   */
  private void onActivityResult4Migration(int resultCode) {
    if (Activity.RESULT_OK == resultCode) {
      showSubmitSuccessDialog();
      if (homePresenter != null) {
        homePresenter.init();
        homePresenter.getRedPointStatus();
      }
    } else {
      LogUtils.d(TAG, "onActivityResult: resultCode=" + resultCode);
    }
  }

  /**
   * Only two cases show anything. The first is RESULT_CANCELED with an error code of
   * OPEN_SAFE_BOX_FAILURE (200), which shows the failure dialog with the returned message. The
   * second is RESULT_OK, which shows the success dialog. For example, a cancel with no data reads
   * errCode 0 and shows nothing.
   */
  private void onActivityResult4SafeBox(int resultCode, @Nullable Intent data) {
    if (RESULT_CANCELED == resultCode) {
      int errCode = data != null ? data.getIntExtra(RESULT_SAFE_BOX_ERR_CODE, 0) : 0;
      // Repeats the data check because errCode can only be 200 when data is non-null, and the
      // message is read from that same intent.
      if (OPEN_SAFE_BOX_FAILURE == errCode && data != null) {
        String msg = data.getStringExtra(RESULT_SAFE_BOX_ERR_MSG);
        showOpenSafeBoxFailDialog(msg);
      }
    } else if (Activity.RESULT_OK == resultCode) {
      CenterDialog.create(getSupportFragmentManager())
          .setLayoutRes(R.layout.dialog_safe_box_open_success_dealer)
          .setDimAmount(0.5f)
          .setTag("SafeBoxOpenSuccessDialog")
          .show();
    }
  }

  /**
   * Same handling as the invoice and migration results. Anything other than RESULT_OK is ignored
   * after logging.
   */
  private void onActivityResult4Gps(int resultCode) {
    LogUtils.d(TAG, "onActivityResult4Gps() called with: resultCode = [" + resultCode + "]");
    if (Activity.RESULT_OK == resultCode) {
      showSubmitSuccessDialog();
      if (homePresenter != null) {
        homePresenter.init();
        homePresenter.getRedPointStatus();
      }
    }
  }

  private void onActivityResult4Invoice(int resultCode) {
    LogUtils.d(TAG, "onActivityResult4Invoice() called with: resultCode = [" + resultCode + "]");
    if (Activity.RESULT_OK == resultCode) {
      showSubmitSuccessDialog();
      if (homePresenter != null) {
        homePresenter.init();
        homePresenter.getRedPointStatus();
      }
    }
  }

  @Override
  protected void onDestroy() {
    // These Constants calls are also made in onPause, onStop and renderPlan. Here needshowload is
    // set to true as well.
    Constants.needshowload = true;
    Constants.cloneDialog();
    super.onDestroy();
    // The adapter exists only after renderPlan has received a non-null list, hence the null check.
    if (homeAuditAdapter != null) {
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

  @Override
  protected void onPause() {
    super.onPause();
    Constants.cloneDialog();
  }

  @Override
  protected void onStop() {
    super.onStop();
    Constants.cloneDialog();
  }

  /**
   * Must run before the first refreshData, which needs mySwipeRefreshLayout and onRefreshListener
   * to be set. Every stream made here goes through addDisposable and is also bound to end at
   * ON_DESTROY.
   */
  private void init() {
    SwipeRefreshLayout rl = findViewById(R.id.main_refresh);
    mySwipeRefreshLayout = rl;
    onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Without a network, a pull shows the network dialog and stops the spinner at once. With a
        // network, it also stops the spinner before starting the reload with token verification.
        // initPlanList and showError stop it again later.
        if (!NetworkUtils.isNetworkConnected(context())) {
          showNetworkErrorDialog();
          mySwipeRefreshLayout.setRefreshing(false);
          return;
        } else {
          mySwipeRefreshLayout.setRefreshing(false);
          if (homePresenter != null) {
            Constants.needshowload = true;
            homePresenter.initialWithTokenVerification();
          }
        }
      }
    };
    mySwipeRefreshLayout.setOnRefreshListener(onRefreshListener);

    // Observable.interval emits right away and then once a minute on RxJava's computation
    // scheduler. So getGreetingDrawableId runs off the main thread, and observeOn moves the image
    // update back onto it. distinctUntilChanged means ids A, A, B set the image only twice.
    addDisposable(
        Observable.interval(0, 1, TimeUnit.MINUTES)
            .map(timer -> homePresenter.getGreetingDrawableId())
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
            .subscribe(drawableId -> {
              LogUtils.d(TAG, "init: set greeting image");
              ((ImageView) findViewById(R.id.iv_greeting)).setImageDrawable(getDrawable(drawableId));
            })
    );

    addDisposable(
        RxViewEx.clicks(findViewById(R.id.ll_open_safe))
            .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
            .subscribe(o -> openSafe())
    );

    addDisposable(
        RxViewEx.clicks(findViewById(R.id.ll_search_vehicle))
            .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
            .subscribe(o -> searchVehicle())
    );

    addDisposable(
        RxViewEx.clicks(findViewById(R.id.ll_bind_rfid))
            .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
            .subscribe(o -> bindRfid())
    );

    addDisposable(
        RxViewEx.clicks(findViewById(R.id.ll_message))
            .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
            .subscribe(o -> handleMessage())
    );

    addDisposable(
        RxViewEx.clicks(findViewById(R.id.ll_mine))
            .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
            .subscribe(o -> goMine())
    );

    addDisposable(
        RxViewEx.clicks(findViewById(R.id.ll_transfer))
            .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
            .subscribe(o -> transfer())
    );

    addDisposable(
        RxViewEx.clicks(findViewById(R.id.ll_approval))
            .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
            .subscribe(o -> approval())
    );
  }

  /**
   * The safe-box entry and the RFID binding entry are always shown or hidden together.
   */
  private void hasBindSafeBox() {
    findViewById(R.id.ll_open_safe).setVisibility(View.VISIBLE);
    findViewById(R.id.ll_bind_rfid).setVisibility(View.VISIBLE);
  }

  private void notBindSafeBox() {
    findViewById(R.id.ll_open_safe).setVisibility(View.GONE);
    findViewById(R.id.ll_bind_rfid).setVisibility(View.GONE);
  }

  /**
   * Called on every non-null renderPlan. It stops the spinner, applies the cached safe-box flag
   * and replaces the adapter.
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

    rvPlan = findViewById(R.id.rv_plan);
    if (rvPlanlayout == null) {
      rvPlanlayout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
      rvPlan.setLayoutManager(rvPlanlayout);
    }

    // Only 0 and 1 change the entries' visibility. Any other value leaves them as they were.
    int hasBindSafe = (int) CacheUtils.getInstance().get("hasbindsafebox");
    if (hasBindSafe == 0) {
      notBindSafeBox();
    } else if (hasBindSafe == 1) {
      hasBindSafeBox();
    }

    // A new adapter is built on each render over the shared auditItems list. Its item and commit
    // clicks go to the presenter, while pending-item clicks are handled in this activity.
    homeAuditAdapter = new HomeAuditAdapter(this, provider, auditItems);
    HomeAuditAdapter.OnItemClickListener onItemClickListener = item -> homePresenter.onPlanClicked(item);
    homeAuditAdapter.setOnItemClickListener(onItemClickListener);

    HomeAuditAdapter.OnCommitClickListener onCommitClickListener = item -> homePresenter.onCommitClicked(item);
    homeAuditAdapter.setOnCommitClickListener(onCommitClickListener);

    HomeAuditAdapter.onPendingItemClickListener pendingItemClickListener = this::handlePendingItemClick;
    homeAuditAdapter.setOnPendingItemClickListener(pendingItemClickListener);
    rvPlan.setAdapter(homeAuditAdapter);
  }

  /**
   * Info types 1 and 2 open the same GPS screen with different titles and share
   * REQUEST_CODE_GPS_UNCHANGED, so both results reach onActivityResult4Gps. Type 3 opens invoice
   * submission. Type 4, and any other value, leaves intent null, so nothing starts.
   */
  private void handlePendingItemClick(QueryNoSignalListResponse.VehicleCheckInfoBean item) {
    Intent intent = null;
    int requestCode = 0;
    switch (item.getInfoType()) {
      // 无GPS
      case 1:
        intent = new Intent(getApplicationContext(), LongTimeWithoutGpsActivity.class);
        intent.putExtra("extraTitle", getString(R.string.no_signal_title));
        intent.putExtra("extraData", item);
        requestCode = REQUEST_CODE_GPS_UNCHANGED;
        break;
      case 2:
        intent = new Intent(getApplicationContext(), LongTimeWithoutGpsActivity.class);
        intent.putExtra("extraTitle", getString(R.string.long_gps_title));
        intent.putExtra("extraData", item);
        requestCode = REQUEST_CODE_GPS_UNCHANGED;
        break;
      case 3:
        intent = new Intent(getApplicationContext(), InvoiceSubmitActivity.class);
        intent.putExtra("extraData", item);
        requestCode = REQUEST_CODE_GPS_INVOICE;
        break;
      case 4:
        break;
    }
    if (intent != null)
      startActivityForResult(intent, requestCode);
  }

  /**
   * bindRfid, handleMessage and transfer all show the network dialog and stop if offline. goMine
   * and approval start their screens without that check.
   */
  private void bindRfid() {
    if (!NetworkUtils.isNetworkConnected(context())) {
      showNetworkErrorDialog();
      return;
    }
    startActivity(new Intent(getApplicationContext(), RfidBindActivity.class));
  }

  private void handleMessage() {
    if (!NetworkUtils.isNetworkConnected(context())) {
      showNetworkErrorDialog();
      return;
    }
    startActivity(new Intent(getApplicationContext(), MsgCenterActivity.class));
  }

  private void goMine() {
    LogUtils.d(TAG, "goMine: ");

    // Opens the profile screen through an implicit action instead of a class, so whichever
    // activity declares that action handles it.
    startActivity(new Intent("com.accenture.main.profile"));
  }

  private void transfer() {
    if (!NetworkUtils.isNetworkConnected(context())) {
      showNetworkErrorDialog();
      return;
    }
    // Started for a result so onActivityResult4Migration can show success and reload.
    startActivityForResult(new Intent(getApplicationContext(), MigrationSubmitActivity.class), REQUEST_CODE_MIGRATION);
  }

  private void approval() {
    startActivityForResult(new Intent(getApplicationContext(), ApprovalActivity.class), REQUEST_CODE_APPROVAL);
  }

  @Override
  public void showRedPoint(int count) {
    // A count of 0 hides the badge. Any other count shows it, so 5 shows "5". The text is set even
    // while the badge is hidden.
    int visibility = count == 0 ? View.GONE : View.VISIBLE;
    TextView iv = findViewById(R.id.iv_red_pointer);
    iv.setVisibility(visibility);
    iv.setText(count + "");
  }

  @Override
  public void gotoLogin() {
    Intent intent = new Intent("com.accenture.main.login");
    // FLAG_ACTIVITY_CLEAR_TASK only works together with FLAG_ACTIVITY_NEW_TASK. Together they
    // clear the current task so Back cannot return here. finish() ends this activity too.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
    finish();
  }

  /**
   * The camera permission is requested at click time, whatever the first-resume request returned.
   * Only after a grant does the scanner start for REQUEST_CODE_SAFE_BOX, and
   * onActivityResult4SafeBox handles its result.
   */
  public void openSafe() {
    LogUtils.d(TAG, "openSafe: ");
    if (!NetworkUtils.isNetworkConnected(context())) {
      showNetworkErrorDialog();
      return;
    }

    RxPermissions rxPermissions = new RxPermissions(this);
    addDisposable(rxPermissions.request(Manifest.permission.CAMERA)
        .subscribe(granted -> {
          if (granted) {
            Intent intent = new Intent(this, QRCodeScanActivity.class);
            intent.putExtra("QrScan", REQUEST_CODE_SAFE_BOX);
            startActivityForResult(intent, REQUEST_CODE_SAFE_BOX);
          } else {
            // Oups permission denied
            showToastMessage(getString(R.string.toast_camera));
          }
        }));
  }

  public void searchVehicle() {
    if (NetworkUtils.isNetworkConnected(context())) {
      startActivity(new Intent("com.accenture.main.SEARCH_VEHICLE"));
    } else {
      showNetworkErrorDialog();
    }
  }

  /**
   * A null list returns right after Constants.cloneDialog and leaves the current list as it is. A
   * non-null list rebuilds the adapter through initPlanList. If the empty view is missing,
   * visibility is not touched and the items are not added.
   */
  @Override
  public void renderPlan(List<HomeAuditItem> unMigratesItems) {
    Constants.cloneDialog();
    if (unMigratesItems == null) {
      return;
    }
    initPlanList();
    View viewById = findViewById(R.id.ll_empty);
    if (viewById == null) return;
    if (!unMigratesItems.isEmpty()) {
      rvPlan.setVisibility(View.VISIBLE);
      viewById.setVisibility(View.GONE);
      // Items reach the list only through the new adapter's addList. This only happens when the
      // list is non-empty.
      homeAuditAdapter.addList(unMigratesItems);
    } else {
      rvPlan.setVisibility(View.GONE);
      viewById.setVisibility(View.VISIBLE);
    }

  }

  /**
   * The view listener wires the buttons when the dialog's view is built. The "RoleDialog" tag is
   * shared with showChooseRoleDialog.
   */
  @Override
  public void showRoleReportDialog() {
    roleReportDialog = BottomDialog
        .create(getSupportFragmentManager())
        .setViewListener(view -> initRoleReportDialog(view))
        .setLayoutRes(R.layout.dialog_role_report_dealer)
        .setDimAmount(0.5f)
        .setTag("RoleDialog")
        .show();
  }

  /**
   * Every button only forwards to the presenter. For the two role options, chooseRole gets the
   * tapped option's image first, the other option's image second, and true for the auditor option
   * or false for the second-auditor option.
   */
  private void initRoleReportDialog(View view) {

    addDisposable(
        RxViewEx.clicks(view.findViewById(R.id.tv_rr_cancel))
            .compose(provider.bindToLifecycle())
            .subscribe(o -> {
              homePresenter.cancelRoleReport();
            })
    );

    // Stores role 1 in the cache every time this dialog's view is set up, before the user picks
    // anything.
    CacheUtils.getInstance().put("role", 1);
    addDisposable(
        RxViewEx.clicks(view.findViewById(R.id.tv_rr_select_role_confirm))
            .compose(provider.bindToLifecycle())
            .subscribe(o -> {
              homePresenter.confirmRoleReport();
            })
    );

    addDisposable(
        RxViewEx.clicks(view.findViewById(R.id.tv_rr_auditor))
            .compose(provider.bindToLifecycle())
            .subscribe(o -> {
              homePresenter.chooseRole(view.findViewById(R.id.iv_rr_auditor), view.findViewById(R.id.iv_rr_second_auditor), true);
            })
    );

    addDisposable(
        RxViewEx.clicks(view.findViewById(R.id.tv_rr_second_auditor))
            .compose(provider.bindToLifecycle()).subscribe(o -> {
          homePresenter.chooseRole(view.findViewById(R.id.iv_rr_second_auditor), view.findViewById(R.id.iv_rr_auditor), false);
        })
    );
  }

  @Override
  public void closeRoleReportDialog() {
    if (roleReportDialog != null) {
      roleReportDialog.dismiss();
    }
  }

  @Override
  public void showChooseRoleDialog() {
    chooseRoleDialog = BottomDialog
        .create(getSupportFragmentManager())
        .setViewListener(view -> initChooseRoleDialog(view))
        .setLayoutRes(R.layout.dialog_choose_role_dealer)
        .setDimAmount(0.5f)
        .setTag("RoleDialog")
        .show();
  }

  @Override
  public void showCreateReportDialog() {
    createReportDialog = BottomDialog
        .create(getSupportFragmentManager())
        .setViewListener(view -> initCreateReportDialog(view))
        .setLayoutRes(R.layout.dialog_create_report_dealer)
        .setDimAmount(0.5f)
        .setTag("SelectRoleDialog")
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
   * Same wiring as initRoleReportDialog, but with this layout's ids and the presenter's non-report
   * cancel and confirm methods. This one writes nothing to the cache.
   */
  private void initChooseRoleDialog(@NonNull View view) {
    addDisposable(
        RxViewEx.clicks(view.findViewById(R.id.tv_cancel))
            .compose(provider.bindToLifecycle())
            .subscribe(o -> {
              homePresenter.cancelRole();
            })
    );

    addDisposable(
        RxViewEx.clicks(view.findViewById(R.id.tv_select_role_confirm))
            .compose(provider.bindToLifecycle())
            .subscribe(o -> {
              homePresenter.confirmRole();
            })
    );

    addDisposable(
        RxViewEx.clicks(view.findViewById(R.id.tv_auditor))
            .compose(provider.bindToLifecycle())
            .subscribe(o -> {
              homePresenter.chooseRole(view.findViewById(R.id.iv_auditor), view.findViewById(R.id.iv_second_auditor), true);
            })
    );

    addDisposable(
        RxViewEx.clicks(view.findViewById(R.id.tv_second_auditor))
            .compose(provider.bindToLifecycle()).subscribe(o -> {
          homePresenter.chooseRole(view.findViewById(R.id.iv_second_auditor), view.findViewById(R.id.iv_auditor), false);
        })
    );
  }

  /**
   * Cancel and confirm are forwarded as they are. The presenter decides whether to close the
   * dialog through closeCreateReportDialog.
   */
  private void initCreateReportDialog(@NonNull View view) {
    addDisposable(
        RxViewEx.clicks(view.findViewById(R.id.tv_create_report_cancel))
            .compose(provider.bindToLifecycle())
            .subscribe(o -> {
              homePresenter.cancelReport();
            })
    );

    addDisposable(
        RxViewEx.clicks(view.findViewById(R.id.tv_create_report_confirm))
            .compose(provider.bindToLifecycle())
            .subscribe(o -> {
              homePresenter.confirmReport();
            })
    );
  }

  @Override
  public void closeOpenAuditModeDialog() {
    if (openAuditModeDialog != null) {
      openAuditModeDialog.dismiss();
    }
  }

  @Override
  public void showOpenAuditModeDialog() {
    openAuditModeDialog = CenterDialog
        .create(getSupportFragmentManager())
        .setViewListener(this::initOpenAuditModeDialog)
        .setLayoutRes(R.layout.dialog_open_audit_mode_dealer)
        .setDimAmount(0.5f)
        .setTag("OpenAuditModeDialog")
        .show();
  }

  /**
   * Both the cancel text and the close icon call cancelOpenAudit, so they behave the same.
   */
  private void initOpenAuditModeDialog(View view) {
    addDisposable(
        RxViewEx.clicks(view.findViewById(R.id.tv_oam_cancel))
            .compose(provider.bindToLifecycle())
            .subscribe(o -> homePresenter.cancelOpenAudit())
    );

    addDisposable(
        RxViewEx.clicks(view.findViewById(R.id.tv_oam_confirm))
            .compose(provider.bindToLifecycle())
            .subscribe(o -> homePresenter.confirmOpenAudit())
    );

    addDisposable(
        RxViewEx.clicks(view.findViewById(R.id.iv_oam_close))
            .compose(provider.bindToLifecycle())
            .subscribe(o -> homePresenter.cancelOpenAudit())
    );
  }

  @Override
  public void showOpenAuditTipDialog() {
    // Asks the presenter for the report list with false before showing the tip. The dialog shows
    // even when the presenter is null.
    if (homePresenter != null) {
      homePresenter.getReportList(false);
    }
    // Uses the same "OpenAuditModeDialog" tag as showOpenAuditModeDialog, but is kept in its own
    // field so each can be closed separately.
    auditTipDialog = CenterDialog
        .create(getSupportFragmentManager())
        .setViewListener(this::initOpenAuditTipDialog)
        .setLayoutRes(R.layout.dialog_open_audit_mode_tip_dealer)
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

  private void initOpenAuditTipDialog(View view) {
    addDisposable(
        RxViewEx.clicks(view.findViewById(R.id.tv_amt_confirm))
            .compose(provider.bindToLifecycle())
            .subscribe(o -> homePresenter.confirmAuditTip())
    );

    addDisposable(
        RxViewEx.clicks(view.findViewById(R.id.iv_amt_close))
            .compose(provider.bindToLifecycle())
            .subscribe(o -> homePresenter.cancelAuditTip())
    );
  }

  @Override
  public void showOpenSafeBoxFailDialog(String msg) {
    openSafeBoxFailDialog = CenterDialog
        .create(getSupportFragmentManager())
        .setViewListener(view -> initOpenSafeBoxFailDialog(view, msg))
        .setLayoutRes(R.layout.dialog_safe_box_open_fail_dealer)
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

  private void initOpenSafeBoxFailDialog(View view, String msg) {
    // A null or empty message keeps the layout's default tip text.
    if (!TextUtils.isEmpty(msg)) {
      ((TextView) view.findViewById(R.id.tv_of_tips)).setText(msg);
    }

    addDisposable(
        RxViewEx.clicks(view.findViewById(R.id.iv_of_close))
            .compose(provider.bindToLifecycle())
            .subscribe(o -> homePresenter.closeSafeBoxFailDialog())
    );
  }

  @Override
  public void showSubmitSuccessDialog() {
    // Sets needshowload to true. No handle is kept, so there is no matching close method and the
    // dialog is dismissed only from its own layout.
    Constants.needshowload = true;
    CenterDialog.create(getSupportFragmentManager())
        .setLayoutRes(R.layout.dialog_submit_report_dealer)
        .setDimAmount(0.5f)
        .setTag("SubmitSuccessDialog")
        .show();
  }

  @Override
  public Context context() {
    // Returns the application context, not the activity. The network checks here use it.
    return getApplicationContext();
  }

  /**
   * Besides the toast, it stops the spinner that refreshData may have started. The step is posted,
   * like refreshData's start.
   */
  @Override
  public void showError(String message) {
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
    // Started without a result, so REQUEST_CODE_DEALER_REPORT in onActivityResult is not reached
    // from this launch.
    startActivity(new Intent(getApplicationContext(), DealerReportActivity.class));
  }

  /**
   * Adds a fixed bottom gap of space pixels under each item and leaves the other sides untouched.
   * It logs each item's adapter position as it does so.
   */
  public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemDecoration(int space) {
      this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
      LogUtils.d(TAG, "getItemOffsets: position=" + parent.getChildAdapterPosition(view)
          + ", space=" + space);
      outRect.bottom = space;
    }
  }

}
