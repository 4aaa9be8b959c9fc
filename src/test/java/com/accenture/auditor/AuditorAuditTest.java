/*
 * Drives the auditor's vehicle audit screen under Robolectric. Each test opens the report from the
 * auditor home, clicks a vehicle row and builds the AuditActivity itself from the intent the
 * report started. Photos go through takePhoto, location fixes through the shadow LocationManager,
 * and network loss through the shadow ConnectivityManager. Results are read both on screen and
 * from the backend, through AuditorReportTest.stored and server calls to the report and picture
 * endpoints. Where a test seeds data, the seed comes first, before any screen is opened.
 */
package com.accenture.auditor;

import static com.accenture.auditor.AuditorFlow.auditorHome;
import static com.accenture.auditor.AuditorFlow.dialog;
import static com.accenture.auditor.AuditorFlow.openReport;
import static com.accenture.auditor.AuditorFlow.row;
import static com.accenture.auditor.AuditorFlow.started;
import static com.accenture.auditor.AuditorFlow.tab;
import static com.accenture.main.TestSupport.await;
import static com.accenture.main.TestSupport.seed;
import static com.accenture.main.TestSupport.server;
import static com.accenture.main.TestSupport.takeInvoicePhoto;
import static com.accenture.main.TestSupport.shows;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import com.accenture.auditor.presentation.view.activity.AuditActivity;
import com.accenture.auditor.presentation.view.activity.HomeActivity;
import com.accenture.auditor.presentation.view.activity.ReportActivity;
import com.accenture.main.AppTestRunner;
import com.accenture.main.TestSupport;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The vehicle audit screen: photos with their fence, the pass rules, saving. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp") // tall enough for every row of the lists
public class AuditorAuditTest {
    /**
     * DEMO is the vehicle audited in the first three tests. INVOICED is the VIN printed on the
     * accepted invoice photo in the last test.
     */
    static final String DEMO = "LBV8W3100PMA00003", INVOICED = "LBV8W3100PMA00004";

    /**
     * Online path: each of the three slots gets a photo and then a fix, and its fence label must
     * appear before the next slot is used. After saving, the stored vehicle must have status 2,
     * the fence as realLocation and three pictures that can each be downloaded.
     */
    @Test public void auditPhotosGetTheirFenceAndAreUploadedAndTheCheckPasses() throws Exception {
        // the demo car must be checked by its three VIN photos (no VIN scan: the VIN SDK is unlicensed)
        seed(d -> d.getAsJsonArray("dealers").get(0).getAsJsonObject().getAsJsonArray("vehicles").get(2).getAsJsonObject().addProperty("vehicleForceStatus", 1));
        ReportActivity report = openReport(auditorHome());
        await(() -> row(tab(report, 0), DEMO, R.id.cl_report_container)).findViewById(R.id.cl_report_container).performClick();
        // Robolectric records the start that the row click asks for but does not launch it, so the
        // activity is built from that intent and taken through setup.
        AuditActivity audit = Robolectric.buildActivity(AuditActivity.class, started(report, AuditActivity.class)).setup().get();
        LocationManager lm = (LocationManager) audit.getSystemService(Context.LOCATION_SERVICE);
        // Enables the provider that the simulated fixes below are sent on.
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        for (int slot : new int[]{R.id.layout_ac_audit_photo_1, R.id.layout_ac_audit_photo_2, R.id.layout_ac_audit_photo_3}) {
            View photo = takePhoto(audit, slot);
            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(39.9073); // WGS-84; the app turns it into GCJ-02, inside the showroom's fence
            fix.setLongitude(116.3913);
            fix.setTime(System.currentTimeMillis());
            // The sleep and the main-looper idle run before the fix is sent, so pending
            // main-thread work from the photo can finish first.
            Thread.sleep(200);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Shadows.shadowOf(lm).simulateLocation(fix);
            // Waiting for the fence label on this slot keeps each fix tied to its own photo before
            // the loop moves on.
            await(() -> AuditorFlow.contains(photo, "展厅"));
        }
        await(() -> { // three uploaded VIN photos pass the forced car check
            android.graphics.drawable.Drawable d = ((android.widget.ImageView) audit.findViewById(R.id.iv_ac_audit_car_status)).getDrawable();
            // A missing drawable yields false, so the wait continues until the icon is set from
            // report_status_correct.
            return d != null && Shadows.shadowOf(d).getCreatedFromResId() == R.drawable.report_status_correct;
        });
        // Pressing back asks through AuditSaveDialog whether to save. Confirming it ends the
        // screen, which the next wait checks.
        audit.onBackPressed();
        await(() -> dialog(audit, "AuditSaveDialog")).findViewById(R.id.tv_audit_car_save_confirm).performClick();
        await(() -> audit.isFinishing());
        AuditorFlow.backToReport();
        JsonObject saved = AuditorReportTest.stored(DEMO);
        assertEquals(2, saved.get("vehicleStatus").getAsInt()); // the car check passed
        assertEquals("展厅", saved.get("realLocation").getAsString());
        assertEquals(3, saved.getAsJsonArray("picList").size());
        // A download answering code 200 for each stored picId shows that every photo reached the
        // server.
        for (var pic : saved.getAsJsonArray("picList"))
            assertEquals(200, server("report/pic/download", "{\"picId\":\"" + pic.getAsJsonObject().get("picId").getAsString() + "\"}").get("code").getAsInt());
        AuditorReportTest.pick(report, DEMO, 0); // 良好: the audited demo car may now be judged
        // Once judged, the row must show on tab 1, and the completed counter must read 1.
        await(() -> row(tab(report, 1), DEMO, R.id.cl_report_container));
        assertEquals(true, shows(report, "已完成(1)"));
    }

    /**
     * Offline path: with no active network, each slot shows the ? placeholder instead of a fence.
     * After saving and restoring the network, the plan row's sync button must upload the photos
     * until the backend lists DEMO under report R1001 with three picMap entries.
     */
    @Test public void photosTakenOfflineAreUploadedBySync() throws Exception {
        seed(d -> d.getAsJsonArray("dealers").get(0).getAsJsonObject().getAsJsonArray("vehicles").get(2).getAsJsonObject().addProperty("vehicleForceStatus", 1));
        HomeActivity home = auditorHome();
        ReportActivity report = openReport(home);
        await(() -> row(tab(report, 0), DEMO, R.id.cl_report_container)).findViewById(R.id.cl_report_container).performClick();
        AuditActivity audit = Robolectric.buildActivity(AuditActivity.class, started(report, AuditActivity.class)).setup().get();
        ConnectivityManager cm = (ConnectivityManager) audit.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the same network info can be put back after the save.
        NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        for (int slot : new int[]{R.id.layout_ac_audit_photo_1, R.id.layout_ac_audit_photo_2, R.id.layout_ac_audit_photo_3}) {
            View photo = takePhoto(audit, slot);
            await(() -> AuditorFlow.contains(photo, "?"));
        }
        audit.onBackPressed();
        await(() -> dialog(audit, "AuditSaveDialog")).findViewById(R.id.tv_audit_car_save_confirm).performClick();
        await(() -> audit.isFinishing());
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        // This row is kept so the later check can tell when the list has been rebuilt with new
        // views.
        View row = await(() -> AuditorFlow.planRow(home, AuditorFlow.PLAN));
        row.findViewById(R.id.btn_sync).performClick();
        JsonObject pics = await(() -> {
            // Returning null while DEMO has fewer than three pictures keeps the wait going.
            for (var v : server("report/vehicle/query/list", "{\"reportId\":\"R1001\"}").getAsJsonArray("body"))
                if (v.getAsJsonObject().get("vin").getAsString().equals(DEMO) && v.getAsJsonObject().getAsJsonObject("picMap").size() == 3) return v.getAsJsonObject().getAsJsonObject("picMap");
            return null;
        });
        await(() -> AuditorFlow.planRow(home, AuditorFlow.PLAN) != row); // the sync has ended: the list was reloaded
        for (var pic : pics.entrySet())
            assertEquals(200, server("report/pic/download", "{\"picId\":\"" + pic.getValue().getAsJsonObject().get("picId").getAsString() + "\"}").get("code").getAsInt());
    }

    /**
     * recreate takes the activity through destroy and create again, and the VIN must still show
     * afterwards.
     */
    @Test public void theAuditIsKeptWhenItsScreenIsRecreated() throws Exception {
        ReportActivity report = openReport(auditorHome());
        await(() -> row(tab(report, 0), DEMO, R.id.cl_report_container)).findViewById(R.id.cl_report_container).performClick();
        org.robolectric.android.controller.ActivityController<AuditActivity> audit = Robolectric.buildActivity(AuditActivity.class, started(report, AuditActivity.class)).setup();
        audit.recreate();
        await(() -> shows(audit.get(), DEMO));
    }

    /** Takes the photo of {@code slot} with the camera and returns the slot. */
    private static View takePhoto(AuditActivity audit, int slot) throws Exception {
        // Returns null until the slot is shown, so the wait retries until the slot is visible.
        View photo = await(() -> audit.findViewById(slot).isShown() ? audit.findViewById(slot) : null);
        // Tapping the slot's photo icon opens the camera, which TestSupport.takePhoto then
        // answers.
        photo.findViewById(R.id.iv_audit_photo).performClick();
        TestSupport.takePhoto(audit, "");
        return photo;
    }

    /**
     * Three invoice photos in a row: a VIN from another dealer gives the no-result toast, text
     * without a VIN gives the vin_error toast, and the vehicle's own VIN with a date starts
     * AuditActivity.
     */
    @Test public void invoicePhotoIsReadAndOpensTheVehicleOnItsInvoiceTab() throws Exception {
        ReportActivity report = openReport(auditorHome());
        await(() -> row(tab(report, 0), INVOICED, R.id.cl_report_container));
        // The invoice entry is tapped again before each photo, since every photo goes through its
        // own camera start.
        report.findViewById(R.id.ll_kind_invoice).performClick();
        takeInvoicePhoto(report, "LBV5S5105PMB00011 20240315"); // a VIN of another dealer
        await(() -> "搜索无结果".equals(ShadowToast.getTextOfLatestToast()));
        report.findViewById(R.id.ll_kind_invoice).performClick();
        takeInvoicePhoto(report, "no vin here");
        await(() -> report.getString(R.string.vin_error).equals(ShadowToast.getTextOfLatestToast()));
        report.findViewById(R.id.ll_kind_invoice).performClick();
        takeInvoicePhoto(report, INVOICED + " 20240315");
        Intent next = started(report, AuditActivity.class);
        // The extraType 3 in the start intent is what opens the audit on its invoice tab, which
        // the checks below read.
        assertEquals(3, next.getIntExtra("extraType", -1));
        AuditActivity audit = Robolectric.buildActivity(AuditActivity.class, next).setup().get();
        View tab = await(() -> audit.findViewById(R.id.tv_ai_audit_invoice_date));
        // The invoice date tab must show the year taken from the photo, and the screen must show
        // the VIN.
        await(() -> AuditorFlow.contains(tab, "2024") && AuditorFlow.contains(audit.getWindow().getDecorView(), INVOICED));
    }
}
