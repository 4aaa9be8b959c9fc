/*
 * Covers where the app starts and how the login screen answers each server outcome. Most tests
 * build SplashActivity or LoginActivity and drive it through login(), which fills name and
 * password and taps login. They then await either a dialog found by tag through dialog() or the
 * next started activity. Backend.setAccountState and Backend.setVersion set the fake server's
 * answers before a screen is built. The saved token and user in SharedPreferencesUtil decide the
 * splash route. login() and dialog() are package-visible and reused by the other screen tests.
 */
package com.accenture.main;

import static com.accenture.main.TestSupport.await;
import static com.accenture.main.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.accenture.backend.Backend;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.main.presentation.view.activity.ExpireActivity;
import com.accenture.main.presentation.view.activity.LoginActivity;
import com.accenture.main.presentation.view.activity.ModifyPasswordActivity;
import com.accenture.main.presentation.view.activity.SplashActivity;
import com.accenture.main.presentation.view.service.ClearCacheService;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Start, login answers, the update check and another account's data being cleared. */
@RunWith(AppTestRunner.class)
public class StartAndLoginTest {

    @Test public void freshInstallStartsAtLogin() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With no saved session, the splash starts an intent that carries the login action rather
        // than a class, so the action is what gets compared.
        assertEquals("com.accenture.main.login", await(() -> Shadows.shadowOf(splash).getNextStartedActivity()).getAction());
    }

    @Test public void savedSessionStartsAtTheRolesHome() throws Exception {
        // logIn leaves a token and a user in preferences, and the splash then routes by the saved
        // role to the osp home.
        TestSupport.logIn("osp1", "Osp#2024");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = await(() -> Shadows.shadowOf(splash).getNextStartedActivity());
        assertEquals(com.accenture.osp.presentation.view.activity.HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test public void savedSessionOfAnUnknownRoleStartsAtLogin() throws Exception {
        com.accenture.common.SharedPreferencesUtil prefs = com.accenture.common.SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        prefs.putSP("sp_token", "t");
        // Role 4 matches no home, so even with a token present the splash falls back to login.
        prefs.putSP("sp_user", "{\"role\":4,\"account\":\"x\"}");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("com.accenture.main.login", await(() -> Shadows.shadowOf(splash).getNextStartedActivity()).getAction());
    }

    @Test public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = login("dealer1", "wrong#2024");
        // The dialog text is whatever the server returned for a wrong password. The null check
        // keeps shows from running before the dialog exists.
        await(() -> dialog(login, "ErrorDialog") != null && shows(dialog(login, "ErrorDialog"), "用户名或密码错误"));
    }

    @Test public void doneWithAnEmptyFieldShowsTheTip() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty, the login button starts disabled.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());   // an empty form
        ((EditText) login.findViewById(R.id.et_name)).setText("dealer1");
        ((EditText) login.findViewById(R.id.et_pwd)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The keyboard's Done action bypasses the disabled button. With the password still empty,
        // the screen toasts login_tip instead of sending a request.
        assertEquals(login.getString(R.string.login_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test public void accountStatesShowTheirDialogs() throws Exception {
        int[] codes = {210, 211, 212};   // 213 shares 212's branch, 204 shares 205's (wrong password)
        // tips[k] pairs with codes[k]. Each pass sets auditor2's state on the fake backend and
        // then builds a fresh login screen.
        int[] tips = {R.string.login_dcm_exit, R.string.login_dcm_tip, R.string.login_inactive};
        for (int k = 0; k < codes.length; k++) {
            Backend.setAccountState("auditor2", codes[k]);
            LoginActivity login = login("auditor2", "Audit#2024");
            // The text is read outside the lambda so the await below captures a local value that
            // never changes.
            String text = login.getString(tips[k]);
            await(() -> dialog(login, "ErrorDialog") != null && shows(dialog(login, "ErrorDialog"), text));
        }
    }

    @Test public void firstLoginAndExpiryOpenTheirScreens() throws Exception {
        LoginActivity first = login("newcomer", "Start#2024");
        // newcomer is sent to change the password and expired is sent to the expiry screen. Both
        // are matched by class name.
        assertEquals(ModifyPasswordActivity.class.getName(), await(() -> Shadows.shadowOf(first).getNextStartedActivity()).getComponent().getClassName());
        LoginActivity expired = login("expired", "Audit#2024");
        assertEquals(ExpireActivity.class.getName(), await(() -> Shadows.shadowOf(expired).getNextStartedActivity()).getComponent().getClassName());
    }

    @Test public void oldPasswordMayBeKeptAndTheUserGoesHome() throws Exception {
        LoginActivity login = login("oldpwd", "Audit#2024");
        View dlg = await(() -> dialog(login, "ModifyPasswordDlg"));
        // Cancel keeps the old password and continues into the auditor home.
        dlg.findViewById(R.id.tv_chg_cancel).performClick();
        Intent next = await(() -> Shadows.shadowOf(login).getNextStartedActivity());
        assertEquals(com.accenture.auditor.presentation.view.activity.HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test public void oldPasswordMayBeChangedAndTheNewOneLogsIn() throws Exception {
        LoginActivity login = login("oldpwd", "Audit#2024");
        // Confirm starts ModifyPasswordActivity, which is then built from that started intent.
        await(() -> dialog(login, "ModifyPasswordDlg")).findViewById(R.id.tv_chg_confirm).performClick();
        Intent next = await(() -> Shadows.shadowOf(login).getNextStartedActivity());
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class, next).setup().get();
        PasswordJobsTest.fill(modify, R.id.et_mp_new, "Fresh+Key77", R.id.et_mp_confirm, "Fresh+Key77");
        modify.findViewById(R.id.btn_mp_confirm).performClick();
        // PasswordJobsTest.sentDialogAfter waits for the success text. A fresh login with the new
        // password must then reach the auditor home, showing the backend stored it.
        PasswordJobsTest.sentDialogAfter(login, next, modify, R.string.login_modify_success);
        assertEquals(com.accenture.auditor.presentation.view.activity.HomeActivity.class.getName(),
                TestSupport.logIn("oldpwd", "Fresh+Key77").getComponent().getClassName());
    }

    @Test public void updateIsOfferedOnlyForANewerVersion() throws Exception {
        Backend.setVersion("1.4.80");
        LoginActivity older = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // About one second in 50 ms steps, real sleep plus looper time, lets the version answer
        // arrive. Version 1.4.80 must not bring up updateDlg.
        for (int k = 0; k < 20; k++) {   // the same or an older version: no dialog while the answer arrives
            Thread.sleep(50);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNull(older.getSupportFragmentManager().findFragmentByTag("updateDlg"));
        // With 1.6.0, the update dialog appears and cannot be cancelled.
        Backend.setVersion("1.6.0");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(() -> dialog(login, "updateDlg"));
        assertFalse(((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("updateDlg")).isCancelable());
    }

    @Test public void anotherAccountClearsThePreviousUsersData() throws Exception {
        Activity home = TestSupport.home("auditor1", "Audit#2024", com.accenture.auditor.presentation.view.activity.HomeActivity.class);
        await(() -> shows(home, "Beijing North Motors inventory"));
        // Once the auditor's home has loaded, the cached report belongs to auditor1.
        assertEquals("auditor1", CacheUtils.mBmwInfoDB.mReport.getLoginUser());
        // Logging in as a different account starts ClearCacheService, which is captured from the
        // application's started services.
        login("dealer1", "Dealer#2024");
        Intent service = await(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(ClearCacheService.class.getName(), service.getComponent().getClassName());
        // The recorded start is run by hand here. Only after it completes does the cached login
        // user become null.
        Robolectric.buildService(ClearCacheService.class, service).create().startCommand(0, 1);
        await(() -> CacheUtils.mBmwInfoDB.mReport.getLoginUser() == null);
    }

    static LoginActivity login(String name, String password) {
        // Built without an intent, like a fresh launch.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        // The tap returns at once, so callers await the resulting dialog or started activity.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** The view of the dialog shown under {@code tag}, or null. */
    static View dialog(FragmentActivity a, String tag) {
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment can outlive its closed dialog, so only a dialog that is showing counts.
        // Callers poll until the result is non-null.
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f.getView();
    }
}
