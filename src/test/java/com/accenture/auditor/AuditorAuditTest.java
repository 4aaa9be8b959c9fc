package com.accenture.auditor;

import static com.accenture.auditor.AuditorFlow.auditorHome;
import static com.accenture.auditor.AuditorFlow.dialog;
import static com.accenture.auditor.AuditorFlow.openReport;
import static com.accenture.auditor.AuditorFlow.row;
import static com.accenture.auditor.AuditorFlow.seed;
import static com.accenture.auditor.AuditorFlow.server;
import static com.accenture.auditor.AuditorFlow.started;
import static com.accenture.auditor.AuditorFlow.tab;
import static com.accenture.main.TestSupport.await;
import static com.accenture.main.TestSupport.shows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import com.accenture.auditor.presentation.view.activity.AuditActivity;
import com.accenture.auditor.presentation.view.activity.ReportActivity;
import com.accenture.main.AppTestRunner;
import com.google.gson.JsonObject;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The vehicle audit screen: photos with their fence, the pass rules, saving. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp") // tall enough for every row of the lists
public class AuditorAuditTest {
    static final String DEMO = "LBV8W3100PMA00003";

    @Test public void auditPhotosGetTheirFenceAndAreUploadedAndTheCheckPasses() throws Exception {
        // the demo car must be checked by its three VIN photos (no VIN scan: the VIN SDK is unlicensed)
        seed(d -> d.getAsJsonArray("dealers").get(0).getAsJsonObject().getAsJsonArray("vehicles").get(2).getAsJsonObject().addProperty("vehicleForceStatus", 1));
        ReportActivity report = openReport(auditorHome());
        await(() -> row(tab(report, 0), DEMO, R.id.cl_report_container)).findViewById(R.id.cl_report_container).performClick();
        AuditActivity audit = Robolectric.buildActivity(AuditActivity.class, started(report, AuditActivity.class)).setup().get();
        LocationManager lm = (LocationManager) audit.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        for (int slot : new int[]{R.id.layout_ac_audit_photo_1, R.id.layout_ac_audit_photo_2, R.id.layout_ac_audit_photo_3}) {
            View photo = await(() -> audit.findViewById(slot).isShown() ? audit.findViewById(slot) : null);
            photo.findViewById(R.id.iv_audit_photo).performClick();
            ShadowActivity.IntentForResult camera = await(() -> Shadows.shadowOf(audit).getNextStartedActivityForResult());
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            byte[] jpeg = jpeg();
            Shadows.shadowOf(audit.getContentResolver()).registerInputStreamSupplier(out, () -> new ByteArrayInputStream(jpeg));
            Shadows.shadowOf(audit).receiveResult(camera.intent, Activity.RESULT_OK, null);
            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(39.9073); // WGS-84; the app turns it into GCJ-02, inside the showroom's fence
            fix.setLongitude(116.3913);
            fix.setTime(System.currentTimeMillis());
            Thread.sleep(200);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Shadows.shadowOf(lm).simulateLocation(fix);
            await(() -> AuditorFlow.contains(photo, "展厅"));
        }
        audit.onBackPressed();
        await(() -> dialog(audit, "AuditSaveDialog")).findViewById(R.id.tv_audit_car_save_confirm).performClick();
        await(() -> audit.isFinishing());
        AuditorFlow.backToReport();
        JsonObject saved = AuditorReportTest.stored(DEMO);
        assertEquals(2, saved.get("vehicleStatus").getAsInt()); // the car check passed
        assertEquals("展厅", saved.get("realLocation").getAsString());
        assertEquals(3, saved.getAsJsonArray("picList").size());
        for (var pic : saved.getAsJsonArray("picList"))
            assertEquals(200, server("report/pic/download", "{\"picId\":\"" + pic.getAsJsonObject().get("picId").getAsString() + "\"}").get("code").getAsInt());
        AuditorReportTest.pick(report, DEMO, 0); // 良好: the audited demo car may now be judged
        await(() -> row(tab(report, 1), DEMO, R.id.cl_report_container));
        assertEquals(true, shows(report, "已完成(1)"));
    }

    static byte[] jpeg() {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
