/*
 * Shows two RFID pages, document signals and key signals, in a ViewPager linked to a TabLayout
 * whose tabs use a custom layout with an indicator and a title. initTabs fills rfidFragments
 * first, because the adapter reads that list for its count and items. It then attaches the
 * selection listener before giving each tab its custom view. The listener shows the indicator and
 * bolds the title of the chosen tab, and reverses both on the tab that loses selection.
 */
package com.accenture.dealer.presentation.view.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.view.fragment.RfidDocFragment;
import com.accenture.dealer.presentation.view.fragment.RfidKeyFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Description
 * Rfid绑定Activity
 *
 */
public class RfidBindActivity extends BaseActivity {

    private static final String TAG = "RfidBindActivity";
    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Pages in tab order: index 0 is the document page and index 1 the key page. The adapter, the
     * offscreen limit and the title choice in initTabs all depend on this order.
     */
    private final List<Fragment> rfidFragments = new ArrayList<>();

    // 页签切换回调
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            LogUtils.d(TAG, "onTabSelected: ");
            // Tabs without a custom view are skipped, because the indicator and title exist only
            // inside the custom layout.
            final View customView = tab.getCustomView();
            if (customView == null) {
                return;
            }
            customView.findViewById(R.id.vw_tab_indicator).setVisibility(View.VISIBLE);
            ((TextView) customView.findViewById(R.id.tv_tab_title)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            LogUtils.d(TAG, "onTabUnselected: ");
            final View customView = tab.getCustomView();
            if (customView == null) {
                return;
            }
            // INVISIBLE keeps the indicator's space in the layout, so the tab does not change size
            // when it loses selection.
            customView.findViewById(R.id.vw_tab_indicator).setVisibility(View.INVISIBLE);
            ((TextView) customView.findViewById(R.id.tv_tab_title)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            LogUtils.d(TAG, "onTabReselected: ");
            // Selecting the tab that is already current reports a reselection rather than a
            // selection. This repeats the selected styling so it still applies when initTabs
            // selects tab 0.
            final View customView = tab.getCustomView();
            if (customView == null) {
                return;
            }
            customView.findViewById(R.id.vw_tab_indicator).setVisibility(View.VISIBLE);
            ((TextView) customView.findViewById(R.id.tv_tab_title)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setDark(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rfid_bind_dealer);
        init();
    }

    /**
     * 初始化布局
     */
    private void init() {
        // 返回
        addDisposable(RxViewEx.clicks(findViewById(R.id.iv_rfid_return))
                .compose(provider.bindToLifecycle())
                .subscribe(o -> finish())
        );

        initTabs();
    }

    /**
     * 初始化页签
     */
    private void initTabs() {
        // 产合信号Fragment
        final RfidDocFragment rfidDocFragment = RfidDocFragment.newInstance();
        rfidFragments.add(rfidDocFragment);

        // 钥匙信号Fragment
        final RfidKeyFragment rfidKeyFragment = RfidKeyFragment.newInstance();
        rfidFragments.add(rfidKeyFragment);

        final TabLayout tabLayout = findViewById(R.id.tl_rfid_tabs);
        // The offscreen limit is set to the page count, 2, so both fragments stay created, while
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible one.
        final ViewPager viewPager = findViewById(R.id.vp_rfid_pager);

        // 联动Tab
        tabLayout.setupWithViewPager(viewPager);
        // 设置视图适配器
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return rfidFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Returns the same pre-built instance for a position; FragmentPagerAdapter asks
                // for an item only when no fragment for that position is attached yet.
                return rfidFragments.get(position);
            }
        });
        // 设置预加载页面数量
        viewPager.setOffscreenPageLimit(rfidFragments.size());
        // 设置切换回调
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // setupWithViewPager ran before the adapter was set, so TabLayout builds one tab per page
        // when the adapter arrives, and getTabAt can find them by index here.
        final PagerAdapter viewAdapter = viewPager.getAdapter();
        if (viewAdapter == null) {
            return;
        }

        // 获取页签数
        final int pageCount = viewAdapter.getCount();
        for (int i = 0; i < pageCount; i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) {
                continue;
            }
            // 设置自定义Tab视图
            tab.setCustomView(R.layout.layout_rfid_bind_tab_dealer);

            // Tab 0 is selected only after its custom view exists, so the listener can find the
            // indicator and title to style.
            if (i == 0) {
                LogUtils.d(TAG, "initTab: ");
                // 设置Tab默认选中0
                tabLayout.selectTab(tab);
            }

            // Index 0 gets the document title and any other index the key title. A tab with no
            // custom view ends the method, leaving later tabs untitled.
            final View customView = tab.getCustomView();
            if (customView == null) {
                return;
            }
            // 设置页签名称
            ((TextView) customView.findViewById(R.id.tv_tab_title)).setText(i == 0 ?
                    getString(R.string.rfid_doc_tab) : getString(R.string.rfid_key_tab));
        }
    }
}
