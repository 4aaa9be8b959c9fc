/*
 * Search screen for reports. Each edit of the search field sends the text to
 * ReportSearchPresenter, whose answers come back through renderReport into the list shared with
 * ReportAdapter. When the presenter reports a picked item's final status, 12 opens a dialog
 * leading to AuditActivity, and 14 starts an invoice flow. That flow asks for permissions and
 * takes a camera photo to picPath and fileUri. onActivityResult then sends the photo to
 * ScanOcrUseCase, ScanOcrObserver turns the OCR answer into an UploadPicUseCase upload, and
 * UploadPicObserver opens AuditActivity. A single loading dialog, guarded by isLoading, spans the
 * flow from the OCR call until the upload finishes. The token, report id and several OCR values
 * move between steps through the CacheUtils singleton.
 */
package com.accenture.auditor.presentation.view.activity;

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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.auditor.R;
import com.accenture.auditor.presentation.presenter.ReportSearchPresenter;
import com.accenture.auditor.presentation.view.ReportSearchView;
import com.accenture.auditor.presentation.view.adapter.ReportAdapter;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.accenture.common.data.executor.JobExecutor;
import com.accenture.common.domain.UIThread;
import com.accenture.common.domain.entiry.request.ScanOcrRequest;
import com.accenture.common.domain.entiry.request.UploadPicRequest;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.ScanOcrResponse;
import com.accenture.common.domain.entiry.response.UploadPicResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.ScanOcrUseCase;
import com.accenture.common.domain.interactor.UploadPicUseCase;
import com.accenture.common.presentation.model.ReportItem;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.DateFormatUtils;
import com.accenture.common.presentation.util.FileProviderUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.jakewharton.rxbinding4.widget.RxTextView;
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

public class ReportSearchActivity extends BaseActivity implements ReportSearchView {
    private final static String TAG = "ReportSearchActivity";

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * The same list instance goes to the adapter at construction, so results are applied by
     * clearing and refilling it, then calling notifyDataSetChanged, never by replacing it.
     */
    private final List<ReportItem> reportItems = new ArrayList<>();
    private ReportAdapter reportAdapter;
    private ReportSearchPresenter reportSearchPresenter;

    /**
     * Assigned in onResume, not in init. renderReport reads it to discard results for text that is
     * no longer in the field.
     */
    EditText input;
    private static final int REQUEST_CODE_PHOTO_INVOICE = 201;
    private BaseBottomDialog odoDlg;
    private BaseBottomDialog invoiceDlg;
    private String currentSelectedCarVin;
    /**
     * fileUri, picPath and currentSelectedCarVin are set by openPhoto and read again in
     * onActivityResult and the observers, so they carry one capture from start to upload.
     */
    protected Uri fileUri;
    private String picPath;
    private BaseBottomDialog uploadingDialog;
    /**
     * Set by showLoading and cleared by closeLoading. Together with uploadingDialog it stops a
     * second loading dialog being stacked on the first.
     */
    private boolean isLoading = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_search);
        this.reportSearchPresenter = new ReportSearchPresenter(this, provider);
        // The presenter is registered as a lifecycle observer, so it receives this activity's
        // lifecycle events without explicit calls.
        getLifecycle().addObserver(reportSearchPresenter);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        input = findViewById(R.id.et_report_search_input);
        ImageView deleteView = findViewById(R.id.iv_report_search_delete);
        String key = input.getText().toString();
        if (!TextUtils.isEmpty(key)) {
            reportAdapter.setKeyword(key);
            reportSearchPresenter.search(key);
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.INVISIBLE);
            reportItems.clear();
            reportAdapter.notifyDataSetChanged();
        }
    }

    private void init() {
        RecyclerView recyclerView = findViewById(R.id.rv_report_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        int margin = getResources().getDimensionPixelSize(R.dimen.report_space);
        // Reuses HomeActivity's spacing decoration with the report_space dimension as the gap.
        recyclerView.addItemDecoration(new HomeActivity.SpaceItemDecoration(margin));
        reportAdapter = new ReportAdapter(provider, reportItems, this);
        reportAdapter.setSearch(true);
        reportAdapter.setPresenter(reportSearchPresenter);
        recyclerView.setAdapter(reportAdapter);

        TextView cancel = findViewById(R.id.tv_report_search_cancel);
        addDisposable(RxViewEx.clicks(cancel)
                .compose(provider.bindToLifecycle())
                .subscribe(view -> finish()));

        ImageView deleteView = findViewById(R.id.iv_report_search_delete);
        deleteView.setVisibility(View.INVISIBLE);

        EditText input = findViewById(R.id.et_report_search_input);
        // RxBinding's textChanges also emits the current text on subscription, so this branch runs
        // once at startup, and every later keystroke starts a new search.
        addDisposable(RxTextView.textChanges(input)
                .compose(provider.bindToLifecycle())
                .subscribe(charSequence -> {
                    LogUtils.d(TAG, "init: input=" + charSequence);
                    String key = charSequence.toString();
                    if (!TextUtils.isEmpty(key)) {
                        reportAdapter.setKeyword(key);
                        reportSearchPresenter.search(key);
                        deleteView.setVisibility(View.VISIBLE);
                    } else {
                        deleteView.setVisibility(View.INVISIBLE);
                        reportItems.clear();
                        reportAdapter.notifyDataSetChanged();
                    }
                }));

        // Clearing the text fires textChanges with "", which empties the list and hides this icon
        // again.
        addDisposable(RxViewEx.clicks(deleteView)
                .compose(provider.bindToLifecycle())
                .subscribe(view -> {
                    input.setText("");
                }));
    }

    @Override
    public void renderReport(List<ReportItem> reports, String key) {
        // A null result leaves the current list as it is.
        if (reports == null) {
            return;
        }
        // Drops stale answers. For example, if "ab" and then "abc" are typed and the "ab" reply
        // arrives last, the field holds "abc", so that reply is ignored.
        if (input.getText().toString().equals(key)) {
            reportItems.clear();
            reportItems.addAll(reports);
            reportAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public Context context() {
        return getApplicationContext();
    }

    @Override
    public void showError(String msg) {
        showToastMessage(msg);
    }

    @Override
    public void handleSelectedFinalStatus(int finalStatus, String carVin) {
        // 14 starts the invoice photo flow, 12 the unfinished-odometer dialog; any other status
        // does nothing.
        if (14 == finalStatus) {
            showCommitInvoiceDialog(carVin);

        } else if (12 == finalStatus) {
            // The VIN is cached under "vin" before the dialog because AuditActivity is later
            // started without extras.
            CacheUtils.getInstance().put("vin", carVin);
            showOdoDialog(carVin);
        }
    }

    private void showOdoDialog(String carVin) {
        odoDlg = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(view -> {
                    initOdoDialog(view, carVin);
                })
                .setLayoutRes(R.layout.dialog_odo_unfinished)
                .setDimAmount(0.5f)
                .setTag("FillOdoDialog")
                .show();
    }


    private void initOdoDialog(View view, String carVin) {
        TextView desc = view.findViewById(R.id.tv_fo_tip);
        // A null or empty VIN is formatted as "". Html.fromHtml(...).toString() drops any markup
        // from the resource, so the TextView shows plain text.
        desc.setText(Html.fromHtml(String.format(getString(R.string.report_odo_unfinish_tip), "" + (TextUtils.isEmpty(carVin) ? "" : carVin))).toString());

        TextView confirm = view.findViewById(R.id.tv_fo_confirm);
        addDisposable(RxViewEx.clicks(confirm)
                .compose(provider.bindToLifecycle())
                .subscribe(v -> {
                    // The dialog is dismissed before AuditActivity is started, so it is gone on
                    // return.
                    closeOdoDialog();
                    startActivity(new Intent(this, AuditActivity.class));
                }));

    }


    private void closeOdoDialog() {
        if (odoDlg != null) {
            odoDlg.dismiss();
        }
    }

    private void showCommitInvoiceDialog(String carVin) {
        invoiceDlg = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(view -> {
                    initCommitInvoiceDialog(view, carVin);
                })
                .setLayoutRes(R.layout.dialog_commit_invoice)
                .setDimAmount(0.5f)
                .setTag("CommitInvoiceDialog")
                .show();
    }

    private void initCommitInvoiceDialog(View view, String carVin) {

        TextView commit = view.findViewById(R.id.tv_dci_confirm);
        addDisposable(RxViewEx.clicks(commit)
                .compose(provider.bindToLifecycle())
                .subscribe(v -> {
                    // The dialog closes before the permission prompt appears.
                    closeCommitInvoiceDialog();

                    RxPermissions permissions = new RxPermissions(this);
                    // RxPermissions emits a single true only when all three permissions are
                    // granted; any denial leads to the toast, and no photo is taken.
                    addDisposable(permissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(granted -> {
                                if (Boolean.TRUE.equals(granted)) {
                                    openPhoto(carVin);
                                } else {
                                    showToastMessage(getString(R.string.toast_camera));
                                }
                            }));
                }));

        TextView cancel = view.findViewById(R.id.tv_dci_cancel);
        addDisposable(RxViewEx.clicks(cancel)
                .compose(provider.bindToLifecycle())
                .subscribe(v -> {
                    closeCommitInvoiceDialog();

                }));

    }

    private void closeCommitInvoiceDialog() {
        if (invoiceDlg != null) {
            invoiceDlg.dismiss();
        }
    }

    private void openPhoto(String carVin) {
        currentSelectedCarVin = carVin;
        SimpleDateFormat nameFormatter = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
        // The name comes from the capture time in the pattern yyyyMMdd-HHmmss, in the public
        // Pictures directory.
        String fileName = nameFormatter.format(new Date()) + ".jpgg";
        File outPutFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
        picPath = outPutFile.getAbsolutePath();
        // From Android Q the camera writes to a MediaStore Uri, and onActivityResult copies that
        // image to picPath. Below Q a FileProvider Uri for picPath's own file is used, so the
        // camera writes the file directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            fileUri = FileProviderUtils.createImageUri(getApplicationContext());
        } else {
            fileUri = FileProviderUtils.getUriForFile(getApplicationContext(), outPutFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, REQUEST_CODE_PHOTO_INVOICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed captures are ignored, and no OCR or loading dialog starts.
        if (Activity.RESULT_OK == resultCode) {
            if (REQUEST_CODE_PHOTO_INVOICE == requestCode) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        // The bitmap is read from the Uri here, saved to picPath on the
                        // JobExecutor thread, and the OCR starts back on the UI thread with the
                        // path the save returns. A read failure is only logged, so the flow stops
                        // with no loading dialog.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), fileUri);
                        addDisposable(Observable.just(picPath)
                                .map(s -> FileProviderUtils.saveBitmapFile4Invoice(bitmap, picPath))
                                .subscribeOn(Schedulers.from(JobExecutor.getInstance()))
                                .observeOn(UIThread.getInstance().getScheduler())
                                .subscribe(path -> {
                                    LogUtils.d(TAG, "onActivityResult: save bitmap path=" + path);
                                    showLoading();
                                    getVinFromInvoice(path, currentSelectedCarVin);
                                }, throwable -> LogUtils.e(TAG, "onActivityResult: ", throwable)));
                    } catch (Exception e) {
                        LogUtils.e(TAG, "onActivityResult: ", e);
                    }

                } else {
                    // Below Q the camera already wrote to picPath, so OCR starts at once.
                    showLoading();
                    getVinFromInvoice(picPath, currentSelectedCarVin);
                }

            } else {
                LogUtils.d(TAG, "onActivityResult: requestCode=" + requestCode);
            }

        }

        // Called after the local handling, so the base class still gets every result, including
        // request codes this screen does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getVinFromInvoice(String photoPath, String carVin) {
        ScanOcrObserver scanOcrObserver = new ScanOcrObserver();
        // The observer keeps the VIN chosen when the photo was taken, so its comparison uses that
        // car even if the field later changes.
        scanOcrObserver.currentSelectedVin = carVin;
        
        ScanOcrRequest scanOcrRequest = new ScanOcrRequest();
        scanOcrRequest.setPath(photoPath);
        String token = (String) CacheUtils.getInstance().get("token");
        scanOcrRequest.setToken(token);

        // Results arrive in ScanOcrObserver; the loading dialog opened just before stays up until
        // UploadPicObserver closes it.
        new ScanOcrUseCase().execute(scanOcrObserver, scanOcrRequest);
    }

    /**
     * Builds one upload record for the invoice photo: picture id and type, content and status from
     * the OCR, the cached report id, the VIN and the times. The picture fence depends on network
     * connectivity when the record is built. The upload uses the cached token.
     */
    private void saveInvoiceData(String picId, String carVin, String photoPath, int scan_type, String scanContent, int scanStatus, String scanContentDate, String create_time) {
        UploadPicRequest entity = new UploadPicRequest();
        entity.setPic_id(picId);
        entity.setPath(photoPath);
        entity.setPic_type(scan_type);
        String report = (String) CacheUtils.getInstance().get("reportId ");
        entity.setReportid(report);
        entity.setCreate_time(create_time);
        entity.setScanContent(scanContent);
        entity.setScanStatus(scanStatus);
        entity.setScanContentDate(scanContentDate);
        entity.setVin(carVin);
        if (NetworkUtils.isNetworkConnected(ContextUtils.getInstance().getContext())) {
            entity.setPic_fence(Constants.getPicFence(4));
        } else {
            entity.setPic_fence("?");
        }
        UploadPicUseCase.Params params = UploadPicUseCase.Params.forUpload(entity, (String) CacheUtils.getInstance().get("token"));
        UploadPicObserver uploadPicObserver = new UploadPicObserver();
        // UploadPicObserver closes the loading dialog and moves on when the upload ends.
        new UploadPicUseCase().execute(uploadPicObserver, params);
    }

    final class ScanOcrObserver extends DefaultObserver<ScanOcrResponse> {
        String currentSelectedVin;

        @Override
        public void onNext(ScanOcrResponse response) {
            LogUtils.d(TAG, "ScanOcrObserver onNext: response=" + response);
            // Status 2 with the vin_error text and an empty date is uploaded when the response is
            // not ok or has no VIN.
            String reportId = (String) CacheUtils.getInstance().get("reportId ");
            String fileStartTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA).format(new Date());
            if (response.isOk()) {
                ScanOcrResponse.Body body = response.getBody();
                if (body != null) {
                    String vin = body.getVin();
                    if (TextUtils.isEmpty(vin)) {
                        saveInvoiceData(null, currentSelectedVin, ReportSearchActivity.this.picPath, 1004, getString(R.string.vin_error), 2, "", fileStartTime);
                        // The failed record is uploaded first, then the error toast is shown; the
                        // loading dialog closes when that upload ends.
                        showError(getString(R.string.vin_error));
                    } else {
                        // The recognised VIN, its date and its picture id are cached for later
                        // screens.
                        CacheUtils.getInstance().put("vinInvoice", vin);
                        CacheUtils.getInstance().put("OcrDate", body.getDate());
                        CacheUtils.getInstance().put("OcrPicId", body.getPicId());
                        // The OCR date, in yyyyMMdd form, is turned into a timestamp and then
                        // formatted as MM/dd/yyyy HH:mm:ss for scanContentDate.
                        String scanDate = DateFormatUtils.date2TimeStamp(body.getDate(), "yyyyMMdd");
                        String date = DateFormatUtils.timeStamp2Date(scanDate, "MM/dd/yyyy HH:mm:ss");
                        // status 1 when the recognised VIN matches the selected car, 2 otherwise
                        if (!TextUtils.isEmpty(currentSelectedVin) && currentSelectedVin.equals(vin)) {
                            saveInvoiceData(body.getPicId(), currentSelectedVin, picPath, 1004, vin, 1, date, fileStartTime);
                        } else {
                            saveInvoiceData(body.getPicId(), currentSelectedVin, picPath, 1004, vin, 2, date, fileStartTime);
                        }
                    }
                }
            } else {
                saveInvoiceData(null, currentSelectedVin, ReportSearchActivity.this.picPath, 1004, getString(R.string.vin_error), 2, "", fileStartTime);
            }
        }

        @Override
        public void onError(Throwable exception) {
            // Even when OCR fails, a failed record is uploaded, so the photo is still stored and
            // the loading dialog is closed by UploadPicObserver.
            super.onError(exception);
            LogUtils.d(TAG, "ScanOcrObserver onError: exception=" + exception);
            String fileStartTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA).format(new Date());
            saveInvoiceData(null, currentSelectedVin, ReportSearchActivity.this.picPath, 1004, getString(R.string.vin_error), 2, "", fileStartTime);
            showToastMessage("搜索无结果");
        }
    }

    final class UploadPicObserver extends DefaultObserver<UploadPicResponse> {
        int picType;
        String scanContent;
        String uploadTime;

        @Override
        public void onNext(UploadPicResponse response) {
            // Any upload response, whatever its content, closes the dialog and opens AuditActivity
            // with extraType 3.
            closeLoading();
            LogUtils.d(TAG, "UploadPicObserver onNext() called with: response = [" + response + "], picType=" + picType + ", uploadTime=" + uploadTime);
            Intent intent = new Intent(ReportSearchActivity.this, AuditActivity.class);
            intent.putExtra("extraType", 3);
            startActivity(intent);
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            // On failure the dialog is closed and the user stays on this screen with a toast.
            closeLoading();
            showToastMessage("搜索无结果");
        }
    }

    public synchronized BaseBottomDialog getLoadingDialog() {
        return uploadingDialog;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void showLoading() {
        LogUtils.d(TAG, "showLoading: ");
        // Returns early while a dialog exists and is marked loading, so repeated calls show one
        // dialog.
        if (uploadingDialog != null && isLoading) return;
        uploadingDialog = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(view -> {
                    initLoadingDialog(view);
                })
                .setLayoutRes(R.layout.dialog_operating)
                .setDimAmount(0.5f)
                .setCancelOutside(false)
                .setTag("UploadingDialog")
                .show();
        isLoading = true;

    }

    public void closeLoading() {
        LogUtils.d(TAG, "closeLoading: ");
        // isLoading is reset only when a dialog was created, so calling this before showLoading
        // does nothing.
        if (uploadingDialog != null) {
            uploadingDialog.dismiss();
            isLoading = false;
        }
    }

    private void initLoadingDialog(View view) {
        ImageView animView = view.findViewById(R.id.iv_sbo_loading);
        // The loading icon spins with a linear rotation and keeps its final state when the
        // animation ends, and the label is set to the uploading text.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        animView.startAnimation(animation);
        ((TextView) view.findViewById(R.id.tv_sbo_opening)).setText(R.string.audit_uploading);
    }
}
