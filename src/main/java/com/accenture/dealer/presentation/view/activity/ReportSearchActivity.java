/*
 * Provides report search: each change to the input text either calls ReportSearchPresenter.search
 * or clears the results, and renderReport fills the list that ReportAdapter shows.
 * handleSelectedFinalStatus opens an ODO dialog for status 12 or an invoice dialog for status 14.
 * Confirming the invoice dialog leads to a permission request, the camera, onActivityResult and
 * OCR. A non-empty VIN from OCR is cached under vin, together with OcrDate and OcrPicId, and
 * AuditActivity is started with extraType 3. handleInventoryPosChanged sends a separate inventory
 * position update. Subscriptions here use bindToLifecycle, and addDisposable also collects them.
 */
package com.accenture.dealer.presentation.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.accenture.common.domain.entiry.request.InventoryPosRequest;
import com.accenture.common.domain.entiry.request.ScanOcrRequest;
import com.accenture.common.domain.entiry.response.InventoryPosResponse;
import com.accenture.common.domain.entiry.response.ScanOcrResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.ScanOcrUseCase;
import com.accenture.common.domain.interactor.UpdateInventoryPosUseCase;
import com.accenture.common.presentation.model.ReportItem;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.FileProviderUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.ReportSearchPresenter;
import com.accenture.dealer.presentation.view.ReportSearchView;
import com.accenture.dealer.presentation.view.adapter.ReportAdapter;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.jakewharton.rxbinding4.widget.RxTextView;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.shaohui.bottomdialog.BaseBottomDialog;

public class ReportSearchActivity extends BaseActivity
        implements ReportSearchView {
    private static final String TAG = "ReportSearchActivity";

    static {
        LogUtils.setDebug(TAG, true);
    }

    private String picPath;
    private static final int REQUEST_CODE_PHOTO_INVOICE = 201;

    /**
     * The adapter holds this same list instance, so results are changed in place and followed by
     * notifyDataSetChanged. Assigning a new list would leave the adapter showing the old one.
     */
    private final List<ReportItem> reportItems = new ArrayList<>();
    private ReportAdapter reportAdapter;
    /**
     * The last dialog shown of each kind is kept so the close methods can dismiss it. Both are
     * null before the first show, and the close methods check for that.
     */
    private BaseBottomDialog odoDlg;
    private BaseBottomDialog invoiceDlg;
    private ReportSearchPresenter reportSearchPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_search_dealer);

        // The presenter is created before init because the text-change subscription in init calls
        // search.
        reportSearchPresenter = new ReportSearchPresenter(this, provider);
        getLifecycle().addObserver(reportSearchPresenter);

        init();
    }

    private void init() {
        final RecyclerView recyclerView = findViewById(R.id.rv_report_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        final int spaceHeight = getResources().getDimensionPixelSize(R.dimen.report_space);
        // Adds spacing between rows using the report_space dimension, in pixels.
        recyclerView.addItemDecoration(new HomeActivity.SpaceItemDecoration(spaceHeight));
        reportAdapter = new ReportAdapter(provider, reportItems);
        reportAdapter.setSearch(true);
        reportAdapter.setRole(1);
        recyclerView.setAdapter(reportAdapter);

        // 返回或取消按钮
        addDisposable(
                RxViewEx.clicks(findViewById(R.id.tv_report_search_cancel))
                        .compose(provider.bindToLifecycle())
                        .subscribe(o -> finish()));

        final ImageView ivDelete = findViewById(R.id.iv_report_search_delete);
        // The delete icon starts hidden and appears only while the input is non-empty.
        ivDelete.setVisibility(View.INVISIBLE);
        final EditText etInput = findViewById(R.id.et_report_search_input);
        addDisposable(
                RxTextView.textChanges(etInput)
                        .compose(provider.bindToLifecycle())
                        .subscribe(input -> {
                            LogUtils.d(TAG, "init: input=" + input);
                            final String text = input.toString();
                            // Every non-empty change, which means every keystroke, sets the
                            // adapter keyword and starts a search, with no debounce in this chain.
                            // Empty text clears the results here without calling the presenter.
                            if (!TextUtils.isEmpty(text)) {
                                reportAdapter.setKeyword(text);
                                reportSearchPresenter.search(text);
                                ivDelete.setVisibility(View.VISIBLE);
                            } else {
                                ivDelete.setVisibility(View.INVISIBLE);
                                reportItems.clear();
                                reportAdapter.notifyDataSetChanged();
                            }
                        }));

        // 清除关键词
        addDisposable(RxViewEx.clicks(ivDelete)
                .compose(provider.bindToLifecycle())
                .subscribe(o -> etInput.setText("")));
    }

    /**
     * Builds an inventory position request from the report id, VIN and new position and runs it.
     * InventoryPosObserver only logs errors and this screen does not refresh afterwards.
     */
    public void handleInventoryPosChanged(final String reportId, final String vin, final String newInventoryPos) {
        LogUtils.d(TAG, "handleSelectedFinalStatus() called with: reportId = [" + reportId + "], vin = [" + vin + "], newInventoryPos = [" + newInventoryPos + "]");

        final InventoryPosRequest request = new InventoryPosRequest();
        request.setReportId(reportId);
        request.setVin(vin);
        request.setPos(newInventoryPos);
        new UpdateInventoryPosUseCase().execute(new InventoryPosObserver(), request);
    }

    @Override
    public void renderReport(List<ReportItem> reports) {
        // A null list leaves the current results unchanged, while an empty list clears them.
        if (null == reports) {
            return;
        }
        reportItems.clear();
        reportItems.addAll(reports);
        reportAdapter.notifyDataSetChanged();
    }

    @Override
    public Context context() {
        return getApplicationContext();
    }

    @Override
    public void showError(String message) {
        showToastMessage(message);
    }

    @Override
    public void handleSelectedFinalStatus(int status) {
        // Status values other than 14 and 12 are ignored.
        if (14 == status) { // 发票核对
            showCommitInvoiceDialog();
        } else if (12 == status) { // 填写里程(ODO)
            showOdoDialog();
        }
    }

    private void showOdoDialog() {
        // show() returns the dialog, which is stored so that closeOdoDialog can dismiss it later.
        odoDlg = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(this::initOdoDialog)
                .setLayoutRes(R.layout.dialog_fill_odo_dealer)
                .setDimAmount(0.5f)
                .setTag("FillOdoDialog")
                .show();
    }

    private void initOdoDialog(View v) {
        // 提交
        addDisposable(RxViewEx.clicks(v.findViewById(R.id.tv_fo_confirm))
                .compose(provider.bindToLifecycle())
                .subscribe(o -> {
                    // AuditActivity is started from this activity's context. No extras are passed
                    // on this path.
                    closeOdoDialog();
                    Context context = ReportSearchActivity.this;
                    if (context != null) {
                        context.startActivity(new Intent(context, AuditActivity.class));
                    }
                }));

        // 取消
        addDisposable(RxViewEx.clicks(v.findViewById(R.id.tv_fo_cancel))
                .compose(provider.bindToLifecycle())
                .subscribe(o -> closeOdoDialog()));
    }

    private void closeOdoDialog() {
        if (odoDlg != null) {
            odoDlg.dismiss();
        }
    }

    private void showCommitInvoiceDialog() {
        invoiceDlg = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(this::initCommitInvoiceDialog)
                .setLayoutRes(R.layout.dialog_commit_invoice_dealer)
                .setDimAmount(0.5f)
                .setTag("CommitInvoiceDialog")
                .show();
    }

    /**
     * Confirming closes the dialog before the permission prompt appears, then opens the camera
     * only if all three permissions are granted. Otherwise a toast is shown.
     */
    private void initCommitInvoiceDialog(View v) {
        // 提交发票
        addDisposable(RxViewEx.clicks(v.findViewById(R.id.tv_dci_confirm))
                .compose(provider.bindToLifecycle())
                .subscribe(o -> {
                    closeCommitInvoiceDialog();
                    addDisposable(new RxPermissions(this)
                            .request(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(result -> {
                                if (Boolean.TRUE.equals(result)) {
                                    openPhoto();
                                } else {
                                    showToastMessage(getString(R.string.toast_camera));
                                }
                            }));
                }));

        // 取消
        addDisposable(RxViewEx.clicks(v.findViewById(R.id.tv_dci_cancel))
                .compose(provider.bindToLifecycle())
                .subscribe(o -> closeCommitInvoiceDialog()));
    }

    private void closeCommitInvoiceDialog() {
        if (invoiceDlg != null) {
            invoiceDlg.dismiss();
        }
    }

    /**
     * Builds a yyyyMMdd-HHmmss name in the public Pictures directory and gives the camera a
     * provider URI for that file on every SDK level, so the photo is written straight to picPath.
     */
    private void openPhoto() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
        String dateStr = dateFormat.format(new Date());

        final String photoName = dateStr + ".jpgg";

        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photoName);

        picPath = file.getAbsolutePath();

        final Uri uri = FileProviderUtils.getUriForFile(getApplicationContext(), file);

        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CODE_PHOTO_INVOICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cancelled captures and other request codes start no OCR. super is always called.
        if (Activity.RESULT_OK == resultCode) {
            if (REQUEST_CODE_PHOTO_INVOICE == requestCode) {
                // 发票核对
                getVinFromInvoice(picPath);
            } else {
                LogUtils.d(TAG, "onActivityResult: requestCode=" + requestCode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getVinFromInvoice(final String path) {
        final ScanOcrRequest request = new ScanOcrRequest();
        request.setPath(path);
        request.setToken((String) CacheUtils.getInstance().get("token"));
        new ScanOcrUseCase().execute(new ScanOcrObserver(), request);
    }

    /**
     * When OCR succeeds with a non-empty VIN, the VIN, date and picture id are put in CacheUtils
     * before AuditActivity is started with extraType 3. An empty VIN shows vin_error, a null body
     * does nothing, and a non-OK response shows its message.
     */
    final class ScanOcrObserver extends DefaultObserver<ScanOcrResponse> {
        @Override
        public void onNext(ScanOcrResponse scanOcrResponse) {
            LogUtils.d(TAG, "ScanOcrObserver onNext: response=" + scanOcrResponse);
            if (scanOcrResponse.isOk()) {
                final ScanOcrResponse.Body body = scanOcrResponse.getBody();
                if (body != null) {
                    final String vin = body.getVin();
                    if (TextUtils.isEmpty(vin)) {
                        showError(getString(R.string.vin_error));
                    } else {
                        CacheUtils.getInstance().put("vin", vin);
                        CacheUtils.getInstance().put("OcrDate", body.getDate());
                        CacheUtils.getInstance().put("OcrPicId", body.getPicId());
                        final Intent intent = new Intent(getApplicationContext(), AuditActivity.class);
                        intent.putExtra("extraType", 3);
                        startActivity(intent);
                    }
                }
            } else {
                showError(scanOcrResponse.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "ScanOcrObserver onError: exception=" + exception);
        }
    }

    /**
     * Success is passed on to DefaultObserver unchanged. Errors go to DefaultObserver first and
     * are then logged.
     */
    final class InventoryPosObserver extends DefaultObserver<InventoryPosResponse> {
        @Override
        public void onNext(InventoryPosResponse inventoryPosResponse) {
            super.onNext(inventoryPosResponse);
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "InventoryPosObserver onError: exception=" + exception);
        }
    }

}
