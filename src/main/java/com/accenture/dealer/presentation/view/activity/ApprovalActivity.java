/*
 * Shows the approval centre as a pager of three fragments (pending, handled, submitted) with a tab
 * strip on top. Each tab uses a custom layout that holds a title and an indicator view. initTab
 * builds the fragment list and hands it to a FragmentPagerAdapter. The TabLayout then creates one
 * tab per page, and initTab gives each tab its custom view and title. The shared
 * tabSelectedListener keeps the indicator visible only on the selected tab, and the back icon
 * finishes the activity.
 */
package com.accenture.dealer.presentation.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.view.fragment.ApprovalBaseFragment;
import com.accenture.dealer.presentation.view.fragment.ApprovalHandledFragment;
import com.accenture.dealer.presentation.view.fragment.ApprovalPendingFragment;
import com.accenture.dealer.presentation.view.fragment.ApprovalSubmittedFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件名：ApprovalActivity<br>
 * 描述：审批中心<br>
 */

public class ApprovalActivity extends BaseActivity {
    private static final String TAG = "ApprovalActivity";
    /**
     * Pager pages in tab order, filled once in initTab. The adapter reads this list's size and
     * entries directly, so index 0 must stay the pending fragment to match the title switch below.
     */
    private final List<ApprovalBaseFragment<? extends Presenter>> approvalFragments = new ArrayList<>();
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            LogUtils.d(TAG, "onTabSelected: ");
            View customView = tab.getCustomView();
            if (customView == null) {
                return;
            }

            customView.findViewById(R.id.vw_tab_indicator).setVisibility(View.VISIBLE);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            LogUtils.d(TAG, "onTabUnselected: ");
            View customView = tab.getCustomView();
            if (customView == null) {
                return;
            }

            customView.findViewById(R.id.vw_tab_indicator).setVisibility(View.INVISIBLE);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            LogUtils.d(TAG, "onTabReselected: ");
            View customView = tab.getCustomView();
            if (customView == null) {
                return;
            }

            customView.findViewById(R.id.vw_tab_indicator).setVisibility(View.VISIBLE);
        }
    };

    static {
        LogUtils.setDebug(TAG, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must come before super.onCreate, because BaseActivity reads the flag in onCreate to
        // pick the status bar flags. False selects the non-light style.
        setDark(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        // The return icon's click stream is bound to ON_DESTROY and is also held in the base class
        // disposables, so it ends when the activity is destroyed.
        addDisposable(RxViewEx.clicks(findViewById(R.id.iv_approval_return))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(v -> finish()));

        initTab();
    }

    private void initTab() {
        TabLayout tabLayout = findViewById(R.id.tl_approval_tabs);
        ViewPager viewPager = findViewById(R.id.vp_approval_pager);
        // Linking before setAdapter still works, because the TabLayout follows the pager's adapter
        // and builds one tab per page once the adapter below is set. That is why getTabAt finds
        // the tabs later.
        tabLayout.setupWithViewPager(viewPager);

        approvalFragments.add(ApprovalPendingFragment.newInstance());
        approvalFragments.add(ApprovalHandledFragment.newInstance());
        approvalFragments.add(ApprovalSubmittedFragment.newInstance());

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches RESUMED, and
        // the other pages stop at STARTED.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return approvalFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return approvalFragments.get(position);
            }
        });
        // A limit equal to the page count (3) keeps every page alive, so no fragment view is torn
        // down while swiping between tabs.
        viewPager.setOffscreenPageLimit(approvalFragments.size());
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        //利用PageAdapter设置标签
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter == null) {
            return;
        }

        int count = pagerAdapter.getCount();
        // Each tab is labelled by its position, so i = 1 gets approval_handled and any position
        // past 2 gets an empty title. A null custom view ends the method early and leaves the
        // remaining tabs unlabelled.
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.layout_msg_center_tab_dealer);
                if (i == 0) {
                    LogUtils.d(TAG, "initTab: ");
                    tabLayout.selectTab(tab);
                }
                View customView = tab.getCustomView();
                if (customView == null) {
                    return;
                }

                TextView tvTitle = customView.findViewById(R.id.tv_tab_title);
                //设置文本
                String title = "";
                switch (i) {
                    case 0:
                        title = getString(R.string.approval_pending);
                        break;
                    case 1:
                        title = getString(R.string.approval_handled);
                        break;
                    case 2:
                        title = getString(R.string.approval_submitted);
                        break;
                    default:
                        break;
                }
                tvTitle.setText(title);
            }
        }
    }
}
