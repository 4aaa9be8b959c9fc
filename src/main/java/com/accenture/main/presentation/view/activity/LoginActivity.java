/*
 * Login screen that reads the last signed-in account from the local database, prefills the name
 * field with it, and sends name, password and the JPush registration ID to LoginPresenter. RxJava
 * streams keep the login button's enabled state in step with both fields and handle the eye
 * toggle, login and forgot-password clicks. The LoginView methods handle outcomes: goHome picks
 * one of three home activities by user role, and showError maps result codes to dialogs, toasts or
 * the expire and modify-password screens. onActivityResult shows a success dialog when those
 * screens return RESULT_OK. An update check starts in onCreate, and showUpdateDlg shows a
 * non-cancelable dialog that opens the given link.
 */
package com.accenture.main.presentation.view.activity;

import static androidx.lifecycle.Lifecycle.Event.ON_DESTROY;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.accenture.auditor.presentation.view.activity.BaseActivity;
import com.accenture.auditor.presentation.view.dialog.CenterDialog;
import com.accenture.common.SharedPreferencesUtil;
import com.accenture.common.db.BmwInfoDB;
import com.accenture.common.domain.entiry.response.BaseResponse;
import com.accenture.common.domain.entiry.response.LoginResponse;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.common.presentation.util.RxViewEx;
import com.accenture.main.BuildConfig;
import com.accenture.main.R;
import com.accenture.main.presentation.presenter.LoginPresenter;
import com.accenture.main.presentation.presenter.UpdatePresenter;
import com.accenture.main.presentation.view.LoginView;
import com.accenture.main.presentation.view.service.ClearCacheService;
import com.accenture.osp.presentation.view.activity.HomeActivity;
import com.jakewharton.rxbinding4.widget.RxTextView;
import com.jakewharton.rxbinding4.widget.TextViewEditorActionEvent;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import me.leolin.shortcutbadger.ShortcutBadger;
import me.shaohui.bottomdialog.BaseBottomDialog;

public class LoginActivity extends BaseActivity implements LoginView {

    private static final String TAG = "LoginActivity";
    static {
        LogUtils.setDebug(TAG, true);
    }

    private LoginPresenter loginPresenter;
    private BaseBottomDialog modifyPwdDlg;
    private BaseBottomDialog updateDlg;
    private UpdatePresenter updatePresenter;

    private static final String SEE = "see";
    private static final String HIDE = "hide";

    /**
     * Account of the last user, read from the local database in onCreate; an empty value skips
     * both the prefill in init and the other-user cache clear in goHome.
     */
    private String prevLoginUser = "";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the
     * forgot-password and expire results share one success message.
     */
    private static final int REQUEST_FORGET_PWD = 0x100;
    private static final int REQUEST_EXPIRE = 0x300;
    private static final int REQUEST_MODIFY_PWD = 0x200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Resets the launcher icon badge count to zero.
        ShortcutBadger.applyCount(getApplicationContext(), 0);

        loginPresenter = new LoginPresenter(this, provider);
        updatePresenter = new UpdatePresenter(this, provider);
        // Registering both presenters as lifecycle observers lets them receive this activity's
        // lifecycle events.
        getLifecycle().addObserver(loginPresenter);
        getLifecycle().addObserver(updatePresenter);

        // The timer stays off on the login screen and is turned back on in goHome only once a home
        // activity is started.
        ContextUtils.getInstance().setTimerEnabled(false);

        // open db & get latest login user before login
        CacheUtils.getInstance();
        // open() must come before getLoginUser(), and init() below needs prevLoginUser already
        // set, so this read has to happen before init().
        CacheUtils.mBmwInfoDB = new BmwInfoDB(this);
        CacheUtils.getInstance();
        CacheUtils.mBmwInfoDB.open();
        prevLoginUser = CacheUtils.mBmwInfoDB.mReport.getLoginUser();

        init();
        UpdateCheck();
    }

    @Override
    protected void onResume() {
        super.onResume();
        int retStatusCode = BaseResponse.getReloginCode();
        // A 403 relogin code shows the multi-user message; the dialog is posted to this thread's
        // looper, so it appears after onResume has returned.
        if (403 == retStatusCode) {
            new Handler().post(() -> showErrorDialog(getString(R.string.login_multi_user)));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // hide the soft keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View view = getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void init() {
        // A BehaviorSubject keeps the latest text, so the combineLatest below, subscribed later,
        // still receives the current value of both fields at once.
        BehaviorSubject<String> nameSubject = BehaviorSubject.create();
        EditText etName = findViewById(R.id.et_name);
        CacheUtils.getInstance().getToken();
        // textChanges emits the current text on subscribe, so nameSubject first gets the empty
        // field and then the prefilled name when setText runs below.
        addDisposable(RxTextView.textChanges(etName)
                .compose(provider.bindUntilEvent(ON_DESTROY))
                .subscribe(name -> nameSubject.onNext(name.toString())));

        if(null != prevLoginUser && prevLoginUser.length() > 0){
            etName.setText(prevLoginUser);
            Button btnLogin = findViewById(R.id.btn_login);
            // This enable is provisional: when combineLatest subscribes below, both subjects
            // already hold values, so it recomputes the state at once from isValidLogin with the
            // prefilled name and the current password.
            btnLogin.setEnabled(true);
        }

        EditText etPwd = findViewById(R.id.et_pwd);
        BehaviorSubject<String> pwdSubject = BehaviorSubject.create();
        addDisposable(RxTextView.textChanges(etPwd)
                .compose(provider.bindUntilEvent(ON_DESTROY))
                .subscribe(pwd -> pwdSubject.onNext(pwd.toString())));
        // A keyboard submit goes through handleLogin; unlike the login button, this path does not
        // check connectivity or hide the keyboard.
        addDisposable(RxTextView.editorActionEvents(etPwd)
                .compose(provider.bindUntilEvent(ON_DESTROY))
                .subscribe(textViewEditorActionEvent -> handleLogin(etName, etPwd, textViewEditorActionEvent)));
        // The button's enabled state follows isValidLogin(name, password) on every change to
        // either field.
        addDisposable(Observable.combineLatest(nameSubject, pwdSubject, loginPresenter::isValidLogin)
                .compose(provider.bindUntilEvent(ON_DESTROY))
                .subscribe(enabled -> findViewById(R.id.btn_login).setEnabled(enabled)));

        ImageView ivEye = findViewById(R.id.iv_eye);
        // The tag holds the next action: SEE means a click reveals the password and sets HIDE,
        // while HIDE or any other string masks it and sets SEE. An icon with no String tag is
        // treated like SEE, so the first click reveals.
        addDisposable(RxViewEx.clicks(ivEye)
                .compose(provider.bindUntilEvent(ON_DESTROY))
                .subscribe(o -> {
                    Object tag = ivEye.getTag();
                    LogUtils.d(TAG, "init: tag=" + tag);
                    if (tag instanceof String) {
                        String eyeTag = (String)tag;
                        if (eyeTag.equals(SEE)) {
                            setEye(ivEye, R.drawable.eye_see, HIDE, etPwd);
                        } else {
                            setEye(ivEye, R.drawable.eye_hide, SEE, etPwd);
                        }
                    } else {
                        setEye(ivEye, R.drawable.eye_see, HIDE, etPwd);
                    }
                }));
        // When offline, login is refused with a dialog; otherwise the credentials are sent with
        // the JPush registration ID and the platform string "Android", and the keyboard is hidden
        // afterwards.
        addDisposable(RxViewEx.clicks(findViewById(R.id.btn_login))
                .compose(provider.bindUntilEvent(ON_DESTROY))
                .subscribe(any -> {
                    if (!NetworkUtils.isNetworkConnected(this)) {
                        showNetworkErrorDialog();
                        return;
                    }
                    String registrationID = JPushInterface.getRegistrationID(this);
                    LogUtils.d(TAG, registrationID);
                    loginPresenter.login(etName.getText().toString(), etPwd.getText().toString(), registrationID, "Android");
                    // hide the soft keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(etPwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }));
        addDisposable(RxViewEx.clicks(findViewById(R.id.tv_forget))
                .compose(provider.bindUntilEvent(ON_DESTROY))
                .subscribe(any -> {
                    if (loginPresenter != null) {
                        loginPresenter.forgetPassword();
                    }
                }));

        // Display version
        String appVersionName = BuildConfig.VERSION_NAME;
        String versionNumber = String.valueOf(BuildConfig.VERSION_CODE);
        // A stored version name takes precedence over the build's; when the stored value is empty,
        // VERSION_NAME is used unchanged.
        String versionName = SharedPreferencesUtil.getInstance(this).getSP("sp_version_name");
        if (!versionName.isEmpty()) {
            // With a stored name such as "uat_x" and the build's "uat-1.5.75", split("-")[1] gives
            // "1.5.75", so the result is "uat x-1.5.75" after underscores become spaces. The
            // build's name must keep a '-' or index 1 throws.
            String versionCode = appVersionName.split("-")[1];
            versionName += "-" + versionCode;
            versionName = versionName.replaceAll("_", " ");
        } else {
            versionName = appVersionName;
        }
        // Everything up to and including the first '-' is the environment label and the rest is
        // the version: "uat x-1.5.75" gives env "uat x-" and ver "1.5.75", so the text reads
        // "Environment:uat x-production". With no '-', indexOf returns -1, env becomes empty and
        // ver is the whole string.
        String env = versionName.substring(0, versionName.indexOf('-') + 1);
        String ver = versionName.substring(versionName.indexOf('-') + 1);
        ((TextView) findViewById(R.id.tv_version)).setText("Version:" + ver + "(" + versionNumber + ") Environment:" + env + "production");
    }

    /**
     * Only IME_ACTION_DONE does anything; other action IDs are logged and ignored. An empty name
     * or password shows the login tip toast instead of calling the presenter.
     */
    private void handleLogin(EditText name, EditText pwd, TextViewEditorActionEvent textViewEditorActionEvent) {
        KeyEvent keyEvent = textViewEditorActionEvent.getKeyEvent();
        int actionId = textViewEditorActionEvent.getActionId();
        LogUtils.d(TAG, "init pwd: keyEvent=" + keyEvent + ", actionId=" + actionId);
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            String nameStr = name.getText().toString();
            String pwdStr = pwd.getText().toString();
            LogUtils.d(TAG, "init pwd: nameStr=" + nameStr);
            if (TextUtils.isEmpty(nameStr) || TextUtils.isEmpty(pwdStr)) {
                LogUtils.d(TAG, "init pwd: invalid");
                Toast.makeText(LoginActivity.this, R.string.login_tip, Toast.LENGTH_SHORT).show();
            } else {
                String registrationID = JPushInterface.getRegistrationID(this);
                LogUtils.d(TAG, registrationID);
                loginPresenter.login(nameStr, pwdStr, registrationID, "Android");
            }
        }
    }

    /**
     * The input type is chosen from the drawable, not the tag: eye_see gives a visible-password
     * field and any other drawable a masked one. setInputType replaces the whole type, so the text
     * class and no-suggestions flags are set again on each call.
     */
    private void setEye(ImageView ivEye, int resId, String tag, EditText etPwd) {
        ivEye.setImageDrawable(getDrawable(resId));
        ivEye.setTag(tag);
        etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | (R.drawable.eye_see == resId  ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
    }

    /**
     * Called once from onCreate, passing the platform string "android" to the update presenter.
     */
    public void UpdateCheck(){
        updatePresenter.Update("android");
    }

    @Override
    public void goHome() {
        // Navigation happens only when a LoginResponse.Body.User is cached under "user"; any other
        // value, including none, leaves this screen open.
        Object userObj = CacheUtils.getInstance().get("user");
        if (userObj instanceof LoginResponse.Body.User) {
            LoginResponse.Body.User user = (LoginResponse.Body.User) userObj;

            if(!TextUtils.isEmpty(prevLoginUser) && user != null) {
                String loginUser = user.getAccount();
                // Accounts are compared case-insensitively, so "ABC" and "abc" count as the same
                // user and the cache is kept.
                if (!loginUser.equalsIgnoreCase(prevLoginUser)) {
                    LogUtils.d(TAG, "goHome: ClearDbForOtherUser " + loginUser + "!=" + prevLoginUser);

                    // clear cached data of the other user
                    startService(new Intent(this, ClearCacheService.class));
                }
            }

            int intValue = user.getRole();
            LogUtils.d(TAG, "goHome: role=" + intValue);
            Intent intent = null;
            // Role 1 opens the dealer home, role 2 the auditor home and role 3 the osp
            // HomeActivity. Any other role starts nothing, but finish() still runs and closes this
            // screen.
            switch (intValue) {
                case 1:
                    intent = new Intent(this, com.accenture.dealer.presentation.view.activity.HomeActivity.class);
                    break;
                case 2:
                    intent = new Intent(this, com.accenture.auditor.presentation.view.activity.HomeActivity.class);
                    break;
                case 3:
                    intent = new Intent(this, HomeActivity.class);
                    break;
                default:
            }

            if (intent != null) {
                // The safe-box flag is cached and the timer restarted only when a home activity is
                // actually started.
                CacheUtils.getInstance().put("hasbindsafebox", user.getBindSafeBox());
                startActivity(intent);
                ContextUtils.getInstance().setTimerEnabled(true);
                ContextUtils.getInstance().startTimer();
            }
            finish();
        }
    }

    @Override
    public void showError(int code, String msg) {
        LogUtils.d(TAG, "showError() called with: code = [" + code + "], msg = [" + msg + "]");
        // Codes 210 to 213 show fixed messages, 204 and 205 show msg in a dialog, 203 and 201 open
        // a screen for a result, and 206 first asks through a dialog. Any other code shows msg as
        // a toast.
        switch (code) {
            case 210:
                showErrorDialog(getString(R.string.login_dcm_exit));
                break;
            case 211:
                showErrorDialog(getString(R.string.login_dcm_tip));
                break;
            case 212:
            case 213:
                showErrorDialog(getString(R.string.login_inactive));
                break;
            case 204:
            case 205:
                showErrorDialog(msg);
                break;
            case 203:
                startActivityForResult(new Intent(getApplicationContext(), ExpireActivity.class), REQUEST_EXPIRE);
                break;
            case 206:
                showModifyPasswordDlg();
                break;
            case 201:
                // forward to ModifyPasswordActivity
                startActivityForResult(new Intent(getApplicationContext(), ModifyPasswordActivity.class), REQUEST_MODIFY_PWD);
                break;
            default:
                showToastMessage(msg);
        }
    }

    @Override
    public void forgetPassword() {
        startActivityForResult(new Intent(this, ForgetPwdActivity.class), REQUEST_FORGET_PWD);
    }

    @Override
    public void showUpdateDlg(String strurl) {
        // The URL is kept in the cache because the click handler in initUpdateDlg reads it back
        // from there.
        CacheUtils.getInstance().put("updateurl",strurl);
        updateDlg = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(view -> initUpdateDlg(view))
                .setLayoutRes(R.layout.dialog_update)
                .setDimAmount(0.5F)
                .setTag("updateDlg")
                .show();
        // Being non-cancelable, back presses and outside taps cannot dismiss the dialog; its only
        // wired action opens the update link.
        updateDlg.setCancelable(false);
    }
    private void initUpdateDlg(View view) {
        addDisposable(RxViewEx.clicks(view.findViewById(R.id.tv_go_update))
                .compose(provider.bindToLifecycle())
                .subscribe(v -> {
                    if (loginPresenter == null) {
                        return;
                    }
                    String strurl = (String) CacheUtils.getInstance().get("updateurl");
                    // Opens the link with ACTION_VIEW; nothing here dismisses the dialog
                    // afterwards.
                    openBrower(strurl);
                }));
    }
    protected void openBrower(String strurl) {
        Uri uri = Uri.parse(strurl);
        Intent it = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(it);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // The request code picks the success text; any result other than RESULT_OK shows no
        // dialog.
        if (REQUEST_FORGET_PWD == requestCode || REQUEST_EXPIRE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                showSuccessDlg(getString(R.string.login_send_success));
            }
        } else if (REQUEST_MODIFY_PWD == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                showSuccessDlg(getString(R.string.login_modify_success));
            } else {
                LogUtils.d(TAG, "onActivityResult: resultCode=" + resultCode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showSuccessDlg(String text) {
        LogUtils.d(TAG, "showSendSuccessDlg: ");
        // Posted rather than shown directly, so the dialog is built after the current callback
        // returns.
        new Handler().post(() -> CenterDialog.create(getSupportFragmentManager())
                .setViewListener(view -> initSuccessDlg(view, text))
                .setLayoutRes(R.layout.dialog_forget_pwd_success)
                .setDimAmount(0.5F)
                .setTag("SuccessDlg")
                .show());
    }

    private void initSuccessDlg(View view, String text) {
        TextView loginPwdSuccessTv = view.findViewById(R.id.tv_fp_text);
        loginPwdSuccessTv.setText(text);
    }

    public void showModifyPasswordDlg() {
        // Kept in modifyPwdDlg so the dialog's own buttons can dismiss it.
        modifyPwdDlg = CenterDialog.create(getSupportFragmentManager())
                .setViewListener(view -> initModifyPasswordDlg(view))
                .setLayoutRes(R.layout.dialog_change_pwd)
                .setDimAmount(0.5F)
                .setTag("ModifyPasswordDlg")
                .show();
    }

    /**
     * Cancel dismisses the dialog and goes straight to goHome, entering the app without changing
     * the password.
     */
    private void initModifyPasswordDlg(View view) {
        addDisposable(RxViewEx.clicks(view.findViewById(R.id.tv_chg_cancel))
                .compose(provider.bindToLifecycle())
                .subscribe(any -> {
                    if (loginPresenter == null) {
                        return;
                    }
                    if (modifyPwdDlg != null) {
                        modifyPwdDlg.dismiss();
                    }
                    goHome();
                }));
        // Confirm acts only when modifyPwdDlg is set; it dismisses the dialog first, so when
        // offline only the network dialog remains on screen.
        addDisposable(RxViewEx.clicks(view.findViewById(R.id.tv_chg_confirm))
                .compose(provider.bindToLifecycle())
                .subscribe(o -> {
                    if (modifyPwdDlg != null) {
                        modifyPwdDlg.dismiss();
                        if (!NetworkUtils.isNetworkConnected(this)) {
                            showNetworkErrorDialog();
                            return;
                        }

                        // forward to ModifyPasswordActivity
                        startActivityForResult(new Intent(getApplicationContext(),
                                ModifyPasswordActivity.class), REQUEST_MODIFY_PWD);
                    }
                }));
    }

    /**
     * Each call builds a new dialog and initErrorDialog fills in the given text.
     */
    private void showErrorDialog(String text) {
        CenterDialog.create(getSupportFragmentManager())
                .setViewListener(view -> initErrorDialog(view, text))
                .setLayoutRes(R.layout.dialog_login_error)
                .setDimAmount(0.5F)
                .setTag("ErrorDialog")
                .show();
    }

    private void initErrorDialog(View view, String text) {
        TextView loginPwdSuccessTv = view.findViewById(R.id.tv_le_text);
        loginPwdSuccessTv.setText(text);
    }
}
