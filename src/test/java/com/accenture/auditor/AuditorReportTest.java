/*
 * Robolectric tests that drive the auditor's report screen through its real views. Each test opens
 * the report from the auditor home over the seeded data, then clicks through the vehicle tabs, the
 * final-status filter, the pickers, the search screen and the scanner. Rows and dialogs appear
 * asynchronously, so every lookup is wrapped in await, which polls until the lambda returns a
 * non-null or true value. Robolectric does not launch a started activity on its own: a test takes
 * the intent from the shadow's next-started queue and builds that screen by hand, so each click's
 * intent must be consumed before the next one. The helpers pick, stored and scanner hold the steps
 * several tests share.
 */
package com.accenture.auditor;

import static com.accenture.auditor.AuditorFlow.auditorHome;
import static com.accenture.auditor.AuditorFlow.contains;
import static com.accenture.auditor.AuditorFlow.dialog;
import static com.accenture.auditor.AuditorFlow.openReport;
import static com.accenture.auditor.AuditorFlow.plan;
import static com.accenture.auditor.AuditorFlow.row;
import static com.accenture.auditor.AuditorFlow.started;
import static com.accenture.auditor.AuditorFlow.tab;
import static com.accenture.main.TestSupport.await;
import static com.accenture.main.TestSupport.qrFrame;
import static com.accenture.main.TestSupport.seed;
import static com.accenture.main.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import androidx.recyclerview.widget.RecyclerView;
import com.accenture.auditor.presentation.view.activity.AuditActivity;
import com.accenture.auditor.presentation.view.activity.QRCodeScanActivity;
import com.accenture.auditor.presentation.view.activity.ReportActivity;
import com.accenture.auditor.presentation.view.activity.ReportSearchActivity;
import com.accenture.auditor.presentation.view.ui.CustomZXingView;
import com.accenture.common.SharedPreferencesUtil;
import com.accenture.main.AppTestRunner;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The report screen: its vehicle tabs and filter, final status and inventory pickers, scans, search, odometer reminder. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp") // tall enough for every row of the lists
public class AuditorReportTest {
    /**
     * Seeded VINs, which the tests look up as row text. They differ only in the last digit, so the
     * search test's fragment "A00003" can match VIN3 alone.
     */
    static final String VIN1 = "LBV8W3100PMA00001", VIN2 = "LBV8W3100PMA00002", VIN3 = "LBV8W3100PMA00003";

    /**
     * The seed gives VIN1 an audit entry with doneStatus 1, so VIN1 starts on the done tab while
     * VIN2 and the others stay unfinished; the tab titles are expected to count three and one.
     */
    @Test public void reportListsVehiclesInTabsAndFiltersByFinalStatus() throws Exception {
        seed(d -> plan(d, "R1001").add("audit", JsonParser.parseString("{\"" + VIN1 + "\": {\"finalStatus\": 0, \"doneStatus\": 1}}")));
        ReportActivity report = openReport(auditorHome());
        // Waiting for VIN2 first proves the unfinished list has loaded. Without it, the later
        // assertNull on VIN1 would pass against an empty list and prove nothing.
        await(() -> row(tab(report, 0), VIN2, R.id.cl_status_container));
        await(() -> shows(report, "未完成(3)") && shows(report, "已完成(1)"));
        // Tab 0 is the unfinished list, and VIN1, already done, must not appear there.
        assertNull(row(tab(report, 0), VIN1, R.id.cl_status_container));
        report.findViewById(R.id.tv_report_filter).performClick();
        View filter = await(() -> dialog(report, "SelectFinalStatusDialog"));
        // The filter dialog's row is found by its 良好 text and clicked, and the clicked row carries
        // the count view tv_fsf_count.
        await(() -> row(filter.findViewById(R.id.rv_fsf_select), "良好", R.id.tv_fsf_count)).performClick();
        // After filtering, VIN1 is listed and VIN2 is not, and the fragment container must still
        // be visible rather than replaced by an empty state.
        await(() -> row(tab(report, -1), VIN1, R.id.cl_status_container));
        assertNull(row(tab(report, -1), VIN2, R.id.cl_status_container));
        assertEquals(View.VISIBLE, report.findViewById(R.id.fl_fragment_container).getVisibility());
    }

    /**
     * The seed reverses the server's finalStatus list, so a name or count taken by list position
     * instead of by status value would come out wrong. VIN1 gets final status 3.
     */
    @Test public void finalStatusNamesAndCountsHoldForAnyServerOrderAndOnlyThisReport() throws Exception {
        seed(d -> {
            com.google.gson.JsonArray reversed = new com.google.gson.JsonArray();
            // Walks from the last index down to 0, so a list [a, b, c] becomes [c, b, a]. The
            // result replaces the seeded array under the same key.
            for (int i = d.getAsJsonArray("finalStatus").size() - 1; i >= 0; i--) reversed.add(d.getAsJsonArray("finalStatus").get(i));
            d.add("finalStatus", reversed);
            plan(d, "R1001").add("audit", JsonParser.parseString("{\"" + VIN1 + "\": {\"finalStatus\": 3, \"doneStatus\": 1}}"));
        });
        com.accenture.auditor.presentation.view.activity.HomeActivity home = auditorHome();
        // Writes a vehicle of report R9999 straight into the local vehicle table, between opening
        // the home and opening the report. As the inline note says, it has the same status, and
        // the filter count below must leave it out.
        com.accenture.common.presentation.util.CacheUtils.mBmwInfoDB.mVehicleDetial.insertVechileDetialData(0, 0, 3, 1, "R9999", VIN3, "-", "{}");   // another report's vehicle in the same status
        ReportActivity report = openReport(home);
        View done = await(() -> row(tab(report, 1), VIN1, R.id.cl_status_container));
        // VIN1's done row must read 在途 even though the status list was reversed.
        await(() -> contains(done, "在途"));
        report.findViewById(R.id.tv_report_filter).performClick();
        View filter = await(() -> dialog(report, "SelectFinalStatusDialog"));
        View inTransit = await(() -> row(filter.findViewById(R.id.rv_fsf_select), "在途", R.id.tv_fsf_count));
        // The count is "(1)": only VIN1 of report R1001 is counted, and the R9999 vehicle in the
        // same status is not.
        assertEquals("(1)", ((android.widget.TextView) inTransit.findViewById(R.id.tv_fsf_count)).getText().toString());
    }

    /**
     * Picking entry 1 moves VIN2 to the done tab. The test then sets the inventory position picker
     * on that row and checks both values in the stored record.
     */
    @Test public void pickedFinalStatusAndPositionMarkTheVehicleDone() throws Exception {
        ReportActivity report = openReport(auditorHome());
        pick(report, VIN2, 1); // 在途: final status 3
        View done = await(() -> row(tab(report, 1), VIN2, R.id.cl_status_container));
        await(() -> shows(report, "已完成(1)") && contains(done, "在途"));
        done.findViewById(R.id.inventory_pos_container).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The label at index 1 is read before the wheel is moved, so the test compares against
        // exactly the text the picker offers, whatever the position list holds.
        String pos = ((NumberPicker) picker.findViewById(R.id.options1)).getDisplayedValues()[1];
        ((NumberPicker) picker.findViewById(R.id.options1)).setValue(1);
        picker.findViewById(R.id.tv_report_select_confirm).performClick();
        assertEquals(pos, ((android.widget.TextView) done.findViewById(R.id.tv_inventory_pos)).getText().toString());
        // The final status is asserted at once, while selectedLocation is awaited, so the test
        // does not assume the position is written before the confirm click returns.
        assertEquals(3, stored(VIN2).get("finalStatus").getAsInt());
        await(() -> pos.equals(stored(VIN2).get("selectedLocation").getAsString()));
    }

    /**
     * Entry 8 (status 12) brings up the odometer dialog, whose confirm opens the audit. With the
     * network removed, entry 10 (status 14) brings up the invoice dialog, whose confirm opens the
     * audit with extraType 3.
     */
    @Test public void mileageAndInvoiceStatusesLeadToTheAudit() throws Exception {
        ReportActivity report = openReport(auditorHome());
        pick(report, VIN2, 8); // 里程超200公里: 12
        await(() -> dialog(report, "FillOdoDialog")).findViewById(R.id.tv_fo_confirm).performClick();
        started(report, AuditActivity.class);
        // Clearing the active network info makes the device look offline for the second pick only;
        // the first pick ran with the default network.
        Shadows.shadowOf((ConnectivityManager) report.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pick(report, "LBV8W3100PMA00004", 10); // 发票检查已售: 14
        await(() -> dialog(report, "CommitInvoiceDialog")).findViewById(R.id.tv_dci_confirm).performClick();
        assertEquals(3, started(report, AuditActivity.class).getIntExtra("extraType", -1));
    }

    /**
     * The search screen is built from the intent the search icon started. Typing a VIN fragment
     * filters its list, and the adapter's item count is the number of matches.
     */
    @Test public void searchFindsVehiclesByVinFragment() throws Exception {
        ReportActivity report = openReport(auditorHome());
        await(() -> row(tab(report, 0), VIN2, R.id.cl_status_container));
        report.findViewById(R.id.iv_report_search).performClick();
        Intent next = await(() -> Shadows.shadowOf(report).getNextStartedActivity());
        ReportSearchActivity search = Robolectric.buildActivity(ReportSearchActivity.class, next).setup().get();
        ((EditText) search.findViewById(R.id.et_report_search_input)).setText("A00003");
        // "A00003" is the tail of VIN3 alone among the seeded VINs, so the list must hold exactly
        // one row.
        await(() -> row(search.findViewById(R.id.rv_report_search), VIN3, R.id.cl_status_container));
        assertEquals(1, ((RecyclerView) search.findViewById(R.id.rv_report_search)).getAdapter().getItemCount());
        ((EditText) search.findViewById(R.id.et_report_search_input)).setText("ZZZ");
        // "ZZZ" matches no VIN, so the same adapter must drop to zero items rather than keep the
        // previous result.
        await(() -> ((RecyclerView) search.findViewById(R.id.rv_report_search)).getAdapter().getItemCount() == 0);
    }

    /**
     * The key kind opens the scanner. A known key code opens the audit with extraType 2 for VIN1,
     * and an unknown one only shows a toast.
     */
    @Test public void scanningAKeyRfidOpensItsVehicleOnTheKeyTab() throws Exception {
        ReportActivity report = openReport(auditorHome());
        await(() -> row(tab(report, 0), VIN1, R.id.cl_status_container));
        report.findViewById(R.id.ll_kind_key).performClick();
        QRCodeScanActivity scan = scanner(report);
        ((CustomZXingView) scan.findViewById(R.id.zv_scan)).onPreviewFrame(qrFrame("K1000001"), null);
        Intent audit = await(() -> Shadows.shadowOf(scan).getNextStartedActivity());
        assertEquals(AuditActivity.class.getName(), audit.getComponent().getClassName());
        assertEquals(2, audit.getIntExtra("extraType", -1));
        // Besides starting the audit, the scan leaves the found VIN in the shared cache under
        // "vin".
        assertEquals(VIN1, com.accenture.common.presentation.util.CacheUtils.getInstance().get("vin"));
        report.findViewById(R.id.ll_kind_key).performClick();
        QRCodeScanActivity again = scanner(report);
        ((CustomZXingView) again.findViewById(R.id.zv_scan)).onPreviewFrame(qrFrame("K9999999"), null);
        // K9999999 matches no key, so no audit is started and the 搜索无结果 toast is expected.
        await(() -> "搜索无结果".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A VIN stored under odoUnfinishedVehicleVin before the report opens makes the report show a
     * reminder naming that vehicle. Confirming the reminder starts the audit screen.
     */
    @Test public void unfinishedOdometerIsRemindedOnTheReportScreen() throws Exception {
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putSP("odoUnfinishedVehicleVin", VIN2);
        ReportActivity report = openReport(auditorHome());
        View reminder = await(() -> dialog(report, "OdoUnfinishedDialog"));
        assertEquals(true, contains(reminder, VIN2));
        reminder.findViewById(R.id.tv_fo_confirm).performClick();
        assertEquals(AuditActivity.class.getName(), await(() -> Shadows.shadowOf(report).getNextStartedActivity()).getComponent().getClassName());
    }

    /** Picks entry {@code index} of the final-status picker of the uncompleted vehicle {@code vin}. */
    static void pick(ReportActivity report, String vin, int index) throws InterruptedException {
        // Only a vehicle still on the unfinished tab can be picked. Clicking its status container
        // is what opens the final-status picker.
        await(() -> row(tab(report, 0), vin, R.id.cl_status_container)).findViewById(R.id.cl_status_container).performClick();
        // Polls until the latest dialog is showing and has the options1 wheel. A stale or
        // unrelated dialog yields null, which keeps await waiting.
        Dialog picker = await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.options1) != null ? ShadowDialog.getLatestDialog() : null);
        ((NumberPicker) picker.findViewById(R.id.options1)).setValue(index);
        // Moving the wheel alone changes nothing in the app; the confirm click hands the chosen
        // index over.
        picker.findViewById(R.id.tv_report_select_confirm).performClick();
    }

    /** The vehicle as the app keeps it for report R1001. */
    static JsonObject stored(String vin) {
        // Column 1 of the record for report R1001 holds the vehicle as Base64.
        String b64 = com.accenture.common.presentation.util.CacheUtils.mBmwInfoDB.mVehicleDetial.getVechileDetialData("R1001", vin).get(1);
        // The MIME decoder ignores line breaks inside the Base64 text. The bytes are read as UTF-8
        // JSON and must form an object.
        return JsonParser.parseString(new String(java.util.Base64.getMimeDecoder().decode(b64), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Takes the intent the last click started, checks that it targets the scan screen, and builds
     * that screen through setup so its views exist.
     */
    static QRCodeScanActivity scanner(Activity from) throws InterruptedException {
        Intent next = await(() -> Shadows.shadowOf(from).getNextStartedActivity());
        assertEquals(QRCodeScanActivity.class.getName(), next.getComponent().getClassName());
        QRCodeScanActivity scan = Robolectric.buildActivity(QRCodeScanActivity.class, next).setup().get();
        ((CustomZXingView) scan.findViewById(R.id.zv_scan)).setPreviewSize(240, 240);
        return scan;
    }
}
