/*
 * Shows the dealer's report list and drives its review actions: pass, reject with a remark, a
 * status filter, odometer entry and invoice capture. onCreate builds the views and click streams,
 * then creates the presenter; onResume asks it either for the status list or for vehicles of the
 * saved status. The presenter answers through the view methods such as renderReport,
 * showSelectFinalStatus and handleSelectedFinalStatus. The filter choice is held in showStatus and
 * lastItem, so it still applies when the screen resumes. Invoice capture runs from a confirm
 * dialog through a permission request, a camera intent and onActivityResult to an OCR call, whose
 * VIN goes to a ScanKeyPresenter.
 */
package com.accenture.dealer.presentation.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.data.executor.JobExecutor;
import com.accenture.common.domain.UIThread;
import com.accenture.common.domain.entiry.request.ScanOcrRequest;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.FinalAllResponse;
import com.accenture.common.domain.entiry.response.ReportListResponse;
import com.accenture.common.domain.entiry.response.ScanOcrResponse;
import com.accenture.common.domain.interactor.ScanOcrUseCase;
import com.accenture.common.presentation.model.ReportItem;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.FileProviderUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.DealerReportPresenter;
import com.accenture.dealer.presentation.presenter.ScanKeyPresenter;
import com.accenture.dealer.presentation.view.DealerReportView;
import com.accenture.dealer.presentation.view.adapter.FinalStatusFilterAdapter;
import com.accenture.dealer.presentation.view.adapter.ReportAdapter;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.jakewharton.rxbinding4.widget.RxTextView;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DefaultObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.shaohui.bottomdialog.BaseBottomDialog;
import me.shaohui.bottomdialog.BottomDialog;

/**
 * Implements DealerReportView so the presenter can push list data, errors and status choices back
 * here; the click streams are kept with addDisposable and bound to the inherited lifecycle
 * provider.
 */
public class DealerReportActivity extends BaseActivity implements DealerReportView {

    private static final String TAG = "DealerReportActivity";

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * 拍照开票请求码
     */
    private static final int REQUEST_CODE_PHOTO_INVOICE = 0xC9;

    /**
     * Assigned in onCreate only after init() has run, and registered there as a lifecycle
     * observer.
     */
    private DealerReportPresenter dealerReportPresenter;

    /**
     * Backing list given to ReportAdapter; renderReport replaces its contents in place and then
     * notifies the adapter that was built on it.
     */
    private final List<ReportItem> reportItems = new ArrayList<>();
    private ReportAdapter reportAdapter;
    /**
     * Reject remark sheet, kept so that dismissRemarkDialog can close it from the cancel,
     * Enter-key and submit handlers.
     */
    protected BaseBottomDialog remarkDialog;

    /**
     * 里程表录入窗口
     */
    private BaseBottomDialog odoDlg;

    /**
     * 开票弹窗
     */
    private BaseBottomDialog invoiceDlg;

    /**
     * Absolute path chosen in openPhoto; onActivityResult reads it again, as the OCR input below
     * Android Q and as the save target at Q and above.
     */
    private String picPath;
    /**
     * Where the camera writes: a MediaStore image Uri at Q and above, otherwise a FileProvider Uri
     * for picPath's file; read back in onActivityResult.
     */
    protected Uri fileUri;

    /**
     * 筛选状态
     */
    private int showStatus = -1;

    /**
     * Kept so a second filter tap while the sheet is visible opens nothing new, and so the close
     * button and item clicks can dismiss it.
     */
    private BaseBottomDialog selectFinalStatusDialog;

    /**
     * Pairs one status entry from the server with a check flag for the filter list;
     * showSelectFinalStatus creates every instance with the flag left false.
     */
    public static final class FinalStatusItem {
        public FinalAllResponse.Body.FinalStatusInfoItem item;
        public boolean isChecked = false;

        @Override
        public String toString() {
            return "FinalStatusItem{" +
                    "isChecked=" + isChecked +
                    ", item=" + item +
                    '}';
        }
    }

    /**
     * Emptied and refilled on each showSelectFinalStatus call, then passed by reference to the
     * filter sheet and its adapter.
     */
    private final List<FinalStatusItem> finalStatusItemList = new ArrayList<>();
    /**
     * Last status picked in the filter sheet; each new FinalStatusFilterAdapter receives it
     * through setLastItem.
     */
    private FinalStatusItem lastItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setDark(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_report_dealer);
        // Clears any filter so that the first onResume fetches the status list rather than a
        // filtered vehicle list.
        showStatus = -1;
        init();
        // The presenter is created after init(), so the click handlers check it for null before
        // use.
        dealerReportPresenter = new DealerReportPresenter(this, provider);
        dealerReportPresenter.setDealerReportView(this);
        getLifecycle().addObserver(dealerReportPresenter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != dealerReportPresenter) {
            // With a filter set, for example showStatus 12, the list is reloaded for that status
            // on every return to this screen; with no filter (-1) the status list is requested
            // instead.
            if (showStatus > -1) {
                dealerReportPresenter.getSelectVehicleList(showStatus);
            } else {
                dealerReportPresenter.getFinalStatus();
            }
        }
        Constants.showToastDialog();
    }

    /**
     * Wires the header and bottom buttons as click streams that end at ON_DESTROY, and builds the
     * list; the presenter is read only inside the click callbacks.
     */
    private void init() {
        addDisposable(RxViewEx.clicks(findViewById(R.id.iv_report_return))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(obj -> finish()));

        addDisposable(RxViewEx.clicks((ImageView) findViewById(R.id.iv_report_search))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(obj -> startActivity(new Intent(getApplicationContext(), ReportSearchActivity.class))));

        initRecyclerView();

        addDisposable(RxViewEx.clicks(findViewById(R.id.btn_report_pass))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(obj -> pass()));

        addDisposable(RxViewEx.clicks(findViewById(R.id.btn_report_reject))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(obj -> reject()));

        // Asks the presenter for the full status set; showSelectFinalStatus, which takes
        // FinalAllResponse items, builds the filter sheet from such a list.
        addDisposable(RxViewEx.clicks(findViewById(R.id.tv_report_filter))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(obj -> {
                    if (null != dealerReportPresenter) {
                        dealerReportPresenter.getFinalAll();
                    }
                }));
    }

    /**
     * Vertical list with report_space pixels of spacing, from HomeActivity's item decoration; the
     * adapter is built on reportItems.
     */
    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.rv_report);

        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext(),
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        int space = getResources().getDimensionPixelSize(R.dimen.report_space);
        recyclerView.addItemDecoration(new HomeActivity.SpaceItemDecoration(space));

        reportAdapter = new ReportAdapter(provider, reportItems);
        reportAdapter.setPresenter(dealerReportPresenter);
        reportAdapter.setRole(1);
        recyclerView.setAdapter(reportAdapter);
    }

    @Override
    public void renderReport(List<ReportItem> reportItemList) {
        LogUtils.d(TAG, "renderReport: ");
        // A null list leaves the current rows untouched, while an empty list clears them;
        // notifyDataSetChanged redraws every row because the whole content is replaced.
        if (null == reportItemList) {
            return;
        }
        reportItems.clear();
        reportItems.addAll(reportItemList);
        reportAdapter.notifyDataSetChanged();
    }

    @Override
    public Context context() {
        return getApplicationContext();
    }

    @Override
    public void showError(String msg) {
        showToastMessage(msg);
    }

    /**
     * Shows no dialog here: it returns RESULT_OK to the starting activity and closes this screen.
     */
    @Override
    public void showConfirmDialog() {
        this.setResult(RESULT_OK);
        finish();
    }

    @Override
    public void handleSelectedFinalStatus(int status) {
        LogUtils.d(TAG, "handleSelectedFinalStatus: status=" + status);
        // Only statuses 14 and 12 open a dialog; any other value is logged and nothing else
        // happens.
        if (14 == status) {
            // 14 开票
            showCommitInvoiceDialog();
        } else if (12 == status) {
            // 12 录入里程表
            showOdoDialog();
        }
    }

    /**
     * 驳回
     */
    private void reject() {
        // The network is checked before the sheet opens, so no remark is typed offline;
        // initAuditRemarkDialog fills in the sheet's view.
        LogUtils.d(TAG, "reject: ");
        if (!NetworkUtils.isNetworkConnected(context())) {
            showNetworkErrorDialog();
            return;
        }
        remarkDialog = BottomDialog.create(getSupportFragmentManager())
                .setViewListener(this::initAuditRemarkDialog)
                .setLayoutRes(R.layout.dialog_report_reject_dealer)
                .setDimAmount(0.5f)
                .setTag("RemarkDialog").show();
    }

    /**
     * 通过
     */
    private void pass() {
        // Approves at once with code 2 and no remark, with no confirmation step; when offline only
        // the network error dialog appears.
        LogUtils.d(TAG, "pass: ");
        if (!NetworkUtils.isNetworkConnected(context())) {
            showNetworkErrorDialog();
            return;
        }

        if (null != dealerReportPresenter) {
            // 审核通过
            dealerReportPresenter.approve(2, null);
        }
    }

    /**
     * 初始化审核驳回备注输入对话框
     */
    protected void initAuditRemarkDialog(View view) {
        // Runs each time the reject sheet's view is built. The text is seeded from the presenter's
        // remark, which every edit below updates, so a reopened sheet starts from the last stored
        // text; getRemark must not return null, because its length is read at once.
        addDisposable(RxViewEx.clicks((ImageView) view.findViewById(R.id.iv_report_reject_cancel))
                .compose(provider.bindToLifecycle())
                .subscribe(obj -> dismissRemarkDialog()));

        final String remark = dealerReportPresenter.getRemark();
        final TextView intputCnt = view.findViewById(R.id.tv_report_reject_cnt);
        setRemarkCnt(intputCnt, remark.length());
        EditText et = view.findViewById(R.id.et_report_reject_remark);
        et.setText(remark);

        // RxBinding's textChanges also emits the current text on subscribe, so the counter and the
        // presenter's remark are set right away and then again on every edit.
        addDisposable(RxTextView.textChanges(et)
                .compose(provider.bindToLifecycle())
                .subscribe(charSequence -> {
                    setRemarkCnt(intputCnt, charSequence.length());
                    dealerReportPresenter.setRemark(charSequence.toString());
                }));

        // Only an editor action that carries an Enter key event closes the sheet; actions without
        // a KeyEvent are ignored, and the remark is kept but not submitted.
        addDisposable(RxTextView.editorActionEvents(et)
                .compose(provider.bindToLifecycle())
                .subscribe(textViewEditorActionEvent -> {
                    KeyEvent keyEvent = textViewEditorActionEvent.getKeyEvent();
                    LogUtils.d(TAG, "initAuditRemarkDialog: keyEvent=" + keyEvent);
                    if (null != keyEvent) {
                        if (KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode()) {
                            dismissRemarkDialog();
                        }
                    }
                }));

        // Submit closes the sheet first, then rejects with code 0 and the remark the text watcher
        // stored; an empty remark is sent as it is.
        addDisposable(RxViewEx.clicks(view.findViewById(R.id.tv_report_reject))
                .compose(provider.bindToLifecycle())
                .subscribe(obj -> {
                    dismissRemarkDialog();
                    if (null != dealerReportPresenter) {
                        // 审核驳回
                        dealerReportPresenter.approve(0, dealerReportPresenter.getRemark());
                    }
                }));
    }

    /**
     * 关闭驳回备注对话框
     */
    protected void dismissRemarkDialog() {
        // Does nothing to the sheet if it was never created; the input method call runs either
        // way.
        if (null != remarkDialog) {
            remarkDialog.dismiss();
        }

        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != im) {
            im.toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 设置备注已输入字符数
     */
    protected void setRemarkCnt(TextView cntView, int cnt) {
        // Puts the count into the audit_car_remark_cnt format string and parses the result as
        // HTML, so the resource may carry markup; with 12 characters typed, the placeholder
        // receives 12.
        LogUtils.d(TAG, "setRemarkCnt: cnt=" + cnt);
        cntView.setText(Html.fromHtml(String.format(getString(R.string.audit_car_remark_cnt),
                cnt)));
    }

    /**
     * Centred dialog opened for status 12; its confirm button leads on to AuditActivity.
     */
    private void showOdoDialog() {
        odoDlg = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(this::initOdoDialog)
                .setLayoutRes(R.layout.dialog_fill_odo_dealer)
                .setDimAmount(0.5f)
                .setTag("FillOdoDialog").show();
    }

    private void initOdoDialog(View view) {
        // Confirm closes the dialog and opens AuditActivity; when that screen returns, onResume
        // reloads the list.
        addDisposable(RxViewEx.clicks((TextView) view.findViewById(R.id.tv_fo_confirm))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(obj -> {
                    closeOdoDialog();
                    startActivity(new Intent(getApplicationContext(), AuditActivity.class));
                }));

        addDisposable(RxViewEx.clicks((TextView) view.findViewById(R.id.tv_fo_cancel))
                .compose(provider.bindToLifecycle())
                .subscribe(obj -> closeOdoDialog()));
    }

    private void closeOdoDialog() {
        if (null != odoDlg) {
            odoDlg.dismiss();
        }
    }

    /**
     * Centred dialog opened for status 14; its confirm button starts the invoice photo flow.
     */
    private void showCommitInvoiceDialog() {
        invoiceDlg = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(this::initCommitInvoiceDialog)
                .setLayoutRes(R.layout.dialog_commit_invoice_dealer)
                .setDimAmount(0.5f)
                .setTag("CommitInvoiceDialog").show();
    }

    private void initCommitInvoiceDialog(View view) {
        addDisposable(RxViewEx.clicks((TextView) view.findViewById(R.id.tv_dci_confirm))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(obj -> {
                    closeCommitInvoiceDialog();
                    // Permissions are requested only after confirm. RxPermissions' request emits
                    // one combined result, so openPhoto runs only when camera, read and write
                    // storage are all granted; otherwise a toast about the camera is shown.
                    addDisposable(new RxPermissions(this)
                            .request(Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(granted -> {
                                if (Boolean.TRUE.equals(granted)) {
                                    openPhoto();
                                } else {
                                    showToastMessage(getString(R.string.toast_camera));
                                }
                            }));
                }));

        addDisposable(RxViewEx.clicks((TextView) view.findViewById(R.id.tv_dci_cancel))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(obj -> closeCommitInvoiceDialog()));
    }

    private void closeCommitInvoiceDialog() {
        if (null != invoiceDlg) {
            invoiceDlg.dismiss();
        }
    }

    /**
     * The name comes from the current time in yyyyMMdd-HHmmss form. At Q and above the camera
     * writes to a new MediaStore Uri, and picPath is only where the copy is saved later; below Q
     * the camera writes directly to picPath's file through a FileProvider Uri.
     */
    private void openPhoto() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
        String fileName = dateFormat.format(new Date()) + ".jpgg";
        File takeImageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                fileName);
        picPath = takeImageFile.getAbsolutePath();
        boolean highVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (highVersion) {
            fileUri = FileProviderUtils.createImageUri(getApplicationContext());
        } else {
            fileUri = FileProviderUtils.getUriForFile(getApplicationContext(), takeImageFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // The result comes back to onActivityResult under this request code, which is where
        // picPath and fileUri are read again.
        startActivityForResult(intent, REQUEST_CODE_PHOTO_INVOICE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a cancelled capture is logged and no OCR runs.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_PHOTO_INVOICE:
                    // At Q and above the photo is decoded from fileUri on the calling thread,
                    // saveBitmapFile4Invoice writes it to picPath on the JobExecutor pool, and OCR
                    // starts on the UI thread with the returned path. A decode failure lands in
                    // the catch and a save failure in the error callback; both are only logged.
                    boolean highVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
                    if (highVersion) {
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), fileUri);
                            addDisposable(Observable.just(picPath)
                                    .map(path -> FileProviderUtils.saveBitmapFile4Invoice(bitmap, picPath))
                                    .subscribeOn(Schedulers.from(JobExecutor.getInstance()))
                                    .observeOn(UIThread.getInstance().getScheduler())
                                    .subscribe(path -> {
                                        LogUtils.d(TAG, "onActivityResult: save bitmap path=" + path);
                                        getVinFromInvoice(path);
                                    }, throwable -> LogUtils.e(TAG, "onActivityResult: ", throwable)));
                        } catch (Exception e) {
                            LogUtils.e(TAG, "onActivityResult: ", e);
                        }
                    } else {
                        // Below Q the camera already wrote to picPath, so OCR starts at once with
                        // that path.
                        getVinFromInvoice(picPath);
                    }
                    break;

                default:
                    break;
            }
        } else {
            LogUtils.d(TAG, "onActivityResult: resultCode=" + resultCode);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the image path and the cached token to the OCR use case; ScanOcrObserver handles the
     * reply.
     */
    private void getVinFromInvoice(String invoiceImg) {
        ScanOcrRequest request = new ScanOcrRequest();
        // 需要发票图片地址
        request.setPath(invoiceImg);
        request.setToken((String) CacheUtils.getInstance().get("token"));

        new ScanOcrUseCase().execute(new ScanOcrObserver(), request);
    }

    /**
     * Handles the OCR reply. A successful reply with a VIN hands it to a new ScanKeyPresenter
     * together with the cached report id; an empty VIN shows vin_error, a failed reply shows the
     * server message, and a null body is ignored.
     */
    final class ScanOcrObserver extends com.accenture.common.domain.interactor.DefaultObserver<ScanOcrResponse> {

        @Override
        public void onNext(ScanOcrResponse scanOcrResponse) {
            LogUtils.d(TAG, "ScanOcrObserver onNext: response=" + scanOcrResponse);
            if (scanOcrResponse.isOk()) {
                ScanOcrResponse.Body body = scanOcrResponse.getBody();
                if (null != body) {
                    String vin = body.getVin();
                    if (TextUtils.isEmpty(vin)) {
                        showError(getString(R.string.vin_error));
                    } else {
                        ScanKeyPresenter scanKeyPresenter = new ScanKeyPresenter(DealerReportActivity.this, null);
                        scanKeyPresenter.ScanKey(1,
                                (String) CacheUtils.getInstance().get("reportId "),
                                vin, "");
                    }
                }
            } else {
                showError(scanOcrResponse.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            // Base handling runs first, then the exception is logged; nothing is shown to the user
            // here.
            super.onError(exception);
            LogUtils.d(TAG, "ScanOcrObserver onError: exception=" + exception);
        }
    }

    /**
     * Opens a centred dialog whose error text is the given message; no reference to the dialog is
     * kept in this class.
     */
    public void showInvoiceCheckDialog(String message) {
        CenterDialog.create(getSupportFragmentManager())
                .setViewListener(view -> initInvoiceCheckDialog(view, message))
                .setLayoutRes(R.layout.dialog_report_invoice_check_dealer)
                .setDimAmount(0.5f)
                .setTag("ReportInvoiceDialog").show();
    }

    /**
     * A null view is skipped, so no text is set in that case.
     */
    private void initInvoiceCheckDialog(View view, String msg) {
        LogUtils.d(TAG, "initInvoiceCheckDialog: ");
        if (null != view) {
            ((TextView) view.findViewById(R.id.tv_ric_error)).setText(msg);
        }
    }

    @Override
    public void showSelectFinalStatus(List<FinalAllResponse.Body.FinalStatusInfoItem> finalStatusInfoList) {
        // When the cached reportInfo has auditType 2, status 14 is dropped; with no cached report
        // the type stays -1 and every status is kept. Example: statuses 1000, 12 and 14 with
        // auditType 2 give items for 1000 and 12 only.
        LogUtils.d(TAG, "showSelectFinalStatus: finalStatusInfoList=" + finalStatusInfoList);
        if (null == finalStatusInfoList) {
            return;
        }

        int auditType = -1;
        ReportListResponse.Body.AppReportInfo reportInfo = (ReportListResponse.Body.AppReportInfo)
                CacheUtils.getInstance().get("reportInfo");
        if (null != reportInfo) {
            auditType = reportInfo.getAuditType();
        }

        final int type = auditType;

        // No scheduler is set, so this runs on the calling thread: onStart empties the shared
        // list, each item is added, and onComplete opens the sheet before subscribe returns. A
        // null element ends the stream in onError, which only logs, and then no sheet appears.
        Observable.fromIterable(finalStatusInfoList)
                .filter(finalStatusInfoItem -> {
                    if (2 != type) {
                        return true;
                    }
                    // auditType 为 2 时，筛选状态中不要 FinalStatus=14(提交开票信息)
                    return finalStatusInfoItem.getFinalStatus() != 14;
                })
                .map(item -> {
                    FinalStatusItem finalStatusItem = new FinalStatusItem();
                    finalStatusItem.item = item;

                    return finalStatusItem;
                })
                .subscribe(new DefaultObserver<FinalStatusItem>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        finalStatusItemList.clear();
                    }

                    @Override
                    public void onNext(FinalStatusItem finalStatusItem) {
                        finalStatusItemList.add(finalStatusItem);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d(TAG, "showSelectFinalStatus onError: e=" + e);
                    }

                    @Override
                    public void onComplete() {
                        showSelectFinalStatusDialog(finalStatusItemList);
                    }
                });
    }

    /**
     * Returns early while the sheet is visible so repeated taps do not stack sheets. Its height is
     * the display height minus 300 pixels; for example, a height of 2000 gives 1700.
     */
    private void showSelectFinalStatusDialog(List<FinalStatusItem> finalStatusItems) {
        LogUtils.d(TAG, "showSelectFinalStatusDialog: ");
        if (null != selectFinalStatusDialog && selectFinalStatusDialog.isVisible()) {
            // 已经显示了
            return;
        }

        Display display = getWindowManager().getDefaultDisplay();
        //得到屏幕的宽，高
        Point point = new Point();
        display.getSize(point);
        selectFinalStatusDialog = BottomDialog.create(getSupportFragmentManager())
                .setViewListener((view) -> initSelectFinalStatusDialog(view, finalStatusItems))
                .setLayoutRes(R.layout.dialog_final_status_filter_dealer)
                .setDimAmount(0.5f)
                .setHeight(point.y - 300)
                .setTag("SelectFinalStatusDialog").show();
    }

    /**
     * Each view lookup is null-checked, so a layout that lacks the close button or the list still
     * opens without a crash.
     */
    private void initSelectFinalStatusDialog(View view, List<FinalStatusItem> finalStatusItems) {
        if (null == view) {
            LogUtils.d(TAG, "initSelectFinalStatusDialog: null == container");
            return;
        }

        LogUtils.d(TAG, "initSelectFinalStatusDialog: ");

        ImageView closeBtn = view.findViewById(R.id.iv_fsf_cancel);
        if (null != closeBtn) {
            addDisposable(RxViewEx.clicks(closeBtn)
                    .compose(provider.bindToLifecycle())
                    .subscribe(obj -> selectFinalStatusDialog.dismiss()));
        }

        RecyclerView recyclerView = view.findViewById(R.id.rv_fsf_select);
        if (null != recyclerView) {
            LinearLayoutManager manager = new LinearLayoutManager(this,
                    RecyclerView.VERTICAL,
                    false);
            recyclerView.setLayoutManager(manager);

            FinalStatusFilterAdapter finalStatusFilterAdapter = new FinalStatusFilterAdapter(finalStatusItems);
            finalStatusFilterAdapter.setLastItem(lastItem);
            // Status 1000 is the all entry: showStatus goes back to -1 so that onResume requests
            // the status list again, the full vehicle list loads and the label is reset. Any other
            // status is stored in showStatus, loaded through getSelectVehicleList and shown in
            // blue as the label. With no presenter, only lastItem changes.
            finalStatusFilterAdapter.setOnItemClickListener(item -> {
                lastItem = item;
                if (null != dealerReportPresenter) {
                    TextView filterLabel = findViewById(R.id.tv_report_filter);
                    if (1000 == item.item.getFinalStatus()) {
                        showStatus = -1;
                        dealerReportPresenter.getVehicleList();
                        // 筛选状态
                        filterLabel.setText(R.string.report_filter_all);
                        filterLabel.setTextColor(getColor(R.color.font_black));
                    } else {
                        showStatus = item.item.getFinalStatus();
                        dealerReportPresenter.getSelectVehicleList(item.item.getFinalStatus());
                        // 筛选状态
                        filterLabel.setText(item.item.getFinalStatusInfo());
                        filterLabel.setTextColor(getColor(R.color.product_blue));
                    }
                }
                // The sheet closes after every pick, whether or not a presenter handled it.
                selectFinalStatusDialog.dismiss();
            });
            recyclerView.setAdapter(finalStatusFilterAdapter);
        }
    }
}
