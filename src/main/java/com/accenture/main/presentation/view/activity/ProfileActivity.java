/*
 * Shows the signed-in user's profile screen: the cached account name, a version label, and buttons
 * for going back, changing the password and logging out. A presenter created in onCreate observes
 * the activity lifecycle and handles logout, while the activity shows dialogs and navigates. Two
 * hidden gestures share state held in fields. Quick repeated taps on the version label set
 * isDevMode. After that, a long still press on the title opens a dialog that switches the stored
 * server environment and then ends the process.
 */
package com.accenture.main.presentation.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import com.accenture.auditor.presentation.view.activity.BaseActivity;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.accenture.common.SharedPreferencesUtil;
import com.accenture.common.data.net.BaseApi;
import com.accenture.common.domain.entiry.response.LoginResponse;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.main.App;
import com.accenture.main.R;
import com.accenture.main.presentation.presenter.ProfilePresenter;
import com.accenture.main.presentation.view.ProfileView;

import me.leolin.shortcutbadger.ShortcutBadger;
import me.shaohui.bottomdialog.BaseBottomDialog;

/**
 * <pre>
 * Description: 个人界面
 * <pre>
 */
public class ProfileActivity extends BaseActivity implements ProfileView {
    private static final String TAG = "ProfileActivity";

    static {
        LogUtils.setDebug(TAG, true);
    }

    /**
     * Created in onCreate and registered as a lifecycle observer; the logout dialog's confirm
     * button calls it.
     */
    protected ProfilePresenter profilePresenter;
    /**
     * Holds whichever center dialog was shown last, from switchUrl or showLogoutDlg, so the dialog
     * buttons can dismiss it.
     */
    private BaseBottomDialog logoutDlg;
    /**
     * Set only by the version-label tap sequence and never cleared here, so once on it stays on
     * for this activity instance.
     */
    private boolean isDevMode = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        profilePresenter = new ProfilePresenter(this, provider);
        // Registering the presenter as an observer lets it receive this activity's lifecycle
        // events.
        getLifecycle().addObserver(profilePresenter);
        init();
    }


    private void switchUrl() {
        // Without dev mode the long press does nothing, so both gestures are needed to open the
        // dialog.
        if (isDevMode) {
            logoutDlg =
                    CenterDialog.create(getSupportFragmentManager()).setViewListener(this::initSwitchDialog)
                            .setLayoutRes(R.layout.dialog_switch_url).setDimAmount(0.8f)
                            .setTag("LogoutDlg").show();
        }
    }

    /**
     * Fills the switch dialog with one radio button per configured base URL entry. The entry whose
     * name matches the stored "sp_version_name" is checked and its URL is shown.
     */
    void initSwitchDialog(View v) {
        RadioGroup radioGroup = v.findViewById(R.id.currentUrlGroup);
        // Removes any buttons from the layout so the group holds only the generated entries.
        radioGroup.removeAllViews();
        TextView mUrlText = v.findViewById(R.id.tv_currentUrl);
        String versionName = SharedPreferencesUtil.getInstance(this).getSP("sp_version_name");

        for (int i = 0; i < BaseApi.BaseUrl.allConfig.length; i++) {
            BaseApi.URLKeyValue urlKeyValue = BaseApi.BaseUrl.allConfig[i];
            View view = getLayoutInflater().inflate(R.layout.item_radiobuton, null, false);
            RadioButton radioButton = (RadioButton) view;
            radioButton.setText(urlKeyValue.name);
            // Each button gets a fresh id so the group can tell the buttons apart and the listener
            // can find the checked one by id.
            radioButton.setId(View.generateViewId());
            if (versionName.equals(urlKeyValue.name)) {
                mUrlText.setText("URL：" + urlKeyValue.Url);
            }
            // Checking happens before the listener is attached below, so marking the current entry
            // does not itself trigger a switch.
            radioButton.setChecked(versionName.equals(urlKeyValue.name));
            radioGroup.addView(view);
        }

        // Picking an entry applies its URL, persists its name for init to read, shows a notice,
        // and ends the process five seconds later.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton button = group.findViewById(checkedId);
                String name = button.getText().toString();
                BaseApi.BaseUrl.setUrl(name);
                mUrlText.setText(BaseApi.BaseUrl.getUrl(name));
                SharedPreferencesUtil.getInstance(ProfileActivity.this).
                        putSP("sp_version_name", name);
                Toast.makeText(ProfileActivity.this, "环境切换成功，APP将自动关闭，请重启APP", Toast.LENGTH_LONG).show();
                // The delayed exit is posted on the title view, so it runs on the main thread
                // after 5000 ms.
                ProfileActivity.this.findViewById(R.id.tv_pf_title).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                }, 5000);
            }
        });
    }

    /**
     * Start time of the current title press; 0 means no press is in progress, which makes
     * ACTION_MOVE ignore events.
     */
    long downTime = 0;
    /**
     * Hold time in milliseconds required before the title press opens the switch dialog.
     */
    final long pressTime = 5000;
    /**
     * Counts taps on the version label in the current quick sequence, while time records when the
     * last tap happened.
     */
    int count = 0;
    long time = 0;
    /**
     * Number of counted taps that must come before the enabling tap; init sets it per environment.
     */
    int maxCount = 5;

    private void init() {
        String versionName = SharedPreferencesUtil.getInstance(this).getSP("sp_version_name");
        // The stored environment name wins, and when none is stored the build version name is
        // used. Any name containing "prod" raises the limit to Integer.MAX_VALUE, so the tap
        // sequence cannot realistically enable dev mode there.
        if ((versionName.isEmpty() ? App.getApp().getBuildVersionName() : versionName).contains("prod")) {
            maxCount = Integer.MAX_VALUE;
        } else {
            maxCount = 5;
        }

        findViewById(R.id.tv_pf_version_value).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap within 2000 ms of the previous one continues the sequence; otherwise the
                // count restarts at 1. With maxCount 5, tap 1 sets count to 1 and taps 2 to 5
                // raise it to 5. The sixth quick tap finds count >= 5, enables dev mode and resets
                // count and time.
                if ((System.currentTimeMillis() - time) < 2000) {
                    if (count >= maxCount) {
                        showToastMessage("开发模式已开启");
                        isDevMode = true;
                        count = 0;
                        time = 0;
                    } else {
                        count++;
                    }
                } else {
                    count = 1;
                }
                time = System.currentTimeMillis();
            }
        });


        findViewById(R.id.tv_pf_title).setOnTouchListener(new View.OnTouchListener() {
            // Position at ACTION_DOWN, compared on each move to check the finger stayed within
            // TOUCH_MAX pixels on both axes.
            private int mLastMotionX, mLastMotionY;
            private int TOUCH_MAX = 50;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastMotionX = x;
                        mLastMotionY = y;
                        downTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Releasing cancels the pending long press.
                        downTime = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (downTime == 0) {
                            return false;
                        }

                        // long press without moving opens the URL switch dialog
                        if (Math.abs(mLastMotionX - x) < TOUCH_MAX
                                && Math.abs(mLastMotionY - y) < TOUCH_MAX
                                && System.currentTimeMillis() - downTime > pressTime) {
                            // Reset so later move events of the same press do not open the dialog
                            // again.
                            downTime = 0;
                            switchUrl();
                            return false;
                        }
                        break;
                }
                // Returning true consumes the press, so the following move and up events keep
                // arriving at this listener.
                return true;
            }
        });

        //返回
        addDisposable(
                RxViewEx
                        .clicks(findViewById(R.id.iv_pf_return))
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(o -> finish())
        );

        //修改密码
        addDisposable(
                RxViewEx
                        .clicks(findViewById(R.id.cl_pf_pwd))
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(
                                (v) -> {
                                    // Opening the password screen requires a connection; without
                                    // one, an error dialog is shown and nothing starts.
                                    if (!NetworkUtils.isNetworkConnected(context())) {
                                        showNetworkErrorDialog();
                                        return;
                                    }
                                    startActivity(new Intent(this, ChangePasswordActivity.class));
                                })
        );

        //登出
        addDisposable(
                RxViewEx
                        .clicks(findViewById(R.id.btn_exit))
                        .compose(provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                        .subscribe(
                                o -> showLogoutDlg())
        );

        //显示用户账户信息
        Object object = CacheUtils.getInstance().get("user");
        // The cached object is used only if it is a User; otherwise the account text stays as the
        // layout defines it.
        if (object instanceof LoginResponse.Body.User) {
            LoginResponse.Body.User user = (LoginResponse.Body.User) object;
            TextView textView = findViewById(R.id.tv_account);
            // The account is formatted into an HTML string resource, so markup in that resource is
            // rendered.
            textView.setText(Html.fromHtml(String.format(getString(R.string.profile_account), user.getAccount())));
        }

        //显示版本号
        PackageManager pm = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(this.getPackageName(), 0);
            String versionInfo = info.versionName;
            TextView versionView = (TextView) findViewById(R.id.tv_pf_version_value);
            String versionName1 = SharedPreferencesUtil.getInstance(this).getSP("sp_version_name");
            // With no stored environment name, the package version name is shown with underscores
            // as spaces, so "a_b-1.0" becomes "a b-1.0". Otherwise the label is the stored name
            // plus the second hyphen-separated part: stored "x_y" with version "a_b-1.0" shows "x
            // y-1.0".
            if (versionName1.isEmpty()) {
                versionView.setText(versionInfo.replaceAll("_", " "));
            } else {
                versionView.setText((versionName1 + "-" + versionInfo.split("-")[1]).replaceAll("_", " "));
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "init: exception" + e);
        }
    }

    @Override
    public Context context() {
        // Returns the application context rather than the activity, so callers get a context not
        // tied to this screen.
        return getApplicationContext();
    }

    @Override
    public void showError(String errorMessage) {
        showToastMessage(errorMessage);
    }


    @Override
    public void logout() {
        // Clears the launcher badge count before leaving.
        ShortcutBadger.applyCount(App.getApp(), 0);
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK with NEW_TASK removes every activity in the task, so back from the login
        // screen cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 显示登出对话框
     */
    public void showLogoutDlg() {
        // Stored in logoutDlg so the handlers set up in initLogoutDlg can dismiss it.
        logoutDlg =
                CenterDialog.create(getSupportFragmentManager()).setViewListener(this::initLogoutDlg)
                        .setLayoutRes(R.layout.dialog_logout).setDimAmount(0.5f)
                        .setTag("LogoutDlg").show();
    }

    /**
     * Wires the logout dialog's buttons; these subscriptions use bindToLifecycle rather than the
     * ON_DESTROY binding used for the screen buttons.
     */
    private void initLogoutDlg(View v) {
        TextView cancel = v.findViewById(R.id.tv_logout_cancel);
        addDisposable(
                RxViewEx
                        .clicks(cancel)
                        .compose(provider.bindToLifecycle())
                        .subscribe(
                                o -> {
                                    if (logoutDlg != null) {
                                        logoutDlg.dismiss();
                                    }
                                }));

        TextView confirm = v.findViewById(R.id.tv_logout_confirm);
        addDisposable(
                RxViewEx
                        .clicks(confirm)
                        .compose(provider.bindToLifecycle())
                        .subscribe(
                                o -> {
                                    // Confirm dismisses the dialog first and then asks the
                                    // presenter to log out; when no dialog is stored, nothing
                                    // happens.
                                    if (logoutDlg != null) {
                                        logoutDlg.dismiss();
                                        if (profilePresenter != null) {
                                            profilePresenter.logout();
                                        }
                                    }
                                }));
    }
}
