/*
 * Drives the profile screen the way a dealer reaches it. profile() logs in through
 * TestSupport.home, taps the "mine" entry on the dealer home, and builds ProfileActivity from the
 * intent that tap started. The first test checks the account and version text, then unlocks the
 * hidden environment switch by tapping the version six times. It opens the URL chooser with a long
 * press on the title and picks "dev". The second test confirms logout and follows the started
 * login screen. Both tests use TestSupport.await to poll for asynchronous results such as dialogs
 * and started intents.
 */
package com.accenture.main;

import static com.accenture.main.StartAndLoginTest.dialog;
import static com.accenture.main.TestSupport.await;
import static com.accenture.main.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.accenture.common.SharedPreferencesUtil;
import com.accenture.common.data.net.BaseApi;
import com.accenture.main.presentation.view.activity.LoginActivity;
import com.accenture.main.presentation.view.activity.ProfileActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Profile (account, version, hidden environment switch) and logout. */
@RunWith(AppTestRunner.class)
public class ProfileTest {

    @Test public void profileShowsAccountAndVersionAndSwitchesEnvironment() throws Exception {
        ProfileActivity profile = profile();
        assertTrue(shows(profile, "账号：dealer1"));
        assertTrue(shows(profile, "uat-1.5.75"));
        View version = profile.findViewById(R.id.tv_pf_version_value);
        // Six taps make the screen toast that developer mode is on, and the toast is asserted
        // right after.
        for (int k = 0; k < 6; k++) version.performClick();
        assertEquals("开发模式已开启", ShadowToast.getTextOfLatestToast());
        View title = profile.findViewById(R.id.tv_pf_title);
        // A press on the title followed, more than five seconds later, by a move event opens the
        // environment dialog. The coordinates only need to stay inside the view.
        title.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(5100);   // the screen times the press with System.currentTimeMillis, the wall clock
        title.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 12, 12, 0));
        // The chooser is shown under the "LogoutDlg" tag, which is also the tag of the logout
        // confirmation, so the shared dialog helper finds either one.
        RadioGroup group = await(() -> dialog(profile, "LogoutDlg")).findViewById(R.id.currentUrlGroup);
        // There is one radio button per entry of BaseApi.BaseUrl.allConfig, in the same order.
        // Only the one named "uat" starts checked, matching the "uat-1.5.75" version text.
        assertEquals(BaseApi.BaseUrl.allConfig.length, group.getChildCount());
        RadioButton dev = null;
        for (int k = 0; k < group.getChildCount(); k++) {
            RadioButton b = (RadioButton) group.getChildAt(k);
            assertEquals(BaseApi.BaseUrl.allConfig[k].name, b.getText().toString());
            assertEquals(b.getText().toString().equals("uat"), b.isChecked());
            if (b.getText().toString().equals("dev")) dev = b;
        }
        dev.performClick();   // the app then exits after 5 s: the test ends before the looper gets there
        // Picking an environment stores its name under "sp_version_name" and changes the private
        // static API_BASE_URL, which is read here by reflection.
        assertEquals("dev", SharedPreferencesUtil.getInstance(profile).getSP("sp_version_name"));
        java.lang.reflect.Field url = BaseApi.BaseUrl.class.getDeclaredField("API_BASE_URL");
        url.setAccessible(true);
        assertEquals(BaseApi.BaseUrl.devValue.Url, url.get(null));
    }

    @Test public void logoutClearsTheSessionAndReturnsToLogin() throws Exception {
        ProfileActivity profile = profile();
        profile.findViewById(R.id.btn_exit).performClick();
        // The session is cleared by tapping confirm inside the logout dialog, not by the exit
        // button alone.
        await(() -> dialog(profile, "LogoutDlg")).findViewById(R.id.tv_logout_confirm).performClick();
        Intent next = await(() -> {
            Intent i = Shadows.shadowOf(profile).getNextStartedActivity();
            return i == null || i.getComponent() == null ? null : i;   // skips the login action of screens left from earlier tests
        });
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // After logout, the saved token and user both read back as empty strings rather than null.
        assertEquals("", SharedPreferencesUtil.getInstance(profile).getSP("sp_token"));
        assertEquals("", SharedPreferencesUtil.getInstance(profile).getSP("sp_user"));
    }

    /** Dealer home → "mine" → Profile, as the user reaches it. */
    private static ProfileActivity profile() throws Exception {
        // The home is built with the dealer account, which is why the profile shows "dealer1".
        Activity home = TestSupport.home("dealer1", "Dealer#2024", com.accenture.dealer.presentation.view.activity.HomeActivity.class);
        home.findViewById(R.id.ll_mine).performClick();
        Intent intent = await(() -> Shadows.shadowOf(home).getNextStartedActivity());
        // The home starts the profile by an action string, so the action is checked before the
        // activity is built from that same intent.
        assertEquals("com.accenture.main.profile", intent.getAction());
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }
}
