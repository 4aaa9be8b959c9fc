/*
 * Builds the audit screen as a tab pager of audit fragments: the car page always, and doc, key and
 * sometimes invoice pages chosen from cached report state, cached vehicle state and the launch
 * type. An AuditPresenter then takes each built page's presenter and this activity as its
 * AuditView, and one second later its getVehicleDetail is called with a VIN read from the cache,
 * if any. Leaving runs through handleBack, which offers a save dialog when the presenter reports
 * edits, and handleUnfinishedOdo, which writes to shared preferences. CacheUtils holds the shared
 * state read and written here.
 */
package com.accenture.osp.presentation.view.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.accenture.common.SharedPreferencesUtil;
import com.accenture.common.Utils;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.ReportListResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.osp.R;
import com.accenture.osp.presentation.presenter.AuditPresenter;
import com.accenture.osp.presentation.view.AuditView;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.accenture.osp.presentation.view.fragment.AuditCarFragment;
import com.accenture.osp.presentation.view.fragment.AuditDocFragment;
import com.accenture.osp.presentation.view.fragment.AuditInvoiceFragment;
import com.accenture.osp.presentation.view.fragment.AuditKeyFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import me.shaohui.bottomdialog.BaseBottomDialog;

public class AuditActivity extends BaseActivity implements AuditView {

    private final static String TAG = "AuditActivity OSP";
    public static final String EXTRA_TYPE = "extraType";
    /**
     * init also uses these as the page index to open, which matches the order pages are added: car
     * 0, doc 1, key 2, invoice 3.
     */
    public static final int TYPE_CAR = 0;
    public static final int TYPE_DOC = 1;
    public static final int TYPE_KEY = 2;
    public static final int TYPE_INVOICE = 3;

    static {
        LogUtils.setDebug(TAG,true);
    }

    private AuditPresenter mAuditPresenter;

    private BaseBottomDialog mSaveDialog;

    /**
     * Pages in display order, filled once in init before the adapter reads it; indices line up
     * with tabTitles because the pages are always a prefix of car, doc, key, invoice.
     */
    private final List<Fragment> mFragments = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_osp);
        init();
    }

    private void init() {

        ImageView ivBack = findViewById(R.id.iv_audit_return);
        // Back icon clicks go to handleBack, and the subscription is bound to end at ON_DESTROY.
        addDisposable(RxViewEx.clicks(ivBack).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(v -> {
                    handleBack();
                }));


        // -1 when the extra is absent; the value decides which page opens and whether the VIN is
        // read.
        int type = getIntent().getIntExtra(EXTRA_TYPE, -1);
        // Reuses an AuditCarFragment that Utils returns for the support fragment manager and
        // builds one from type only on null; the doc, key and invoice pages follow the same
        // pattern.
        AuditCarFragment auditCarFragment = Utils.findRestoredFragment(getSupportFragmentManager(), AuditCarFragment.class);
        if (auditCarFragment == null) {
            auditCarFragment = AuditCarFragment.newInstance(type);
        }
        mFragments.add(auditCarFragment);

        int uniteStatus = getReportUniteStatus();

        AuditDocFragment auditDocFragment;
        AuditKeyFragment auditKeyFragment;
        AuditInvoiceFragment auditInvoiceFragment;

        String assetcondition = (String) CacheUtils.getInstance().get("assetcondition");

        // Extra pages are added only for unite status 0 and a condition other than "Demo", and a
        // null condition passes. For example status 1 gives one car page, as does status 0 with
        // "Demo"; status 0 with a null condition gives three or four pages.
        if (uniteStatus == 0 && !"Demo".equals(assetcondition)) {
            auditDocFragment = Utils.findRestoredFragment(getSupportFragmentManager(), AuditDocFragment.class);
            if (auditDocFragment == null) {
                auditDocFragment = AuditDocFragment.newInstance(type);
            }
            mFragments.add(auditDocFragment);
            auditKeyFragment = Utils.findRestoredFragment(getSupportFragmentManager(), AuditKeyFragment.class);
            if (auditKeyFragment == null) {
                auditKeyFragment = AuditKeyFragment.newInstance(type);
            }
            mFragments.add(auditKeyFragment);

            VehicleListResponse.vehicleDetail carVehicleDetail = (VehicleListResponse.vehicleDetail) CacheUtils.getInstance().get("vehicleInfo");
            LogUtils.d(TAG, "init: type=" + type + ", reportInfo=" + carVehicleDetail);
            // Invoice page when launched with TYPE_INVOICE, or when there is cached vehicle info
            // and its invoice force status is 1; for example type 0 with status 0 stops at three
            // pages.
            if (type == TYPE_INVOICE || (carVehicleDetail != null && carVehicleDetail.getInvoiceForceStatus() == 1)) {
                auditInvoiceFragment = Utils.findRestoredFragment(getSupportFragmentManager(), AuditInvoiceFragment.class);
                if (auditInvoiceFragment == null) {
                    auditInvoiceFragment = AuditInvoiceFragment.newInstance(type);
                }
                mFragments.add(auditInvoiceFragment);
            } else {
                // The nulls here and in the else branch below satisfy Java's definite assignment
                // for the later reads, and they let the presenter wiring skip pages that were not
                // built.
                auditInvoiceFragment = null;
            }
        } else {
            auditDocFragment = null;
            auditKeyFragment = null;
            auditInvoiceFragment = null;
        }

        TabLayout tabLayout = findViewById(R.id.tl_audit_tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ViewGroup.LayoutParams tabLayoutLp = tabLayout.getLayoutParams();
        // A quarter of the screen width per page, and 1.0f keeps the division in float. For
        // example 1080 px with three pages gives round(1080 × 0.75) = 810 px, and with one page it
        // gives 270 px.
        tabLayoutLp.width = Math
                .round(metrics.widthPixels * (mFragments.size() * 1.0f / 4.0f));
        ViewPager viewPager = findViewById(R.id.vp_audit_pager);
        // Linked before the adapter is set; TabLayout rebuilds its tabs, one per page, once the
        // pager's adapter is set, and the loop below relies on that.
        tabLayout.setupWithViewPager(viewPager);

        final List<String> tabTitles = Lists.newArrayList(getString(R.string.report_kind_car)
                , getString(R.string.report_kind_doc)
                , getString(R.string.report_kind_key)
                , getString(R.string.report_kind_invoice));


        // Only the page on screen reaches the resumed state and the others stay started; count and
        // items come straight from mFragments.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        });
        // A limit equal to the page count keeps every page alive while swiping.
        viewPager.setOffscreenPageLimit(mFragments.size());
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter == null) {
            return;
        }
        int pageCount = pagerAdapter.getCount();

        for (int index = 0; index < pageCount; index++) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab==null){
                continue;
            }
            tab.setCustomView(R.layout.layout_report_tab_osp);
            if (index == 0) {
                LogUtils.d(TAG, "initTab: ");
                // If the first tab is already selected, TabLayout reports a reselect, which the
                // listener forwards to onTabSelected, so the bold title and the visible indicator
                // are applied either way.
                tabLayout.selectTab(tab);
            }
            View tabView = tab.getCustomView();
            if (tabView==null){
                return;
            }
            TextView tvTabTitle = tabView.findViewById(R.id.tv_tab_title);
            tvTabTitle.setText(tabTitles.get(index));
        }

        String vin = null;
        if (-1 != type) {
            viewPager.setCurrentItem(type);
        } else {
            vin = (String) CacheUtils.getInstance().get("vin");
        }

        mAuditPresenter = new AuditPresenter(provider);
        mAuditPresenter.setAuditCarPresenter(auditCarFragment.getAuditCarPresenter());
        // The null checks cover the "Demo" case, where these pages were not built, and also a
        // missing invoice page.
        if (uniteStatus == 0) {
            if (auditDocFragment != null) {
                mAuditPresenter.setAuditDocPresenter(auditDocFragment.getAuditDocPresenter());
            }
            if (auditKeyFragment != null) {
                mAuditPresenter.setAuditKeyPresenter(auditKeyFragment.getAuditKeyPresenter());
            }
            if (auditInvoiceFragment != null) {
                mAuditPresenter.setAuditInvoicePresenter(auditInvoiceFragment.getAuditInvoicePresenter());
            }
        }
        mAuditPresenter.setAuditView(this);

        // Together with the -1 branch above, the VIN comes from the cache both when no type is
        // given and for the four known types; any other type leaves it null.
        if(type == TYPE_CAR || type == TYPE_DOC || type == TYPE_KEY || type == TYPE_INVOICE){
            vin = (String) CacheUtils.getInstance().get("vin");
        }

        // Reset after the read above, so a later read of this key sees an empty string, not
        // "Demo".
        CacheUtils.getInstance().put("assetcondition","");
        Constants.picFenceMap.clear();
        final String finalVin = vin;
        /**
         * 延时重新拉取一次vehicleDetail
         */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 1000 ms later on the main thread, whose looper the no-argument Handler took
                // because init runs from onCreate.
                mAuditPresenter.getVehicleDetail(finalVin, null);
            }
        },1000);
    }

    /**
     * With edits pending, the save dialog opens and a dialog button finishes the screen later;
     * with no presenter or no edits, the screen finishes at once.
     */
    private void handleBack(){
        if (mAuditPresenter!=null) {
            if (mAuditPresenter.isEdited()){
                showSaveDialog();
            }else {
                finish();
            }
        }else {
            finish();
        }
        System.gc();
    }

    /**
     * super is not called, so back goes only through handleBack; handleUnfinishedOdo runs whether
     * the screen finishes or the save dialog opens.
     */
    @Override
    public void onBackPressed() {
        LogUtils.d(TAG, "onBackPressed: ");
        handleBack();
        handleUnfinishedOdo();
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
    public void hasUser(boolean isExisted) {
        LogUtils.d(TAG, "hasUser() called with: isExisted = [" + isExisted + "]");
        CacheUtils.getInstance().put("carExist", isExisted);

        // The flag is cached first for either value; false ends the screen with RESULT_CANCELED
        // and true leaves it open.
        if (!isExisted) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void showSaveDialog() {
        // initSaveDialog receives the dialog's view to bind its buttons, and the dialog is kept so
        // closeSaveDialog can dismiss it.
        mSaveDialog = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(this::initSaveDialog)
                .setLayoutRes(R.layout.dialog_audit_edit_osp)
                .setDimAmount(0.5f)
                .setTag("AuditSaveDialog").show();
    }

    private void initSaveDialog(View saveView) {
        TextView tvCar = saveView.findViewById(R.id.tv_audit_car_save_cancel);
        // Cancel records the odo state and finishes without calling saveVehicleDetail.
        addDisposable(RxViewEx.clicks(tvCar)
                .compose(provider.bindToLifecycle()).subscribe(view -> {
                    closeSaveDialog();
                    handleUnfinishedOdo();
                    finish();
                }));
        TextView tvDoc = saveView.findViewById(R.id.tv_audit_car_save_confirm);
        addDisposable(RxViewEx.clicks(tvDoc)
                .compose(provider.bindToLifecycle()).subscribe(view -> {

                    // Confirm records the odo state before saving, then clears the edited flag so
                    // the presenter no longer reports edits.
                    handleUnfinishedOdo();

                    closeSaveDialog();
                    if (mAuditPresenter != null) {
                        mAuditPresenter.saveVehicleDetail();
                        mAuditPresenter.setEdited(false);
                    }
                    finish();

                }));
    }

    private void closeSaveDialog() {

        if (mSaveDialog != null) {
            mSaveDialog.dismiss();
        }

    }

    private int getReportUniteStatus() {
        // 0 when no report info is cached, so a missing report gets the full page set unless the
        // condition is "Demo".
        int uniteStatus = 0;
        ReportListResponse.Body.AppReportInfo appReportInfo = (ReportListResponse.Body.AppReportInfo) CacheUtils.getInstance().get("reportInfo");
        if (appReportInfo != null) {
            LogUtils.d(TAG, "init: reportInfo=" + appReportInfo);
            uniteStatus = appReportInfo.getUniteStatus();
        }
        return uniteStatus;
    }


    /**
     * Selecting a tab shows its indicator with a bold title, unselecting hides it with a normal
     * title, and reselecting repeats the selected styling. Tabs without a custom view are left as
     * they are.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            LogUtils.d(TAG, "onTabSelected: ");
            View tabView = tab.getCustomView();
            if (tabView==null){
                return;
            }
            View vwTabIndicator = tabView.findViewById(R.id.vw_tab_indicator);
            vwTabIndicator.setVisibility(View.VISIBLE);
            TextView tvTabTitle = tabView.findViewById(R.id.tv_tab_title);
            tvTabTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            LogUtils.d(TAG, "onTabUnselected: ");
            View tabView = tab.getCustomView();
            if (tabView==null){
                return;
            }
            View vwTabIndicator = tabView.findViewById(R.id.vw_tab_indicator);
            vwTabIndicator.setVisibility(View.INVISIBLE);
            TextView tvTabTitle = tabView.findViewById(R.id.tv_tab_title);
            tvTabTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            LogUtils.d(TAG, "onTabReselected: ");
            onTabSelected(tab);
        }
    };

        /**
         * Nothing is written when there is no car presenter or no save request, so any earlier
         * stored value stays. The method runs on back press and again from either dialog button,
         * so it can write twice.
         */
        private void handleUnfinishedOdo() {
            if (mAuditPresenter.getAuditCarPresenter() != null) {
                if (mAuditPresenter.getAuditCarPresenter().getSaveVehicleDetailRequest() != null){
                boolean odoUnfinished = Utils.isCurrentOdoUnfinished(mAuditPresenter.getAuditCarPresenter().getSaveVehicleDetailRequest());
                // Stores the VIN while the reading is unfinished, otherwise the empty string.
                SharedPreferencesUtil.getInstance(getBaseContext()).putSP("odoUnfinishedVehicleVin", odoUnfinished ? mAuditPresenter.getAuditCarPresenter().getSaveVehicleDetailRequest().getVin() : "");
            }
        }
    }
}
