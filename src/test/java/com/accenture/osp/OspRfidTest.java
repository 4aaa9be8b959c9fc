/*
 * Tests the osp RFID binding flow opened from the home: the document and key tabs, search, finding
 * a vehicle by a scanned VIN, and binding document and key RFIDs. Scanner screens are not run end
 * to end. For a VIN scan, the test writes the scan screen's answer into CacheUtils and delivers
 * RESULT_OK. For a QR scan, it builds QRCodeScanActivity from the started intent, feeds it a frame
 * through scanQr and passes the scanner's result code back. Camera requests are answered with
 * takePhoto. rfidList reopens the list from the home each time and waits for both vehicles.
 */
package com.accenture.osp;

import static com.accenture.main.TestSupport.await;
import static com.accenture.main.TestSupport.jpeg;
import static com.accenture.main.TestSupport.takePhoto;
import static com.accenture.main.TestSupport.shows;
import static com.accenture.osp.OspSupport.dialogShows;
import static com.accenture.osp.OspSupport.next;
import static com.accenture.osp.OspSupport.row;
import static com.accenture.osp.OspSupport.scanQr;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.main.AppTestRunner;
import com.accenture.osp.presentation.view.activity.BindDocRfidActivity;
import com.accenture.osp.presentation.view.activity.BindKeyRfidActivity;
import com.accenture.osp.presentation.view.activity.HomeActivity;
import com.accenture.osp.presentation.view.activity.QRCodeScanActivity;
import com.accenture.osp.presentation.view.activity.RfidBindActivity;
import com.accenture.osp.presentation.view.activity.RfidSearchActivity;
import com.accenture.osp.presentation.view.activity.VinScanActivity;
import com.google.android.material.tabs.TabLayout;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** RFID binding: the document and key lists, search, find by scanned VIN, binding a document RFID and key RFIDs. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OspRfidTest {
    /**
     * These are bare VINs. The list rows show them with the VIN： prefix, so lookups add that
     * prefix.
     */
    static final String VIN11 = "LBV5S5105PMB00011", VIN12 = "LBV5S5105PMB00012";

    /**
     * Returns only after both vehicles are listed, so callers can click rows at once.
     */
    static RfidBindActivity rfidList(HomeActivity home) throws Exception {
        home.findViewById(R.id.ll_bind_rfid).performClick();
        RfidBindActivity list = next(home, RfidBindActivity.class);
        await(() -> shows(list, "VIN：" + VIN11) && shows(list, "VIN：" + VIN12));
        return list;
    }

    @Test public void listSearchAndFindByScannedVinOpenTheDocumentBinding() throws Exception {
        HomeActivity home = OspHomeTest.ospHome();
        RfidBindActivity list = rfidList(home);
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_rfid_search_scan).getVisibility());
        list.findViewById(R.id.et_rfid_search_input).performClick();
        // Tapping the search box opens a separate search screen; the list itself is not filtered.
        RfidSearchActivity search = next(list, RfidSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_rfid_search_input)).setText("00012");
        // Typing the tail of a VIN should leave only the matching vehicle.
        await(() -> shows(search, "VIN：" + VIN12) && !shows(search, "VIN：" + VIN11));

        list.findViewById(R.id.iv_rfid_search_scan).performClick();
        ShadowActivity.IntentForResult scan = await(() -> shadowOf(list).getNextStartedActivityForResult());
        assertEquals(VinScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The VIN reaches the list through the shared cache, because the result intent delivered
        // here is null.
        CacheUtils.getInstance().put("vin", VIN12);   // what the scan screen hands back
        shadowOf(list).receiveResult(scan.intent, Activity.RESULT_OK, null);
        BindDocRfidActivity bind = next(list, BindDocRfidActivity.class);
        assertEquals(VIN12, ((TextView) bind.findViewById(R.id.tv_dr_vin_value)).getText().toString());
    }

    @Test public void documentRfidIsBoundWithScanPhotosAndQrAndTheListShowsItBound() throws Exception {
        HomeActivity home = OspHomeTest.ospHome();
        RfidBindActivity list = rfidList(home);
        row(list, "VIN：" + VIN11).performClick();
        BindDocRfidActivity bind = next(list, BindDocRfidActivity.class);
        assertEquals("未绑定", ((TextView) bind.findViewById(R.id.tv_dr_binding_status)).getText().toString());

        bind.findViewById(R.id.iv_dr_vin_scan).performClick();   // the licensed VIN reader refuses: the scan screen hands back its failure
        ShadowActivity.IntentForResult scan = await(() -> shadowOf(bind).getNextStartedActivityForResult());
        // The failed-scan answer also points at a picture of the VIN area, so a readable JPEG is
        // written under the app's files directory and its path goes into the cache.
        File area = new File(bind.getFilesDir(), "vin_area.jpg");
        Files.write(area.toPath(), jpeg(""));
        // These three cache entries make up the scan screen's failed answer. After it, the
        // certificate photo area is expected to appear.
        CacheUtils.getInstance().put("vin", "扫描失败");
        CacheUtils.getInstance().put("vinPicPath", area.getPath());
        CacheUtils.getInstance().put("vinRecogCode", -1);
        shadowOf(bind).receiveResult(scan.intent, Activity.RESULT_OK, null);
        await(() -> bind.findViewById(R.id.cl_dr_certificate_photo).isShown());
        // Both certificate slots need a photo. Each slot waits until its image view has a tag
        // before the next tap, so each takePhoto answers that slot's own capture request.
        for (int slot : new int[]{R.id.layout_dr_certificate_photo_1, R.id.layout_dr_certificate_photo_2}) {
            bind.findViewById(slot).findViewById(R.id.iv_audit_photo).performClick();
            // The text is empty because these photos carry no text for the OCR call to read.
            takePhoto(bind, "");
            await(() -> bind.findViewById(slot).findViewById(R.id.iv_audit_photo).getTag() != null);
        }

        bind.findViewById(R.id.iv_dr_rfid_scan).performClick();
        ShadowActivity.IntentForResult qr = await(() -> shadowOf(bind).getNextStartedActivityForResult());
        QRCodeScanActivity scanner = Robolectric.buildActivity(QRCodeScanActivity.class, qr.intent).setup().get();
        scanQr(scanner, "E2000011");
        // The scanner's own result code is passed on with no data intent. The scanned value still
        // appears in the RFID input, as the next assertion checks.
        shadowOf(bind).receiveResult(qr.intent, shadowOf(scanner).getResultCode(), null);
        assertEquals("E2000011", ((EditText) bind.findViewById(R.id.et_dr_rfid_input)).getText().toString());
        // Binding is only attempted once the button is enabled.
        await(() -> bind.findViewById(R.id.btn_dr_bind).isEnabled());   // the uploads have answered
        bind.findViewById(R.id.btn_dr_bind).performClick();
        await(() -> dialogShows("绑定成功"));
        assertEquals("已绑定", ((TextView) bind.findViewById(R.id.tv_dr_binding_status)).getText().toString());

        RfidBindActivity again = rfidList(home);   // unbound first, then the bound one
        // The row's parent is the RecyclerView, so its child order gives the order in which the
        // rows are shown.
        RecyclerView rows = (RecyclerView) row(again, "VIN：" + VIN11).getParent();
        assertTrue(shows(rows.getChildAt(0), "VIN：" + VIN12) && shows(rows.getChildAt(0), "未绑定"));
        assertTrue(shows(rows.getChildAt(1), "VIN：" + VIN11) && shows(rows.getChildAt(1), "已绑定"));
        row(again, "VIN：" + VIN11).performClick();
        BindDocRfidActivity detail = next(again, BindDocRfidActivity.class);   // bound: the detail comes from the server
        await(() -> "E2000011".contentEquals(((EditText) detail.findViewById(R.id.et_dr_rfid_input)).getText()));
        assertEquals("已绑定", ((TextView) detail.findViewById(R.id.tv_dr_binding_status)).getText().toString());
        for (int slot : new int[]{R.id.layout_dr_certificate_photo_1, R.id.layout_dr_certificate_photo_2})   // the uploaded photos came back
            assertTrue(detail.findViewById(slot).findViewById(R.id.iv_audit_photo_delete).isShown());
    }

    @Test public void keyRfidsAreBoundByQrAndAClearedBoundOneMustBeRebound() throws Exception {
        HomeActivity home = OspHomeTest.ospHome();
        RfidBindActivity list = rfidList(home);
        ((TabLayout) list.findViewById(R.id.tl_rfid_tabs)).getTabAt(1).select();
        // Fragment 1 holds the key tab's list. Searching only its view keeps rows in the document
        // tab from matching the same VIN label.
        View keyTab = list.getSupportFragmentManager().getFragments().get(1).getView();
        await(() -> shows(keyTab, "VIN：" + VIN11));
        row(keyTab, "VIN：" + VIN11).performClick();
        BindKeyRfidActivity bind = next(list, BindKeyRfidActivity.class);
        assertEquals("未绑定", ((TextView) bind.findViewById(R.id.tv_kr_binding_status)).getText().toString());
        // Each of the two key slots is filled by its own QR scan.
        scanKey(bind, R.id.iv_kr_rfid_scan, "K2000011");
        scanKey(bind, R.id.iv_kr_rfid_scan_2, "K2000012");
        bind.findViewById(R.id.btn_kr_bind).performClick();
        await(() -> dialogShows("绑定成功"));
        EditText second = bind.findViewById(R.id.et_kr_rfid_input_2);
        // Waits for both the status and the second key field, because these update after the
        // success dialog shows.
        await(() -> "已绑定".contentEquals(((TextView) bind.findViewById(R.id.tv_kr_binding_status)).getText()) && "K2000012".contentEquals(second.getText()));
        assertEquals("K2000011", ((EditText) bind.findViewById(R.id.et_kr_rfid_input)).getText().toString());

        bind.findViewById(R.id.iv_kr_rfid_delete_2).performClick();   // a bound key cleared and not replaced
        // The button is still enabled after the clear, so the refusal comes from the bind action
        // itself and shows as a toast.
        assertTrue(bind.findViewById(R.id.btn_kr_bind).isEnabled());
        bind.findViewById(R.id.btn_kr_bind).performClick();
        assertEquals("被删除的RFID请重新绑定", ShadowToast.getTextOfLatestToast());
    }

    /** The scan icon of a key slot, then the QR scanner reads {@code rfid} and hands it back. */
    private static void scanKey(BindKeyRfidActivity bind, int scanIcon, String rfid) throws Exception {
        // The icon starts a request for a result. The scanner is built from that intent, and its
        // result code is passed back with no data intent.
        bind.findViewById(scanIcon).performClick();
        ShadowActivity.IntentForResult qr = await(() -> shadowOf(bind).getNextStartedActivityForResult());
        QRCodeScanActivity scanner = Robolectric.buildActivity(QRCodeScanActivity.class, qr.intent).setup().get();
        scanQr(scanner, rfid);
        shadowOf(bind).receiveResult(qr.intent, shadowOf(scanner).getResultCode(), null);
    }
}
