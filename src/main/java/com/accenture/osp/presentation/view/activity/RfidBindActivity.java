/*
 * Shows two RFID pages, a document fragment and a key fragment, in a ViewPager under a TabLayout
 * with custom tab views. initTabs builds the fragment list and attaches the pager adapter, then
 * gives each tab a custom layout whose indicator and bold title are switched by the shared tab
 * listener. The return button closes the screen.
 */
package com.accenture.osp.presentation.view.activity;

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
import com.accenture.osp.R;
import com.accenture.osp.presentation.view.fragment.RfidDocFragment;
import com.accenture.osp.presentation.view.fragment.RfidKeyFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类用于RFID绑定
 */
public class RfidBindActivity extends BaseActivity {
    private static final String TAG = "RfidBindActivity";

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Pages in order: position 0 is the document fragment and 1 the key fragment, matching the
     * titles set in the tab loop.
     */
    private final List<Fragment> rfidFragments = new ArrayList<>();

    /**
     * Selected and reselected tabs show the indicator with a bold title, and unselected ones hide
     * it with a normal title; a tab without a custom view is skipped.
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
            ((TextView) customView.findViewById(R.id.tv_tab_title))
                    .setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            LogUtils.d(TAG, "onTabUnselected: ");
            View customView = tab.getCustomView();
            if (customView == null) {
                return;
            }
            customView.findViewById(R.id.vw_tab_indicator).setVisibility(View.INVISIBLE);
            ((TextView) customView.findViewById(R.id.tv_tab_title))
                    .setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            LogUtils.d(TAG, "onTabReselected: ");
            View customView = tab.getCustomView();
            if (customView == null) {
                return;
            }
            customView.findViewById(R.id.vw_tab_indicator).setVisibility(View.VISIBLE);
            ((TextView) customView.findViewById(R.id.tv_tab_title))
                    .setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setDark(false) is called before super.onCreate so the base class already has the setting
        // during its own setup.
        setDark(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rfid_bind_osp);
        init();
    }

    private void init() {
        addDisposable(RxViewEx.clicks(findViewById(R.id.iv_rfid_return))
                .compose(provider.bindToLifecycle())
                .subscribe(view -> finish())
        );
        initTabs();
    }

    private void initTabs() {
        RfidDocFragment rdf = RfidDocFragment.newInstance();
        rfidFragments.add(rdf);
        RfidKeyFragment rkf = RfidKeyFragment.newInstance();
        rfidFragments.add(rkf);

        TabLayout tabs = findViewById(R.id.tl_rfid_tabs);
        ViewPager vp = findViewById(R.id.vp_rfid_pager);

        // Linked before the adapter is set; TabLayout builds its tabs when the adapter is attached
        // to the pager.
        tabs.setupWithViewPager(vp);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed.
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return rfidFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return rfidFragments.get(position);
            }
        });
        // A limit equal to the page count keeps both fragments alive when switching tabs.
        vp.setOffscreenPageLimit(rfidFragments.size());
        tabs.addOnTabSelectedListener(tabSelectedListener);

        PagerAdapter adapter = vp.getAdapter();
        if (adapter == null) {
            return;
        }

        for (int i = 0, size = adapter.getCount(); i < size; i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            if (tab == null) {
                continue;
            }

            // The custom view is set before tab 0 is selected so the listener finds views to
            // style; since that tab is usually already selected, the reselect callback applies the
            // same bold styling.
            tab.setCustomView(R.layout.layout_rfid_bind_tab_osp);
            if (i == 0) {
                LogUtils.d(TAG, "initTab: ");
                tabs.selectTab(tab);
            }
            View customView = tab.getCustomView();
            if (customView == null) {
                // A missing custom view stops the whole loop, not just this tab.
                return;
            }
            ((TextView) customView.findViewById(R.id.tv_tab_title))
                    .setText((i == 0) ? getString(R.string.rfid_doc_tab) : getString(R.string.rfid_key_tab));
        }
    }
}
