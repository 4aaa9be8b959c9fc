/*
 * Lists report items and runs an invoice photo and OCR flow that ends in AuditActivity. The
 * ReportPresenter is created with the fragment and registered as a lifecycle observer in init. It
 * renders the items, sends a count that is passed on to the listener, and reports a selected final
 * status. Status 14 checks the network and opens a confirm dialog, then asks for camera and
 * storage permission and starts a capture. Status 12 opens a dialog whose confirm button starts
 * AuditActivity. On Android Q and up, the capture result is first saved as a bitmap file. The path
 * is then sent to the OCR use case behind a loading dialog, and the capture path, URI and scroll
 * position survive pause and recreation.
 */
package com.accenture.dealer.presentation.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.data.executor.JobExecutor;
import com.accenture.common.domain.UIThread;
import com.accenture.common.domain.entiry.request.ScanOcrRequest;
import com.accenture.common.domain.entiry.response.BaseResponse;
import com.accenture.common.domain.entiry.response.ScanOcrResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.ScanOcrUseCase;
import com.accenture.common.presentation.model.ReportItem;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.FileProviderUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.ReportPresenter;
import com.accenture.dealer.presentation.view.ReportView;
import com.accenture.dealer.presentation.view.activity.AuditActivity;
import com.accenture.dealer.presentation.view.activity.BaseActivity;
import com.accenture.dealer.presentation.view.activity.HomeActivity;
import com.accenture.dealer.presentation.view.activity.ReportActivity;
import com.accenture.dealer.presentation.view.adapter.ReportAdapter;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.shaohui.bottomdialog.BaseBottomDialog;

/**
 * 稽核报表
 *
 */
public class ReportFragment extends BaseFragment implements ReportView {

    private static final String TAG = "ReportFragment";
    private static final String REPORT_TYPE = "reportType";

    /**
     * Given to the adapter once in init; renderReport clears and refills this same list.
     */
    private final List<ReportItem> reportItems = new ArrayList<>();
    private RecyclerView reportRecyclerView;
    private ReportAdapter reportAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * The first fully visible row is saved in onPause and scrolled back to in onResume, then reset
     * to 0, so a resume without a recorded pause scrolls to the top.
     */
    private int currentVisiblePosition = 0;

    /**
     * Matched in onActivityResult to recognise the return from the camera.
     */
    private static final int REQUEST_CODE_PHOTO_INVOICE = 201;

    private BaseBottomDialog scanDialog;
    private BaseBottomDialog invoiceDlg;
    private BaseBottomDialog odoDlg;
    /**
     * Absolute path chosen in openPhoto before the capture starts; it is used later as the OCR
     * input and as the target of the bitmap save.
     */
    private String reportPicPath;
    /**
     * Output URI given to the camera. Both this and reportPicPath go into the saved state, so they
     * are still known in onActivityResult if the fragment is recreated while the camera is in
     * front.
     */
    protected Uri reportFileUri;
    /**
     * Built at construction, before any lifecycle callback, and shared with the adapter and with
     * getPresenter callers.
     */
    private final ReportPresenter reportPresenter = new ReportPresenter(this, provider);
    private ReportActivity.IOnItemsChangedListener listener;

    static {
        LogUtils.setDebug(TAG, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_dealer, container, false);
        reportRecyclerView = view.findViewById(R.id.rv_report);
        // Restores the capture path and URI written by onSaveInstanceState.
        if (savedInstanceState != null) {
            reportPicPath = savedInstanceState.getString("reportPicPath");
            reportFileUri = savedInstanceState.getParcelable("reportFileUri");
        }
        // Runs on every view creation, because the list view, layout manager and adapter all
        // belong to the new view.
        init();
        return view;
    }

    public ReportPresenter getPresenter() {
        return reportPresenter;
    }

    public static ReportFragment newInstance(int reportType) {
        Bundle args = new Bundle();
        args.putInt(REPORT_TYPE, reportType);
        ReportFragment reportFragment = new ReportFragment();
        reportFragment.setArguments(args);
        return reportFragment;
    }

    public void setOnItemsChangedListener(ReportActivity.IOnItemsChangedListener listener) {
        this.listener = listener;
    }

    private void init() {
        LogUtils.d(TAG, "init: ");
        // Registering here ties the presenter to this fragment's lifecycle events.
        getLifecycle().addObserver(reportPresenter);
        // 设置分割线
        linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        reportRecyclerView.setLayoutManager(linearLayoutManager);
        int space = getResources().getDimensionPixelSize(R.dimen.home_audit_plan_space);
        reportRecyclerView.addItemDecoration(new HomeActivity.SpaceItemDecoration(space));
        reportAdapter = new ReportAdapter(provider, reportItems);
        reportAdapter.setPresenter(reportPresenter);
        reportRecyclerView.setAdapter(reportAdapter);

        // The report type from newInstance reaches the presenter only if arguments exist;
        // otherwise the presenter is not told a type.
        Bundle args = getArguments();
        if (args != null) {
            int reportType = args.getInt(REPORT_TYPE);
            LogUtils.d(TAG, "init: reportType=" + reportType);
            reportPresenter.setReportType(reportType);
        }
    }

    @Override
    public void renderReport(List<ReportItem> items) {
        LogUtils.d(TAG, "renderReport: ");
        if (items == null) {
            return;
        }
        // The list is replaced in place, so the adapter built in init sees the new rows.
        reportItems.clear();
        reportItems.addAll(items);
        reportAdapter.notifyDataSetChanged();
    }

    @Override
    public void renderCnt(int cnt) {
        // The count is only passed on; it is dropped when no listener is set.
        if (listener != null) {
            listener.onItemsChanged(cnt);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume: currentVisiblePosition=" + currentVisiblePosition);
        // Restores the row saved by onPause.
        linearLayoutManager.scrollToPosition(currentVisiblePosition);
        currentVisiblePosition = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records the first fully visible row so onResume can scroll back to it.
        currentVisiblePosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        LogUtils.d(TAG, "onPause: currentVisiblePosition=" + currentVisiblePosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("reportPicPath", reportPicPath);
        outState.putParcelable("reportFileUri", reportFileUri);
    }

    @Override
    public Context context() {
        return getContext();
    }

    @Override
    public void showError(String msg) {
        LogUtils.d(TAG, "showError() called with: msg = [" + msg + "]");
        // Errors are not shown while BaseResponse.needRelogin() is true.
        if (BaseResponse.needRelogin()) {
            return;
        }
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void handleSelectedFinalStatus(int selectedFinalStatus) {
        LogUtils.d(TAG, "handleSelectedFinalStatus: status=" + selectedFinalStatus);
        // Status 14 needs a network connection before the invoice dialog opens, status 12 opens
        // its dialog without a check, and any other status does nothing.
        if (14 == selectedFinalStatus) {
            if (!NetworkUtils.isNetworkConnected(context())) {
                ((BaseActivity) getActivity()).showNetworkErrorDialog();
                return;
            }
            showCommitInvoiceDialog();
        } else if (12 == selectedFinalStatus) {
            showOdoDialog();
        }
    }

    private void showOdoDialog() {
        ReportFragment self = this;
        // Kept in a field so closeOdoDialog can dismiss it from the button handlers.
        odoDlg = CenterDialog.create(getChildFragmentManager())
                .setViewListener(self::initOdoDialog)
                .setLayoutRes(R.layout.dialog_fill_odo_dealer)
                .setDimAmount(0.5f)
                .setTag("FillOdoDialog")
                .show();
    }

    private void initOdoDialog(View view) {
        TextView confirmTv = view.findViewById(R.id.tv_fo_confirm);
        // Click streams end at ON_DESTROY and are also registered through addDisposable.
        addDisposable(RxViewEx.clicks(confirmTv)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    // Closes the dialog before starting AuditActivity; unlike the OCR path, no
                    // "extraType" extra is set here.
                    closeOdoDialog();
                    Context context = getContext();
                    if (context != null) {
                        context.startActivity(new Intent(context, AuditActivity.class));
                    }
                }));
        TextView cancelTv = view.findViewById(R.id.tv_fo_cancel);
        addDisposable(RxViewEx.clicks(cancelTv)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> closeOdoDialog()));
    }

    private void closeOdoDialog() {
        if (odoDlg != null) {
            odoDlg.dismiss();
        }
    }

    private void showCommitInvoiceDialog() {
        ReportFragment self = this;
        invoiceDlg = CenterDialog.create(getChildFragmentManager())
                .setViewListener(self::initCommitInvoiceDialog)
                .setLayoutRes(R.layout.dialog_commit_invoice_dealer)
                .setDimAmount(0.5f)
                .setTag("CommitInvoiceDialog")
                .show();
    }

    private void initCommitInvoiceDialog(View view) {
        TextView confirmTv = view.findViewById(R.id.tv_dci_confirm);
        addDisposable(RxViewEx.clicks(confirmTv)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    closeCommitInvoiceDialog();
                    // Permissions are requested only after confirm. RxPermissions emits true only
                    // when all three are granted, and any refusal shows the camera toast instead
                    // of capturing.
                    RxPermissions rxPermissions = new RxPermissions(this);
                    addDisposable(rxPermissions
                            .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(granted -> {
                                if (Boolean.TRUE.equals(granted)) {
                                    openPhoto();
                                } else {
                                    showToastMessage(getString(R.string.toast_camera));
                                }
                            }));
                }));
        TextView cancelTv = view.findViewById(R.id.tv_dci_cancel);
        addDisposable(RxViewEx.clicks(cancelTv)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> closeCommitInvoiceDialog()));
    }

    private void closeCommitInvoiceDialog() {
        if (invoiceDlg != null) {
            invoiceDlg.dismiss();
        }
    }

    private void openPhoto() {
        // The file name is the current local time in yyyyMMdd-HHmmss form, placed in the public
        // pictures directory.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
        String nowDateStr = sdf.format(new Date());
        String photoNameStr = nowDateStr + ".jpgg";
        File photoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                photoNameStr);
        // Recorded before the capture so onActivityResult and the OCR call know where the image is
        // or will be saved.
        reportPicPath = photoFile.getAbsolutePath();

        boolean hasQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        // On Q and up, the camera writes to the URI from createImageUri rather than to photoFile,
        // so onActivityResult copies the bitmap to reportPicPath. Below Q, the URI points at
        // photoFile itself.
        if (hasQ) {
            reportFileUri = FileProviderUtils.createImageUri(getContext());
        } else {
            reportFileUri = FileProviderUtils.getUriForFile(getContext(), photoFile);
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, reportFileUri);
        startActivityForResult(cameraIntent, REQUEST_CODE_PHOTO_INVOICE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // OCR starts only for RESULT_OK with the invoice request code; super is called in every
        // case.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PHOTO_INVOICE) {
                boolean hasQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
                // The path is cached under "invoicePicPath" before any saving or OCR.
                CacheUtils.getInstance().put("invoicePicPath", reportPicPath);
                if (hasQ) {
                    try {
                        // The bitmap is read from reportFileUri on the calling thread; only the
                        // file save moves to the JobExecutor thread, and the OCR call runs on the
                        // UI scheduler after the save completes.
                        Bitmap invoiceBitmap = MediaStore.Images.Media.getBitmap(
                                getContext().getContentResolver(), reportFileUri);
                        addDisposable(Observable.just(reportPicPath)
                                .map(path -> FileProviderUtils.saveBitmapFile4Invoice(invoiceBitmap, reportPicPath))
                                .subscribeOn(Schedulers.from(JobExecutor.getInstance()))
                                .observeOn(UIThread.getInstance().getScheduler())
                                .subscribe(path -> {
                                    LogUtils.d(TAG, "onActivityResult: save bitmap path=" + path);
                                    getVinFromInvoice(reportPicPath);
                                }, throwable -> LogUtils.e(TAG, "onActivityResult: ", throwable)));
                    } catch (Exception e) {
                        LogUtils.e(TAG, "onActivityResult: ", e);
                    }
                } else {
                    // Below Q, the camera already wrote the image to reportPicPath, so OCR starts
                    // immediately.
                    getVinFromInvoice(reportPicPath);
                }
            } else {
                LogUtils.d(TAG, "onActivityResult: requestCode=" + requestCode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 发票ocr接口
     *
     * @param filePath 发票文件本地路径
     */
    private void getVinFromInvoice(String filePath) {
        // The loading dialog is closed in ScanOcrObserver.onNext and onError.
        showLoading();
        ScanOcrRequest scanOcrRequest = new ScanOcrRequest();
        scanOcrRequest.setPath(filePath);
        scanOcrRequest.setToken((String) CacheUtils.getInstance().get("token"));
        // Each call builds a new use case and observer; the token comes from the cache under
        // "token".
        new ScanOcrUseCase().execute(new ScanOcrObserver(), scanOcrRequest);
    }

    @Override
    public BaseBottomDialog getLoadingDialog() {
        return scanDialog;
    }

    @Override
    public void showLoading() {
        ReportFragment self = this;
        // Cancel-outside is off, so the dialog stays until closeLoading dismisses it.
        scanDialog = CenterDialog.create(getChildFragmentManager())
                .setViewListener(self::initScanDialog)
                .setLayoutRes(R.layout.dialog_operating_dealer)
                .setDimAmount(0.5f)
                .setCancelOutside(false)
                .setTag("ScanDialog")
                .show();
    }

    @Override
    public void closeLoading() {
        if (scanDialog != null) {
            scanDialog.dismiss();
        }
    }

    /**
     * Starts a linear, continuous rotation on the loading icon and sets the OCR scanning text.
     */
    private void initScanDialog(View view) {
        ImageView loadingImv = view.findViewById(R.id.iv_sbo_loading);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        loadingImv.startAnimation(animation);
        TextView openingTv = view.findViewById(R.id.tv_sbo_opening);
        openingTv.setText(R.string.report_ocr_scan);
    }

    final class ScanOcrObserver extends DefaultObserver<ScanOcrResponse> {

        @Override
        public void onNext(ScanOcrResponse scanOcrResponse) {
            LogUtils.d(TAG, "ScanOcrObserver onNext: response=" + scanOcrResponse);
            closeLoading();
            // If the response is OK but has no body, the dialog closes and nothing else happens.
            if (scanOcrResponse.isOk()) {
                ScanOcrResponse.Body body = scanOcrResponse.getBody();
                if (body != null) {
                    String vin = body.getVin();
                    // The OCR vin, date and picId are cached under "vinInvoice", "OcrDate" and
                    // "OcrPicId", and AuditActivity is opened with "extraType" 3.
                    CacheUtils.getInstance().put("vinInvoice", vin);
                    CacheUtils.getInstance().put("OcrDate", body.getDate());
                    CacheUtils.getInstance().put("OcrPicId", body.getPicId());
                    Intent auditIntent = new Intent(getContext(), AuditActivity.class);
                    auditIntent.putExtra("extraType", 3);
                    startActivity(auditIntent);
                }
            } else if (354 == scanOcrResponse.getCode()) {
                ScanOcrResponse.Body body = scanOcrResponse.getBody();
                if (body != null) {
                    CacheUtils.getInstance().put("vinInvoice", "vin");
                    CacheUtils.getInstance().put("OcrDate", "date");
                    CacheUtils.getInstance().put("OcrPicId", body.getPicId());
                    Intent auditIntent = new Intent(getContext(), AuditActivity.class);
                    auditIntent.putExtra("extraType", 3);
                    startActivity(auditIntent);
                }
            } else {
                // Any other code shows the response message, which showError suppresses while a
                // relogin is needed.
                showError(scanOcrResponse.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            // super.onError is called first, then the loading dialog is dismissed; no error
            // message is shown.
            super.onError(exception);
            LogUtils.d(TAG, "ScanOcrObserver onError: exception=" + exception);
            closeLoading();
        }
    }
}
