/*
 * Hosts the message center: two message pages in a swipeable pager with custom tabs, each tab
 * carrying a title and a red-point badge. onCreate builds the presenter, registers it as a
 * lifecycle observer and sets up the tabs. Each onResume asks the presenter for badge counts,
 * which come back through showWarningRedPoint and showReminderRedPoint and update the badge in the
 * matching tab's custom view. A tab listener bolds the title and shows the indicator of the
 * selected tab, and reverses this for the unselected one. Page and tab order is fixed, with
 * warning first and reminder second.
 */
package com.accenture.osp.presentation.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.osp.R;
import com.accenture.osp.presentation.presenter.MsgCenterPresenter;
import com.accenture.osp.presentation.view.MsgCenterView;
import com.accenture.osp.presentation.view.fragment.MsgFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MsgCenterActivity extends BaseActivity implements MsgCenterView {
    private static final String TAG = "MsgCenterActivity";
    private MsgCenterPresenter msgCenterPresenter;
    /**
     * Page order is fixed: index 0 holds the fragment built with 1 (the warning tab) and index 1
     * the one built with 0 (the reminder tab). The adapter, the tab titles and both red-point
     * methods rely on that order.
     */
    private final List<MsgFragment> msgFragments = new ArrayList<>();
    private TabLayout tabs;

    static {
        // Turns on debug logging for this tag once, when the class is loaded.
        LogUtils.setDebug(TAG, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_center_osp);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen asks again for badge counts, which arrive through
        // showWarningRedPoint and showReminderRedPoint.
        if (msgCenterPresenter != null) {
            msgCenterPresenter.getRedPointStatus();
        }
    }

    private void init() {
        msgCenterPresenter = new MsgCenterPresenter(provider);
        msgCenterPresenter.setMsgCenterView(this);
        // As an observer, the presenter receives this activity's lifecycle events.
        getLifecycle().addObserver(msgCenterPresenter);

        initTab();

        View finishView = findViewById(R.id.iv_mc_return);
        // The click stream ends on ON_DESTROY and is also held with the activity's disposables.
        addDisposable(RxViewEx.clicks(finishView)
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(o -> finish()));
    }

    private void initTab() {
        Intent intent = getIntent();
        // tab_type picks the tab shown first and must be 0 or 1, the only indices that have tabs;
        // isJump is passed unchanged to both fragments.
        int tabType = intent.getIntExtra("tab_type", 0);
        int isJump = intent.getIntExtra("isJump", 0);
        tabs = findViewById(R.id.tl_mc_tabs);
        ViewPager msgPager = findViewById(R.id.vp_mc_pager);
        // The tab layout is linked before the adapter is set, so it builds one tab per page from
        // the adapter once the adapter is attached; the loop below reads those tabs.
        tabs.setupWithViewPager(msgPager);

        msgFragments.add(MsgFragment.newInstance(1, isJump));
        msgFragments.add(MsgFragment.newInstance(0, isJump));

        // With this behavior only the page on screen is resumed; the other page stays started.
        msgPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return msgFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return msgFragments.get(position);
            }
        });

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                LogUtils.d(TAG, "onTabSelected: ");
                // The custom view is set in the loop below before this code selects any tab, so it
                // is present here.
                View view = tab.getCustomView();
                view.findViewById(R.id.vw_tab_indicator).setVisibility(View.VISIBLE);
                TextView titleView = view.findViewById(R.id.tv_tab_title);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                LogUtils.d(TAG, "onTabUnselected: ");
                View view = tab.getCustomView();
                view.findViewById(R.id.vw_tab_indicator).setVisibility(View.INVISIBLE);
                TextView titleView = view.findViewById(R.id.tv_tab_title);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Applies the same styling as selection, so a tab re-selected during setup still
                // shows its indicator and bold title.
                LogUtils.d(TAG, "onTabReselected: ");
                View view = tab.getCustomView();
                view.findViewById(R.id.vw_tab_indicator).setVisibility(View.VISIBLE);
                TextView titleView = view.findViewById(R.id.tv_tab_title);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        });
        for (int i = 0; i < msgPager.getAdapter().getCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            // The custom view must be set before selectTab, because the listener styles the tab
            // through it.
            tab.setCustomView(R.layout.layout_msg_center_tab_osp);
            if (i == 0) {
                LogUtils.d(TAG, "initTab: ");
                // If tab 0 is already the current tab, this goes through onTabReselected, which
                // applies the same selected style.
                tabs.selectTab(tab);
            }
            TextView tabTv = tab.getCustomView().findViewById(R.id.tv_tab_title);
            tabTv.setText(i == 0 ? getString(R.string.msg_tab_warning) : getString(R.string.msg_tab_reminder));
        }

        // Moves to the tab from the intent; for 1, the listener unstyles tab 0 and styles tab 1.
        tabs.getTabAt(tabType).select();
    }

    @Override
    public Context context() {
        // Returns the application context, not this activity.
        return getApplicationContext();
    }

    @Override
    public void showError(String message) {
        showToastMessage(message);
    }

    @Override
    public void showWarningRedPoint(int hasWarning) {
        LogUtils.d(TAG, "showWarningRedPoint() called with: hasWarning = [" + hasWarning + "]");
        // Zero hides the badge and any other value shows it with the count as text; for example, 3
        // shows "3". The text is set even when the badge is hidden.
        int visibleMode = (hasWarning == 0) ? View.INVISIBLE : View.VISIBLE;
        // Tab 0 is the warning tab, and its custom view must already exist, which initTab ensures
        // in onCreate.
        TextView pointView = tabs.getTabAt(0).getCustomView().findViewById(R.id.iv_tab_red_pointer);
        pointView.setVisibility(visibleMode);
        pointView.setText(hasWarning + "");
    }

    @Override
    public void showReminderRedPoint(int hasReminder) {
        int visibleMode = (hasReminder == 0) ? View.INVISIBLE : View.VISIBLE;
        // Tab 1 is the reminder tab; the same zero-hides rule applies.
        TextView pointView = tabs.getTabAt(1).getCustomView().findViewById(R.id.iv_tab_red_pointer);
        pointView.setVisibility(visibleMode);
        pointView.setText(hasReminder + "");
    }
}
