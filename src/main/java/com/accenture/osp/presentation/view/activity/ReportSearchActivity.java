/*
 * Searches reports by keyword and drives two follow-up flows chosen by a report's final status.
 * Text typed in the search box goes to ReportSearchPresenter.search, and results come back through
 * renderReport, which refills the reportItems list that ReportAdapter displays. When a selected
 * report's status arrives in handleSelectedFinalStatus, it opens either a dialog that leads to
 * AuditActivity or an invoice dialog that asks for camera and storage permissions and launches the
 * camera. The photo's path goes to ScanOcrUseCase, and a non-empty VIN in the reply is cached with
 * the OCR date and picture id before AuditActivity opens with extraType 3.
 */
package com.accenture.osp.presentation.view.activity;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.data.executor.JobExecutor;
import com.accenture.common.domain.UIThread;
import com.accenture.common.domain.entiry.request.ScanOcrRequest;
import com.accenture.common.domain.entiry.response.ScanOcrResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.ScanOcrUseCase;
import com.accenture.common.presentation.model.ReportItem;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.FileProviderUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.osp.R;
import com.accenture.osp.presentation.presenter.ReportSearchPresenter;
import com.accenture.osp.presentation.view.ReportSearchView;
import com.accenture.osp.presentation.view.adapter.ReportAdapter;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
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
import me.shaohui.bottomdialog.BottomDialog;

/**
 * 该类用于报告搜索
 */
public class ReportSearchActivity extends BaseActivity implements ReportSearchView {

    private static final String TAG = "ReportSearchActivity";

    static {
        // Runs once when the class loads and passes true for this class's tag to
        // LogUtils.setDebug, before any of the LogUtils.d calls below.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Request code passed with the camera intent; onActivityResult compares against it to pick out
     * the invoice photo result.
     */
    private static final int REQUEST_CODE_PHOTO_INVOICE = 0xc9;

    private ReportSearchPresenter reportSearchPresenter;

    private ReportAdapter reportAdapter;

    /**
     * Shared with ReportAdapter, which gets this same list; it is final and only cleared and
     * refilled in place, so every change must be followed by notifyDataSetChanged.
     */
    private final List<ReportItem> reportItems = new ArrayList<>();

    /**
     * Kept so the close helpers can dismiss the dialogs later; each stays null until its dialog is
     * first shown, which is why the close helpers check for null.
     */
    private BaseBottomDialog odoDlg;
    private BaseBottomDialog invoiceDlg;
    /**
     * fileUri is where the camera writes its output; picPath is the absolute file path later used
     * for OCR, either directly or as the save target of the decoded bitmap.
     */
    protected Uri fileUri;
    private String picPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_search_osp);
        reportSearchPresenter = new ReportSearchPresenter(this, provider);
        // Registers the presenter as a lifecycle observer so it receives this activity's lifecycle
        // events.
        getLifecycle().addObserver(reportSearchPresenter);
        // init must come after the presenter is created, because the adapter is handed the
        // presenter there.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the search again for any text still in the box when the screen returns, so results
        // refresh after coming back from another screen; an empty box clears the list and hides
        // the delete icon.
        EditText searchEt = findViewById(R.id.et_report_search_input);
        ImageView deleteIv = findViewById(R.id.iv_report_search_delete);
        String input = searchEt.getText().toString();
        if (!TextUtils.isEmpty(input)) {
            reportAdapter.setKeyword(input);
            reportSearchPresenter.search(input);
            deleteIv.setVisibility(View.VISIBLE);
        } else {
            deleteIv.setVisibility(View.INVISIBLE);
            reportItems.clear();
            reportAdapter.notifyDataSetChanged();
        }
    }

    private void init() {
        RecyclerView rv = findViewById(R.id.rv_report_search);
        rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        int space = getResources().getDimensionPixelSize(R.dimen.report_space);
        rv.addItemDecoration(new HomeActivity.SpaceItemDecoration(space));
        // The adapter is built on reportItems itself rather than a copy, so renderReport's
        // in-place updates are what it shows.
        reportAdapter = new ReportAdapter(this, provider, reportItems);
        reportAdapter.setSearch(true);
        reportAdapter.setPresenter(reportSearchPresenter);
        rv.setAdapter(reportAdapter);

        TextView cancelTv = findViewById(R.id.tv_report_search_cancel);
        addDisposable(RxViewEx.clicks(cancelTv)
                .compose(provider.bindToLifecycle())
                .subscribe(view -> finish())
        );

        ImageView deleteIv = findViewById(R.id.iv_report_search_delete);
        deleteIv.setVisibility(View.INVISIBLE);
        EditText searchEt = findViewById(R.id.et_report_search_input);
        // Every text change runs a search. Typing "AB" fires search("A") and then search("AB"),
        // with the keyword set on the adapter before each search; textChanges also emits the
        // current text on subscription, so the empty starting text takes the clearing branch.
        addDisposable(RxTextView.textChanges(searchEt)
                .compose(provider.bindToLifecycle())
                .subscribe(input -> {
                    LogUtils.d(TAG, "init: input=" + input);
                    String inputStr = input.toString();
                    if (!TextUtils.isEmpty(inputStr)) {
                        reportAdapter.setKeyword(inputStr);
                        reportSearchPresenter.search(inputStr);
                        deleteIv.setVisibility(View.VISIBLE);
                    } else {
                        deleteIv.setVisibility(View.INVISIBLE);
                        reportItems.clear();
                        reportAdapter.notifyDataSetChanged();
                    }
                })
        );

        // Setting empty text re-enters the text-change handler with "", which hides the icon and
        // empties the list.
        addDisposable(RxViewEx.clicks(deleteIv)
                .compose(provider.bindToLifecycle())
                .subscribe(v -> searchEt.setText(""))
        );
    }

    @Override
    public void renderReport(List<ReportItem> items) {
        // A null list is ignored and the current results stay on screen; an empty list clears
        // them.
        if (items == null) {
            return;
        }
        reportItems.clear();
        reportItems.addAll(items);
        reportAdapter.notifyDataSetChanged();
    }

    @Override
    public Context context() {
        // Returns the application context, not the activity.
        return this.getApplicationContext();
    }

    @Override
    public void showError(String err) {
        showToastMessage(err);
    }

    @Override
    public void handleSelectedFinalStatus(int finalStatus, String vin) {
        // Only statuses 14 and 12 cause any action; any other value does nothing.
        if (14 == finalStatus) {
            showCommitInvoiceDialog();
        } else if (12 == finalStatus) {
            // The VIN is put in the shared cache under "vin" because the intent later started from
            // this dialog carries no extras.
            CacheUtils.getInstance().put("vin", vin);
            showOdoDialog(vin);
        }
    }

    private void showOdoDialog(String vin) {
        // The dialog's views are wired in the view listener once the layout resource is inflated.
        odoDlg = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        initOdoDialog(v, vin);
                    }
                })
                .setLayoutRes(R.layout.dialog_odo_unfinished)
                .setDimAmount(0.5f)
                .setTag("FillOdoDialog")
                .show();
    }

    private void initOdoDialog(View v, String vin) {
        TextView tipTv = v.findViewById(R.id.tv_fo_tip);
        // A null or empty VIN is formatted as ""; the HTML in the tip string is parsed and then
        // flattened with toString, so the TextView receives plain text without styling.
        tipTv.setText(Html.fromHtml(
                String.format(
                        getString(R.string.report_odo_unfinish_tip),
                        (TextUtils.isEmpty(vin) ? "" : vin) + "")
        ).toString());

        TextView confirmTv = v.findViewById(R.id.tv_fo_confirm);
        addDisposable(RxViewEx.clicks(confirmTv)
                .compose(provider.bindToLifecycle())
                .subscribe(view -> {
                    // The dialog is dismissed before AuditActivity is started.
                    closeOdoDialog();
                    startActivity(new Intent(ReportSearchActivity.this, AuditActivity.class));
                })
        );
    }

    private void closeOdoDialog() {
        if (odoDlg != null) {
            odoDlg.dismiss();
        }
    }

    private void showCommitInvoiceDialog() {
        invoiceDlg = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(view -> initCommitInvoiceDialog(view))
                .setLayoutRes(R.layout.dialog_commit_invoice_osp)
                .setDimAmount(0.5f)
                .setTag("CommitInvoiceDialog")
                .show();
    }

    private void initCommitInvoiceDialog(View v) {
        TextView confirmTv = v.findViewById(R.id.tv_dci_confirm);
        // Confirm closes the dialog and then requests three permissions; RxPermissions.request
        // emits a single true only when all of them are granted, and only then does the camera
        // open.
        addDisposable(RxViewEx.clicks(confirmTv)
                .compose(provider.bindToLifecycle())
                .subscribe(view -> {
                    closeCommitInvoiceDialog();
                    addDisposable(new RxPermissions(this)
                            .request(
                                    "android.permission.CAMERA",
                                    "android.permission.READ_EXTERNAL_STORAGE",
                                    "android.permission.WRITE_EXTERNAL_STORAGE"
                            )
                            .subscribe(granted -> {
                                if (Boolean.TRUE.equals(granted)) {
                                    // All requested permissions are granted
                                    openPhoto();
                                } else {
                                    showToastMessage(getString(R.string.toast_camera));
                                }
                            })
                    );
                })
        );

        // Cancel just dismisses the dialog without starting the photo flow.
        TextView cancelTv = v.findViewById(R.id.tv_dci_cancel);
        addDisposable(RxViewEx.clicks(cancelTv)
                .compose(provider.bindToLifecycle())
                .subscribe(view -> {
                    closeCommitInvoiceDialog();
                })
        );
    }

    private void closeCommitInvoiceDialog() {
        if (invoiceDlg != null) {
            invoiceDlg.dismiss();
        }
    }

    private void openPhoto() {
        // Builds a timestamp name of the form yyyyMMdd-HHmmss plus the extension in the public
        // Pictures directory.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
        String filename = timeStampFormat.format(new Date()) + ".jpgg";
        File picFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), filename);
        // picPath is set before the camera starts so onActivityResult can use it.
        picPath = picFile.getAbsolutePath();
        // From Android 10 (API 29) the camera writes to a new image URI from createImageUri, and
        // picPath is only the later save target; below that the URI is built from picFile, so the
        // camera writes straight to picPath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10.0及以上
            fileUri = FileProviderUtils.createImageUri(getApplicationContext());
        } else {
            // Android 10.0以下
            fileUri = FileProviderUtils.getUriForFile(getApplicationContext(), picFile);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, REQUEST_CODE_PHOTO_INVOICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled camera, are ignored;
        // super.onActivityResult still runs in every case.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PHOTO_INVOICE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Android 10.0及以上
                    try {
                        // On Android 10+ the photo is read back from fileUri, saved to picPath on
                        // a JobExecutor thread, and OCR starts on the UI thread with the path that
                        // save returns.
                        Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), fileUri);
                        addDisposable(Observable.just(picPath)
                                .map(path -> FileProviderUtils.saveBitmapFile4Invoice(bmp, picPath))
                                .subscribeOn(Schedulers.from(JobExecutor.getInstance()))
                                .observeOn(UIThread.getInstance().getScheduler())
                                .subscribe(path -> {
                                    LogUtils.d(TAG, "onActivityResult: save bitmap path=" + path);
                                    getVinFromInvoice(path);
                                }, throwable -> LogUtils.e(TAG, "onActivityResult: ", throwable))
                        );
                    } catch (Exception e) {
                        // A failed image read is only logged, and no OCR request is made.
                        LogUtils.e(TAG, "onActivityResult: ", e);
                    }
                } else {
                    // Below Android 10 the camera already wrote to picPath, so OCR runs on it
                    // directly.
                    getVinFromInvoice(picPath);
                }
            } else {
                LogUtils.d(TAG, "onActivityResult: requestCode=" + requestCode);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The request carries the image path and the cached "token"; its reply is handled by
     * ScanOcrObserver.
     */
    private void getVinFromInvoice(String path) {
        ScanOcrRequest ocrRequest = new ScanOcrRequest();
        ocrRequest.setPath(path);
        ocrRequest.setToken((String) CacheUtils.getInstance().get("token"));
        new ScanOcrUseCase().execute(new ScanOcrObserver(), ocrRequest);
    }

    final class ScanOcrObserver extends DefaultObserver<ScanOcrResponse> {
        @Override
        public void onNext(ScanOcrResponse response) {
            LogUtils.d(TAG, "ScanOcrObserver onNext: response=" + response);
            // A reply that is not ok shows its message, a null body stops without any message, and
            // an empty VIN shows the vin_error string; only a non-empty VIN goes on.
            if (!response.isOk()) {
                showError(response.getMsg());
                return;
            }
            ScanOcrResponse.Body body = response.getBody();
            if (body == null) {
                return;
            }
            String vin = body.getVin();
            if (TextUtils.isEmpty(vin)) {
                showError(getString(R.string.vin_error));
                return;
            }
            // VIN, OCR date and picture id are cached before AuditActivity starts; the intent
            // itself carries only extraType 3.
            CacheUtils.getInstance().put("vin", vin);
            CacheUtils.getInstance().put("OcrDate", body.getDate());
            CacheUtils.getInstance().put("OcrPicId", body.getPicId());
            Intent intent = new Intent(getApplicationContext(), AuditActivity.class);
            intent.putExtra("extraType", 3);
            startActivity(intent);
        }

        @Override
        public void onError(Throwable e) {
            // The error is handed to the base observer and logged; nothing more is shown here.
            super.onError(e);
            LogUtils.d(TAG, "ScanOcrObserver onError: exception=" + e);
        }
    }
}
