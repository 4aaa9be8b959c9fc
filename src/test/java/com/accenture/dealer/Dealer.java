package com.accenture.dealer;

import static com.accenture.main.TestSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.accenture.dealer.presentation.view.activity.HomeActivity;
import com.accenture.main.TestSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** What the dealer job tests share: the dealer's home, clicking what a screen shows, following the screens it starts. */
final class Dealer {
    private Dealer() {
    }

    /** dealer1's home, logged in through the app, once its report rows and pending cards are shown. */
    static ActivityController<HomeActivity> home() throws InterruptedException {
        // Granted before the home is built, so its setup finds the permissions already held.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(TestSupport.PERMISSIONS);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, TestSupport.logIn("dealer1", "Dealer#2024")).setup();
        await(() -> TestSupport.shows(home.get(), "发票提交"));
        return home;
    }

    /** The visible TextView under {@code root} that shows {@code text}, or null. */
    static TextView find(View root, String text) {
        // A hidden view hides its whole subtree, so text under it never matches.
        if (root.getVisibility() != View.VISIBLE) return null;
        // The whole text must match. A view whose text merely contains it is passed over.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        // The search is depth-first in child order, so when a text appears twice the first match
        // wins.
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            TextView t = find(((ViewGroup) root).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** Waits for {@code text} under {@code root} and clicks it, or the nearest enclosing view that listens for clicks (a list row). */
    static void click(View root, String text) throws InterruptedException {
        View v = await(() -> find(root, text));
        while (!v.hasOnClickListeners() && !v.isClickable()) v = (View) v.getParent();
        // Climbs from the text to the first ancestor that takes clicks. Some ancestor must, or the
        // climb leaves the view tree.
        v.performClick();
    }

    static void click(Activity a, String text) throws InterruptedException {
        // Searches the activity's own window only. A dialog has its own window, which is reached
        // through dialog().
        click(a.getWindow().getDecorView(), text);
    }

    /** The next activity {@code from} starts, which must be {@code cls}, created and resumed. */
    static <T extends Activity> T next(Activity from, Class<T> cls) throws InterruptedException {
        // Polled because the start may follow a background callback. Each call consumes one
        // recorded intent.
        Intent intent = await(() -> Shadows.shadowOf(from).getNextStartedActivity());
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Robolectric only records starts, so the screen is built and resumed here from that same
        // intent.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The content of the dialog fragment shown under {@code tag}. */
    static View dialog(FragmentActivity a, String tag) throws InterruptedException {
        return await(() -> {
            // Null until the fragment is added and its dialog is created. The tag must name a
            // DialogFragment, or the cast fails.
            DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
            return f == null || f.getDialog() == null ? null : f.getDialog().getWindow().getDecorView();
        });
    }

    /** Hands {@code child}'s result back to {@code from}, which started it for a result. */
    static void result(Activity from, Activity child) {
        // Robolectric finds the request code by matching this intent to the startActivityForResult
        // call. The child must therefore be built from that intent.
        Shadows.shadowOf(from).receiveResult(child.getIntent(), Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
    }

    /** Lets the app's threads and main looper run for {@code ms} milliseconds. */
    static void pause(long ms) throws InterruptedException {
        // Real sleeps let background threads run while idleFor moves the main looper on by the
        // same 50 ms. For example, 2000 ms gives about 40 rounds.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50))
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }
}
