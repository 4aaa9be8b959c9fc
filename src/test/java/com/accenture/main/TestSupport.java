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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** What the job tests share: logging in through the app, and waiting for the app's RxJava work to reach the screen. */
public final class TestSupport {

    public static final String[] PERMISSIONS = {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    private TestSupport() {
    }

    /** Logs in through LoginActivity and returns the screen it starts (the role's home). */
    public static Intent logIn(String name, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        while (Shadows.shadowOf(login).getNextStartedActivity() != null) { }   // earlier starts, e.g. the login action a previous test's screens start once the backend is reset
        login.findViewById(R.id.btn_login).performClick();
        return await(() -> {
            Intent next = Shadows.shadowOf(login).getNextStartedActivity();
            return next == null || next.getComponent() == null ? null : next;
        });
    }

    /** Logs in and opens the home that login starts, which must be {@code home}; the user has granted the app's permissions. */
    public static <T extends Activity> T home(String name, String password, Class<T> home) throws InterruptedException {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Intent next = logIn(name, password);
        assertEquals(home.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(home, next).setup().get();
    }

    /** The app works on RxJava threads and posts back to the main looper: idle it until the probe answers non-null (or true). */
    public static <T> T await(Supplier<T> probe) throws InterruptedException {
        for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end; Thread.sleep(50)) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = probe.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
        }
        throw new AssertionError("timed out");
    }

    /** Whether a visible TextView under {@code v} shows {@code text}. */
    public static boolean shows(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    public static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }
}
