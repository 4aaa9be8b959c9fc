/*
 * Shows a vertical list of report items that a presenter supplies, and runs an invoice photo flow
 * started by a chosen final status. Status 14 opens a confirmation dialog. When the device is
 * online and permissions are granted, confirming launches the camera. The returned image is
 * scanned by an OCR use case, and its observer always ends by submitting an upload request built
 * by saveInvoiceData. The upload observer then closes the loading dialog and opens AuditActivity.
 * Status 12 instead decodes a stored vehicle detail and shows an odometer prompt. The photo path,
 * the output uri and the selected vin are kept in fields between the camera launch and its result.
 */
package com.accenture.auditor.presentation.view.fragment;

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
import android.text.TextUtils;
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

import com.accenture.auditor.R;
import com.accenture.auditor.presentation.presenter.ReportPresenter;
import com.accenture.auditor.presentation.view.ReportView;
import com.accenture.auditor.presentation.view.activity.AuditActivity;
import com.accenture.auditor.presentation.view.activity.HomeActivity;
import com.accenture.auditor.presentation.view.activity.ReportActivity;
import com.accenture.auditor.presentation.view.adapter.ReportAdapter;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.accenture.common.data.executor.JobExecutor;
import com.accenture.common.domain.UIThread;
import com.accenture.common.domain.entiry.request.SaveVehicleDetailRequest;
import com.accenture.common.domain.entiry.request.ScanOcrRequest;
import com.accenture.common.domain.entiry.request.UploadPicRequest;
import com.accenture.common.domain.entiry.response.BaseResponse;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.ScanOcrResponse;
import com.accenture.common.domain.entiry.response.UploadPicResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.ScanOcrUseCase;
import com.accenture.common.domain.interactor.UploadPicUseCase;
import com.accenture.common.presentation.model.ReportItem;
import java.util.Base64;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.DateFormatUtils;
import com.accenture.common.presentation.util.FileProviderUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.common.presentation.util.RxViewEx;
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

/**
 * Implements ReportView so the presenter can push items, counts, errors and loading state back to
 * this fragment.
 */
public class ReportFragment extends BaseFragment implements ReportView {

    private static final String TAG = "ReportFragment";
    private static final String REPORT_TYPE = "reportType";

    /**
     * Lets onActivityResult tell the invoice capture apart from any other returned result.
     */
    private static final int REQUEST_CODE_PHOTO_INVOICE = 201;

    static {
        // Runs once when the class loads, turning on debug logging for this tag.
        LogUtils.setDebug(TAG, true);
    }

    private RecyclerView reportRecyclerView;
    /**
     * The adapter receives this same list in init, so renderReport changes it in place instead of
     * replacing it.
     */
    private final List<ReportItem> reportItems = new ArrayList<>();
    private ReportAdapter reportAdapter;
    /**
     * Built during field initialization from the inherited provider field, so it exists before
     * onCreateView calls init.
     */
    private final ReportPresenter reportPresenter = new ReportPresenter(this, provider);
    private ReportActivity.IOnItemsChangedListener listener;
    /**
     * Holds the first fully visible row, captured in onPause and scrolled back to in onResume,
     * then reset to 0 after use.
     */
    private int currentVisiblePosition = 0;
    private LinearLayoutManager linearLayoutManager;

    private BaseBottomDialog invoiceDlg;

    /**
     * These three fields carry the photo flow from openPhoto to onActivityResult. Only the path
     * and the uri are written to the saved state.
     */
    private String currentSelectedCarVin;
    private String reportPicPath;
    protected Uri reportFileUri;

    /**
     * The type is stored in the arguments so it survives recreation; init reads it back and hands
     * it to the presenter.
     */
    public static ReportFragment newInstance(int reportType) {
        Bundle args = new Bundle();
        args.putInt(REPORT_TYPE, reportType);
        ReportFragment fragment = new ReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_report, container, false);
        reportRecyclerView = rootView.findViewById(R.id.rv_report);
        // Restores the photo path and uri after recreation, for example when the fragment is
        // rebuilt while the camera app is in front, so the later result still finds the image.
        if (savedInstanceState != null) {
            reportPicPath = savedInstanceState.getString("reportPicPath");
            reportFileUri = savedInstanceState.getParcelable("reportFileUri");
        }
        // Must run after reportRecyclerView is assigned, because init attaches the layout manager
        // and adapter to it.
        init();
        return rootView;
    }

    public ReportPresenter getPresenter() {
        return reportPresenter;
    }

    public void setOnItemsChangedListener(ReportActivity.IOnItemsChangedListener listener) {
        this.listener = listener;
    }

    private void init() {
        LogUtils.d(TAG, "init: ");
        // Registers the presenter so it receives this fragment's lifecycle events.
        getLifecycle().addObserver(reportPresenter);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        linearLayoutManager.setReverseLayout(false);
        reportRecyclerView.setLayoutManager(linearLayoutManager);

        reportRecyclerView.addItemDecoration(new HomeActivity.SpaceItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.report_space)));
        // The adapter gets the shared reportItems list and the presenter, so item actions inside
        // rows reach the presenter.
        reportAdapter = new ReportAdapter(provider, reportItems, getContext());
        reportAdapter.setPresenter(reportPresenter);
        reportRecyclerView.setAdapter(reportAdapter);

        Bundle arguments = getArguments();
        // Without arguments, setReportType is never called.
        if (arguments != null) {
            int reportType = arguments.getInt(REPORT_TYPE);
            LogUtils.d(TAG, "init: reportType=" + reportType);
            reportPresenter.setReportType(reportType);
        }
    }

    @Override
    public void renderReport(List<ReportItem> reportItemList) {
        LogUtils.d(TAG, "renderReport: ");
        // A null list leaves the current rows as they are, while an empty list clears them.
        if (reportItemList == null) {
            return;
        }
        reportItems.clear();
        reportItems.addAll(reportItemList);
        reportAdapter.notifyDataSetChanged();
    }

    @Override
    public void renderCnt(int cnt) {
        // The count is dropped when the activity has not yet registered a listener.
        if (listener != null) {
            listener.onItemsChanged(cnt);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume: currentVisiblePosition=" + currentVisiblePosition);
        // On the first resume the value is 0, so the list opens at the top.
        linearLayoutManager.scrollToPosition(currentVisiblePosition);
        currentVisiblePosition = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        currentVisiblePosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        LogUtils.d(TAG, "onPause: currentVisiblePosition=" + currentVisiblePosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateView.
        outState.putString("reportPicPath", reportPicPath);
        outState.putParcelable("reportFileUri", reportFileUri);
    }

    @Override
    public Context context() {
        return getContext();
    }

    @Override
    public void showError(String errorMsg) {
        LogUtils.d(TAG, "showError() called with: msg = [" + errorMsg + "]");
        // When needRelogin returns true the toast is skipped and the message is only logged.
        if (BaseResponse.needRelogin()) {
            return;
        }
        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void handleSelectedFinalStatus(int selectedStatus, String reportId, String vin) {
        LogUtils.d(TAG, "handleSelectedFinalStatus: status=" + selectedStatus);
        // The vin is cached under "vinInvoice" for every status. A successful OCR scan later
        // overwrites it with the scanned vin.
        CacheUtils.getInstance().put("vinInvoice", vin);
        // Status 14 leads to the invoice dialog and status 12 to the odometer dialog. Any other
        // status only caches the vin.
        if (14 == selectedStatus) {
            showCommitInvoiceDialog(vin);
        } else if (12 == selectedStatus) {
            try {
                Gson gson = new Gson();
                Base64.Decoder decoder = Base64.getMimeDecoder();
                // The stored rows for this report and vin are read. Element 1 is MIME Base64 text
                // that is decoded to UTF-8 JSON and parsed by Gson into a
                // SaveVehicleDetailRequest.
                List<String> vechileDetialData = CacheUtils.mBmwInfoDB.mVehicleDetial.getVechileDetialData(reportId,
                        vin);
                // No dialog appears when nothing is stored for this report and vin.
                if (vechileDetialData != null && vechileDetialData.size() > 0) {
                    byte[] decode = decoder.decode(vechileDetialData.get(1));
                    String message = new String(decode, "UTF-8");
                    SaveVehicleDetailRequest internalRequest =
                            gson.fromJson(message, SaveVehicleDetailRequest.class);
                    showOdoDialog(internalRequest);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }


    private BaseBottomDialog odoDlg;
    /**
     * Kept in a field because initOdoDialog runs later, once the dialog view is inflated, and
     * reads the vin from it.
     */
    private SaveVehicleDetailRequest odoUnfinishedVerificationRequest;

    private void showOdoDialog(SaveVehicleDetailRequest request) {
        odoUnfinishedVerificationRequest = request;
        odoDlg = CenterDialog.create(getChildFragmentManager())
                .setViewListener(this::initOdoDialog)
                .setLayoutRes(R.layout.dialog_odo_unfinished)
                .setDimAmount(0.5f)
                .setTag("FillOdoDialog")
                .show();
    }

    private void initOdoDialog(View view) {
        TextView tvConfirm = view.findViewById(R.id.tv_fo_confirm);
        TextView tvTip = view.findViewById(R.id.tv_fo_tip);
        String odoVerificationTip = getString(R.string.report_odo_unfinish_tip);
        String vin = odoUnfinishedVerificationRequest.getVin();
        // An empty string replaces a null vin, so the formatted tip never prints "null".
        if (null == vin) {
            vin = "";
        }
        // The vin fills the placeholder in the resource pattern. Html.fromHtml followed by
        // toString then strips the markup, leaving plain text for the view.
        String promptTip = String.format(odoVerificationTip, vin + "");
        tvTip.setText(Html.fromHtml(promptTip).toString());

        // The click stream is bound until ON_DESTROY and also tracked through addDisposable, so it
        // ends together with the fragment.
        addDisposable(RxViewEx.clicks(tvConfirm)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    closeOdoDialog();
                    Context context = getContext();
                    // getContext returns null once the fragment is detached, and in that case the
                    // activity is not started.
                    if (context != null) {
                        context.startActivity(new Intent(context, AuditActivity.class));
                    }
                }));
    }

    private void closeOdoDialog() {
        // Null until the first showOdoDialog call, so closing before any show does nothing.
        if (odoDlg != null) {
            odoDlg.dismiss();
        }
    }

    private void showCommitInvoiceDialog(String vin) {
        // The vin is captured by the lambda rather than stored in a field, and is passed on to
        // openPhoto on confirm.
        invoiceDlg = CenterDialog.create(getChildFragmentManager())
                .setViewListener(view -> initCommitInvoiceDialog(view, vin))
                .setLayoutRes(R.layout.dialog_commit_invoice)
                .setDimAmount(0.5f)
                .setTag("CommitInvoiceDialog")
                .show();
    }

    private void initCommitInvoiceDialog(View view, String vin) {
        TextView tvConfirm = view.findViewById(R.id.tv_dci_confirm);
        addDisposable(RxViewEx.clicks(tvConfirm)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    closeCommitInvoiceDialog();
                    // When offline, the camera is skipped and AuditActivity opens with extraType
                    // 3, the same destination that a finished upload leads to.
                    if (!NetworkUtils.isNetworkConnected(context())) {
                        Intent intent = new Intent(getContext(), AuditActivity.class);
                        intent.putExtra("extraType", 3);
                        startActivity(intent);
                    } else {
                        // RxPermissions emits one Boolean, and it is true only when all three
                        // permissions are granted.
                        addDisposable(new RxPermissions(ReportFragment.this)
                                .request(Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(granted -> {
                                    // Boolean.TRUE.equals also treats a null value as not granted.
                                    if (Boolean.TRUE.equals(granted)) {
                                        openPhoto(vin);
                                    } else {
                                        showToastMessage(getString(R.string.toast_camera));
                                    }
                                }));
                    }
                }));

        // Cancel only dismisses the dialog and starts nothing.
        TextView tvCancel = view.findViewById(R.id.tv_dci_cancel);
        addDisposable(RxViewEx.clicks(tvCancel)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> closeCommitInvoiceDialog()));
    }

    private void closeCommitInvoiceDialog() {
        if (invoiceDlg != null) {
            invoiceDlg.dismiss();
        }
    }

    private void openPhoto(String vin) {
        // Stored because onActivityResult receives no vin, yet the OCR step needs it for
        // comparison.
        currentSelectedCarVin = vin;
        // The "yyyyMMdd-HHmmss" stamp has one-second resolution, so two captures within the same
        // second get the same file name.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
        String filename = timeStampFormat.format(new Date());
        filename += ".jpgg";
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(path, filename);
        reportPicPath = file.getAbsolutePath();
        // From Android 10 the file at reportPicPath is written only later, in onActivityResult.
        // Below that version the camera writes straight to that file through a FileProvider uri.
        boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (isAndroidQ) {
            // Android 10+: the camera writes into a MediaStore uri
            reportFileUri = FileProviderUtils.createImageUri(getContext());
        } else {
            reportFileUri = FileProviderUtils.getUriForFile(getContext(), file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, reportFileUri);
        // The result comes back to onActivityResult tagged with REQUEST_CODE_PHOTO_INVOICE.
        startActivityForResult(intent, REQUEST_CODE_PHOTO_INVOICE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture or any other result code does nothing here apart from the super
        // call.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PHOTO_INVOICE) {
                boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
                // The path is cached before copying starts, so it is set even if the copy fails.
                CacheUtils.getInstance().put("invoicePicPath", reportPicPath);
                if (isAndroidQ) {
                    // copy the captured image from the MediaStore uri to reportPicPath before scanning
                    try {
                        // The bitmap is read on the calling thread. Saving it runs on the
                        // JobExecutor scheduler, and the scan starts back on the UI thread. If
                        // getBitmap throws, the error is logged and no scan starts.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), reportFileUri);
                        addDisposable(Observable.just(reportPicPath)
                                .map(currentSelectedImagePath1 -> FileProviderUtils.saveBitmapFile4Invoice(bitmap, reportPicPath))
                                .subscribeOn(Schedulers.from(JobExecutor.getInstance()))
                                .observeOn(UIThread.getInstance().getScheduler())
                                .subscribe(path -> {
                                    LogUtils.d(TAG, "onActivityResult: save bitmap path=" + path);
                                    // The scan uses the reportPicPath field. The mapped value is
                                    // only logged.
                                    getVinFromInvoice(reportPicPath, currentSelectedCarVin);
                                }, throwable -> LogUtils.e(TAG, "onActivityResult: ", throwable)));
                    } catch (Exception e) {
                        LogUtils.e(TAG, "onActivityResult: ", e);
                    }
                } else {
                    // Below Android 10 the camera already wrote the image to reportPicPath, so the
                    // scan can start at once.
                    getVinFromInvoice(reportPicPath, currentSelectedCarVin);
                }
            } else {
                LogUtils.d(TAG, "onActivityResult: requestCode=" + requestCode);
            }
        }
        // Runs for every request and result code, after this fragment's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getVinFromInvoice(String path, String vin) {
        // The loader opened here is not closed by ScanOcrObserver. It is closed by
        // UploadPicObserver, which runs after the upload that every scan outcome triggers.
        showLoading();
        // The path and vin are set on the observer before execute, so its callbacks can use them
        // without reading fragment fields.
        ScanOcrObserver scanOcrObserver = new ScanOcrObserver();
        scanOcrObserver.invoicePicPath = path;
        scanOcrObserver.currentSelectedVin = vin;

        ScanOcrRequest request = new ScanOcrRequest();
        request.setPath(path);
        // The token is read from the cache and cast to String. The same lookup is repeated for the
        // upload parameters.
        request.setToken((String) CacheUtils.getInstance().get("token"));
        new ScanOcrUseCase().execute(scanOcrObserver, request);
    }

    /**
     * Builds an UploadPicRequest from the scan outcome and starts the upload. Every
     * ScanOcrObserver branch ends here, so each scan produces exactly one upload call.
     */
    private void saveInvoiceData(String picId, String currentVin, String picPath, int picType,
                                 String scanVin, int scanStatus, String scanInvoiceTime, String createTime) {
        UploadPicRequest uploadPicRequest = new UploadPicRequest();
        uploadPicRequest.setPic_id(picId);
        uploadPicRequest.setPath(picPath);
        uploadPicRequest.setPic_type(picType);
        uploadPicRequest.setReportid((String) CacheUtils.getInstance().get("reportId "));
        uploadPicRequest.setCreate_time(createTime);
        uploadPicRequest.setScanContent(scanVin);
        // scan status: 1 = vin matches, 2 = mismatch or failure
        uploadPicRequest.setScanStatus(scanStatus);
        uploadPicRequest.setScanContentDate(scanInvoiceTime);
        uploadPicRequest.setVin(currentVin);
        // The pic_fence value depends on connectivity at the moment of upload: online uses
        // Constants.getPicFence(4), offline uses a fixed literal.
        if (NetworkUtils.isNetworkConnected(ContextUtils.getInstance().getContext())) {
            uploadPicRequest.setPic_fence(Constants.getPicFence(4));
        } else {
            uploadPicRequest.setPic_fence("?");
        }
        // The request and the cached token are packed into the use case parameters.
        UploadPicUseCase.Params params = UploadPicUseCase.Params.forUpload(uploadPicRequest,
                (String) CacheUtils.getInstance().get("token"));
        UploadPicObserver uploadPicObserver = new UploadPicObserver();
        new UploadPicUseCase().execute(uploadPicObserver, params);
    }

    @Override
    public BaseBottomDialog getLoadingDialog() {
        // Returns the most recent scan dialog, which is null until showLoading has run.
        return scanDialog;
    }

    private BaseBottomDialog scanDialog;

    @Override
    public void showLoading() {
        // Each call creates a new dialog and overwrites the field, so closeLoading dismisses only
        // the latest one. setCancelOutside(false) keeps taps outside from dismissing it while work
        // runs.
        scanDialog = CenterDialog.create(getChildFragmentManager())
                .setViewListener(this::initScanDialog)
                .setLayoutRes(R.layout.dialog_operating)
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

    private void initScanDialog(View view) {
        ImageView ivLoading = view.findViewById(R.id.iv_sbo_loading);
        // A linear interpolator gives the spinner a constant speed, and fillAfter keeps it at its
        // final frame.
        Animation rotate = AnimationUtils.loadAnimation(this.getContext(), R.anim.rotate);
        rotate.setFillAfter(true);
        rotate.setInterpolator(new LinearInterpolator());
        ivLoading.startAnimation(rotate);
        TextView textView = view.findViewById(R.id.tv_sbo_opening);
        textView.setText(R.string.report_ocr_scan);
    }

    /**
     * UploadPic Observer
     */
    final class UploadPicObserver extends DefaultObserver<UploadPicResponse> {

        private int picType;
        private String scanContent;
        private String uploadTime;

        /**
         * A successful upload closes the loader and opens AuditActivity with extraType 3.
         */
        @Override
        public void onNext(UploadPicResponse uploadPicResponse) {
            LogUtils.d(TAG,
                    "UploadPicObserver onNext() called with: response = [" + uploadPicResponse + "], " +
                            "picType=" + picType + ", uploadTime=" + uploadTime);

            closeLoading();
            Intent intent = new Intent(getContext(), AuditActivity.class);
            intent.putExtra("extraType", 3);
            startActivity(intent);
        }

        @Override
        public void onError(Throwable exception) {
            // Calls the base handler first, then closes the loader and shows a fixed toast
            // message.
            super.onError(exception);
            closeLoading();
            showToastMessage("\u641c\u7d22\u65e0\u7ed3\u679c");
        }
    }

    /**
     * ScanOcr Observer
     */
    final class ScanOcrObserver extends DefaultObserver<ScanOcrResponse> {

        /**
         * Both fields are set by getVinFromInvoice before execute and are read in every callback.
         */
        private String invoicePicPath;
        private String currentSelectedVin;

        @Override
        public void onNext(ScanOcrResponse response) {
            LogUtils.d(TAG, "ScanOcrObserver onNext: response=" + response);
            // The current time in "MM/dd/yyyy HH:mm:ss" form becomes the create time sent in every
            // branch.
            SimpleDateFormat timeStampFormater = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA);
            String timeStamp = timeStampFormater.format(new Date());
            // Scan status 1 is sent only when the response is ok, the body vin is non-empty and it
            // equals the selected vin. An ok response with a different vin sends status 2 with the
            // scanned vin. Every other outcome sends status 2 with the error string as scan
            // content.
            if (response.isOk()) {
                ScanOcrResponse.Body body = response.getBody();
                // When the response is ok but has no body, a failure record is saved, so the
                // upload that follows still closes the loader.
                if (body != null) {
                    String vin = body.getVin();
                    if (TextUtils.isEmpty(vin)) {
                        saveInvoiceData(null, currentSelectedVin, ReportFragment.this.picPath, 1004,
                                getString(R.string.vin_error), 2, null, timeStamp);
                        // After the failure record is sent, the error is also shown, unless a
                        // relogin is pending.
                        showError(getString(R.string.vin_error));
                    } else {
                        // Overwrites the vin cached in handleSelectedFinalStatus with the scanned
                        // one, and caches the scanned date and picture id beside it.
                        CacheUtils.getInstance().put("vinInvoice", vin);
                        CacheUtils.getInstance().put("OcrDate", body.getDate());
                        CacheUtils.getInstance().put("OcrPicId", body.getPicId());
                        // Converts the body date from the yyyyMMdd pattern, through a timestamp,
                        // into the "MM/dd/yyyy HH:mm:ss" pattern. An empty result is sent as a
                        // null scan date.
                        String timeStamp1 = DateFormatUtils.date2TimeStamp(body.getDate(), "yyyyMMdd");
                        String timeStampTemp = DateFormatUtils.timeStamp2Date(timeStamp1, "MM/dd/yyyy HH:mm:ss");
                        String currentTimeStamp;
                        if (!TextUtils.isEmpty(timeStampTemp)) {
                            currentTimeStamp = timeStampTemp;
                        } else {
                            currentTimeStamp = null;
                        }
                        // The comparison is exact and case-sensitive. An empty selected vin always
                        // counts as a mismatch.
                        if (!TextUtils.isEmpty(currentSelectedVin) && currentSelectedVin.equals(vin)) {
                            saveInvoiceData(body.getPicId(), currentSelectedVin, invoicePicPath, 1004
                                    , vin, 1, currentTimeStamp, timeStamp);
                        } else {
                            saveInvoiceData(body.getPicId(), currentSelectedVin, invoicePicPath, 1004
                                    , body.getVin(), 2, currentTimeStamp, timeStamp);
                        }
                    }
                } else {
                    saveInvoiceData(null, currentSelectedVin, invoicePicPath,
                            1004, getString(R.string.vin_error), 2, "", timeStamp);
                }
            } else if (354 == response.getCode()) {
                // For code 354 the picture id from the body is kept when a body exists. Otherwise
                // the record matches the fallback branch.
                ScanOcrResponse.Body body = response.getBody();
                if (body != null) {
                    saveInvoiceData(body.getPicId(), currentSelectedVin,
                            invoicePicPath, 1004, getString(R.string.vin_error), 2,
                            "", timeStamp);
                } else {
                    saveInvoiceData(null, currentSelectedVin, invoicePicPath,
                            1004, getString(R.string.vin_error), 2, "", timeStamp);
                }
            } else {
                saveInvoiceData(null, currentSelectedVin, invoicePicPath,
                        1004, getString(R.string.vin_error), 2, "", timeStamp);
            }
        }


        /**
         * Even a failed scan still sends a failure record, so the upload runs and its observer
         * closes the loader that getVinFromInvoice opened.
         */
        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            SimpleDateFormat timeStampFormater = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA);
            String timeStamp = timeStampFormater.format(new Date());
            saveInvoiceData(null, currentSelectedVin, invoicePicPath, 1004,
                    getString(R.string.vin_error), 2, "", timeStamp);
            LogUtils.d(TAG, "ScanOcrObserver onError: exception=" + exception);
            showToastMessage("\u641c\u7d22\u65e0\u7ed3\u679c");
        }
    }

}
