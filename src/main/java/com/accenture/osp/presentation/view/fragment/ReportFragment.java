/*
 * Shows a report as a vertical list driven by ReportPresenter and handles the follow-up actions
 * the presenter asks for when a final status is picked. Status 14 leads through a confirm dialog,
 * network and permission checks and the camera to an OCR scan of an invoice photo. The result is
 * written to CacheUtils and AuditActivity is opened. Status 12 decodes a stored vehicle-detail
 * request and shows a dialog that leads to AuditActivity. The photo path and Uri are kept across
 * recreation through the saved state, and the scroll position is kept across pause and resume.
 */
package com.accenture.osp.presentation.view.fragment;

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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.data.executor.JobExecutor;
import com.accenture.common.domain.UIThread;
import com.accenture.common.domain.entiry.request.SaveVehicleDetailRequest;
import com.accenture.common.domain.entiry.request.ScanOcrRequest;
import com.accenture.common.domain.entiry.response.BaseResponse;
import com.accenture.common.domain.entiry.response.ScanOcrResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.ScanOcrUseCase;
import com.accenture.common.presentation.model.ReportItem;
import java.util.Base64;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.FileProviderUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.osp.R;
import com.accenture.osp.presentation.presenter.ReportPresenter;
import com.accenture.osp.presentation.view.ReportView;
import com.accenture.osp.presentation.view.activity.AuditActivity;
import com.accenture.osp.presentation.view.activity.BaseActivity;
import com.accenture.osp.presentation.view.activity.HomeActivity;
import com.accenture.osp.presentation.view.activity.ReportActivity;
import com.accenture.osp.presentation.view.adapter.ReportAdapter;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.shaohui.bottomdialog.BaseBottomDialog;

public class ReportFragment extends BaseFragment implements ReportView {
    private static final String TAG = "ReportFragment";

    private static final int REQUEST_CODE_PHOTO_INVOICE = 201;

    private static final String REPORT_TYPE = "reportType";

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView reportRecyclerView;
    private ReportAdapter reportAdapter;
    /**
     * Shared by reference with the ReportAdapter; renderReport refills it in place instead of
     * replacing it.
     */
    private final List<ReportItem> reportItems = new ArrayList<>();

    /**
     * Created with the fragment itself as the view, so the presenter calls back into the render
     * and dialog methods below.
     */
    private final ReportPresenter reportPresenter = new ReportPresenter(this, provider);

    /** 当前可见第一个条目的位置 */
    private int currentVisiblePosition = 0;

    /**
     * Holds the dialog most recently opened by showLoading; closeLoading and getLoadingDialog use
     * this reference.
     */
    private BaseBottomDialog scanDialog;
    /**
     * Set by openPhoto before the camera starts and read back in onActivityResult; it is also
     * saved in the instance state.
     */
    protected Uri reportFileUri;
    /**
     * Absolute file path the invoice photo ends up at on every API level; it is later sent to the
     * OCR request.
     */
    private String reportPicPath;
    private ReportActivity.IOnItemsChangedListener listener;
    private BaseBottomDialog odoDlg;
    private BaseBottomDialog invoiceDlg;

    /**
     * Carries the request from showOdoDialog to initOdoDialog, whose view-listener signature only
     * receives the dialog's View.
     */
    private SaveVehicleDetailRequest odoUnfinishedVerificationRequest;

    static {
        LogUtils.setDebug(TAG, true);
    }

    public ReportFragment() {
    }

    public static ReportFragment newInstance(int reportType) {
        Bundle args = new Bundle();
        args.putInt(REPORT_TYPE, reportType);
        ReportFragment fragment = new ReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_report_osp, container, false);

        reportRecyclerView = view.findViewById(R.id.rv_report);

        // Restores the photo path and Uri saved in onSaveInstanceState, so a result arriving after
        // the activity was recreated during the camera session can still be processed.
        if (savedInstanceState != null) {
            reportPicPath = savedInstanceState.getString("reportPicPath");
            reportFileUri = savedInstanceState.getParcelable("reportFileUri");
        }

        init();

        return view;
    }

    public ReportPresenter getPresenter() {
        return reportPresenter;
    }

    public void setOnItemsChangedListener(ReportActivity.IOnItemsChangedListener listener) {
        this.listener = listener;
    }

    private void init() {
        LogUtils.d(TAG, "init: ");

        // Registering the presenter as a lifecycle observer lets it follow the fragment's
        // lifecycle events.
        getLifecycle().addObserver(reportPresenter);

        linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        reportRecyclerView.setLayoutManager(linearLayoutManager);
        int space = getResources().getDimensionPixelSize(R.dimen.report_space);
        HomeActivity.SpaceItemDecoration spaceItemDecoration = new HomeActivity.SpaceItemDecoration(space);
        reportRecyclerView.addItemDecoration(spaceItemDecoration);
        reportAdapter = new ReportAdapter(getContext(), provider, reportItems);
        reportAdapter.setPresenter(reportPresenter);
        reportRecyclerView.setAdapter(reportAdapter);

        Bundle arguments = getArguments();
        if (arguments != null) {
            int reportType = arguments.getInt(REPORT_TYPE);
            LogUtils.d(TAG, "init: reportType=" + reportType);
            // Without arguments the presenter keeps its own default report type.
            reportPresenter.setReportType(reportType);
        }
    }

    @Override
    public void renderReport(List<ReportItem> items) {
        LogUtils.d(TAG, "renderReport: ");
        // A null list is ignored and the current rows stay; an empty list clears them.
        if (items == null) {
            return;
        }

        reportItems.clear();
        reportItems.addAll(items);
        reportAdapter.notifyDataSetChanged();
    }

    @Override
    public void renderCnt(int count) {
        if (listener != null) {
            // Forwards the item count to the hosting screen only if a listener was registered.
            listener.onItemsChanged(count);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume: currentVisiblePosition=" + currentVisiblePosition);
        // Jumps back to the row saved in onPause; the reset to 0 means a resume without a prior
        // pause starts at the top.
        linearLayoutManager.scrollToPosition(currentVisiblePosition);
        currentVisiblePosition = 0;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a fully visible row counts, so a partly scrolled-off top row is not restored as the
        // first row.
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

        // When the response state asks for a new login, no toast is shown.
        if (BaseResponse.needRelogin()) {
            return;
        }

        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void handleSelectedFinalStatus(int finalStatus, String reportId, String vehicleKeyword) {
        LogUtils.d(TAG, "handleSelectedFinalStatus: status=" + finalStatus);

        // The vehicle keyword is cached before branching, so it is stored for every status,
        // including those that open no dialog.
        CacheUtils.getInstance().put("vinInvoice", vehicleKeyword);

        // Only statuses 14 and 12 lead to a dialog; any other status just updates the cache.
        if (14 == finalStatus) {
            showCommitInvoiceDialog();
        } else if (12 == finalStatus) {
            try {
                Gson gson = new Gson();
                Base64.Decoder decoder = Base64.getMimeDecoder();
                // Looks up the detail data stored locally for this report and vehicle; with a null
                // or single-entry result no dialog is shown.
                List<String> vechileDetialData = CacheUtils.mBmwInfoDB.mVehicleDetial.getVechileDetialData(reportId, vehicleKeyword);
                if (null != vechileDetialData && vechileDetialData.size() > 1) {
                    // Index 1 of the stored detail data holds the Base64 (MIME) encoded JSON of
                    // the saved request; the size check above proves that index 1 exists.
                    byte[] decode = decoder.decode(vechileDetialData.get(1));
                    // The decoded bytes are read as UTF-8 JSON and mapped back onto
                    // SaveVehicleDetailRequest.
                    SaveVehicleDetailRequest odoRequest =
                            gson.fromJson(new String(decode, "UTF-8"),
                                    SaveVehicleDetailRequest.class);

                    showOdoDialog(odoRequest);

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private void showOdoDialog(SaveVehicleDetailRequest odoUnfinishedVerificationRequest) {
        this.odoUnfinishedVerificationRequest = odoUnfinishedVerificationRequest;
        odoDlg = CenterDialog.create(getChildFragmentManager())
                .setViewListener(this::initOdoDialog)
                .setLayoutRes(R.layout.dialog_odo_unfinished)
                .setDimAmount(0.5f)
                .setTag("FillOdoDialog")
                .show();
    }

    private void initOdoDialog(View v) {
        TextView confirmTv = v.findViewById(R.id.tv_fo_confirm);
        TextView tipTv = v.findViewById(R.id.tv_fo_tip);

        String odoUnfinishedVerificationPrefix = getString(R.string.report_odo_unfinish_tip);
        String vin = odoUnfinishedVerificationRequest.getVin();
        CharSequence tipSource =
                String.format(odoUnfinishedVerificationPrefix, ("" + (vin == null ? "" : vin)));
        // Html.fromHtml followed by toString keeps only the text, so markup in the string resource
        // is removed rather than rendered.
        tipTv.setText(Html.fromHtml(tipSource.toString()).toString());

        // The click stream is bound to the fragment's ON_DESTROY and registered with
        // addDisposable, so the subscription ends with the fragment.
        addDisposable(RxViewEx.clicks(confirmTv)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    // The dialog is dismissed before AuditActivity starts, and the start is
                    // skipped if the fragment is no longer attached to a context.
                    closeOdoDialog();
                    Context context = getContext();
                    if (context != null) {
                        Intent odoIntent = new Intent(context, AuditActivity.class);
                        context.startActivity(odoIntent);
                    }
                }));
    }

    private void closeOdoDialog() {
        if (odoDlg != null) {
            odoDlg.dismiss();
        }
    }

    private void showCommitInvoiceDialog() {
        invoiceDlg = CenterDialog.create(getChildFragmentManager())
                .setViewListener(this::initCommitInvoiceDialog)
                .setLayoutRes(R.layout.dialog_commit_invoice_osp)
                .setDimAmount(0.5f)
                .setTag("CommitInvoiceDialog")
                .show();
    }

    private void initCommitInvoiceDialog(View v) {
        TextView confirmTv = v.findViewById(R.id.tv_dci_confirm);
        // The confirm flow is: close the dialog, check the network, request permissions, then open
        // the camera.
        addDisposable(RxViewEx.clicks(confirmTv)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    closeCommitInvoiceDialog();
                    boolean netStatus = NetworkUtils.isNetworkConnected(context());
					// Offline, the camera and OCR are skipped; after the network error dialog,
					// AuditActivity opens directly with extraType 3, the same extra the OCR
					// success path uses.
					if (!netStatus) {
                        ((BaseActivity)getActivity()).showNetworkErrorDialog();
                        Intent it = new Intent(getContext(), AuditActivity.class);
                        it.putExtra("extraType",3);
                        startActivity(it);
                        return;
                    }

                    RxPermissions rxPermissions = new RxPermissions(this);
                    // The request emits true only when all three permissions are granted; if any
                    // is denied, a toast is shown and the camera does not open.
                    addDisposable(rxPermissions
                            .request(Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(rs -> {
                                if (Boolean.TRUE.equals(rs)) {
                                    openPhoto();
                                } else {
                                    showToastMessage(getString(R.string.toast_camera));
                                }
                            }));
                }));

        TextView cancelTv = v.findViewById(R.id.tv_dci_cancel);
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
        // The file name is a second-resolution timestamp in the yyyyMMdd-HHmmss pattern under the
        // public Pictures directory, so two photos taken within the same second get the same name.
        String reportFileName =
                new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date()) + ".jpgg";
        File reportFile = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                reportFileName);

        reportPicPath = reportFile.getAbsolutePath();

        boolean sdkAtLeastQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        // From Android Q on, the camera writes to a Uri from createImageUri rather than to
        // reportFile, and onActivityResult copies the image to reportPicPath. Below Q, the
        // FileProvider Uri points straight at reportFile.
        if (sdkAtLeastQ) {
            reportFileUri = FileProviderUtils.createImageUri(getContext());
        } else {
            reportFileUri = FileProviderUtils.getUriForFile(getContext(), reportFile);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, reportFileUri);
        // Request code 201 is how onActivityResult tells this result apart from others.
        startActivityForResult(intent, REQUEST_CODE_PHOTO_INVOICE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture is ignored apart from the call to super.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PHOTO_INVOICE) {
                boolean sdkAtLeastQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
                // reportPicPath and reportFileUri are saved in onSaveInstanceState and restored in
                // onCreateView, so a fragment recreated while the camera was open still has them.
                CacheUtils.getInstance().put("invoicePicPath", reportPicPath);
                if (sdkAtLeastQ) {
                    try {
                        // The bitmap is decoded from the camera's content Uri on the calling
                        // thread; only the file write below is moved to the job executor.
                        Bitmap bitmap =
                                MediaStore.Images.Media.getBitmap(getContext().getContentResolver(),
                                        reportFileUri);
                        addDisposable(Observable.just(reportPicPath)
                                .map(s -> FileProviderUtils.saveBitmapFile4Invoice(bitmap,
                                        reportPicPath))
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
                    // Below Q the camera has already written the file at reportPicPath, so the
                    // scan can start at once.
                    getVinFromInvoice(reportPicPath);
                }
            } else {
                LogUtils.d(TAG, "onActivityResult: requestCode=" + requestCode);
            }
        }
        // Called for every result, so other result handling in the fragment chain still runs.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getVinFromInvoice(String invoicePicPath) {
        // The loading dialog stays up until ScanOcrObserver closes it in onNext or onError.
        showLoading();
        ScanOcrRequest scanOcrRequest = new ScanOcrRequest();
        scanOcrRequest.setPath(invoicePicPath);
        // The request carries the token from the cache; the path points at the local photo file.
        scanOcrRequest.setToken((String) CacheUtils.getInstance().get("token"));

        new ScanOcrUseCase().execute(new ScanOcrObserver(), scanOcrRequest);
    }

    @Override
    public BaseBottomDialog getLoadingDialog() {
        return scanDialog;
    }

    @Override
    public void showLoading() {
        scanDialog = CenterDialog.create(getChildFragmentManager())
                .setViewListener(this::initScanDialog)
                .setLayoutRes(R.layout.dialog_operating_osp)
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

    private void initScanDialog(View v) {
        ImageView loadingIv = v.findViewById(R.id.iv_sbo_loading);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        // A linear interpolator gives a constant rotation speed, and fill-after keeps the image at
        // its final transformation instead of snapping back.
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        loadingIv.startAnimation(animation);

        TextView openingTv = v.findViewById(R.id.tv_sbo_opening);
        openingTv.setText(R.string.report_ocr_scan);
    }
    
    /**
     * Being an inner class, it reaches the fragment's closeLoading, showError, getContext and
     * startActivity directly.
     */
    final class ScanOcrObserver extends DefaultObserver<ScanOcrResponse> {

        @Override
        public void onNext(ScanOcrResponse response) {
            LogUtils.d(TAG, "ScanOcrObserver onNext: response=" + response);

            // The dialog is closed first, so it goes away on every path through this method,
            // including an OK response with no body.
            closeLoading();

            if (response.isOk()) {
                ScanOcrResponse.Body body = response.getBody();
                if (body != null) {
                    String vin = body.getVin();
                    // On success, the recognized VIN, date and picture id are cached for
                    // AuditActivity, which is opened with extraType 3.
                    CacheUtils.getInstance().put("vinInvoice", vin);
                    CacheUtils.getInstance().put("OcrDate", body.getDate());
                    CacheUtils.getInstance().put("OcrPicId", body.getPicId());

                    Intent it = new Intent(getContext(), AuditActivity.class);
                    it.putExtra("extraType",3);
                    startActivity(it);
                }
            } else {
                // Code 354 still opens AuditActivity if a body is present, caching fixed "vin" and
                // "date" strings along with the real picture id. Any other failing code only shows
                // its message.
                if (354 == response.getCode()){
                    //未识别到VIN码，跳转到审核页面,并把拍的照片一块带过去供用户参考
                    ScanOcrResponse.Body body = response.getBody();
                    if (body != null) {
                        CacheUtils.getInstance().put("vinInvoice", "vin");
                        CacheUtils.getInstance().put("OcrDate", "date");
                        CacheUtils.getInstance().put("OcrPicId", body.getPicId());

                        Intent it = new Intent(getContext(), AuditActivity.class);
                        it.putExtra("extraType",3);
                        startActivity(it);
                    }
                }else {
                    showError(response.getMsg());
                }
            }
        }

        @Override
        public void onError(Throwable exception) {
            // The loading dialog is closed here, so it does not stay on screen after an error.
            closeLoading();
            // The base observer's own error handling runs after the dialog is closed; the
            // exception is then logged.
            super.onError(exception);
            LogUtils.d(TAG, "ScanOcrObserver onError: exception=" + exception);
        }

    }
}
