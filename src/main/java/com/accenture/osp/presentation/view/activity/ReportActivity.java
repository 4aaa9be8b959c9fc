/*
 * Runs the report screen. It shows a two-page pager of ReportFragment lists whose custom tab
 * titles carry item counts, and a filter bar that swaps the pager for a single filtered-list
 * fragment. It also offers VIN, document and key scan entries. ReportMainPresenter is built in
 * init and linked both ways to the two fragments' presenters and to this activity, which
 * implements ReportMainView and so receives status lists in showSelectFinalStatus. The camera path
 * stores picPath and fileUri before launching and reads them back in onActivityResult to run OCR
 * on the photo. onResume refreshes presenter data and may raise the no-car and unfinished-odometer
 * dialogs.
 */
package com.accenture.osp.presentation.view.activity;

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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.accenture.common.SharedPreferencesUtil;
import com.accenture.common.data.executor.JobExecutor;
import com.accenture.common.domain.UIThread;
import com.accenture.common.domain.entiry.request.ScanOcrRequest;
import com.accenture.common.domain.entiry.response.FinalAllResponse;
import com.accenture.common.domain.entiry.response.ReportListResponse;
import com.accenture.common.domain.entiry.response.ScanOcrResponse;
import com.accenture.common.domain.interactor.ScanOcrUseCase;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.FileProviderUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.osp.R;
import com.accenture.osp.presentation.presenter.ReportMainPresenter;
import com.accenture.osp.presentation.presenter.ScanKeyPresenter;
import com.accenture.osp.presentation.view.ReportMainView;
import com.accenture.osp.presentation.view.adapter.FinalStatusFilterAdapter;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.accenture.osp.presentation.view.fragment.ReportFragment;
import com.google.android.material.tabs.TabLayout;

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

    private static final String TAG = "ReportActivity";

    static {
        // Turns on debug logging for this class's tag once, when the class is loaded.
        LogUtils.setDebug(TAG, true);
    }
    /**
     * Request code for the camera intent started in openPhoto; onActivityResult ignores any other
     * code.
     */
    private static final int REQUEST_CODE_PHOTO = 101;
    /**
     * Holds the pager's pages: the list index is the page and tab position (0 uncompleted, 1
     * completed), and the adapter returns these exact instances.
     */
    private final List<ReportFragment> reportFragments = new ArrayList<>();

    /**
     * Exactly one of these two containers is visible at a time: the tabs for the unfiltered view,
     * the fragment container for a status filter.
     */
    private View tabsContainer;
    private View fragmentContainer;

    /**
     * Styles the custom tab views: a selected or reselected tab shows its indicator and a bold
     * title, and an unselected one hides the indicator (INVISIBLE keeps its space) and goes back
     * to normal weight.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            LogUtils.d(TAG, "onTabSelected: ");
            View customView = tab.getCustomView();
            // Tabs have no custom view until init calls setCustomView, so events fired before that
            // are ignored.
            if (customView == null) {
                return;
            }
            customView.findViewById(R.id.vw_tab_indicator).setVisibility(View.VISIBLE);
            TextView textView = customView.findViewById(R.id.tv_tab_title);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            LogUtils.d(TAG, "onTabUnselected: ");
            View customView = tab.getCustomView();
            if (customView == null) {
                return;
            }
            customView.findViewById(R.id.vw_tab_indicator).setVisibility(View.INVISIBLE); TextView textView = customView.findViewById(R.id.tv_tab_title);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            LogUtils.d(TAG, "onTabReselected: ");
            View customView = tab.getCustomView();
            if (customView == null) {
                return;
            }
            customView.findViewById(R.id.vw_tab_indicator).setVisibility(View.VISIBLE);
            TextView textView = customView.findViewById(R.id.tv_tab_title);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    };
    /**
     * Null until init runs, so every use outside init checks for null first.
     */
    private ReportMainPresenter reportMainPresenter;
    /**
     * Reused buffer of filter options; it is cleared at the start of each rebuild and then handed
     * to the dialog.
     */
    private final List<FinalStatusItem> finalStatusItemList = new ArrayList<>();
    private BaseBottomDialog selectFinalStatusDialog;
    /**
     * Shows the vehicle list for a single chosen status; it is added to fl_fragment_container in
     * initFinalAll and is visible only while a filter other than the all option is active.
     */
    private final ReportFragment selectFinalReportFragment = ReportFragment.newInstance(-1);
    /**
     * Last filter option the user picked; it is passed to each new dialog adapter so that choice
     * can be shown as current.
     */
    private FinalStatusItem lastItem;
    private BaseBottomDialog odoUnfinishedDialog;

    /**
     * Fragments report their item count through this; the count ends up in the matching tab's
     * title.
     */
    public interface IOnItemsChangedListener {
        void onItemsChanged(int count);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setDark(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_osp);
        // init must run first: the filter click handler set up in initFinalAll needs
        // reportMainPresenter, which init creates.
        init();
        initFinalAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume: ");
        if (null != reportMainPresenter) {
            // Refreshed on every resume so that counts and statuses are current after returning
            // from scan or search screens.
            reportMainPresenter.getFinalStatus();
            reportMainPresenter.getVehicleAmount();
        }
        // carExist is a one-time cached flag. A false value shows the "no car" dialog, and the
        // flag is then reset to true.
        Object carExist = CacheUtils.getInstance().get("carExist");
        if (null != carExist) {
            // The cached value must be a Boolean, or this cast throws.
            boolean exist = (boolean) carExist;
            if (!exist) {
                showInvoiceCheckDialog(getString(R.string.report_not_car));
            }
            CacheUtils.getInstance().put("carExist", true);
        }
        // Checked on every resume; the method returns early when there is no stored VIN or the
        // dialog is already open.
        showOdoUnfinishedDialog();
    }

    private void init() {
        // Each click stream is bound to ON_DESTROY and also registered with addDisposable, so
        // subscriptions end with the activity.
        addDisposable(
                RxViewEx.clicks(findViewById(R.id.iv_report_return))
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(o -> finish()));

        addDisposable(
                RxViewEx.clicks(findViewById(R.id.iv_report_search))
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(o -> {
                            // Switches back to the unfiltered tab view after a delay, so the
                            // screen is reset when the user returns from search.
                            showTabsContainer();
                            startActivity(new Intent(getApplicationContext(), ReportSearchActivity.class));
                        }));

        TabLayout tabLayout = findViewById(R.id.tl_report_tabs);
        ViewPager viewPager = findViewById(R.id.vp_report_pager);

        final ReportFragment f0 = ReportFragment.newInstance(0);
        // Rebuilds tab 0's title from the count: the string resource is formatted with the count,
        // and Html.fromHtml(...).toString() removes any markup and keeps only the text. For
        // example, a count of 3 becomes the plain uncompleted title with 3 in it.
        f0.setOnItemsChangedListener(count -> {
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab == null) {
                return;
            }
            String tabStr = getString(R.string.report_tab_uncompleted);
            View customView = tab.getCustomView();
            if (customView == null) {
                return;
            }
            TextView tvTabTitle = customView.findViewById(R.id.tv_tab_title);
            String tabTitle = String.format(tabStr, count + "");
        tvTabTitle.setText(Html.fromHtml(tabTitle).toString());
            
        });
        reportFragments.add(f0);

        final ReportFragment f1 = ReportFragment.newInstance(1);
        // Same count-to-title update as tab 0, but for tab 1 with the completed-title string.
        f1.setOnItemsChangedListener(count -> {
            TabLayout.Tab tab = tabLayout.getTabAt(1);
            if (tab == null) {
                return;
            }
            String tabStr = getString(R.string.report_tab_completed);
            View customView = tab.getCustomView();
            if (customView == null) {
                return;
            }
            TextView tvTabTitle = customView.findViewById(R.id.tv_tab_title);
            String tabTitle = String.format(tabStr, count + "");
            tvTabTitle.setText(Html.fromHtml(tabTitle).toString());
        });
        reportFragments.add(f1);
        // Called before the adapter is set; TabLayout then listens for the adapter change and
        // builds one tab per page when setAdapter runs.
        tabLayout.setupWithViewPager(viewPager);
        // Only the visible page's fragment is resumed and the other stays started; getItem returns
        // the prebuilt fragments, so the list order defines the pages.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return reportFragments.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return reportFragments.get(position);
            }
        });
        // With the limit equal to the page count, both fragments stay alive, so each keeps
        // reporting counts for its tab title.
        viewPager.setOffscreenPageLimit(reportFragments.size());

        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // Gives each tab the custom layout and a "?" count as a placeholder until the fragments
        // report real counts.
        int tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) {
                continue;
            }
            tab.setCustomView(R.layout.layout_report_tab_osp);
            if (i == 0) {
                LogUtils.d(TAG, "initTab: ");
                // Selecting tab 0 runs the listener so it starts bold with its indicator shown; if
                // it is already selected, onTabReselected applies the same style.
                tabLayout.selectTab(tab);
            }
            View customView = tab.getCustomView();
            if (customView == null) {
                return;
            }
            TextView tvTabTitle = customView.findViewById(R.id.tv_tab_title);
            String tabTitle = String.format(i == 0 ? getString(R.string.report_tab_uncompleted) : getString(R.string.report_tab_completed), "?");
            tvTabTitle.setText(Html.fromHtml(tabTitle).toString());
        }

        reportMainPresenter = new ReportMainPresenter(provider);
        // Observing the lifecycle lets the presenter react to this activity's lifecycle events.
        getLifecycle().addObserver(reportMainPresenter);

        // Two-way wiring: each list presenter can reach the main presenter, and the main presenter
        // holds the completed and uncompleted list presenters and this view.
        f1.getPresenter().setReportMainPresenter(reportMainPresenter);
        reportMainPresenter.setCompletedReport(f1.getPresenter());
        f0.getPresenter().setReportMainPresenter(reportMainPresenter);
        reportMainPresenter.setUncompletedReport(f0.getPresenter());
        reportMainPresenter.setReportMainView(this);

        // Cached report info is read once at startup; when uniteStatus is 1, the document and key
        // scan entries are hidden but keep their layout space.
        ReportListResponse.Body.AppReportInfo reportInfo = (ReportListResponse.Body.AppReportInfo) CacheUtils.getInstance().get("reportInfo");
        if (null != reportInfo) {
            LogUtils.d(TAG, "init: reportInfo=" + reportInfo);
            int unite = reportInfo.getUniteStatus();
            if (1 == unite) {
                findViewById(R.id.ll_kind_doc).setVisibility(View.INVISIBLE);
                findViewById(R.id.ll_kind_key).setVisibility(View.INVISIBLE);
            }
        }

        // Each entry opens VinScanActivity with its own title and scan type (100 for the car
        // entry, 200 for the document entry).
        setVinScan(R.id.ll_kind_car, R.string.vin_car_default_title, 100);
        setVinScan(R.id.ll_kind_doc, R.string.vin_doc_title, 200);
        // The key entry opens the QR scanner instead of the VIN scanner.
        addDisposable(
                RxViewEx.clicks(findViewById(R.id.ll_kind_key))
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(o -> {
                            showTabsContainer();
                            Intent intent = new Intent(getApplicationContext(), QRCodeScanActivity.class);
                            // QrScan selects the key scan.
                            intent.putExtra("QrScan", QRCodeScanActivity.QR_SCAN_KEY_RFID);
                            startActivity(intent);
                        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(707);
    }

    /**
     * Binds a click on the given view that resets the tab view and starts VinScanActivity, with
     * the title resource resolved at click time and the scan type as extras.
     */
    private void setVinScan(@IdRes int id, @StringRes int descID, int type) {
        addDisposable(
                RxViewEx.clicks(findViewById(id))
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(o -> {
                            showTabsContainer();
                            Intent intent = new Intent(getApplicationContext(), VinScanActivity.class);
                            intent.putExtra("extraTitle", getString(descID));
                            intent.putExtra("extraScanType", type);
                            startActivity(intent);
                        }));
    }

    /**
     * Builds a timestamped file under the public Pictures folder and keeps its path in picPath. On
     * Android 10 and above the camera writes to a MediaStore URI from createImageUri; below that
     * it writes to a FileProvider URI for the file itself.
     */
    protected void openPhoto() {
        String fileName = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date()) + ".jpgg";
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
        picPath = file.getAbsolutePath();
        boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (isAndroidQ) {// 适配android 10
            fileUri = FileProviderUtils.createImageUri(getApplicationContext());
        } else {
            fileUri = FileProviderUtils.getUriForFile(getApplicationContext(), file);
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only successful results are handled, and super is called in every case.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PHOTO) {
                boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
                if (isAndroidQ) {// 适配android 10
                    // On Android 10 and above the photo sits behind fileUri, so it is read as a
                    // Bitmap and saved to picPath on a JobExecutor thread, and OCR then starts on
                    // the UI thread with the returned path. getBitmap can throw, which is only
                    // logged.
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), fileUri);
                        addDisposable(
                                Observable.just(picPath)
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
                    // Below Android 10 the camera has already written to the file at picPath, so
                    // OCR can start directly.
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
    public void showError(String s) {
        showToastMessage(s);
    }

    /**
     * Set by openPhoto and read in onActivityResult; kept as a field because the camera result
     * comes in a separate callback.
     */
    private String picPath;

    protected Uri fileUri;

    /**
     * 通过扫描发票识别车架号
     *
     * @param picPath 识别车架号的图片路径
     */
    private void getVinFromInvoice(String picPath) {
        ScanOcrRequest request = new ScanOcrRequest();
        request.setPath(picPath);
        // The request carries the cached token next to the image path, and the reply is handled by
        // ScanOcrObserver.
        request.setToken((String) CacheUtils.getInstance().get("token"));
        new ScanOcrUseCase().execute(new ScanOcrObserver(), request);
    }

    /**
     * Handles the OCR reply. A failed response shows its message, an OK response with an empty VIN
     * shows vin_error, and an OK response with no body does nothing. Otherwise the VIN goes to
     * ScanKeyPresenter with type 1 and the cached report id.
     */
    final class ScanOcrObserver extends com.accenture.common.domain.interactor.DefaultObserver<ScanOcrResponse> {
        @Override
        public void onNext(ScanOcrResponse response) {
            LogUtils.d(TAG, "ScanOcrObserver onNext: response=" + response);
            if (response.isOk()) {
                ScanOcrResponse.Body body = response.getBody();
                if (null != body) {
                    String vin = body.getVin();
                    if (TextUtils.isEmpty(vin)) {
                        showError(getString(R.string.vin_error));
                    } else {
                        new ScanKeyPresenter(ReportActivity.this, null).ScanKey(1, (String) CacheUtils.getInstance().get("reportId "), vin, "");
                    }
                }
            } else {
                showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable exception) {
            // Errors are handled by the base observer and only logged here; the user sees no
            // message.
            super.onError(exception);
            LogUtils.d(TAG, "ScanOcrObserver onError: exception=" + exception);
        }
    }

    /**
     * Shows a centered dimmed dialog whose error text is set once its view is inflated.
     */
    public void showInvoiceCheckDialog(String errMsg) {
        CenterDialog.create(getSupportFragmentManager())
                .setViewListener(view -> initInvoiceCheckDialog(view, errMsg))
                .setLayoutRes(R.layout.dialog_report_invoice_check_osp)
                .setDimAmount(0.5f)
                .setTag("ReportInvoiceDialog")
                .show();
    }

    private void initInvoiceCheckDialog(@Nullable View container, String errMsg) {
        LogUtils.d(TAG, "initInvoiceCheckDialog: ");
        if (null != container) {
            TextView tvRicError = container.findViewById(R.id.tv_ric_error);
            tvRicError.setText(errMsg);
        }
    }

    @Override
    public void showSelectFinalStatus(List<FinalAllResponse.Body.FinalStatusInfoItem> finalStatusInfoList) {
        LogUtils.d(TAG, "showSelectFinalStatus() called with: finalStatusInfoList = [" + finalStatusInfoList + "]");
        // A null list leaves the current options untouched and shows no dialog.
        if (null == finalStatusInfoList) {
            return;
        }
        Observable.fromIterable(finalStatusInfoList)
                .takeWhile(finalStatusInfoItem -> finalStatusInfoItem.getFinalStatus() != 14)// 遇到已完成状态即停止
                .map(finalStatusInfoItem -> {
                    FinalStatusItem finalStatusItem = new FinalStatusItem();
                    finalStatusItem.item = finalStatusInfoItem;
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
     * Posted with a 500 ms delay to tabsContainer; it restores the tab view and sets the filter
     * label back to the all text.
     */
    private void showTabsContainer() {
        tabsContainer.postDelayed(() -> {
            tabsContainer.setVisibility(View.VISIBLE);
            fragmentContainer.setVisibility(View.GONE);
            TextView tvDone = findViewById(R.id.tv_report_filter);
            tvDone.setText(R.string.report_filter_all);
        }, 500);
    }

    /**
     * Sets up the starting state with tabs shown and the filtered container hidden, and adds the
     * single-status fragment once. The filter label then asks the presenter for the full status
     * list.
     */
    private void initFinalAll() {
        tabsContainer = findViewById(R.id.cl_tabs_container);
        tabsContainer.setVisibility(View.VISIBLE);
        fragmentContainer = findViewById(R.id.fl_fragment_container);
        fragmentContainer.setVisibility(View.GONE);

        getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_container, selectFinalReportFragment).commit();

        addDisposable(
                RxViewEx.clicks(findViewById(R.id.tv_report_filter))
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(o -> {
                            // 获取筛选状态 进行展示
                            if (null != reportMainPresenter) {
                                reportMainPresenter.getFinalAll();
                            }
                        }));
    }

    /**
     * Returns early if the dialog is already visible, so repeated filter taps don't stack dialogs.
     */
    private void showSelectFinalStatusDialog(List<FinalStatusItem> finalStatusList) {
        LogUtils.d(TAG, "showSelectFinalStatusDialog: ");
        if (null != selectFinalStatusDialog && selectFinalStatusDialog.isVisible()) {
            return;
        }
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        // Height is the display height minus 300 px; on a display 2000 px tall the dialog is 1700
        // px.
        selectFinalStatusDialog =
                BottomDialog.create(getSupportFragmentManager())
                        .setViewListener(view -> initSelectFinalStatusDialog(view, finalStatusList))
                        .setLayoutRes(R.layout.dialog_final_status_filter_osp)
                        .setDimAmount(0.5f)
                        .setHeight(point.y - 300)
                        .setTag("SelectFinalStatusDialog")
                        .show();
    }

    /**
     * Fills the filter dialog: the cancel icon dismisses it, and the list shows every option with
     * the previous choice passed in as lastItem.
     */
    private void initSelectFinalStatusDialog(View container, final List<FinalStatusItem> finalStatusList) {
        if (null == container) {
            LogUtils.d(TAG, "initSelectFinalStatusDialog: null == container");
            return;
        }
        LogUtils.d(TAG, "initSelectFinalStatusDialog: ");
        ImageView ivFsfCancel = container.findViewById(R.id.iv_fsf_cancel);
        if (null != ivFsfCancel) {
            addDisposable(
                    RxViewEx.clicks(ivFsfCancel)
                            .compose(provider.bindToLifecycle())
                            .subscribe(o -> selectFinalStatusDialog.dismiss()));
        }
        RecyclerView recyclerView = container.findViewById(R.id.rv_fsf_select);
        if (null != recyclerView) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            FinalStatusFilterAdapter adapter = new FinalStatusFilterAdapter(finalStatusList);
            adapter.setLastItem(lastItem);
            // Remembers the choice, then either restores the tab view with a black all label
            // (status 1000) or shows the status text in blue, switches to the filtered fragment
            // and loads that status's vehicles. With no presenter, only lastItem changes. The
            // dialog is dismissed in every case.
            adapter.setOnItemClickListener(item -> {
                lastItem = item;
                if (null != reportMainPresenter) {
                    TextView tvDone = findViewById(R.id.tv_report_filter);
                    if (1000 == item.item.getFinalStatus()) {
                        tabsContainer.setVisibility(View.VISIBLE);
                        fragmentContainer.setVisibility(View.GONE);
                        tvDone.setText(R.string.report_filter_all);
                        tvDone.setTextColor(getColor(R.color.font_black));
                    } else {
                        tvDone.setText(item.item.getFinalStatusInfo());
                        tvDone.setTextColor(getColor(R.color.product_blue));
                        tabsContainer.setVisibility(View.GONE);
                        fragmentContainer.setVisibility(View.VISIBLE);
                        selectFinalReportFragment.getPresenter().getSelectVehicleList(item.item.getFinalStatus());
                    }
                }
                selectFinalStatusDialog.dismiss();
            });
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Wraps a status entry for the filter adapter: isChecked is the adapter's selection flag and
     * item is the server status.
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

    /**
     * Shows a non-cancellable dialog when a VIN is stored under odoUnfinishedVehicleVin; nothing
     * is shown for a null or empty value, or while the dialog is already showing.
     */
    private void showOdoUnfinishedDialog() {
        String carVIN = SharedPreferencesUtil.getInstance(getBaseContext())
                .getSP("odoUnfinishedVehicleVin");
        if (TextUtils.isEmpty(carVIN)) {
            return;
        }
        if (null != odoUnfinishedDialog && null != odoUnfinishedDialog.getDialog() && odoUnfinishedDialog.getDialog().isShowing()) {
            return;
        }
        odoUnfinishedDialog = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(this::initOdoUnfinishedDialog)
                .setCancelOutside(false)
                .setLayoutRes(R.layout.dialog_odo_unfinished)
                .setDimAmount(0.5f)
                .setTag("OdoUnfinishedDialog")
                .show();
    }

    /**
     * Reads the stored VIN again and uses an empty string for null so the tip never prints "null";
     * confirming closes the dialog and opens AuditActivity.
     */
    private void initOdoUnfinishedDialog(View container) {
        TextView tvConfirm = container.findViewById(R.id.tv_fo_confirm);
        TextView textViewTip = container.findViewById(R.id.tv_fo_tip);
        String format = getString(R.string.report_odo_unfinish_tip);
        String carVIN = SharedPreferencesUtil.getInstance(getBaseContext())
                .getSP("odoUnfinishedVehicleVin");
        if (carVIN == null) {
            carVIN = "";
        }
        String s = String.format(format, carVIN + "");
        textViewTip.setText(Html.fromHtml(s).toString());
        addDisposable(
                RxViewEx.clicks(tvConfirm)
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(o -> {
                            closeOdoUnfinishedDialog();
                            startActivity(new Intent(ReportActivity.this, AuditActivity.class));
                        }));
    }

    /**
     * Does nothing if the dialog was never created.
     */
    private void closeOdoUnfinishedDialog() {
        if (null != odoUnfinishedDialog) {
            odoUnfinishedDialog.dismiss();
        }
    }
}
