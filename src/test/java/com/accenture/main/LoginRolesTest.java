package com.accenture.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.accenture.main.presentation.view.activity.LoginActivity;
import java.time.Duration;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** Logs in through LoginActivity against the backend stand-in and reaches each role's home with its plans (stubs/backend/data.json). */
@RunWith(AppTestRunner.class)
public class LoginRolesTest {

    @Test public void dealerReachesDealerHomeWithReportToConfirm() throws Exception {
        logIn("dealer1", "Dealer#2024", com.accenture.dealer.presentation.view.activity.HomeActivity.class, "Beijing North Motors spot check");
    }

    @Test public void auditorReachesAuditorHomeWithTodaysPlan() throws Exception {
        logIn("auditor1", "Audit#2024", com.accenture.auditor.presentation.view.activity.HomeActivity.class, "Beijing North Motors inventory");
    }

    @Test public void ospReachesOspHomeWithTodaysPlan() throws Exception {
        logIn("osp1", "Osp#2024", com.accenture.osp.presentation.view.activity.HomeActivity.class, "Shanghai East Auto inventory");
    }

    private static void logIn(String name, String password, Class<? extends Activity> home, String plan) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Intent next = await(() -> Shadows.shadowOf(login).getNextStartedActivity());
        assertEquals(home.getName(), next.getComponent().getClassName());
        View screen = Robolectric.buildActivity(home, next).setup().get().getWindow().getDecorView();
        await(() -> shows(screen, plan) ? true : null);
    }

    /** The app works on RxJava threads and posts back to the main looper: idle it until the probe answers. */
    private static <T> T await(Supplier<T> probe) throws InterruptedException {
        for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end; Thread.sleep(50)) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = probe.get();
            if (value != null) return value;
        }
        throw new AssertionError("timed out");
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
