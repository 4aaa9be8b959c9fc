/*
 * Robolectric tests of the auditor home. Each test logs in through AuditorFlow.auditorHome, waits
 * with await for the plan rows, and then checks both the screen and the backend state read back
 * through server. Tests that need other data change the seeded backend with seed before logging
 * in. The safe box tests chain the scanner and the safe box screen by hand and pass the box's
 * result back to the home. The tall display qualifier lets every list row be laid out so it can be
 * found.
 */
package com.accenture.auditor;

import static com.accenture.auditor.AuditorFlow.PLAN;
import static com.accenture.auditor.AuditorFlow.auditorHome;
import static com.accenture.auditor.AuditorFlow.dialog;
import static com.accenture.auditor.AuditorFlow.openReport;
import static com.accenture.auditor.AuditorFlow.plan;
import static com.accenture.auditor.AuditorFlow.planRow;
import static com.accenture.main.TestSupport.await;
import static com.accenture.main.TestSupport.qrFrame;
import static com.accenture.main.TestSupport.seed;
import static com.accenture.main.TestSupport.server;
import static com.accenture.main.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.accenture.auditor.presentation.view.activity.HomeActivity;
import com.accenture.auditor.presentation.view.activity.QRCodeScanActivity;
import com.accenture.auditor.presentation.view.activity.ReportActivity;
import com.accenture.auditor.presentation.view.activity.SafeBoxActivity;
import com.accenture.auditor.presentation.view.ui.CustomZXingView;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.main.AppTestRunner;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The auditor's home: today's and tomorrow's plans, opening a plan, syncing and submitting a report, the safe box. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp") // tall enough for every row of the lists
public class AuditorHomeTest {

    @Test public void homeShowsTodaysAndTomorrowsPlansAndPullRefreshesThem() throws Exception {
        HomeActivity home = auditorHome();
        // The row is found by the plan title and must hold the status view. It should show two
        // status texts and the dealer name, with two entries in its nested list.
        View row = await(() -> planRow(home, PLAN));
        assertTrue(shows(row, "未完成") && shows(row, "已关闭") && shows(row, "Beijing North Motors"));
        assertEquals(2, ((RecyclerView) row.findViewById(R.id.home_auditor_plan_rec)).getAdapter().getItemCount());
        assertTrue(shows(home, home.getString(R.string.home_tomorrow)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_open_safe).getVisibility());
        // Calls the backend's report/generate for the plan, so the refresh below has a changed
        // status to show.
        server("report/generate", "{\"id\":\"R1001\",\"type\":1}");
        // The private refresh listener is read by reflection so the test can fire a refresh
        // directly, without a swipe gesture.
        java.lang.reflect.Field f = HomeActivity.class.getDeclaredField("onRefreshListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(home)).onRefresh();
        // Passes only after the refreshed data puts the new status text into the row.
        await(() -> planRow(home, PLAN, "已创建"));
    }

    @Test public void emptyListShowsTheEmptyView() throws Exception {
        // Removes auditor1 from the auditors of every plan, so this login gets an empty list.
        seed(d -> { for (var p : d.getAsJsonArray("plans")) p.getAsJsonObject().getAsJsonArray("auditors").remove(new com.google.gson.JsonPrimitive("auditor1")); });
        HomeActivity home = auditorHome();
        // The plan list is hidden and the empty view is shown in its place.
        await(() -> home.findViewById(R.id.rv_plan).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test public void openingAPlanWithARoleCreatesTheReport() throws Exception {
        HomeActivity home = auditorHome();
        // openReport picks tv_rr_auditor in the role dialog. The backend is then expected to store
        // role type 1 for today's first report.
        openReport(home);
        await(() -> planRow(home, PLAN, "已创建"));
        assertEquals(1, server("report/reportList", "{}").getAsJsonObject("body").getAsJsonArray("todayReportList").get(0).getAsJsonObject().get("myRoleType").getAsInt());
    }

    @Test public void planRulesSubmittedAndMissingRole() throws Exception {
        // Gives auditor1 access to R1002 and sets its reportStatus to 5. Clicking that plan should
        // only show the submit tip toast and start no screen.
        seed(d -> { plan(d, "R1002").getAsJsonArray("auditors").add("auditor1"); plan(d, "R1002").addProperty("reportStatus", 5); });
        HomeActivity home = auditorHome();
        await(() -> planRow(home, "Shanghai East Auto inventory")).performClick();
        await(() -> home.getString(R.string.home_report_submit_tip).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());
        planRow(home, PLAN).performClick();
        View dialog = await(() -> dialog(home, "SelectRoleDialog"));
        // Clears the cached role before confirming, so confirming shows the choose-a-role toast
        // and again starts no screen.
        CacheUtils.getInstance().put("role", null);
        dialog.findViewById(R.id.tv_rr_select_role_confirm).performClick();
        await(() -> "请选择角色".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());
    }

    @Test public void syncSavesTheChangedVehicles() throws Exception {
        HomeActivity home = auditorHome();
        ReportActivity report = openReport(home);
        // Marks all four VINs through AuditorReportTest.pick with 0. This moves all four to the
        // completed tab and sets needSyncFirst.
        for (String vin : new String[]{"LBV8W3100PMA00001", "LBV8W3100PMA00002", "LBV8W3100PMA00003", "LBV8W3100PMA00004"}) AuditorReportTest.pick(report, vin, 0);
        await(() -> shows(report, "已完成(4)"));
        assertTrue(Constants.needSyncFirst);
        await(() -> planRow(home, PLAN)).findViewById(R.id.btn_sync).performClick();
        // list returns null until the server reports every vehicle as done, so the wait lasts
        // until the sync has saved all four.
        await(() -> list("R1001"));
        await(() -> planRow(home, PLAN, "已完成"));
        // A sync that saves everything clears needSyncFirst.
        assertEquals(false, Constants.needSyncFirst);
    }

    @Test public void syncWithNothingChangedSavesNothingAndThenSavesTheChange() throws Exception {
        HomeActivity home = auditorHome();
        ReportActivity report = openReport(home);
        await(() -> shows(report, "未完成(4)"));
        // A copy-on-write list, because the progress callback may run off the test thread.
        java.util.List<Integer> progress = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.accenture.common.presentation.model.PbCallback cb = new com.accenture.common.presentation.model.PbCallback() {
            @Override public void showProgressDlg() { }
            @Override public void setSyncProgress(int p) { progress.add(p); }
        };
        String token = (String) CacheUtils.getInstance().get("token");
        // Calls the sync API directly with the cached login token and blocks for its first
        // response.
        var nothing = new com.accenture.common.data.net.SyncDataApiImpl().reallysaveVehicleDetail("R1001", cb, token).blockingFirst();
        assertEquals(200, nothing.getCode()); // nothing to save: the list is still refreshed (code 1000 only follows a failed run)
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        // With nothing saved, the second vehicle keeps finalStatus -1 on the server.
        assertEquals(-1, server("report/vehicle/query/list", "{\"reportId\":\"R1001\"}").getAsJsonArray("body").get(1).getAsJsonObject().get("finalStatus").getAsInt());
        AuditorReportTest.pick(report, "LBV8W3100PMA00002", 1);
        await(() -> shows(report, "已完成(1)"));
        progress.clear();
        // After one vehicle is changed through pick with 1, a second run saves it. The second
        // vehicle then reads back finalStatus 3, and progress again ends at 100.
        var synced = new com.accenture.common.data.net.SyncDataApiImpl().reallysaveVehicleDetail("R1001", cb, token).blockingFirst();
        assertEquals("同步数据完成", synced.getMsg());
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertEquals(3, server("report/vehicle/query/list", "{\"reportId\":\"R1001\"}").getAsJsonArray("body").get(1).getAsJsonObject().get("finalStatus").getAsInt());
    }

    @Test public void submitNeedsSyncFirstThenShowsSuccess() throws Exception {
        // Seeds R1001 with reportStatus 3 and a role of 1 for auditor1, so the row shows the
        // completed status and its commit button.
        seed(d -> { plan(d, "R1001").addProperty("reportStatus", 3); plan(d, "R1001").getAsJsonObject("roles").addProperty("auditor1", 1); });
        HomeActivity home = auditorHome();
        View row = await(() -> planRow(home, PLAN, "已完成"));
        Constants.needSyncFirst = true; // as left by a vehicle changed and not synced yet
        row.findViewById(R.id.btn_commit).performClick();
        // While needSyncFirst is set, commit shows only the need-sync toast, and the server status
        // stays 3.
        await(() -> home.getString(R.string.home_report_need_sync_first).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, today().get("reportStatus").getAsInt());
        Constants.needSyncFirst = false; // as left by a sync that saved every vehicle
        Thread.sleep(900);
        row.findViewById(R.id.btn_commit).performClick();
        await(() -> dialog(home, "SubmitSucessDialog"));
        // With the flag cleared, commit shows the success dialog, and the row moves to the
        // awaiting-confirmation status.
        await(() -> planRow(home, PLAN, "待确认"));
    }

    @Test public void safeBoxOpensAndOffersAuditMode() throws Exception {
        HomeActivity home = auditorHome();
        await(() -> planRow(home, PLAN));
        // A valid safe box code leads to the box screen. The test waits for the dealer name, ticks
        // door 1 and opens the box.
        Intent result = openSafeBox(home, "SAFEBOX:SB0001", safeBox -> {
            await(() -> shows(safeBox, "Beijing North Motors") ? true : null);
            ((CheckBox) safeBox.findViewById(R.id.cb_safe_box_door_1)).setChecked(true);
            safeBox.findViewById(R.id.btn_safe_box_open).performClick();
        });
        assertEquals(Activity.RESULT_OK, result.getIntExtra("code", 0));
        // Confirming the audit-mode offer should change the same dialog tag to content that holds
        // tv_amt_confirm.
        await(() -> dialog(home, "OpenAuditModeDialog")).findViewById(R.id.tv_oam_confirm).performClick();
        await(() -> dialog(home, "OpenAuditModeDialog") != null && dialog(home, "OpenAuditModeDialog").findViewById(R.id.tv_amt_confirm) != null);
        // Waits until the row's audit mode switch is checked, then returns that switch.
        Switch sw = await(() -> ((Switch) planRow(home, PLAN).findViewById(R.id.sw_audit_mode)).isChecked() ? (Switch) planRow(home, PLAN).findViewById(R.id.sw_audit_mode) : null);
        assertTrue(shows(planRow(home, PLAN), "已打开"));
        sw.setChecked(false);
        // Turning the switch off should set auditPatternStatus to 0 on the server.
        await(() -> today().get("auditPatternStatus").getAsInt() == 0);
    }

    @Test public void refusedSafeBoxCodeShowsTheFailDialog() throws Exception {
        HomeActivity home = auditorHome();
        await(() -> planRow(home, PLAN));
        // An unknown code makes the home show the fail dialog with the invalid code text.
        openSafeBox(home, "NOT-A-BOX", safeBox -> { });
        View fail = await(() -> dialog(home, "OpenSafeBoxFailDialog"));
        assertTrue(shows(fail, "无效的安全箱二维码"));
    }

    /**
     * Allowed to throw, so the test bodies can call await.
     */
    interface OnBox { void on(SafeBoxActivity box) throws Exception; }

    /** Opens the safe box from the home with a scanned {@code qr}, lets {@code act} work the box screen, and hands its result to the home. */
    private static Intent openSafeBox(HomeActivity home, String qr, OnBox act) throws Exception {
        // The home starts the scanner. A 240 by 240 preview size is set before the frame built by
        // qrFrame(qr) is fed to the scan view.
        home.findViewById(R.id.ll_open_safe).performClick();
        Intent scanIntent = await(() -> Shadows.shadowOf(home).getNextStartedActivity());
        QRCodeScanActivity scan = Robolectric.buildActivity(QRCodeScanActivity.class, scanIntent).setup().get();
        ((CustomZXingView) scan.findViewById(R.id.zv_scan)).setPreviewSize(240, 240);
        ((CustomZXingView) scan.findViewById(R.id.zv_scan)).onPreviewFrame(qrFrame(qr), null);
        Intent boxIntent = await(() -> Shadows.shadowOf(scan).getNextStartedActivity());
        SafeBoxActivity box = Robolectric.buildActivity(SafeBoxActivity.class, boxIntent).setup().get();
        act.on(box);
        // The box screen finishes by itself. Its result code and data are then read from the
        // shadow.
        await(() -> box.isFinishing());
        int code = Shadows.shadowOf(box).getResultCode();
        Intent data = Shadows.shadowOf(box).getResultIntent();
        // The result is delivered against scanIntent, the intent the home itself started, so the
        // home handles it as the scanner's answer.
        Shadows.shadowOf(home).receiveResult(scanIntent, code, data);
        // Only the result code is passed back to the caller, wrapped in an Intent extra.
        return new Intent().putExtra("code", code);
    }

    private static JsonObject today() {
        // The first of today's reports, as the backend's report list returns it.
        return server("report/reportList", "{}").getAsJsonObject("body").getAsJsonArray("todayReportList").get(0).getAsJsonObject();
    }

    /** The report's vehicles as the server returns them, once all are done there. */
    private static JsonArray list(String reportId) {
        // Returns null while any vehicle's doneStatus is not 1.
        JsonArray a = server("report/vehicle/query/list", "{\"reportId\":\"" + reportId + "\"}").getAsJsonArray("body");
        for (var v : a) if (v.getAsJsonObject().get("doneStatus").getAsInt() != 1) return null;
        return a;
    }
}
