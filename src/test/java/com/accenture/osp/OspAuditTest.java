/*
 * Drives the osp vehicle audit end to end under Robolectric. Each test seeds the backend data,
 * goes from the osp home to the Shanghai East Auto plan's report and from VIN11's row to its
 * audit, then works one or more of the car, document, key and invoice tabs. VIN scans are answered
 * by presetting CacheUtils entries and handing back the scan screen's result. RFID reads go
 * through a real QRCodeScanActivity, and photo locations come from fixes simulated on the shadow
 * LocationManager. openAudit must run first, because it fills the report and auditScreen
 * controllers that save and the recreate test rely on.
 */
package com.accenture.osp;

import static com.accenture.main.TestSupport.await;
import static com.accenture.main.TestSupport.jpeg;
import static com.accenture.main.TestSupport.seed;
import static com.accenture.main.TestSupport.takePhoto;
import static com.accenture.main.TestSupport.takeInvoicePhoto;
import static com.accenture.main.TestSupport.shows;
import static com.accenture.osp.OspSupport.inDialog;
import static com.accenture.osp.OspSupport.nextController;
import static com.accenture.osp.OspSupport.row;
import static com.accenture.osp.OspSupport.scanQr;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.main.AppTestRunner;
import com.accenture.osp.presentation.view.activity.AuditActivity;
import com.accenture.osp.presentation.view.activity.HomeActivity;
import com.accenture.osp.presentation.view.activity.QRCodeScanActivity;
import com.accenture.osp.presentation.view.activity.ReportActivity;
import com.accenture.osp.presentation.view.fragment.BaseFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

/** The osp vehicle audit (car, document, key and invoice tabs): scans and photos reach the backend, then the audit is saved into the report. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h3000dp")
public class OspAuditTest {

    @Test public void carVinPhotosGetTheFenceAndTheAuditIsSaved() throws Exception {
        // Gives the seeded VIN11 vehicle the key RFID K3000011, so the key scan below reads an
        // RFID the vehicle is bound to.
        seed(d -> vehicle11(d).add("keyRfids", JsonParser.parseString("['K3000011']")));
        AuditActivity audit = openAudit();
        ReportActivity report = this.report.get();
        View car = tab(audit, 0);
        ShadowLocationManager gps = gps(audit);

        // The VIN outcome goes through CacheUtils: the cached text, picture path and recognition
        // code (-1 here) must be in place before the result intent is delivered.
        car.findViewById(R.id.iv_ad_audit_vin_scan).performClick();   // the licensed VIN reader refuses: the scan screen hands back its failure
        ShadowActivity.IntentForResult scan = await(() -> shadowOf(audit).getNextStartedActivityForResult());
        File area = new File(audit.getFilesDir(), "vin_area.jpg");
        Files.write(area.toPath(), jpeg(""));
        CacheUtils.getInstance().put("vin", "扫描失败");
        CacheUtils.getInstance().put("vinPicPath", area.getPath());
        CacheUtils.getInstance().put("vinRecogCode", -1);
        shadowOf(audit).receiveResult(scan.intent, Activity.RESULT_OK, null);
        // A location fix follows each capture, so the photo's location label can be filled from
        // it.
        fix(gps);
        // The three photo slots may not all be shown at once, so each is awaited until it is
        // visible before its camera button is clicked.
        for (int slot : new int[]{R.id.layout_ac_audit_photo_1, R.id.layout_ac_audit_photo_2, R.id.layout_ac_audit_photo_3}) {
            View photo = await(() -> car.findViewById(slot).isShown() ? car.findViewById(slot) : null);
            photo.findViewById(R.id.iv_audit_photo).performClick();
            takePhoto(audit, "");
            fix(gps);
            // The label must show the fence name 门店, which this position falls in.
            await(() -> "门店".contentEquals(((TextView) photo.findViewById(R.id.tv_audit_loc)).getText()));
        }
        View key = tab(audit, 2);   // the key tab: its bound RFID scanned
        key.findViewById(R.id.iv_ak_audit_rfid_scan).performClick();
        ShadowActivity.IntentForResult qr = await(() -> shadowOf(audit).getNextStartedActivityForResult());
        QRCodeScanActivity scanner = Robolectric.buildActivity(QRCodeScanActivity.class, qr.intent).setup().get();
        scanQr(scanner, "K3000011");
        // The scanner's own result code is forwarded, so the audit handles the scan as the QR
        // screen actually finished.
        shadowOf(audit).receiveResult(qr.intent, shadowOf(scanner).getResultCode(), null);
        // A bound RFID is shown as read; compare the unbound case in the document test, where the
        // field shows 未绑定RFID instead.
        assertEquals("K3000011", ((TextView) key.findViewById(R.id.et_ak_audit_rfid_input)).getText().toString());

        save(audit);   // back on the report: the saved audit shows in the vehicle's row
        // Each status cell starts as "-" and is awaited until the saved audit replaces it.
        for (int cell : new int[]{R.id.tv_rs_car_status, R.id.tv_rs_key_status})
            await(() -> !"-".contentEquals(((TextView) row(report, OspReportTest.VIN11).findViewById(cell)).getText()));
    }

    @Test public void docVinScannedAndUnboundRfidAskTheCertificatePhoto() throws Exception {
        // docForceStatus 1 on VIN11 is what makes the document tab ask for the VIN and RFID rows
        // tested here.
        seed(d -> vehicle11(d).addProperty("docForceStatus", 1));   // a forced document check: VIN and RFID rows
        AuditActivity audit = openAudit();
        ShadowLocationManager gps = gps(audit);
        View doc = tab(audit, 1);
        doc.findViewById(R.id.iv_ad_audit_vin_scan).performClick();   // the scan screen hands back a read VIN
        ShadowActivity.IntentForResult scan = await(() -> shadowOf(audit).getNextStartedActivityForResult());
        File area = new File(audit.getFilesDir(), "doc_vin.jpg");
        Files.write(area.toPath(), jpeg(""));
        CacheUtils.getInstance().put("vin", VIN);
        CacheUtils.getInstance().put("vinPicPath", area.getPath());
        // A recognition code of 0 with a real VIN marks a successful read, unlike the -1 and 扫描失败
        // of the car test.
        CacheUtils.getInstance().put("vinRecogCode", 0);
        shadowOf(audit).receiveResult(scan.intent, Activity.RESULT_OK, null);
        fix(gps);
        assertEquals(VIN, ((TextView) doc.findViewById(R.id.et_ad_audit_vin_input)).getText().toString());
        // Fragments are listed in tab order, so index 1 is the document tab, whose loading flag
        // tracks the picture upload.
        BaseFragment docTab = (BaseFragment) audit.getSupportFragmentManager().getFragments().get(1);
        await(() -> !docTab.isLoading());   // its picture uploaded
        doc.findViewById(R.id.iv_ad_audit_rfid_scan).performClick();   // an RFID the vehicle isn't bound to
        ShadowActivity.IntentForResult qr = await(() -> shadowOf(audit).getNextStartedActivityForResult());
        QRCodeScanActivity scanner = Robolectric.buildActivity(QRCodeScanActivity.class, qr.intent).setup().get();
        // D3000011 is not among the RFIDs seeded for VIN11.
        scanQr(scanner, "D3000011");
        shadowOf(audit).receiveResult(qr.intent, shadowOf(scanner).getResultCode(), null);
        assertEquals("未绑定RFID", ((TextView) doc.findViewById(R.id.et_ad_audit_rfid_input)).getText().toString());
        // The certificate photo block only becomes visible after the unbound RFID, as the
        // assertion on the next lines checks.
        View photo = doc.findViewById(R.id.layout_ad_audit_certificate_photo_2);   // so the certificate's RFID photo is asked
        assertEquals(View.VISIBLE, doc.findViewById(R.id.cl_ad_audit_certificate_photo).getVisibility());
        photo.findViewById(R.id.iv_audit_photo).performClick();
        takePhoto(audit, "");
        fix(gps);
        await(() -> !docTab.isLoading());
        JsonObject saved = save(audit);   // the VIN scan and the photo with the pictures the backend took; not done, the RFID is unbound
        assertEquals(1, saved.get("docStatus").getAsInt());
        JsonObject vin = saved.getAsJsonArray("scanList").get(0).getAsJsonObject(), pic = saved.getAsJsonArray("picList").get(0).getAsJsonObject();
        // type and scanStatus are concatenated through JsonElement.toString, so they must be JSON
        // numbers: a string "1" would print with quotes and fail. Only the leading P of the
        // picture id is compared, not the whole id.
        assertEquals("1 1 " + VIN + " P", vin.get("type") + " " + vin.get("scanStatus") + " " + vin.get("scanContent").getAsString() + " " + vin.get("scanPic").getAsString().charAt(0));
        // picType 14 is the certificate RFID photo, and its fence must be the same 门店 as the
        // position sent by fix.
        assertEquals("14 门店 P", pic.get("picType") + " " + pic.get("picFence").getAsString() + " " + pic.get("picId").getAsString().charAt(0));
    }

    @Test public void invoicePhotoIsReadForItsVinAndDate() throws Exception {
        seed(d -> vehicle11(d).addProperty("invoiceForceStatus", 1));   // the invoice tab is shown
        AuditActivity audit = openAudit();
        View invoice = tab(audit, 3);
        invoice.findViewById(R.id.iv_ai_audit_photo_scan).performClick();
        // The photo carries the text "VIN ... DATE 20240315". The invoice date is shown as
        // 2024-03-15, while the saved scanContentDate keeps the raw 20240315.
        takeInvoicePhoto(audit, "VIN " + VIN + " DATE 20240315");
        await(() -> shows(invoice.findViewById(R.id.tv_ai_audit_invoice_date), "开票日期：2024-03-15"));
        assertEquals(VIN, ((TextView) invoice.findViewById(R.id.et_ai_audit_photo_input)).getText().toString());
        JsonObject scan = save(audit).getAsJsonArray("scanList").get(0).getAsJsonObject();   // with the picture ocr/scan took
        // Type 4 is the invoice scan. As in the document test, numbers are compared in JSON form
        // and the picture id only by its first character.
        assertEquals("4 1 " + VIN + " 20240315 P", scan.get("type") + " " + scan.get("scanStatus") + " " + scan.get("scanContent").getAsString()
                + " " + scan.get("scanContentDate").getAsString() + " " + scan.get("scanPic").getAsString().charAt(0));
    }

    @Test public void theAuditIsKeptWhenItsScreenIsRecreated() throws Exception {
        seed(d -> vehicle11(d).addProperty("invoiceForceStatus", 1));   // all four tabs
        openAudit();
        // Recreating through the controller replaces the activity, so the new instance is fetched
        // again from auditScreen instead of reusing the one openAudit returned.
        auditScreen.recreate();
        AuditActivity audit = auditScreen.get();
        await(() -> shows(tab(audit, 0), VIN));
    }

    /**
     * The VIN of vehicle11, shown on the car tab and used as the key of the saved audit row.
     */
    private static final String VIN = "LBV5S5105PMB00011";
    /**
     * Set by openAudit. save pauses and resumes it, so save must not run before openAudit.
     */
    private ActivityController<ReportActivity> report;
    private ActivityController<AuditActivity> auditScreen;

    /**
     * dealers[1].vehicles[0] of the seed data. It throws if the seed has fewer dealers or
     * vehicles.
     */
    private static JsonObject vehicle11(JsonObject data) {
        return data.getAsJsonArray("dealers").get(1).getAsJsonObject().getAsJsonArray("vehicles").get(0).getAsJsonObject();
    }

    /** From the osp home: the Shanghai East Auto plan's report, then VIN11's audit, its car tab loaded. */
    private AuditActivity openAudit() throws Exception {
        // Each call builds a fresh home and replaces both controllers, so later steps act on the
        // latest screens only.
        HomeActivity home = OspHomeTest.ospHome();
        row(home, "Shanghai East Auto inventory").performClick();
        report = nextController(home, ReportActivity.class);
        await(() -> shows(report.get(), OspReportTest.VIN11));
        row(report.get(), OspReportTest.VIN11).findViewById(R.id.cl_report_container).performClick();
        auditScreen = nextController(report.get(), AuditActivity.class);
        AuditActivity audit = auditScreen.get();
        await(() -> shows(tab(audit, 0), VIN));
        return audit;
    }

    /** Selects the audit's tab {@code i} (car, document, key, invoice) and gives its view. */
    private static View tab(AuditActivity audit, int i) {
        ((TabLayout) audit.findViewById(R.id.tl_audit_tabs)).getTabAt(i).select();
        // Relies on the fragment manager listing the tab fragments in tab order. An index past the
        // shown tabs throws, for example tab 3 when the invoice tab is not forced.
        return audit.getSupportFragmentManager().getFragments().get(i).getView();
    }

    /** Leaves the audit through its save dialog, back to the report; gives the vehicle as saved. */
    private JsonObject save(AuditActivity audit) throws Exception {
        // The return button opens the save dialog rather than closing the audit directly.
        audit.findViewById(R.id.iv_audit_return).performClick();
        await(() -> shows(audit, "保存"));
        inDialog(R.id.tv_audit_car_save_confirm).performClick();
        // Waiting for the audit to finish makes sure the confirm has run before the report is
        // cycled.
        await(audit::isFinishing);
        // Pausing and resuming the report stands in for coming back to it from the audit.
        report.pause().resume();
        // Until the saved JSON holds a scanList, this yields null, so no result is given before
        // the audit has been written.
        return await(() -> {   // the audit as the app saved it for the report's sync
            java.util.List<String> row = CacheUtils.mBmwInfoDB.mVehicleDetial.getVechileDetialData("R1002", VIN);
            // Index 1 of the row holds the audit as MIME Base64 text. A shorter row gives "",
            // which fails the scanList check and yields null.
            String json = row.size() > 1 ? new String(Base64.getMimeDecoder().decode(row.get(1)), StandardCharsets.UTF_8) : "";
            return json.contains("scanList") ? JsonParser.parseString(json).getAsJsonObject() : null;
        });
    }

    private static ShadowLocationManager gps(Activity a) {
        ShadowLocationManager gps = shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE));
        // fix sends its locations on the network provider, so that provider is enabled here.
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return gps;
    }

    /** The host's location fix, inside the Shanghai East Auto fence (WGS-84; the app turns it into GCJ-02). */
    private static void fix(ShadowLocationManager gps) throws Exception {
        // 31.2370 N, 121.4705 E with 5 m accuracy, sent unchanged on every call.
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(31.2370);
        l.setLongitude(121.4705);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        gps.simulateLocation(l);
    }
}
