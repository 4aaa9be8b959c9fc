/*
 * Hosts the audit screen as tabs, one fragment per audit kind: car always, document and key unless
 * the cached asset condition is "Demo", and invoice when the stored report calls for it. init
 * builds the pages and tabs, wires each fragment's presenter into one AuditPresenter and requests
 * the vehicle detail. Back navigation offers a save dialog while edits are pending and records in
 * shared preferences whether the odometer entry was left unfinished.
 */
package com.accenture.auditor.presentation.view.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.accenture.auditor.R;
import com.accenture.auditor.presentation.presenter.AuditPresenter;
import com.accenture.auditor.presentation.view.AuditView;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.accenture.auditor.presentation.view.fragment.AuditCarFragment;
import com.accenture.auditor.presentation.view.fragment.AuditDocFragment;
import com.accenture.auditor.presentation.view.fragment.AuditInvoiceFragment;
import com.accenture.auditor.presentation.view.fragment.AuditKeyFragment;
import com.accenture.common.SharedPreferencesUtil;
import com.accenture.common.Utils;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.google.android.material.tabs.TabLayout;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import me.shaohui.bottomdialog.BaseBottomDialog;

/**
 * 查车页
 */
public
class AuditActivity extends BaseActivity implements AuditView {
    /**
     * Intent int extra naming the page to open first; when absent init reads it as -1 and leaves
     * the pager on its first page.
     */
    public static final String EXTRA_TYPE ="extraType";
    private static final String TAG = "AuditActivity";

    /**
     * Page indexes matching the pager order car, document, key, invoice when all four pages are
     * present; TYPE_INVOICE opens the car page instead.
     */
    public static final int TYPE_CAR = 0;
    public static final int TYPE_DOC = 1;
    public static final int TYPE_KEY = 2;
    public static final int TYPE_INVOICE = 3;

    /**
     * Pages in tab order; the pager adapter reads this list on every call, and its order also
     * picks each tab's title.
     */
    private final List<Fragment> auditFragments = new ArrayList<>();

    private AuditPresenter presenter;

    /**
     * Last save dialog shown, kept so closeSaveDialog can dismiss it; null until showSaveDialog
     * runs.
     */
    private BaseBottomDialog saveDlg;

    /**
     * Styles the custom tab view so the selected tab shows its indicator and a bold title; tabs
     * without a custom view are skipped, which covers callbacks fired before init attaches the
     * custom layouts.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            LogUtils.d(TAG, "onTabSelected: ");
            View customView = tab.getCustomView();
            if (null == customView) {
                return;
            }
            customView.findViewById(R.id.vw_tab_indicator).setVisibility(View.VISIBLE);
            TextView tvTabTitle = customView.findViewById(R.id.tv_tab_title);
            tvTabTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            LogUtils.d(TAG, "onTabUnselected: ");
            View customView = tab.getCustomView();
            if (null == customView) {
                return;
            }
            customView.findViewById(R.id.vw_tab_indicator).setVisibility(View.INVISIBLE);
            TextView tvTabTitle = customView.findViewById(R.id.tv_tab_title);
            tvTabTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            LogUtils.d(TAG, "onTabReselected: ");
            View customView = tab.getCustomView();
            if (null == customView) {
                return;
            }
            customView.findViewById(R.id.vw_tab_indicator).setVisibility(View.VISIBLE);
            TextView tvTabTitle = customView.findViewById(R.id.tv_tab_title);
            tvTabTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit);
        init();
    }

    /**
     * Steps run in a fixed order: pages first, then the tab strip and pager over them, then
     * presenter wiring, and only then the detail request, so it goes out after every presenter is
     * attached.
     */
    private void init() {
        //返回到报告主页
        addDisposable(RxViewEx.clicks(findViewById(R.id.iv_audit_return)).compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY)).subscribe(v -> handleBack()));
        // Null is read as empty so the equals check below cannot throw; the value is reset to
        // empty near the end of init so the next audit screen starts without it.
        String aimIntent = (String) CacheUtils.getInstance().get("assetcondition");
        if (aimIntent == null) {
            aimIntent = "";
        }


        int type = getIntent().getIntExtra(EXTRA_TYPE, -1);

        // A recreated screen reuses the fragments that the fragment manager restored, since the
        // pager shows those and not new ones.
        AuditCarFragment auditCarFragment = Utils.findRestoredFragment(getSupportFragmentManager(), AuditCarFragment.class);
        if (null == auditCarFragment) {
            auditCarFragment = AuditCarFragment.newInstance(type);
        }
        auditFragments.add(auditCarFragment);
        // Stay null in Demo mode; the presenter wiring below checks for null and skips them.
        AuditDocFragment auditDocFragment = null;
        AuditKeyFragment auditKeyFragment = null;
        if(!aimIntent.equals("Demo")) {
            auditDocFragment = Utils.findRestoredFragment(getSupportFragmentManager(), AuditDocFragment.class);
            if (null == auditDocFragment) {
                auditDocFragment = AuditDocFragment.newInstance(type);
            }
            auditFragments.add(auditDocFragment);
            auditKeyFragment = Utils.findRestoredFragment(getSupportFragmentManager(), AuditKeyFragment.class);
            if (null == auditKeyFragment) {
                auditKeyFragment = AuditKeyFragment.newInstance(type);
            }
            auditFragments.add(auditKeyFragment);
        }

        // Report stored locally for the cached report id and VIN; it may be null, and each use
        // below checks it.
        VehicleListResponse.vehicleDetail reportInfo = Utils.getVehicleDetailFromDB((String) CacheUtils.getInstance().get("reportId "),
                (String)CacheUtils.getInstance().get("vin"));
        LogUtils.d(TAG, "init: type="+type+", reportInfo="+reportInfo);
        AuditInvoiceFragment auditInvoiceFragment = null;
        //如果是发票复合查或则储存为F 需要加载发票页
        if ((3 == type && reportInfo != null && reportInfo.getFinalStatus() == 14) || (reportInfo != null && 1 == reportInfo.getInvoiceForceStatus())) {
            auditInvoiceFragment = Utils.findRestoredFragment(getSupportFragmentManager(), AuditInvoiceFragment.class);
            if (null == auditInvoiceFragment) {
                auditInvoiceFragment = AuditInvoiceFragment.newInstance(type);
            }
            auditFragments.add(auditInvoiceFragment);
        }

        TabLayout tlAuditTabs = findViewById(R.id.tl_audit_tabs);
        tlAuditTabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        //初始化tab宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each page gets a quarter of the screen width: on a 1080 px wide screen, three pages give
        // an 810 px strip and four give 1080 px.
        tlAuditTabs.getLayoutParams().width = Math.round(dm.widthPixels * (auditFragments.size() * 1f / 4));

        ViewPager vpAuditPager = findViewById(R.id.vp_audit_pager);
        // Linked before the adapter is set; TabLayout then builds one tab per page when the
        // adapter arrives, and those are the tabs the loop below walks.
        tlAuditTabs.setupWithViewPager(vpAuditPager);

        List<String> title = Lists.newArrayList(getString(R.string.report_kind_car),
                getString(R.string.report_kind_doc),
                getString(R.string.report_kind_key),
                getString(R.string.report_kind_invoice)
        );

        // With this behavior only the visible page's fragment reaches RESUMED; the others stop at
        // STARTED.
        vpAuditPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return auditFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return auditFragments.get(position);
            }
        });
        // Keeps every page alive after creation instead of destroying distant ones, so each
        // fragment and the presenter taken from it stay in use while swiping.
        vpAuditPager.setOffscreenPageLimit(auditFragments.size());
        tlAuditTabs.addOnTabSelectedListener(tabSelectedListener);

        PagerAdapter pagerAdapter = vpAuditPager.getAdapter();
        if (null == pagerAdapter) {
            return;
        }
        // Custom views are attached only now, so selecting the first tab here reaches the
        // listener, which can style it because a custom view exists.
        for (int i = 0, count = pagerAdapter.getCount(); i < count; i++) {
            TabLayout.Tab tab = tlAuditTabs.getTabAt(i);
            if (null == tab) {
                continue;
            }
            tab.setCustomView(R.layout.layout_report_tab);

            if (0 == i) {
                LogUtils.d(TAG, "initTab: ");
                tlAuditTabs.selectTab(tab);
            }
            View customView = tab.getCustomView();
            if (null == customView) {
                return;
            }
            TextView tvTabTitle = customView.findViewById(R.id.tv_tab_title);
            tvTabTitle.setText(title.get(i));
        }

        String vin = null;
        // Example: type 2 opens the key page; type 3 is remapped to 0 and opens the car page,
        // since the invoice page's index depends on which pages exist.
        if (-1 != type) {
            if(TYPE_INVOICE == type){
                type = TYPE_CAR;
            }
            vpAuditPager.setCurrentItem(type);
        } else {
            //告诉后台当前需要查车的vin
            vin = (String) CacheUtils.getInstance().get("vin");
        }

        // The presenter is bound to this activity's lifecycle provider; the car presenter is
        // always attached, the others only for pages that were created.
        presenter = new AuditPresenter(provider);
        presenter.setAuditCarPresenter(auditCarFragment.getAuditCarPresenter());
        if (null != auditDocFragment) {
            presenter.setAuditDocPresenter(auditDocFragment.getAuditDocPresenter());
        }
        if (null != auditKeyFragment) {
            presenter.setAuditKeyPresenter(auditKeyFragment.getAuditKeyPresenter());
        }
        if(null != auditInvoiceFragment) {
            presenter.setAuditInvoicePresenter(auditInvoiceFragment.getAuditInvoicePresenter());
        }
        presenter.setAuditView(this);

        // Covers every explicit type, so the VIN comes from the cache both here and in the -1
        // branch; it stays null only for a type outside -1 to 3.
        if (TYPE_CAR == type || TYPE_DOC == type
                || TYPE_KEY == type || TYPE_INVOICE == type) {
            vin = (String) CacheUtils.getInstance().get("vin");
        }
        CacheUtils.getInstance().put("assetcondition","");
        // Cleared before the detail request so entries from an earlier audit are not carried into
        // this one.
        Constants.picFenceMap.clear();
        presenter.getVehicleDetail(vin,null);
    }

    /**
     * With unsaved edits the save dialog decides whether to save before finishing; otherwise, or
     * without a presenter, the screen finishes at once. System.gc only requests a collection.
     */
    private void handleBack() {
        if(presenter != null) {
            if(presenter.isEdited()) {
                showSaveDialog();
            } else {
                finish();
            }
        } else {
            finish();
        }
        System.gc();
    }

    /**
     * Does not call super, so a back press never finishes the screen by itself; handleBack
     * decides, and the odometer state is recorded whether or not the save dialog opens.
     */
    @Override
    public void onBackPressed() {
        LogUtils.d(TAG, "onBackPressed: ");
        handleBack();
        handleUnFinishedOdo();
    }

    /**
     * Returns the application context, which outlives this activity.
     */
    @Override
    public Context context() {
        return getApplicationContext();
    }

    @Override
    public void showError(String error) {
        // Shown as a short toast, which BaseActivity suppresses when the message is empty or a
        // relogin is pending.
        showToastMessage(error);
    }

    /**
     * The result is cached under "carExist"; false closes the screen with RESULT_CANCELED.
     */
    @Override
    public void hasUser(boolean isExisted) {
        LogUtils.d(TAG, "hasUser() called with: isExisted = [" + isExisted + "]");
        CacheUtils.getInstance().put("carExist",isExisted);
        if (!isExisted) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Each call builds a new dialog and replaces saveDlg; the tag identifies it in the fragment
     * manager.
     */
    private void showSaveDialog() {
        saveDlg = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(this::initSaveDialog)
                .setLayoutRes(R.layout.dialog_audit_edit)
                .setDimAmount(0.5f)
                .setTag("AuditSaveDialog")
                .show();
    }

    /**
     * Both buttons record the odometer state and finish; cancel skips saving, while confirm saves
     * the vehicle detail and clears the edited flag first. Subscriptions end with the lifecycle
     * through bindToLifecycle.
     */
    private void initSaveDialog(View v) {
        // 不保存并退出
        addDisposable(RxViewEx.clicks(v.findViewById(R.id.tv_audit_car_save_cancel))
                .compose(provider.bindToLifecycle())
                .subscribe(avoid -> {
                    closeSaveDialog();
                    handleUnFinishedOdo();
                    finish();
                }));

        //保存并推出
        addDisposable(RxViewEx.clicks(v.findViewById(R.id.tv_audit_car_save_confirm))
                .compose(provider.bindToLifecycle())
                .subscribe(avoid -> {
                    handleUnFinishedOdo();
                    closeSaveDialog();
                    if (presenter != null) {
                        presenter.saveVehicleDetail();
                        presenter.setEdited(false);
                    }
                    finish();
                }));
    }

    private void closeSaveDialog() {
        if (saveDlg != null) {
            saveDlg.dismiss();
        }
    }

    /**
     * 如果里程编辑未完成，则将未完成的车vin码更新到本地
     * 下次登录或大重置之后，如果未完成的vin码对应的车为同一辆车，则再次生成里程编辑弹框
     **/
    private void handleUnFinishedOdo() {
        //如果里程编辑未完成，则将未完成的车vin码更新到本地
        if (presenter.getAuditCarPresenter() != null
                && presenter.getAuditCarPresenter().getSaveVehicleDetailRequest() != null) {
            // Stores the request's VIN under odoUnfinishedVehicleVin when the odometer entry is
            // unfinished and an empty string otherwise, which clears a mark left by an earlier
            // audit; nothing is written without a car presenter and its save request.
            boolean isCurrentOdUnfinished = Utils.isCurrentOdoUnfinished(presenter.getAuditCarPresenter().getSaveVehicleDetailRequest());
            SharedPreferencesUtil.getInstance(getBaseContext()).putSP("odoUnfinishedVehicleVin", isCurrentOdUnfinished ? presenter.getAuditCarPresenter().getSaveVehicleDetailRequest().getVin() : "");
        }
    }

    static {
        // Enables debug logging for this class's tag when the class loads.
        LogUtils.setDebug(TAG, true);
    }
}
