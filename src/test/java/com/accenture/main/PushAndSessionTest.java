/*
 * Covers push handling, session expiry, network loss on the three home screens, and the boot
 * receiver. Tests log in through TestSupport and then call PushReceiver directly with a
 * NotificationMessage, swap the stored token, or advance the main looper. They then read the app's
 * queue of started activities. loginStarted drains that queue while looking for the login action,
 * so each call consumes intents. homeWithPlans drains the earlier starts, so later checks see only
 * new ones.
 */
package com.accenture.main;

import static com.accenture.main.StartAndLoginTest.dialog;
import static com.accenture.main.TestSupport.await;
import static com.accenture.main.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.accenture.backend.Backend;
import com.accenture.common.SharedPreferencesUtil;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.main.presentation.view.activity.LoginActivity;
import com.accenture.main.presentation.view.receiver.PushReceiver;
import com.accenture.osp.presentation.view.activity.MsgCenterActivity;
import com.google.android.material.tabs.TabLayout;
import cn.jpush.android.api.NotificationMessage;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/** A push arriving and being opened, session checks and the 4-hour timer, a lost network, and the boot receiver. */
@RunWith(AppTestRunner.class)
public class PushAndSessionTest {
    private static final Class<? extends Activity> OSP_HOME = com.accenture.osp.presentation.view.activity.HomeActivity.class;
    private static final Class<? extends Activity> AUDITOR_HOME = com.accenture.auditor.presentation.view.activity.HomeActivity.class;
    /**
     * The Robolectric application whose started activities and broadcasts the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test public void arrivingPushUpdatesRedPointAndBadge() throws Exception {
        // A home activity and a receiver for both badge actions are registered in the shadow
        // package manager, so the badge broadcast has a launcher and a receiver to resolve.
        ComponentName launcher = new ComponentName("org.example.launcher", "org.example.launcher.Home");   // a launcher that takes badges
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(launcher);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(launcher, home);
        ComponentName badges = new ComponentName("org.example.launcher", "org.example.launcher.Badges");
        pm.addReceiverIfNotPresent(badges);
        IntentFilter badge = new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE");
        badge.addAction("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE");
        pm.addIntentFilterForReceiver(badges, badge);

        Activity osp = TestSupport.home("osp1", "Osp#2024", OSP_HOME);
        TextView redPoint = osp.findViewById(R.id.iv_red_pointer);
        await(() -> shows(redPoint, "1"));   // one unread warning
        // A new message is put on the backend before the receiver hears of the arrival, so the red
        // point goes from 1 to 2.
        Backend.pushMessage(102, 0, "Reminder", "Audit tomorrow");
        new PushReceiver().onNotifyMessageArrived(app, new NotificationMessage());
        await(() -> shows(redPoint, "2"));
        // The last broadcast sent must carry the new count of 2 as badge_count.
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.get(sent.size() - 1).getIntExtra("badge_count", -1));
    }

    @Test public void openedPushShowsTheMessageCentreOnItsTab() throws Exception {
        TestSupport.logIn("osp1", "Osp#2024");
        NotificationMessage message = new NotificationMessage();
        // Extras with reminderWarning "0" must open the message centre with isJump 3, which
        // selects tab 1.
        message.notificationExtras = "{\"reminderWarning\":\"0\"}";
        new PushReceiver().onNotifyMessageOpened(app, message);
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(MsgCenterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("isJump", 0));
        MsgCenterActivity centre = Robolectric.buildActivity(MsgCenterActivity.class, next).setup().get();
        assertEquals(1, ((TabLayout) centre.findViewById(R.id.tl_mc_tabs)).getSelectedTabPosition());   // the reminders page
    }

    @Test public void openedPushStartsNothingForAnAuditorOrWithoutExtras() throws Exception {
        TestSupport.logIn("auditor1", "Audit#2024");
        // Empties the started-activity queue left by the login, so the next check sees only what
        // the receiver starts.
        while (Shadows.shadowOf(app).getNextStartedActivity() != null) { }
        new PushReceiver().onNotifyMessageOpened(app, new NotificationMessage());
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        TestSupport.logIn("osp1", "Osp#2024");
        // For an operator account a push without extras still opens the message centre, with no
        // tab_type extra.
        new PushReceiver().onNotifyMessageOpened(app, new NotificationMessage());   // no extras
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(MsgCenterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(-1, next.getIntExtra("tab_type", -1));
    }

    @Test public void pushAfterALoginElsewhereSendsTheUserToLogin() throws Exception {
        TestSupport.logIn("osp1", "Osp#2024");
        String mine = (String) CacheUtils.getInstance().get("token");
        // The second login issues a new token on the backend. Putting the old one back into the
        // cache makes this device's token stale for the next request.
        TestSupport.logIn("osp1", "Osp#2024");   // the same account on another device
        CacheUtils.getInstance().put("token", mine);
        while (Shadows.shadowOf(app).getNextStartedActivity() != null) { }
        new PushReceiver().onNotifyMessageArrived(app, new NotificationMessage());   // the reply has no body
        assertNotNull(await(PushAndSessionTest::loginStarted));
    }

    @Test public void losingANetworkShowsTheDialogOnlyWhenNoneIsLeft() throws Exception {
        Activity osp = TestSupport.home("osp1", "Osp#2024", OSP_HOME);
        // Each of the three role homes is opened, so all of them receive the same network
        // callbacks.
        Activity auditor = homeWithPlans().get();
        Activity dealer = TestSupport.home("dealer1", "Dealer#2024", com.accenture.dealer.presentation.view.activity.HomeActivity.class);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        Network lost = cm.getActiveNetwork();
        NetworkInfo online = cm.getActiveNetworkInfo();
        // First pass: a network is lost but active network info remains, and no home may show
        // networkErrorDialog. Second pass: the info is cleared first, and every home must show it.
        for (boolean othersLeft : new boolean[]{true, false}) {
            if (!othersLeft) Shadows.shadowOf(cm).setActiveNetworkInfo(null);
            // The callbacks run on a separate thread and are joined. The main looper is then
            // idled, so work the homes post from the callback runs before the check.
            Thread callback = new Thread(() -> Shadows.shadowOf(cm).getNetworkCallbacks().forEach(c -> c.onLost(lost)));
            callback.start();
            callback.join();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            for (Activity home : new Activity[]{osp, auditor, dealer})
                assertEquals(othersLeft, ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("networkErrorDialog") == null);
        }
        // Puts the original network back for the rest of the suite.
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
    }

    @Test public void loginElsewhereSendsTheHomeToLoginWithTheMultiUserDialog() throws Exception {
        ActivityController<? extends Activity> home = homeWithPlans();
        // The saved token is written back after the second login, so the home resumes with a token
        // the backend has replaced.
        String mine = SharedPreferencesUtil.getInstance(app).getSP("sp_token");
        TestSupport.logIn("auditor1", "Audit#2024");   // the same account on another device
        SharedPreferencesUtil.getInstance(app).putSP("sp_token", mine);
        home.pause().resume();
        Intent login = await(PushAndSessionTest::loginStarted);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // The login screen opened by the home must show ErrorDialog with the login_multi_user
        // text.
        await(() -> dialog(screen, "ErrorDialog") != null && shows(dialog(screen, "ErrorDialog"), screen.getString(R.string.login_multi_user)));
    }

    @Test public void invalidTokenOnRefreshSendsTheHomeToLogin() throws Exception {
        ActivityController<? extends Activity> home = homeWithPlans();
        // A token the backend does not know; the resume refresh must send the home to login.
        SharedPreferencesUtil.getInstance(app).putSP("sp_token", "no-such-token");
        home.pause().resume();
        assertNotNull(await(PushAndSessionTest::loginStarted));
    }

    @Test public void fourIdleHoursReturnToLogin() throws Exception {
        homeWithPlans();
        // Advancing 3 hours 59 minutes starts no login. One more minute reaches 4 hours and starts
        // it.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(4).minusMinutes(1));
        assertEquals(null, loginStarted());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertNotNull(loginStarted());
    }

    @Test public void bootCompletedReceiverRuns() throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        // Queries the receivers in this package for BOOT_COMPLETED. The first match must be
        // BootCompleteReceiver, and it is created reflectively and given the intent.
        List<android.content.pm.ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(boot, 0);
        assertEquals(BootCompleteReceiver.class.getName(), found.get(0).activityInfo.name);
        ((BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, boot);   // throws on a fault
    }

    /** The auditor's home, reached through login, once its plans show; the started intents before it are drained. */
    private ActivityController<? extends Activity> homeWithPlans() throws Exception {
        // Permissions are granted before setup, so the home opens without asking for them.
        Shadows.shadowOf(app).grantPermissions(TestSupport.PERMISSIONS);
        ActivityController<? extends Activity> home = Robolectric.buildActivity(AUDITOR_HOME, TestSupport.logIn("auditor1", "Audit#2024")).setup();
        // The plans load asynchronously, so the wait for a known plan title means the home has
        // finished loading.
        await(() -> shows(home.get(), "Beijing North Motors inventory"));
        while (Shadows.shadowOf(app).getNextStartedActivity() != null) { }
        return home;
    }

    /** The next login intent the app started, skipping other starts; null when none. */
    private static Intent loginStarted() {
        // Pulls started intents one by one until it finds the login action. Any other intents
        // taken along the way are lost to later checks.
        for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if ("com.accenture.main.login".equals(i.getAction())) return i;
        }
        return null;
    }
}
