package com.accenture.osp;

import static com.accenture.main.TestSupport.await;
import static com.accenture.main.TestSupport.shows;
import static com.accenture.osp.OspSupport.inDialog;
import static com.accenture.osp.OspSupport.jpeg;
import static com.accenture.osp.OspSupport.next;
import static com.accenture.osp.OspSupport.nextController;
import static com.accenture.osp.OspSupport.row;
import static com.accenture.osp.OspSupport.scanQr;
import static com.accenture.osp.OspSupport.seed;
import static com.accenture.osp.OspSupport.takePhoto;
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
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

/** The osp vehicle audit: car photos placed in the dealer's fence, the key's RFID scanned, then saved into the report. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h3000dp")
public class OspAuditTest {

    @Test public void carVinPhotosGetTheFenceAndTheAuditIsSaved() throws Exception {
        seed(d -> d.getAsJsonArray("dealers").get(1).getAsJsonObject().getAsJsonArray("vehicles").get(0).getAsJsonObject().add("keyRfids", JsonParser.parseString("['K3000011']")));
        HomeActivity home = OspHomeTest.ospHome();
        row(home, "Shanghai East Auto inventory").performClick();
        ActivityController<ReportActivity> c = nextController(home, ReportActivity.class);
        ReportActivity report = c.get();
        await(() -> shows(report, OspReportTest.VIN11));
        row(report, OspReportTest.VIN11).findViewById(R.id.cl_report_container).performClick();
        AuditActivity audit = next(report, AuditActivity.class);
        View car = audit.getSupportFragmentManager().getFragments().get(0).getView();
        await(() -> shows(car, "LBV5S5105PMB00011"));
        ShadowLocationManager gps = shadowOf((LocationManager) audit.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        car.findViewById(R.id.iv_ad_audit_vin_scan).performClick();   // the licensed VIN reader refuses: the scan screen hands back its failure
        ShadowActivity.IntentForResult scan = await(() -> shadowOf(audit).getNextStartedActivityForResult());
        File area = new File(audit.getFilesDir(), "vin_area.jpg");
        Files.write(area.toPath(), jpeg());
        CacheUtils.getInstance().put("vin", "扫描失败");
        CacheUtils.getInstance().put("vinPicPath", area.getPath());
        CacheUtils.getInstance().put("vinRecogCode", -1);
        shadowOf(audit).receiveResult(scan.intent, Activity.RESULT_OK, null);
        fix(gps);
        for (int slot : new int[]{R.id.layout_ac_audit_photo_1, R.id.layout_ac_audit_photo_2, R.id.layout_ac_audit_photo_3}) {
            View photo = await(() -> car.findViewById(slot).isShown() ? car.findViewById(slot) : null);
            photo.findViewById(R.id.iv_audit_photo).performClick();
            takePhoto(audit);
            fix(gps);
            await(() -> "门店".contentEquals(((TextView) photo.findViewById(R.id.tv_audit_loc)).getText()));
        }
        ((TabLayout) audit.findViewById(R.id.tl_audit_tabs)).getTabAt(2).select();   // the key tab: its bound RFID scanned
        View key = audit.getSupportFragmentManager().getFragments().get(2).getView();
        key.findViewById(R.id.iv_ak_audit_rfid_scan).performClick();
        ShadowActivity.IntentForResult qr = await(() -> shadowOf(audit).getNextStartedActivityForResult());
        QRCodeScanActivity scanner = Robolectric.buildActivity(QRCodeScanActivity.class, qr.intent).setup().get();
        scanQr(scanner, "K3000011");
        shadowOf(audit).receiveResult(qr.intent, shadowOf(scanner).getResultCode(), null);
        assertEquals("K3000011", ((TextView) key.findViewById(R.id.et_ak_audit_rfid_input)).getText().toString());

        audit.findViewById(R.id.iv_audit_return).performClick();
        await(() -> shows(audit, "保存"));
        inDialog(R.id.tv_audit_car_save_confirm).performClick();
        await(audit::isFinishing);
        c.pause().resume();   // back on the report: the saved audit shows in the vehicle's row
        for (int cell : new int[]{R.id.tv_rs_car_status, R.id.tv_rs_key_status})
            await(() -> !"-".contentEquals(((TextView) row(report, OspReportTest.VIN11).findViewById(cell)).getText()));
    }

    /** The host's location fix, inside the Shanghai East Auto fence (WGS-84; the app turns it into GCJ-02). */
    private static void fix(ShadowLocationManager gps) throws Exception {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(31.2370);
        l.setLongitude(121.4705);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        gps.simulateLocation(l);
    }
}
