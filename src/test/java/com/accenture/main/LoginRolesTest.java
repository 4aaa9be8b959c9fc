/*
 * Checks that each of the three roles logs in through the login screen and lands on its own home
 * activity, which then lists a plan known to be in the backend's data file. Each test goes through
 * logIn, which asserts the started home class through TestSupport.home and then polls until the
 * plan's title is visible.
 */
package com.accenture.main;

import static com.accenture.main.TestSupport.await;
import static com.accenture.main.TestSupport.home;
import static com.accenture.main.TestSupport.shows;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;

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

    /**
     * Fails with an AssertionError if login starts a different home class, or if the plan text is
     * not shown before await's time limit.
     */
    private static void logIn(String name, String password, Class<? extends Activity> homeClass, String plan) throws Exception {
        Activity home = home(name, password, homeClass);
        await(() -> shows(home, plan));
    }
}
