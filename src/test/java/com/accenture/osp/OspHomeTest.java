/*
 * Drives the osp home after logging in as the osp user: plan lists by day, the safe-box and RFID
 * entries, the unread-message badge, syncing and submitting reports, and opening a safe box by QR.
 * The safe-box tests go from the home to the QR scanner and then to the safe-box screen. They then
 * hand the box's result back to the home by hand, as the answer to the request saved in scan. The
 * sync test checks its effect against the backend directly with server calls. Tests that call seed
 * or seedPlans change the backend data before logging in, so the home loads the changed data.
 */
package com.accenture.osp;

import static com.accenture.main.TestSupport.await;
import static com.accenture.main.TestSupport.home;
import static com.accenture.main.TestSupport.seed;
import static com.accenture.main.TestSupport.server;
import static com.accenture.main.TestSupport.shows;
import static com.accenture.osp.OspSupport.dialogShows;
import static com.accenture.osp.OspSupport.next;
import static com.accenture.osp.OspSupport.ospPlan;
import static com.accenture.osp.OspSupport.row;
import static com.accenture.osp.OspSupport.seedPlans;
import static com.accenture.osp.OspSupport.scanQr;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.accenture.backend.Backend;
import com.accenture.main.AppTestRunner;
import com.accenture.osp.presentation.view.activity.HomeActivity;
import com.google.gson.JsonElement;
import com.accenture.osp.presentation.view.activity.QRCodeScanActivity;
import com.accenture.osp.presentation.view.activity.ReportActivity;
import com.accenture.osp.presentation.view.activity.SafeBoxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The osp home (role 3): plans, safe-box entries, message red dot, sync, submit and the safe box. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h3000dp")
public class OspHomeTest {

    /**
     * Shared with the other osp test classes. It waits for a known plan row, so later steps find
     * the plan list already loaded.
     */
    static HomeActivity ospHome() throws InterruptedException {
        HomeActivity home = home("osp1", "Osp#2024", HomeActivity.class);
        await(() -> shows(home, "Shanghai East Auto inventory"));
        return home;
    }

    @Test public void homeShowsPlansSafeBoxEntriesAndRefreshesTheRedDotOnNewMessage() throws Exception {
        HomeActivity home = ospHome();
        await(() -> shows(home, "今天") && shows(home, "明天"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_open_safe).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_bind_rfid).getVisibility());
        TextView dot = home.findViewById(R.id.iv_red_pointer);
        await(() -> dot.getVisibility() == View.VISIBLE && "1".contentEquals(dot.getText()));   // an unread warning
        // The message is added to the backend first. The broadcast is how the test tells the home
        // that a message arrived, and the badge is then polled until it reads 2.
        Backend.pushMessage(102, 0, "盘点提醒", "明天盘点");
        home.sendBroadcast(new Intent("com.accenture.newmessage"));
        await(() -> "2".contentEquals(dot.getText()));   // warning + reminder
    }

    @Test public void safeBoxEntriesAreHiddenWhenTheDealerHasNoSafeBox() throws Exception {
        // Removes the safeBox field from the dealer at index 1 of the data before login, so the
        // home loads that dealer without a box.
        seed(d -> d.getAsJsonArray("dealers").get(1).getAsJsonObject().remove("safeBox"));
        HomeActivity home = ospHome();
        await(() -> home.findViewById(R.id.ll_open_safe).getVisibility() == View.GONE);
        assertEquals(View.GONE, home.findViewById(R.id.ll_bind_rfid).getVisibility());
    }

    @Test public void safeBoxOpensAfterQrDoorChoiceAndPolling() throws Exception {
        HomeActivity home = ospHome();
        // The QR text names box SB0002, and the safe-box screen is expected to show the dealer's
        // name for it.
        SafeBoxActivity box = scanSafeBox(home, "SAFEBOX:SB0002");
        await(() -> shows(box, "Shanghai East Auto"));
        // The door is chosen before open is pressed.
        box.findViewById(R.id.cb_safe_box_door_2).performClick();
        box.findViewById(R.id.btn_safe_box_open).performClick();
        await(box::isFinishing);   // the first poll, 5 s later, finds the door open
        assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());
        // The home receives the box's own result code and result intent as the answer to the
        // request saved in scan, as the system would deliver it.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, shadowOf(box).getResultIntent());
        await(() -> dialogShows("开门成功"));
    }

    @Test public void unknownSafeBoxQrEndsInTheFailDialogWithTheServerMessage() throws Exception {
        HomeActivity home = ospHome();
        // The code is unknown to the backend. The box screen is expected to close itself with
        // RESULT_CANCELED, and the home then shows the fail dialog with the server's message.
        SafeBoxActivity box = scanSafeBox(home, "SAFEBOX:NOPE");
        await(box::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(box).getResultCode());
        shadowOf(home).receiveResult(scan, Activity.RESULT_CANCELED, shadowOf(box).getResultIntent());
        await(() -> dialogShows("开门失败") && dialogShows("无效的安全箱二维码"));
    }

    @Test public void syncSendsTheLocalChangesAndACompletedReportIsSubmitted() throws Exception {
        // Adds plan R1003, whose single vehicle is already done (DONE), so only the sync check can
        // stop its submit.
        seedPlans(ospPlan("R1003", "Shanghai East Auto spot check", 3, "LBV5S5105PMB00012", OspReportTest.DONE));
        HomeActivity home = ospHome();
        ReportActivity report = OspReportTest.openPlan(home, "Shanghai East Auto inventory");
        await(() -> shows(report, OspReportTest.VIN11));
        OspReportTest.setFinalStatus(report, OspReportTest.VIN11, "在途");   // a local change
        row(home, "Shanghai East Auto spot check").findViewById(R.id.btn_commit).performClick();
        assertEquals("请先同步报告数据", ShadowToast.getTextOfLatestToast());   // unsynced changes hold the submit back
        // Syncing the inventory plan sends the local status change. The await then queries report
        // R1002 on the backend until vehicle LBV5S5105PMB00011 has final status 3.
        row(home, "Shanghai East Auto inventory").findViewById(R.id.btn_sync).performClick();
        await(() -> {   // the backend now holds final status 3 for the vehicle
            JsonElement list = server("report/vehicle/query/list", "{\"reportId\": \"R1002\"}").get("body");
            for (JsonElement v : list.getAsJsonArray()) if (v.getAsJsonObject().get("vin").getAsString().equals("LBV5S5105PMB00011")) return v.getAsJsonObject().get("finalStatus").getAsInt() == 3;
            return false;
        });

        Thread.sleep(800);   // the commit button takes one tap in 800 ms
        // This is a second tap after the sync, and it is expected to be accepted. Afterwards the
        // row changes to 待确认.
        row(home, "Shanghai East Auto spot check").findViewById(R.id.btn_commit).performClick();
        await(() -> dialogShows("报告提交成功"));
        await(() -> shows(row(home, "Shanghai East Auto spot check"), "待确认"));
    }

    /**
     * Set by scanSafeBox and read afterwards by the safe-box tests. A test must call scanSafeBox
     * before it delivers a result with this intent.
     */
    private Intent scan;

    /** Open-safe on the home, then the QR scanner reads {@code qr} and hands on to the safe-box screen. */
    private SafeBoxActivity scanSafeBox(HomeActivity home, String qr) throws Exception {
        // The request-code check ties the started intent to the home's safe-box request, which is
        // the request whose result the tests deliver later.
        home.findViewById(R.id.ll_open_safe).performClick();
        ShadowActivity.IntentForResult forResult = await(() -> shadowOf(home).getNextStartedActivityForResult());
        assertEquals(HomeActivity.REQUEST_CODE_SAFE_BOX, forResult.requestCode);
        scan = forResult.intent;
        // The scanner is built from the very intent the home started, so that intent's extras
        // reach the scanner.
        QRCodeScanActivity scanner = Robolectric.buildActivity(QRCodeScanActivity.class, scan).setup().get();
        scanQr(scanner, qr);
        // Returns the activity the scanner starts once it has decoded the QR frame.
        return next(scanner, SafeBoxActivity.class);
    }
}
