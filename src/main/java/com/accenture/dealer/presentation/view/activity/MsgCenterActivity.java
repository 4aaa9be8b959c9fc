/*
 * Runs the message center screen, a ViewPager with two MsgFragment pages tied to a TabLayout whose
 * tabs use a custom layout holding a title, an indicator and a count badge. onCreate builds a
 * MsgCenterPresenter, links it to this view and to the lifecycle, then builds the tabs and selects
 * the one named by the "tab_type" extra. Each onResume asks the presenter for badge status. The
 * tab listener shows the indicator and bolds the title of the selected tab, and
 * showWarningRedPoint and showReminderRedPoint set the badges on tabs 0 and 1.
 */
package com.accenture.dealer.presentation.view.activity;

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
import com.accenture.dealer.R;
import com.accenture.dealer.presentation.presenter.MsgCenterPresenter;
import com.accenture.dealer.presentation.view.MsgCenterView;
import com.accenture.dealer.presentation.view.fragment.MsgFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MsgCenterActivity extends BaseActivity implements MsgCenterView {

    private static final String TAG = "MsgCenterActivity";

    private TabLayout tabs;
    private final List<MsgFragment> msgFragments = new ArrayList<>();
    private MsgCenterPresenter msgCenterPresenter;

    static {
        LogUtils.setDebug(TAG, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setDark(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_center_dealer);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // init runs in onCreate, so the presenter is normally set by the first resume; the check
        // only guards a resume without it.
        if (null != msgCenterPresenter) {
            msgCenterPresenter.getRedPointStatus();
        }
    }

    private void init() {
        msgCenterPresenter = new MsgCenterPresenter(provider);
        msgCenterPresenter.setMsgCenterView(this);
        // addObserver needs a LifecycleObserver, so the presenter gets this activity's lifecycle
        // events from here on.
        getLifecycle().addObserver(msgCenterPresenter);

        initTab();

        // A back-arrow click closes the screen; the subscription is bound to end at ON_DESTROY.
        addDisposable(RxViewEx.clicks(findViewById(R.id.iv_mc_return))
                .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .subscribe(v -> finish()));
    }

    private void initTab() {
        Intent intent = getIntent();
        int indexOfTab = intent.getIntExtra("tab_type", 0);
        // Handed unchanged to both fragments.
        int isJump = intent.getIntExtra("isJump", 0);

        tabs = findViewById(R.id.tl_mc_tabs);
        ViewPager pager = findViewById(R.id.vp_mc_pager);
        // Linked before the adapter is set; TabLayout fills its tabs from the adapter once it is
        // attached, so the tabs exist by the loop below.
        tabs.setupWithViewPager(pager);
        // tab 0 shows warnings (type 1), tab 1 shows reminders (type 0)
        msgFragments.add(MsgFragment.newInstance(1, isJump));
        msgFragments.add(MsgFragment.newInstance(0, isJump));
        // With this behavior only the page on screen is resumed; the other page stays at most
        // STARTED.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            @Override
            public int getCount() {
                return msgFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return msgFragments.get(position);
            }
        });
        // Every callback reads the tab's custom view with no null check, so a tab must get its
        // custom layout before it can be selected.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                LogUtils.d(TAG, "onTabSelected: ");
                View customView = tab.getCustomView();
                View indicator = customView.findViewById(R.id.vw_tab_indicator);
                indicator.setVisibility(View.VISIBLE);
                TextView tvTitle = customView.findViewById(R.id.tv_tab_title);
                tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                LogUtils.d(TAG, "onTabUnselected: ");
                View customView = tab.getCustomView();
                View indicator = customView.findViewById(R.id.vw_tab_indicator);
                indicator.setVisibility(View.INVISIBLE);
                TextView tvTitle = customView.findViewById(R.id.tv_tab_title);
                tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Same styling as onTabSelected, so selecting a tab that is already selected still
                // shows it as active.
                LogUtils.d(TAG, "onTabReselected: ");
                View customView = tab.getCustomView();
                View indicator = customView.findViewById(R.id.vw_tab_indicator);
                indicator.setVisibility(View.VISIBLE);
                TextView tvTitle = customView.findViewById(R.id.tv_tab_title);
                tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        });

        // The adapter reports two pages, so this runs for tabs 0 and 1.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            // Set before selectTab on the next lines, because the listener needs the indicator and
            // title views.
            tab.setCustomView(R.layout.layout_msg_center_tab_dealer);
            //默认选中第一个tab
            if (i == 0) {
                LogUtils.d(TAG, "initTab: ");
                tabs.selectTab(tab);
            }
            TextView title = tab.getCustomView().findViewById(R.id.tv_tab_title);
            title.setText(i == 0 ? getString(R.string.msg_tab_warning) : getString(R.string.msg_tab_reminder));
        }
        // Applies the requested tab; with tab_type 1, tab 0 is unselected (indicator hidden, plain
        // title) and tab 1 is styled as selected.
        tabs.getTabAt(indexOfTab).select();
    }

    @Override
    public Context context() {
        // Returns the application context rather than the activity.
        return getApplicationContext();
    }

    @Override
    public void showError(String msg) {
        showToastMessage(msg);
    }

    @Override
    public void showWarningRedPoint(int hasWarning) {
        LogUtils.d(TAG, "showWarningRedPoint() called with: hasWarning = [" + hasWarning + "]");
        // The number is also the badge text: 3 shows "3", while 0 hides the badge even though its
        // text is set to "0".
        int visibility = 0 == hasWarning ? View.INVISIBLE : View.VISIBLE;
        View customView = tabs.getTabAt(0).getCustomView();
        TextView tvRedPointer = customView.findViewById(R.id.iv_tab_red_pointer);
        tvRedPointer.setVisibility(visibility);
        tvRedPointer.setText(hasWarning + "");
    }

    @Override
    public void showReminderRedPoint(int hasReminder) {
        int visibility = 0 == hasReminder ? View.INVISIBLE : View.VISIBLE;
        // Tab 1 is the reminder tab; the badge logic matches showWarningRedPoint.
        View customView = tabs.getTabAt(1).getCustomView();
        TextView tvRedPointer = customView.findViewById(R.id.iv_tab_red_pointer);
        tvRedPointer.setVisibility(visibility);
        tvRedPointer.setText(hasReminder + "");
    }
}
