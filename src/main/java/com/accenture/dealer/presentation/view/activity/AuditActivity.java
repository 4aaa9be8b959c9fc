/*
 * Runs a vehicle audit as a tabbed pager of audit fragments and feeds their presenters into one
 * AuditPresenter, for which this activity is the AuditView. init chooses the tabs from the
 * intent's EXTRA_TYPE and from CacheUtils. The car tab is always added, and the document and key
 * tabs are added unless "assetcondition" is "Demo". The invoice tab is also added when the type is
 * TYPE_INVOICE or the cached vehicle has invoice force status 1. init then takes a VIN or RFID
 * from the cache and asks the presenter for the vehicle detail one second later, and the presenter
 * reports back through showError and hasUser.
 */
package com.accenture.dealer.presentation.view.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.accenture.common.Utils;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.AuditPresenter;
import com.accenture.dealer.presentation.view.AuditView;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.accenture.dealer.presentation.view.fragment.AuditCarFragment;
import com.accenture.dealer.presentation.view.fragment.AuditDocFragment;
import com.accenture.dealer.presentation.view.fragment.AuditInvoiceFragment;
import com.accenture.dealer.presentation.view.fragment.AuditKeyFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import me.shaohui.bottomdialog.BaseBottomDialog;

/**
 * 文件名：AuditActivity<br>
 * 描述：稽查<br>
 */

public class AuditActivity extends BaseActivity implements AuditView {
    private static final String TAG = "AuditActivity";

    /**
     * Audit kinds passed in EXTRA_TYPE. When every tab is present, these values equal the pager
     * positions of car, document, key and invoice, which setCurrentItem in init relies on.
     */
    public static final int TYPE_CAR = 0;
    public static final int TYPE_DOC = 1;
    public static final int TYPE_KEY = 2;
    public static final int TYPE_INVOICE = 3;
    public static final String EXTRA_TYPE = "extraType";
    /**
     * Pager pages in tab order, built once in init, with the car fragment first.
     */
    private final List<Fragment> auditFragments = new ArrayList<>();
    private AuditPresenter presenter;
    private BaseBottomDialog saveDlg;

    /**
     * Besides toggling the indicator, this listener draws the selected tab's title bold and the
     * unselected one normal, and reselecting keeps the bold style.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            LogUtils.d(TAG, "onTabSelected: ");
            View customView = tab.getCustomView();
            if (customView == null) {
                return;
            }

            customView.findViewById(R.id.vw_tab_indicator).setVisibility(View.VISIBLE);
            TextView tvTitle = customView.findViewById(R.id.tv_tab_title);
            tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            LogUtils.d(TAG, "onTabUnselected: ");
            View customView = tab.getCustomView();
            if (customView == null) {
                return;
            }

            customView.findViewById(R.id.vw_tab_indicator).setVisibility(View.INVISIBLE);
            TextView tvTitle = customView.findViewById(R.id.tv_tab_title);
            tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            LogUtils.d(TAG, "onTabReselected: ");
            View customView = tab.getCustomView();
            if (customView == null) {
                return;
            }

            customView.findViewById(R.id.vw_tab_indicator).setVisibility(View.VISIBLE);
            TextView tvTitle = customView.findViewById(R.id.tv_tab_title);
            tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    };

    static {
        LogUtils.setDebug(TAG, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_dealer);
        init();
    }

    private void init() {
        addDisposable(RxViewEx.clicks(findViewById(R.id.iv_audit_return))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(v -> handleBack()));
        // A value of -1 means the intent carried no type. The value is passed to every fragment
        // and later decides which cache key is used for the lookup.
        int type = getIntent().getIntExtra(EXTRA_TYPE, -1);
        // A recreated screen reuses the fragments that the fragment manager restored, since the
        // pager shows those and not new ones.
        AuditCarFragment auditCarFragment = Utils.findRestoredFragment(getSupportFragmentManager(), AuditCarFragment.class);
        if (null == auditCarFragment) {
            auditCarFragment = AuditCarFragment.newInstance(type);
        }
        auditFragments.add(auditCarFragment);
        AuditDocFragment auditDocFragment = null;
        AuditKeyFragment auditKeyFragment = null;
        AuditInvoiceFragment auditInvoiceFragment = null;
        // With "Demo" as the asset condition only the car tab is built. The value is cleared
        // further down, so it affects only this opening.
        if (!"Demo".equals((String) CacheUtils.getInstance().get("assetcondition"))) {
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
            VehicleListResponse.vehicleDetail reportInfo = (VehicleListResponse.vehicleDetail) CacheUtils.getInstance().get("vehicleInfo");
            LogUtils.d(TAG, "init: type=" + type + ", reportInfo=" + reportInfo);
            // The invoice tab appears when the screen was opened for invoices or when the cached
            // vehicle detail has invoice force status 1. A missing vehicleInfo entry counts as not
            // forced.
            if (TYPE_INVOICE == type || (reportInfo != null && 1 == reportInfo.getInvoiceForceStatus())) {
                auditInvoiceFragment = Utils.findRestoredFragment(getSupportFragmentManager(), AuditInvoiceFragment.class);
                if (null == auditInvoiceFragment) {
                    auditInvoiceFragment = AuditInvoiceFragment.newInstance(type);
                }
                auditFragments.add(auditInvoiceFragment);
            }
        }
        TabLayout tabLayout = findViewById(R.id.tl_audit_tabs);
        // The strip scrolls and is sized at a quarter of the screen width per tab. For example, 3
        // tabs on a 1080 px wide screen give round(1080 × 3 / 4) = 810 px, and 4 tabs fill the
        // whole width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float multiple = 4.0f;
        tabLayout.getLayoutParams().width = Math.round(displayMetrics.widthPixels * ((auditFragments.size() * 1.0f) / multiple));
        ViewPager viewPager = findViewById(R.id.vp_audit_pager);
        tabLayout.setupWithViewPager(viewPager);
        // Titles are read by tab position. At most four tabs exist, so titles.get(i) stays in
        // range, and the invoice title is used only when a fourth tab is present.
        final List<String> titles = Lists.newArrayList(getString(R.string.report_kind_car),
                getString(R.string.report_kind_doc),
                getString(R.string.report_kind_key),
                getString(R.string.report_kind_invoice));

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return auditFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return auditFragments.get(position);
            }
        });
        // Keeps every audit page alive offscreen, so no page's view is destroyed while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(auditFragments.size());
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        //利用PageAdapter设置标签
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter == null) {
            return;
        }

        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.layout_report_tab_dealer);
                // Tab 0 is selected after its custom view is set, so the listener can show its
                // indicator and bold title, through onTabReselected if it is already selected.
                if (i == 0) {
                    LogUtils.d(TAG, "initTab: ");
                    tabLayout.selectTab(tab);
                }
                View customView = tab.getCustomView();
                if (customView == null) {
                    return;
                }

                TextView tvTitle = customView.findViewById(R.id.tv_tab_title);
                tvTitle.setText(titles.get(i));
            }
        }

        String vin = null;
        // A known type opens the pager on its matching tab. With no type, the cached VIN is used
        // and the first tab stays current.
        if (-1 != type) {
            //传入的类型即为当前页：车辆、资产、钥匙、发票
            viewPager.setCurrentItem(type);
        } else {
           vin = (String) CacheUtils.getInstance().get("vin");
        }
        // The presenter always receives the car presenter, and receives the other presenters only
        // for fragments built above, so this wiring must follow fragment creation.
        presenter = new AuditPresenter(provider);
        presenter.setAuditCarPresenter(auditCarFragment.getAuditCarPresenter());
        if (auditDocFragment != null) {
            presenter.setAuditDocPresenter(auditDocFragment.getAuditDocPresenter());
        }

        if (auditKeyFragment != null) {
            presenter.setAuditKeyPresenter(auditKeyFragment.getAuditKeyPresenter());
        }

        if (auditInvoiceFragment != null) {
            presenter.setAuditInvoicePresenter(auditInvoiceFragment.getAuditInvoicePresenter());
        }

        presenter.setAuditView(this);

        String rfId = null;
        // The lookup key depends on the type. Car, document and invoice use the cached VIN, while
        // key uses the cached RFID with a null VIN. With no type the VIN read above is kept, and
        // any other value leaves both null.
        if (type == TYPE_CAR || type == TYPE_DOC) {
            vin = (String) CacheUtils.getInstance().get("vin");
        }
        else if(type == TYPE_KEY) {
            rfId = (String) CacheUtils.getInstance().get("rfid");
        }
        else if(type == TYPE_INVOICE) {
            vin = (String) CacheUtils.getInstance().get("vin");
        }

        // Clearing the flag means the next opening builds the full tab set unless "Demo" is cached
        // again.
        CacheUtils.getInstance().put("assetcondition", "");
        //清理车辆图片拍摄信息缓存
        Constants.picFenceMap.clear();

        // These final copies are needed because the anonymous Runnable can only capture
        // effectively final locals, and vin and rfId are reassigned above.
        final String finalVin = vin;
        final String finalRfId = rfId;
        // The Handler is created in onCreate on the main thread, so the detail request runs there
        // one second after init.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.getVehicleDetail(finalVin, finalRfId);
            }
        }, 1000);
    }

    /**
     * Both the return icon and the system back button end up here, so back navigation just
     * finishes the activity.
     */
    private void handleBack() {
         finish();
    }

    @Override
    public void onBackPressed() {
        LogUtils.d(TAG, "onBackPressed: ");

        handleBack();
    }

    @Override
    public Context context() {
        // Returns the application context rather than this activity.
        return getApplicationContext();
    }


    @Override
    public void showError(String error) {
        // The message goes through the base toast helper, which drops empty text and drops any
        // text while a relogin is needed.
        showToastMessage(error);
    }

    @Override
    public void hasUser(boolean isExisted) {
        // Stores the existence flag under "carExist" in the cache. When the vehicle does not
        // exist, the screen closes with result 0, which is RESULT_CANCELED.
        LogUtils.d(TAG, "hasUser() called with: isExisted = [" + isExisted + "]");
        //缓存车辆是否存在状况
        CacheUtils.getInstance().put("carExist", isExisted);
        if(!isExisted) {
            //车辆不存在时关闭页面
            setResult(0);
            finish();
        }
    }

    private void showSaveDialog() {
        // Shows a centred dialog dimmed to 0.5, whose buttons are wired in initSaveDialog once the
        // dialog has built its view.
        saveDlg = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(this::initSaveDialog)
                .setLayoutRes(R.layout.dialog_audit_edit_dealer)
                .setDimAmount(0.5F)
                .setTag("AuditSaveDialog")
                .show();
    }

    private void initSaveDialog(View view) {
        // Cancel closes the dialog and leaves without saving, while confirm also asks the
        // presenter to save the vehicle detail before finishing. Both click streams are bound to
        // the lifecycle and added to the base disposables.
        addDisposable(RxViewEx.clicks(view.findViewById(R.id.tv_audit_car_save_cancel))
                .compose(provider.bindToLifecycle())
                .subscribe(v -> {
                    closeSaveDialog();
                    finish();
                }));
        addDisposable(RxViewEx.clicks(view.findViewById(R.id.tv_audit_car_save_confirm))
                .compose(provider.bindToLifecycle())
                .subscribe(v -> {
                    closeSaveDialog();
                    if (presenter != null) {
                        presenter.saveVehicleDetail();
                    }
                    finish();
                }));
    }

    private void closeSaveDialog() {
        // saveDlg stays null until the dialog has been shown, so dismiss is called only on a
        // dialog that exists.
        if (saveDlg != null) {
            saveDlg.dismiss();
        }
    }
}
