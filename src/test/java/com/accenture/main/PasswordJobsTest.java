/*
 * Robolectric tests of the password jobs that start from login or from Profile. Each child screen
 * is built from the intent its parent started for a result. When the child finishes,
 * sentDialogAfter checks RESULT_OK, delivers it to login and waits for login's success dialog. The
 * rule checks type a pair of fields and expect the confirm button to stay off, with a given toast
 * or with none. Each test ends by logging in with the new password, or by checking that the screen
 * stayed open on an error.
 */
package com.accenture.main;

import static com.accenture.main.StartAndLoginTest.dialog;
import static com.accenture.main.StartAndLoginTest.login;
import static com.accenture.main.TestSupport.await;
import static com.accenture.main.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import com.accenture.main.presentation.view.activity.ChangePasswordActivity;
import com.accenture.main.presentation.view.activity.ExpireActivity;
import com.accenture.main.presentation.view.activity.ForgetPwdActivity;
import com.accenture.main.presentation.view.activity.LoginActivity;
import com.accenture.main.presentation.view.activity.ModifyPasswordActivity;
import com.accenture.main.presentation.view.activity.ProfileActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Forgot password, expired account, forced password reset and changing the password from Profile. */
@RunWith(AppTestRunner.class)
public class PasswordJobsTest {

    /**
     * A mismatched account and email give the 账号与邮箱不匹配 toast and keep the screen open. The
     * matching pair finishes it, and login then shows the send-success text.
     */
    @Test public void forgotPasswordSendsMailAndLoginSaysSo() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget).performClick();
        ShadowActivity.IntentForResult started = await(() -> Shadows.shadowOf(login).getNextStartedActivityForResult());
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, started.intent).setup().get();
        fill(forget, R.id.et_account, "dealer1", R.id.et_email, "nobody@example.com");
        forget.findViewById(R.id.btn_find).performClick();
        await(() -> "账号与邮箱不匹配".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forget.isFinishing());
        fill(forget, R.id.et_account, "dealer1", R.id.et_email, "dealer1@example.com");
        forget.findViewById(R.id.btn_find).performClick();
        sentDialogAfter(login, started.intent, forget, R.string.login_send_success);
    }

    /**
     * Logging in with the expired account starts ExpireActivity for a result. Its send button is
     * off until both fields are filled.
     */
    @Test public void expiredAccountSendsMailFromItsScreen() throws Exception {
        LoginActivity login = login("expired", "Audit#2024");
        ShadowActivity.IntentForResult started = await(() -> Shadows.shadowOf(login).getNextStartedActivityForResult());
        ExpireActivity expire = Robolectric.buildActivity(ExpireActivity.class, started.intent).setup().get();
        assertFalse(expire.findViewById(R.id.btn_send).isEnabled());
        fill(expire, R.id.et_account, "expired", R.id.et_email, "expired@example.com");
        expire.findViewById(R.id.btn_send).performClick();
        sentDialogAfter(login, started.intent, expire, R.string.login_send_success);
    }

    /**
     * The new password is checked for length, for a matching confirmation and for enough character
     * classes. The accepted password then logs the account into the auditor home.
     */
    @Test public void forcedResetKeepsTheRulesAndTheNewPasswordLogsIn() throws Exception {
        LoginActivity login = login("newcomer", "Start#2024");
        ShadowActivity.IntentForResult started = await(() -> Shadows.shadowOf(login).getNextStartedActivityForResult());
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class, started.intent).setup().get();
        int button = R.id.btn_mp_confirm;
        // A 7-character and an 18-character password both leave the button off and show no toast.
        assertRule(modify, button, R.id.et_mp_new, "Abc#123", R.id.et_mp_confirm, "Abc#123", null);   // 7 characters
        assertRule(modify, button, R.id.et_mp_new, "Abc#12345678901234", R.id.et_mp_confirm, "Abc#12345678901234", null);   // 18
        // Abc#1234 and Abc#1235 differ in their last character, so modify_error_diff is the
        // expected toast.
        assertRule(modify, button, R.id.et_mp_new, "Abc#1234", R.id.et_mp_confirm, "Abc#1235", modify.getString(R.string.modify_error_diff));
        fill(modify, R.id.et_mp_new, "abc#1234", R.id.et_mp_confirm, "abc#1234");   // lower, digit, symbol: 3 classes
        assertTrue(modify.findViewById(button).isEnabled());
        // abcd1234 has lower-case letters and digits only, two classes, so modify_error_security
        // is shown and the button stays off.
        assertRule(modify, button, R.id.et_mp_new, "abcd1234", R.id.et_mp_confirm, "abcd1234", modify.getString(R.string.modify_error_security));
        fill(modify, R.id.et_mp_new, "New#Pass2025", R.id.et_mp_confirm, "New#Pass2025");
        modify.findViewById(button).performClick();
        sentDialogAfter(login, started.intent, modify, R.string.login_modify_success);
        assertEquals(com.accenture.auditor.presentation.view.activity.HomeActivity.class.getName(),
                TestSupport.logIn("newcomer", "New#Pass2025").getComponent().getClassName());
    }

    /**
     * The password is changed from Profile. A new password equal to the old one is refused with a
     * toast, and a wrong old password is refused by the server. With the right old password, the
     * screen finishes and the new password logs in.
     */
    @Test public void changePasswordFromProfile() throws Exception {
        Activity home = TestSupport.home("auditor1", "Audit#2024", com.accenture.auditor.presentation.view.activity.HomeActivity.class);
        home.findViewById(R.id.ll_mine).performClick();
        Intent profileIntent = await(() -> Shadows.shadowOf(home).getNextStartedActivity());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, profileIntent).setup().get();
        profile.findViewById(R.id.cl_pf_pwd).performClick();
        Intent next = await(() -> Shadows.shadowOf(profile).getNextStartedActivity());
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
        ((EditText) change.findViewById(R.id.et_cp_old)).setText("Audit#2024");
        assertRule(change, R.id.btn_mp_confirm, R.id.et_cp_new, "Audit#2024", R.id.et_cp_confirm, "Audit#2024", change.getString(R.string.modify_error_same));
        ((EditText) change.findViewById(R.id.et_cp_old)).setText("Wrong#2024");
        fill(change, R.id.et_cp_new, "Audit#2025", R.id.et_cp_confirm, "Audit#2025");
        change.findViewById(R.id.btn_mp_confirm).performClick();
        await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        ((EditText) change.findViewById(R.id.et_cp_old)).setText("Audit#2024");
        change.findViewById(R.id.btn_mp_confirm).performClick();
        await(change::isFinishing);
        assertEquals(com.accenture.auditor.presentation.view.activity.HomeActivity.class.getName(),
                TestSupport.logIn("auditor1", "Audit#2025").getComponent().getClassName());
    }

    /**
     * The first field is set before the second, so the latest check runs with both fields filled;
     * assertRule reads the toast only after both are set.
     */
    static void fill(Activity a, int first, String firstText, int second, String secondText) {
        ((EditText) a.findViewById(first)).setText(firstText);
        ((EditText) a.findViewById(second)).setText(secondText);
    }

    /** Types a pair: the button stays off, with {@code tip} as the only toast (none when null). */
    private static void assertRule(Activity a, int button, int first, String firstText, int second, String secondText, String tip) {
        // Clearing earlier toasts means a null latest toast really shows that this pair produced
        // none.
        ShadowToast.reset();
        fill(a, first, firstText, second, secondText);
        assertFalse(a.findViewById(button).isEnabled());
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
    }

    /** The child screen finishes with RESULT_OK, and login, given the result, shows {@code text} in its success dialog. */
    static void sentDialogAfter(LoginActivity login, Intent request, Activity child, int text) throws Exception {
        // The child must finish with RESULT_OK. That result is passed to login with the same
        // request intent, because Robolectric does not deliver it. Login's SuccessDlg is then
        // awaited with the given string.
        await(child::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(child).getResultCode());
        Shadows.shadowOf(login).receiveResult(request, Activity.RESULT_OK, null);
        await(() -> dialog(login, "SuccessDlg") != null && shows(dialog(login, "SuccessDlg"), RuntimeEnvironment.getApplication().getString(text)));
    }
}
