/*
 * Runs the report screen: two tabbed lists of reports, uncompleted and completed, plus a filter
 * that swaps the tabs for a single list narrowed to one final status. Bottom buttons start the car
 * and document VIN scans and the key QR scan, and an invoice photo flow that goes camera, then
 * OCR, then upload, then AuditActivity. The activity builds one ReportMainPresenter and links it
 * both ways with the presenters of the two tab fragments, so counts and lists refresh together.
 * State passes through CacheUtils keys such as token, report id, reportInfo, vin and carExist, and
 * through a single loading dialog guarded by a flag.
 */
package com.accenture.auditor.presentation.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.accenture.auditor.R;
import com.accenture.auditor.presentation.presenter.ReportMainPresenter;
import com.accenture.auditor.presentation.view.ReportMainView;
import com.accenture.auditor.presentation.view.adapter.FinalStatusFilterAdapter;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.accenture.auditor.presentation.view.fragment.ReportFragment;
import com.accenture.common.SharedPreferencesUtil;
import com.accenture.common.Utils;
import com.accenture.common.data.executor.JobExecutor;
import com.accenture.common.domain.UIThread;
import com.accenture.common.domain.entiry.request.ScanOcrRequest;
import com.accenture.common.domain.entiry.request.UploadPicRequest;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.FinalAllResponse;
import com.accenture.common.domain.entiry.response.ReportListResponse;
import com.accenture.common.domain.entiry.response.ScanOcrResponse;
import com.accenture.common.domain.entiry.response.UploadPicResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.domain.interactor.ScanOcrUseCase;
import com.accenture.common.domain.interactor.UploadPicUseCase;
import java.util.Base64;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.DateFormatUtils;
import com.accenture.common.presentation.util.FileProviderUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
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

public class ReportActivity extends BaseActivity implements ReportMainView {
    /**
     * Output URI for the camera capture, set in openPhoto. On API 29 and above onActivityResult
     * reads the photo back from this URI.
     */
    protected Uri fileUri;
    /**
     * Stays null until init creates it, which is why the resume and filter paths check it before
     * use.
     */
    private ReportMainPresenter reportMainPresenter;

    private View tabsContainer;
    private View fragmentContainer;

    /**
     * Fragment for the filtered view, built with index -1. initFinalAll adds it to the fragment
     * container, and it is shown only when a filter other than final status 1000 is picked.
     */
    private final ReportFragment selectFinalReportFragment = ReportFragment.newInstance(-1);

    /**
     * Selected and reselected both show the indicator and bold the title, while unselected hides
     * it. INVISIBLE keeps the indicator's space, so the tab does not shift. If tab 0 is already
     * current when init calls selectTab, TabLayout sends onTabReselected, so that path must style
     * the tab the same way. The null check covers tabs whose custom view has not been set yet.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            LogUtils.d(TAG, "onTabSelected: ");
            View customView = tab.getCustomView();
            if (customView == null) return;
            customView.findViewById(R.id.vw_tab_indicator).setVisibility(View.VISIBLE);
            TextView title = customView.findViewById(R.id.tv_tab_title);
            title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            LogUtils.d(TAG, "onTabUnselected: ");
            View customView = tab.getCustomView();
            if (customView == null) return;
            customView.findViewById(R.id.vw_tab_indicator).setVisibility(View.INVISIBLE);
            TextView title = customView.findViewById(R.id.tv_tab_title);
            title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            LogUtils.d(TAG, "onTabReselected: ");
            View customView = tab.getCustomView();
            if (customView == null) return;
            customView.findViewById(R.id.vw_tab_indicator).setVisibility(View.VISIBLE);
            TextView title = customView.findViewById(R.id.tv_tab_title);
            title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    };

    private BaseBottomDialog selectFinalStatusDialog;
    /**
     * The filter row picked last. It is handed to each new filter adapter so the dialog can mark
     * the current choice.
     */
    private FinalStatusItem lastItem;

    private BaseBottomDialog odoUnfinishedDialog;

    /**
     * One reused list. showSelectFinalStatus clears and refills it each time, and the same
     * instance is passed to the filter dialog.
     */
    private final List<FinalStatusItem> finalStatusItemList = new ArrayList<>();

    /**
     * Current loading dialog. It is replaced on each showLoading that passes the isLoading guard.
     */
    private BaseBottomDialog uploadingDialog;

    private static final String TAG = "ReportActivity";

    static {
        // Turns on debug logging for this tag when the class loads, before any instance logs.
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Handles the OCR result for an invoice photo. invoicePicPath must be set before the use case
     * runs, because it is sent on as the upload path.
     */
    final class ScanOcrObserver extends com.accenture.common.domain.interactor.DefaultObserver<ScanOcrResponse> {
        String invoicePicPath;

        @Override
        public void onNext(ScanOcrResponse scanOcrResponse) {
            LogUtils.d(TAG, "ScanOcrObserver onNext: response=" + scanOcrResponse);
            // Closes the loading dialog first, so it goes away whatever branch follows.
            closeLoading();
            String reportId = (String) CacheUtils.getInstance().get("reportId ");
            // Local capture time, later sent as the upload's create time.
            String current_time = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA).format(new Date());
            if (scanOcrResponse.isOk()) {
                ScanOcrResponse.Body body = scanOcrResponse.getBody();
                if (null != body) {
                    String vin = body.getVin();
                    // An empty VIN shows an error and stops here: nothing is cached and nothing is
                    // uploaded.
                    if (TextUtils.isEmpty(vin)) {
                        showError(getString(R.string.vin_error));
                    } else {
                        // Looks up the cached detail for this report and VIN. The entry at index 1
                        // is MIME-Base64 decoded, read as UTF-8 JSON, and turned into a
                        // vehicleDetail. Any exception is swallowed and leaves it null. The value,
                        // null included, is still written to vehicleInfo and replaces any earlier
                        // one.
                        List<String> vechileDetail = CacheUtils.mBmwInfoDB.mVehicleDetial.getVechileDetialData(reportId, vin);
                        Gson gson = new Gson();
                        Base64.Decoder decoder = Base64.getMimeDecoder();
                        VehicleListResponse.vehicleDetail mVehicleDetial = null;
                        if (vechileDetail != null) {
                            try {
                                if (vechileDetail.size() > 0) {
                                    byte[] value = decoder.decode(vechileDetail.get(1));
                                    mVehicleDetial = gson.fromJson(new String(value, "UTF-8"), VehicleListResponse.vehicleDetail.class);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        CacheUtils.getInstance().put("vehicleInfo", mVehicleDetial);
                        CacheUtils.getInstance().put("vin", vin);
                        // The OCR date comes in as yyyyMMdd. It is turned into a timestamp and
                        // then formatted with the same MM/dd/yyyy HH:mm:ss pattern as the capture
                        // time.
                        String scanContentDate = DateFormatUtils.timeStamp2Date(DateFormatUtils.date2TimeStamp(body.getDate(), "yyyyMMdd"), "MM/dd/yyyy HH:mm:ss");
                        // Upload goes ahead only if the VIN belongs to the current report. The
                        // call uses picture type 1004 and scan status 1, and passes the VIN as
                        // both the VIN and the scan content. Otherwise a fixed toast is shown.
                        if (Utils.isVinExists((String) CacheUtils.getInstance().get("reportId "), vin)) {
                            saveInvoiceData(body.getPicId(), vin, invoicePicPath, 1004, vin, 1, scanContentDate, current_time);
                        } else {
                            showToastMessage("搜索无结果");
                        }
                    }
                }
            } else {
                // A response that is not ok shows the server's message as a toast.
                showError(scanOcrResponse.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            // The loading dialog is closed on failure too. Beyond the base observer's own
            // handling, nothing is shown to the user.
            super.onError(exception);
            closeLoading();
            LogUtils.d(TAG, "ScanOcrObserver onError: exception=" + exception);
        }
    }

    /**
     * Ends the invoice flow. Any emitted response opens AuditActivity with extraType 3.
     */
    final class UploadPicObserver extends com.accenture.common.domain.interactor.DefaultObserver<UploadPicResponse> {
        String scanContent;
        int picType;
        String uploadTime;

        @Override
        public void onNext(UploadPicResponse uploadPicResponse) {
            LogUtils.d(TAG, "UploadPicObserver onNext() called with: response = [" + uploadPicResponse + "], picType=" + picType + ", uploadTime=" + uploadTime);
            Intent sbIntent = new Intent(ReportActivity.this, AuditActivity.class);
            sbIntent.putExtra("extraType", 3);
            startActivity(sbIntent);
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            // On failure it shows the same fixed toast as a VIN that is not in the report.
            showToastMessage("搜索无结果");
        }
    }

    /**
     * Request code that onActivityResult matches to route camera results.
     */
    private static final int REQUEST_CODE_PHOTO = 0x65;

    /**
     * Target file path built in openPhoto. Before API 29 the camera writes straight to it. From
     * API 29 the captured bitmap is saved here afterwards.
     */
    private String picPath;

    /**
     * Order matters: index 0 is the uncompleted tab and index 1 the completed tab. Tab titles and
     * presenter wiring both rely on these positions.
     */
    private final List<ReportFragment> reportFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setDark(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // init runs first, so the presenter and tabs exist before initFinalAll adds the filter
        // fragment and sets the two containers' starting visibility.
        init();
        initFinalAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume: ");
        if (null != reportMainPresenter) {
            // Counts and final status are fetched again on every resume, for example after
            // returning from a scan activity.
            reportMainPresenter.getFinalStatus();
            reportMainPresenter.getVehicleAmount();
        }
        // carExist is a one-shot flag set elsewhere. It is cleared after being read, so the
        // "not car" dialog shows at most once per flag set.
        Object carExistValue = CacheUtils.getInstance().get("carExist");
        if (null != carExistValue) {
            boolean carExist = (boolean) carExistValue;
            if (!carExist) {
                showInvoiceCheckDialog(getString(R.string.report_not_car));
            }
            CacheUtils.getInstance().put("carExist", null);
        }
        // Checked on every resume. The method itself returns when nothing is pending or the dialog
        // is already showing.
        showOdoUnfinishedDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent intent = getIntent();
        setResult(303, intent);
    }

    private void init() {
        // top
        ImageView returnView = findViewById(R.id.iv_report_return);
        // Each click stream is bound to ON_DESTROY and also tracked with addDisposable, so it ends
        // with the activity.
        addDisposable(RxViewEx.clicks(returnView).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> finish()));
        ImageView searchView = findViewById(R.id.iv_report_search);
        addDisposable(RxViewEx.clicks(searchView).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY)).subscribe(o -> {
            // Queues the 500 ms reset to the tabbed view and the default filter label, so the
            // screen is back in that state when the user returns.
            showTabsContainer();
            startActivity(new Intent(getApplicationContext(), ReportSearchActivity.class));
        }));

        // center
        TabLayout tabLayout = findViewById(R.id.tl_report_tabs);
        ViewPager viewPager = findViewById(R.id.vp_report_pager);

        ReportFragment fragment;
        // 0
        fragment = ReportFragment.newInstance(0);
        // Fills the uncompleted tab's format string with the item count. fromHtml followed by
        // toString drops any markup and keeps plain text. A count of 5, for example, is formatted
        // in as the string "5".
        fragment.setOnItemsChangedListener(cnt -> {
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (null != tab) {
                String tabTitleFormat = getString(R.string.report_tab_uncompleted);
                View customView = tab.getCustomView();
                if (customView == null) return;
                TextView tvTabTtile = customView.findViewById(R.id.tv_tab_title);
                tvTabTtile.setText(Html.fromHtml(String.format(tabTitleFormat, cnt + "")).toString());
            }
        });
        reportFragments.add(fragment);
        // 1
        fragment = ReportFragment.newInstance(1);
        // Same as the listener above, but for tab 1 with the completed-title format.
        fragment.setOnItemsChangedListener(cnt -> {
            TabLayout.Tab tab = tabLayout.getTabAt(1);
            if (null != tab) {
                String tabTitleFormat = getString(R.string.report_tab_completed);
                View customView = tab.getCustomView();
                if (customView == null) return;
                TextView tvTabTtile = customView.findViewById(R.id.tv_tab_title);
                tvTabTtile.setText(Html.fromHtml(String.format(tabTitleFormat, cnt + "")).toString());
            }
        });
        reportFragments.add(fragment);

        // Setup center tabLayout & viewPager.
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager was called before the adapter was set, so TabLayout fills its tabs
        // when the adapter changes. Only the visible page is resumed; the other is held at
        // STARTED.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return reportFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return reportFragments.get(position);
            }
        });
        // The limit equals the page count, 2, so both fragments and their presenters stay alive
        // and both tab counts keep updating.
        viewPager.setOffscreenPageLimit(reportFragments.size());

        // Init Tabs.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // Init custom tab view.
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (null == pagerAdapter) return;
        int cnt = pagerAdapter.getCount();
        for (int i = 0; i < cnt; ++i) {
            // A null custom view returns from init altogether, which skips the presenter wiring
            // and bottom buttons further down.
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (null != tab) {
                tab.setCustomView(R.layout.layout_report_tab);
                if (i == 0) {
                    LogUtils.d(TAG, "initTab: ");
                    // Selecting tab 0 after its custom view exists lets the listener bold it.
                    tabLayout.selectTab(tab);
                }
                String tabTitle;
                tabTitle = String.format((i == 0 ? getString(R.string.report_tab_uncompleted) : getString(R.string.report_tab_completed)), "?");
                View customView = tab.getCustomView();
                if (customView == null) return;
                TextView tvTabTtile = customView.findViewById(R.id.tv_tab_title);
                tvTabTtile.setText(Html.fromHtml(tabTitle).toString());
            }
        }

        // The link goes both ways. Each fragment presenter gets the main presenter, and the main
        // presenter gets both fragment presenters and this view. getFinalStatus and the other
        // calls in onResume depend on it.
        reportMainPresenter = new ReportMainPresenter(provider);
        getLifecycle().addObserver(reportMainPresenter);
        ReportFragment finishReportFragment = reportFragments.get(1);
        finishReportFragment.getPresenter().setReportMainPresenter(reportMainPresenter);
        reportMainPresenter.setCompletedReport(finishReportFragment.getPresenter());
        ReportFragment unFinishReportFragment = reportFragments.get(0);
        unFinishReportFragment.getPresenter().setReportMainPresenter(reportMainPresenter);
        reportMainPresenter.setUncompletedReport(unFinishReportFragment.getPresenter());
        reportMainPresenter.setReportMainView(this);

        // If no reportInfo is cached, the invoice button is never wired and keeps its layout
        // visibility.
        ReportListResponse.Body.AppReportInfo info = (ReportListResponse.Body.AppReportInfo) CacheUtils.getInstance().get("reportInfo");

        // bottom
        // invoice scan
        if (null != info) {
            // Shown only when the invoice check status is 1. INVISIBLE keeps its layout space.
            int visibility = 1 == info.getInvoiceCheckStatus() ? View.VISIBLE : View.INVISIBLE;
            View view = findViewById(R.id.ll_kind_invoice);
            view.setVisibility(visibility);
            addDisposable(RxViewEx.clicks(view).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                    .subscribe(o -> {
                        Context context = context();
                        // Checks the network before asking for permissions, because OCR and upload
                        // need it. When offline a dialog is shown instead.
                        if (!NetworkUtils.isNetworkConnected(context)) {
                            showNetworkErrorDialog();
                            return;
                        }
                        // RxPermissions emits true only when all three permissions are granted.
                        // Any denial shows the camera toast instead.
                        addDisposable(new RxPermissions(this)
                                .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                                    if (Boolean.TRUE.equals(granted)) {
                                        showTabsContainer();
                                        openPhoto();
                                    } else {
                                        showToastMessage(getString(R.string.toast_camera));
                                    }
                                }));
                    }));
        }
        // car scan
        setVinScan(R.id.ll_kind_car, R.string.vin_car_default_title, 100);
        // paper scan
        setVinScan(R.id.ll_kind_doc, R.string.vin_doc_title, 200);
        // keys scan
        View ll_key = findViewById(R.id.ll_kind_key);
        // Key scan opens the QR scanner in its RFID mode.
        addDisposable(RxViewEx.clicks(ll_key).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    showTabsContainer();
                    Intent intent = new Intent(getApplicationContext(), QRCodeScanActivity.class);
                    intent.putExtra("QrScan", QRCodeScanActivity.QR_SCAN_KEY_RFID);
                    startActivity(intent);
                }));
    }

    private void setVinScan(int containerId, int title, int scanType) {
        // The title resource is resolved at click time, so the string is read when the scan
        // starts.
        View vView = findViewById(containerId);
        addDisposable(RxViewEx.clicks(vView).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    showTabsContainer();
                    Intent sbIntent = new Intent(getApplicationContext(), VinScanActivity.class);
                    sbIntent.putExtra("extraTitle", getString(title));
                    sbIntent.putExtra("extraScanType", scanType);
                    startActivity(sbIntent);
                }));
    }

    private void openPhoto() {
        // The file name has a resolution of one second, so two captures in the same second would
        // share a path.
        String fileName = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date()) + ".jpgg";
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
        picPath = file.getAbsolutePath();

        // From API 29 the camera writes to a content URI from FileProviderUtils rather than to
        // picPath. Below that, a URI for the file at picPath is passed, so the camera writes there
        // directly.
        boolean flag = (Build.VERSION.SDK_INT >= 29);
        if (flag)
            fileUri = FileProviderUtils.createImageUri(getApplicationContext());
        else
            fileUri = FileProviderUtils.getUriForFile(getApplicationContext(), file);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // The result comes back in onActivityResult under REQUEST_CODE_PHOTO.
        startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is RESULT_OK, so a cancelled capture is ignored. super is still called in every case.
        if (-1 == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_PHOTO:
                    // Q is API 29, the same threshold openPhoto uses. The two checks must match,
                    // because they decide where the photo was written.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        try {
                            // The bitmap is read on the main thread and saved to picPath on
                            // JobExecutor. OCR then starts back on the UI thread. If the save
                            // fails, it is only logged and no loading dialog appears.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), fileUri);
                            addDisposable(Observable.just(picPath)
                                    .map(s -> FileProviderUtils.saveBitmapFile4Invoice(bitmap, picPath))
                                    .subscribeOn(Schedulers.from(JobExecutor.getInstance()))
                                    .observeOn(UIThread.getInstance().getScheduler())
                                    .subscribe(s -> {
                                        LogUtils.d(TAG, "onActivityResult: save bitmap path=" + s);
                                        showLoading();
                                        getVinFromInvoice(s);
                                    }, throwable -> LogUtils.e(TAG, "onActivityResult: ", throwable)));
                        } catch (Exception e) {
                            LogUtils.e(TAG, "onActivityResult: ", e);
                        }
                    } else {
                        // Before Q the camera already wrote the file at picPath, so OCR can start
                        // at once.
                        showLoading();
                        getVinFromInvoice(picPath);
                    }
                    break;
                default:
                    LogUtils.d(TAG, "onActivityResult: requestCode=" + requestCode);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Context context() {
        // Returns the application context, which the invoice click uses for its network check.
        return getApplicationContext();
    }

    @Override
    public void showError(String message) {
        showToastMessage(message);
    }

    private void getVinFromInvoice(String picPath) {
        // A new observer and use case are made per call. The path goes on the observer so the
        // later upload can reuse it.
        ScanOcrObserver observer = new ScanOcrObserver();
        observer.invoicePicPath = picPath;
        ScanOcrRequest request = new ScanOcrRequest();
        request.setPath(picPath);
        // The request carries the path and the cached token.
        request.setToken((String) CacheUtils.getInstance().get("token"));
        final ScanOcrUseCase useCase = new ScanOcrUseCase();
        useCase.execute(observer, request);
    }

    public void showInvoiceCheckDialog(String content) {
        // Each call builds a new dialog, and its text is filled in through the view listener.
        CenterDialog.create(getSupportFragmentManager())
                .setViewListener(v -> initInvoiceCheckDialog(v, content))
                .setLayoutRes(R.layout.dialog_report_invoice_check)
                .setDimAmount(0.5f)
                .setTag("ReportInvoiceDialog")
                .show();
    }

    private void initInvoiceCheckDialog(View container, String content) {
        LogUtils.d(TAG, "initInvoiceCheckDialog: ");
        if (container == null) return;
        TextView tvError = container.findViewById(R.id.tv_ric_error);
        tvError.setText(content);
    }

    @Override
    public void showSelectFinalStatus(List<FinalAllResponse.Body.FinalStatusInfoItem> finalStatusInfoList) {
        LogUtils.d(TAG, "showSelectFinalStatus() called with: finalStatusInfoList = [" + finalStatusInfoList + "]");
        // A null list is ignored. An empty list still clears the stored rows and opens a dialog
        // with no rows.
        if (null == finalStatusInfoList) return;
        // Each response item is wrapped unchecked. fromIterable runs synchronously here, so
        // onStart clears, onNext fills and onComplete opens the dialog, in that order, within this
        // call.
        Observable.fromIterable(finalStatusInfoList).map(item -> {
            FinalStatusItem finalStatusItem = new FinalStatusItem();
            finalStatusItem.item = item;
            return finalStatusItem;
        }).subscribe(new DefaultObserver<FinalStatusItem>() {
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

    private void showTabsContainer() {
        // The reset to the tabbed view and the default filter label is delayed 500 ms. lastItem is
        // left as it is.
        tabsContainer.postDelayed(() -> {
            tabsContainer.setVisibility(View.VISIBLE);
            fragmentContainer.setVisibility(View.GONE);
            TextView tvFilter = findViewById(R.id.tv_report_filter);
            tvFilter.setText(R.string.report_filter_all);
        }, 500);
    }

    private void initFinalAll() {
        // Starts on the tabbed view with the filtered container hidden.
        tabsContainer = findViewById(R.id.cl_tabs_container);
        tabsContainer.setVisibility(View.VISIBLE);
        fragmentContainer = findViewById(R.id.fl_fragment_container);
        fragmentContainer.setVisibility(View.GONE);

        // The filter fragment is added once, here. Later filter choices only reload its
        // presenter's data.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_fragment_container, selectFinalReportFragment)
                .commit();

        View tvFilter = findViewById(R.id.tv_report_filter);
        addDisposable(RxViewEx.clicks(tvFilter)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    if (null != reportMainPresenter) {
                        // Only asks the presenter for final statuses. The dialog opens when
                        // showSelectFinalStatus is called.
                        reportMainPresenter.getFinalAll();
                    }
                }));
    }

    /**
     * FinalAll select dialog.
     */
    private void showSelectFinalStatusDialog(List<FinalStatusItem> adapterList) {
        LogUtils.d(TAG, "showSelectFinalStatusDialog: ");
        // Returns while a dialog is visible, so a second tap does not stack another.
        if (null != selectFinalStatusDialog && selectFinalStatusDialog.isVisible()) return;

        // Dialog height is the display height minus 300 px. A 2000 px tall display, for example,
        // gives 1700.
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        selectFinalStatusDialog = BottomDialog.create(getSupportFragmentManager())
                .setViewListener(v -> initSelectFinalStatusDialog(v, adapterList))
                .setLayoutRes(R.layout.dialog_final_status_filter)
                .setDimAmount(0.5f)
                .setHeight(outSize.y - 300)
                .setTag("SelectFinalStatusDialog")
                .show();
    }

    private void initSelectFinalStatusDialog(View container, List<FinalStatusItem> finalStatusItems) {
        if (null == container) {
            LogUtils.d(TAG, "initSelectFinalStatusDialog: null == container");
            return;
        }
        LogUtils.d(TAG, "initSelectFinalStatusDialog: ");
        ImageView ivCancel = container.findViewById(R.id.iv_fsf_cancel);
        if (null != ivCancel) {
            // The cancel click is bound with bindToLifecycle, unlike the screen buttons bound to
            // ON_DESTROY.
            addDisposable(RxViewEx.clicks(ivCancel).compose(provider.bindToLifecycle()).subscribe(o -> selectFinalStatusDialog.dismiss()));
        }
        RecyclerView rvSelect = container.findViewById(R.id.rv_fsf_select);
        if (null != rvSelect) {
            rvSelect.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            FinalStatusFilterAdapter adapter = new FinalStatusFilterAdapter(finalStatusItems);
            // Passes the remembered choice in, so the adapter can mark it in the new list.
            adapter.setLastItem(lastItem);
            adapter.setOnItemClickListener(finalStatusItem -> {
                // Stored before the presenter check, so the choice is remembered even when nothing
                // reloads.
                lastItem = finalStatusItem;
                if (null != reportMainPresenter) {
                    TextView tvFilter = findViewById(R.id.tv_report_filter);
                    // Final status 1000 restores the tabbed view and the default black label. Any
                    // other status shows its text in blue, swaps to the filter fragment and loads
                    // vehicles for that status.
                    if (1000 == finalStatusItem.item.getFinalStatus()) {
                        tabsContainer.setVisibility(View.VISIBLE);
                        fragmentContainer.setVisibility(View.GONE);
                        tvFilter.setText(R.string.report_filter_all);
                        tvFilter.setTextColor(getColor(R.color.font_black));
                    } else {
                        tvFilter.setText(finalStatusItem.item.getFinalStatusInfo());
                        tvFilter.setTextColor(getColor(R.color.product_blue));

                        tabsContainer.setVisibility(View.GONE);
                        fragmentContainer.setVisibility(View.VISIBLE);
                        selectFinalReportFragment.getPresenter().getSelectVehicleList(finalStatusItem.item.getFinalStatus());
                    }
                }
                // The dialog is dismissed on every pick, whichever branch ran.
                selectFinalStatusDialog.dismiss();
            });
            rvSelect.setAdapter(adapter);
        }
    }

    /**
     * Row model for the filter dialog: the server's status item plus a checked flag that starts
     * false.
     */
    public static final class FinalStatusItem {
        public boolean isChecked = false;
        public FinalAllResponse.Body.FinalStatusInfoItem item;

        @Override
        public String toString() {
            return "FinalStatusItem{" +
                    "isChecked=" + isChecked +
                    ", item=" + item +
                    '}';
        }
    }

    private void showOdoUnfinishedDialog() {
        // The pending VIN comes from shared preferences. A null or empty value means no dialog.
        String vin = SharedPreferencesUtil.getInstance(getBaseContext()).getSP("odoUnfinishedVehicleVin");
        if (TextUtils.isEmpty(vin)) return;
        // Returns while the dialog is already showing, so onResume does not open a second one.
        if (null != odoUnfinishedDialog
                && null != odoUnfinishedDialog.getDialog()
                && odoUnfinishedDialog.getDialog().isShowing()) return;
        // It cannot be closed by tapping outside; the confirm button is the way out, and it leads
        // to AuditActivity.
        odoUnfinishedDialog = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(this::initOdoUnfinishedDialog)
                .setCancelOutside(false)
                .setLayoutRes(R.layout.dialog_odo_unfinished)
                .setDimAmount(0.5f)
                .setTag("OdoUnfinishedDialog")
                .show();
    }

    private void initOdoUnfinishedDialog(View container) {
        TextView confirm = container.findViewById(R.id.tv_fo_confirm);
        TextView tvTip = container.findViewById(R.id.tv_fo_tip);
        String tipFormat = getString(R.string.report_odo_unfinish_tip);
        // Reads the VIN again when the view is built. A null value becomes an empty string in the
        // tip.
        String vin = SharedPreferencesUtil.getInstance(getBaseContext()).getSP("odoUnfinishedVehicleVin");
        tvTip.setText(Html.fromHtml(String.format(tipFormat, (null == vin ? "" : vin) + "")).toString());
        addDisposable(RxViewEx.clicks(confirm).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> {
                    closeOdoUnfinishedDialog();
                    Intent intent = new Intent(this, AuditActivity.class);
                    startActivity(intent);
                }));
    }

    private void closeOdoUnfinishedDialog() {
        // Does nothing if the dialog was never created.
        if (null != odoUnfinishedDialog) {
            odoUnfinishedDialog.dismiss();
        }
    }

    @Override
    public synchronized BaseBottomDialog getLoadingDialog() {
        return uploadingDialog;
    }

    /**
     * Set only after a dialog is shown, and cleared only when closeLoading finds a dialog to
     * dismiss.
     */
    private boolean isLoading = false;

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void showLoading() {
        LogUtils.d(TAG, "showLoading: ");
        // Returns while a loading dialog is active, so repeated calls do not stack dialogs.
        if (null != uploadingDialog && isLoading) return;
        uploadingDialog = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(this::initLoadingDialog)
                .setLayoutRes(R.layout.dialog_operating)
                .setDimAmount(0.5f)
                .setCancelOutside(false)
                .setTag("UploadingDialog")
                .show();
        isLoading = true;
    }

    @Override
    public void closeLoading() {
        LogUtils.d(TAG, "closeLoading: ");
        if (null != uploadingDialog) {
            uploadingDialog.dismiss();
            isLoading = false;
        }
    }

    private void initLoadingDialog(View container) {
        // The spinner turns at a steady speed because of the linear interpolator. fillAfter keeps
        // its final transform when the animation ends.
        ImageView ivLoading = container.findViewById(R.id.iv_sbo_loading);
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        ivLoading.startAnimation(animation);
        TextView tvOpen = container.findViewById(R.id.tv_sbo_opening);
        tvOpen.setText(R.string.audit_uploading);
    }

    /**
     * Upload service.
     *
     * @param picId       pic id
     * @param vin         vin
     * @param picPath     pic local path
     * @param scan_type   scan type， 1004
     * @param scanContent vin
     * @param scanStatus  1
     * @param dateStr     dateStr
     * @param ocrScanTime local current time
     */
    private void saveInvoiceData(String picId, String vin, String picPath, int scan_type, String scanContent, int scanStatus,
                                 String dateStr, String ocrScanTime) {
        // Marked as a quick invoice scan. The report ID and token are read from the cache when the
        // request is built.
        UploadPicRequest request = new UploadPicRequest();
        request.isQuickScanInvoice = true;
        request.setPic_id(picId);
        request.setPath(picPath);
        request.setPic_type(scan_type);// 1004
        request.setReportid((String) CacheUtils.getInstance().get("reportId "));
        request.setCreate_time(ocrScanTime);// now
        request.setScanContent(vin);// vin
        request.setScanStatus(scanStatus);
        request.setScanContentDate(dateStr);
        request.setVin(vin);
        Context context = ContextUtils.getInstance().getContext();
        // Uses a fence value from Constants when online, and "?" when offline.
        if (NetworkUtils.isNetworkConnected(context)) {
            request.setPic_fence(Constants.getPicFence(4));
        } else {
            request.setPic_fence("?");
        }
        // The result is handled by UploadPicObserver, which opens AuditActivity.
        final UploadPicUseCase.Params params = UploadPicUseCase.Params.forUpload(request, (String) CacheUtils.getInstance().get("token"));
        UploadPicObserver observer = new UploadPicObserver();
        UploadPicUseCase uploadPicUseCase = new UploadPicUseCase();
        uploadPicUseCase.execute(observer, params);
    }

    /**
     * Callback with one method that carries an item count, so it can be given as a lambda.
     */
    public interface IOnItemsChangedListener {
        void onItemsChanged(int cnt);
    }
}
