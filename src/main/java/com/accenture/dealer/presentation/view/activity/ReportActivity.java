/*
 * Runs the dealer's report screen, which has two ReportFragment pages (index 0 for uncompleted,
 * index 1 for completed) in a ViewPager linked to a TabLayout, plus tiles that start VIN scans,
 * key scanning and invoice capture. init binds every click stream until ON_DESTROY, creates a
 * ReportMainPresenter and links it both ways with each fragment's presenter. onResume then asks
 * that presenter to refresh final status and vehicle amount. Invoice capture goes from a
 * permission request to openPhoto, the camera, onActivityResult and OCR through ScanOcrUseCase,
 * and a non-empty VIN is handed to ScanKeyPresenter. State shared with other screens is read from
 * CacheUtils under keys such as reportInfo, token and carExist.
 */
package com.accenture.dealer.presentation.view.activity;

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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.accenture.common.data.executor.JobExecutor;
import com.accenture.common.domain.UIThread;
import com.accenture.common.domain.entiry.request.ScanOcrRequest;
import com.accenture.common.domain.entiry.response.ReportListResponse;
import com.accenture.common.domain.entiry.response.ScanOcrResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.ScanOcrUseCase;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.FileProviderUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.ReportMainPresenter;
import com.accenture.dealer.presentation.presenter.ScanKeyPresenter;
import com.accenture.dealer.presentation.view.ReportMainView;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.accenture.dealer.presentation.view.fragment.ReportFragment;
import com.google.android.material.tabs.TabLayout;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReportActivity extends BaseActivity implements ReportMainView {
    private static final String TAG = "ReportActivity";

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * URI the camera writes the photo to. On Q and later it comes from createImageUri, otherwise
     * it is a provider URI for picPath's file. On Q and later, onActivityResult decodes the bitmap
     * from it.
     */
    protected Uri fileUri;
    /**
     * Absolute path of the timestamped file under the public Pictures directory, reset on each
     * openPhoto. Below Q it is the OCR input as is. On Q and later it is passed to
     * saveBitmapFile4Invoice.
     */
    private String picPath;
    private static final int REQUEST_CODE_PHOTO = 101;
    /**
     * The list order must match the tab indexes: index 0 and index 1 are what the item-count
     * listeners and getPageTitle assume.
     */
    private final List<ReportFragment> reportFragments = new ArrayList<>();
    private ReportMainPresenter reportMainPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setDark(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_dealer);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtils.d(TAG, "onResume: ");

        // The presenter is assigned in init, which onCreate runs, so the null check only matters
        // if init did not run. The refresh repeats every time the screen comes back, for example
        // after a scan activity closes.
        if (null != reportMainPresenter) {
            reportMainPresenter.getFinalStatus();
            reportMainPresenter.getVehicleAmount();
        }

        // "carExist" is a one-shot flag. A stored false shows the dialog once, and the value is
        // then reset to true. Only a non-null false value triggers the dialog, so true or a
        // missing value shows nothing.
        final Object carExist = CacheUtils.getInstance().get("carExist");
        if (carExist != null) {
            if (!(boolean) carExist) {
                showInvoiceCheckDialog(getString(R.string.report_not_car));
            }
            // After any non-null value the key holds true, so the dialog does not appear again
            // until a false value is stored.
            CacheUtils.getInstance().put("carExist", true);
        }
    }

    /**
     * Each click subscription goes through addDisposable and is bound to ON_DESTROY, so it lives
     * as long as the activity view.
     */
    private void init() {
        // 返回按钮
        addDisposable(
                RxViewEx.clicks(findViewById(R.id.iv_report_return))
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(o -> finish()));

        // 搜索按钮
        addDisposable(
                RxViewEx.clicks(findViewById(R.id.iv_report_search))
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(o -> startActivity(new Intent(getApplicationContext(), ReportSearchActivity.class))));

        // 预检报告待完成、已完成切换
        final TabLayout tabLayout = findViewById(R.id.tl_report_tabs);
        // 预检报告内容分页
        final ViewPager viewPager = findViewById(R.id.vp_report_pager);

        // 待完成
        ReportFragment fragment = ReportFragment.newInstance(0);
        // Rewrites tab 0's title each time the fragment reports a new count. The count is turned
        // into a string and put into the format resource, so a count of 3 replaces the placeholder
        // with "3", and Html.fromHtml renders any markup in the resource.
        fragment.setOnItemsChangedListener(itemCount -> {
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (null != tab) {
                tab.setText(Html.fromHtml(String.format(getString(R.string.report_tab_uncompleted), itemCount + "")));
            }
        });
        reportFragments.add(fragment);

        // 已完成
        fragment = ReportFragment.newInstance(1);
        fragment.setOnItemsChangedListener(itemCount -> {
            TabLayout.Tab tab = tabLayout.getTabAt(1);
            if (null != tab) {
                tab.setText(Html.fromHtml(String.format(getString(R.string.report_tab_completed), itemCount + "")));
            }
        });
        reportFragments.add(fragment);

        // 绑定viewPager
        tabLayout.setupWithViewPager(viewPager);
        // 设置ViewPager适配器
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return reportFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return reportFragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                LogUtils.d(TAG, "getPageTitle() called with: position = [" + position + "]");
                // The initial tab titles use "?" in place of a count until the item-count
                // listeners replace them. toString drops any styling from the rendered HTML.
                return Html.fromHtml(String.format(position == 0 ?
                        getString(R.string.report_tab_uncompleted) :
                        getString(R.string.report_tab_completed), "?")).toString();
            }
        });

        // Registered as a lifecycle observer, so the presenter receives this activity's lifecycle
        // events.
        reportMainPresenter = new ReportMainPresenter(provider);
        getLifecycle().addObserver(reportMainPresenter);

        // Here `fragment` still refers to the index 1 page, so its presenter is registered as the
        // completed report. The index 0 page is fetched from the list and registered as
        // uncompleted.
        fragment.getPresenter().setReportMainPresenter(reportMainPresenter);
        reportMainPresenter.setCompletedReport(fragment.getPresenter());
        reportFragments.get(0).getPresenter().setReportMainPresenter(reportMainPresenter);
        reportMainPresenter.setUncompletedReport(reportFragments.get(0).getPresenter());
        reportMainPresenter.setReportMainView(this);

        // With no cached reportInfo, the invoice tile keeps its layout visibility and gets no
        // click handler.
        ReportListResponse.Body.AppReportInfo info = (ReportListResponse.Body.AppReportInfo) CacheUtils.getInstance().get("reportInfo");
        if (null != info) {
            // Only an invoice check status of 1 makes the tile visible. Any other value hides it
            // but keeps its space in the layout.
            int invisible = 1 == info.getInvoiceCheckStatus() ? View.VISIBLE : View.INVISIBLE;
            final View llInvoiceCheck = findViewById(R.id.ll_kind_invoice);
            llInvoiceCheck.setVisibility(invisible);

            // A click asks for camera and storage permissions. RxPermissions emits true only when
            // all three are granted, and only then is the camera opened. Otherwise a toast is
            // shown.
            addDisposable(
                    RxViewEx.clicks(llInvoiceCheck)
                            .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                            .subscribe(o -> addDisposable(new RxPermissions(this)
                                    .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .subscribe(result -> {
                                        if (Boolean.TRUE.equals(result)) {
                                            openPhoto();
                                        } else {
                                            showToastMessage(getString(R.string.toast_camera));
                                        }
                                    }))));
        }

        // 扫描车辆VIN码
        setVinScan(R.id.ll_kind_car, R.string.vin_car_title, 100);
        // 扫描证件VIN码
        setVinScan(R.id.ll_kind_doc, R.string.vin_doc_title, 200);
        // 钥匙扫描
        addDisposable(
                RxViewEx.clicks(findViewById(R.id.ll_kind_key))
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(v -> {
                            final Intent intent = new Intent(getApplicationContext(), QRCodeScanActivity.class);
                            intent.putExtra("QrScan", QRCodeScanActivity.QR_SCAN_KEY_RFID);
                            startActivity(intent);
                        })
        );
    }

    /**
     * Binds a tile to VinScanActivity, passing the title string and a scan type. init uses 100 for
     * the vehicle tile and 200 for the document tile.
     */
    private void setVinScan(int kindId, int vinTitleId, int vinScanTye) {
        addDisposable(
                RxViewEx.clicks(findViewById(kindId))
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(view -> {
                            final Intent intent = new Intent(getApplicationContext(), VinScanActivity.class);
                            intent.putExtra("extraTitle", getString(vinTitleId));
                            intent.putExtra("extraScanType", vinScanTye);
                            startActivity(intent);
                        }));
    }

    /**
     * Builds a yyyyMMdd-HHmmss file name, so two calls in the same second produce the same name.
     */
    private void openPhoto() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
        String dateStr = dateFormat.format(new Date());

        final String photoName = dateStr + ".jpgg";

        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photoName);

        picPath = file.getAbsolutePath();

        // On Q and later the camera writes to the URI from createImageUri rather than to `file`.
        // That is why onActivityResult decodes the bitmap and saves it to picPath itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            fileUri = FileProviderUtils.createImageUri(getApplicationContext());
        } else {
            fileUri = FileProviderUtils.getUriForFile(getApplicationContext(), file);
        }

        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cancelled or failed captures are ignored. super.onActivityResult is always called.
        if (Activity.RESULT_OK == resultCode) {
            if (REQUEST_CODE_PHOTO == requestCode) {
                // 发票核对
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        // Decoding happens on the main thread. If it throws, the catch below logs
                        // it and OCR is not started.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), fileUri);

                        // The save runs on a JobExecutor thread, and the path it returns reaches
                        // getVinFromInvoice on the UI thread. A failed save is only logged.
                        addDisposable(
                                Observable.just(picPath)
                                        .map(path -> FileProviderUtils.saveBitmapFile4Invoice(bitmap, picPath))
                                        .subscribeOn(Schedulers.from(JobExecutor.getInstance()))
                                        .observeOn(UIThread.getInstance().getScheduler())
                                        .subscribe((path) -> {
                                            LogUtils.d(TAG, "onActivityResult: save bitmap path=" + path);
                                            getVinFromInvoice(path);
                                        }, e -> LogUtils.e(TAG, "onActivityResult: ", e))
                        );
                    } catch (Exception e) {
                        LogUtils.e(TAG, "onActivityResult: ", e);
                    }
                } else {
                    // Below Q the camera has already written the image to picPath's file, so that
                    // path goes straight to OCR.
                    getVinFromInvoice(picPath);
                }
            } else {
                LogUtils.d(TAG, "onActivityResult: requestCode=" + requestCode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Context context() {
        return getApplicationContext();
    }

    @Override
    public void showError(String message) {
        showToastMessage(message);
    }

    /**
     * Sends the image path with the cached token to the OCR use case. ScanOcrObserver handles the
     * response.
     */
    private void getVinFromInvoice(final String path) {
        final ScanOcrRequest request = new ScanOcrRequest();
        request.setPath(path);
        request.setToken((String) CacheUtils.getInstance().get("token"));
        new ScanOcrUseCase().execute(new ScanOcrObserver(), request);
    }

    /**
     * A response that is OK and has a non-empty VIN passes the VIN and the cached report id to
     * ScanKeyPresenter.ScanKey. An OK response with a null body does nothing, an empty VIN shows
     * vin_error, and a non-OK response shows its message.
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
                        new ScanKeyPresenter(ReportActivity.this, null).ScanKey(1, (String) CacheUtils.getInstance().get("reportId "), vin, "");
                    }
                }
            } else {
                showError(scanOcrResponse.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            // Defers to DefaultObserver's error handling first, then logs the exception.
            super.onError(exception);
            LogUtils.d(TAG, "ScanOcrObserver onError: exception=" + exception);
        }
    }

    /**
     * Callback a ReportFragment uses to report its current item count. The lambdas in init use it
     * to update the matching tab title.
     */
    public interface IOnItemsChangedListener {
        void onItemsChanged(int itemCount);
    }

    /**
     * Shows the invoice check dialog tagged ReportInvoiceDialog. The view listener puts errorMsg
     * into the dialog's error text. onResume calls it when carExist is false.
     */
    public void showInvoiceCheckDialog(final String errorMsg) {
        CenterDialog.create(getSupportFragmentManager())
                .setViewListener(view -> initInvoiceCheckDialog(view, errorMsg))
                .setLayoutRes(R.layout.dialog_report_invoice_check_dealer)
                .setDimAmount(0.5f)
                .setTag("ReportInvoiceDialog")
                .show();
    }

    private void initInvoiceCheckDialog(View view, String errorMsg) {
        LogUtils.d(TAG, "initInvoiceCheckDialog: ");

        // The view can be null, and then no error text is set.
        if (view != null) {
            TextView errorTv = view.findViewById(R.id.tv_ric_error);
            errorTv.setText(errorMsg);
        }
    }
}
