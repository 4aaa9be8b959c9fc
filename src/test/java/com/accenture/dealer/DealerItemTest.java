/*
 * Exercises the dealer's pending items for a vehicle with no signal and for an invoice.
 * openNoSignalItem opens the no-signal item from the dealer home. scanVin plays the VIN scanner by
 * filling CacheUtils and returning RESULT_OK to the scan intent, so no scanner screen runs. The
 * tests follow when the submit button turns on (the item's own VIN, or two photos after a failed
 * or foreign scan) and the fence shown on each field. They also cover submitting while offline,
 * the handled list of the approval centre, and the invoice scan with its date picker.
 */
package com.accenture.dealer;

import static com.accenture.dealer.Dealer.click;
import static com.accenture.dealer.Dealer.next;
import static com.accenture.main.TestSupport.await;
import static com.accenture.main.TestSupport.jpeg;
import static com.accenture.main.TestSupport.shows;
import static com.accenture.main.TestSupport.takeInvoicePhoto;
import static com.accenture.main.TestSupport.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.dealer.presentation.view.activity.ApprovalActivity;
import com.accenture.dealer.presentation.view.activity.HomeActivity;
import com.accenture.dealer.presentation.view.activity.LongTimeHandleActivity;
import com.accenture.dealer.presentation.view.activity.InvoiceSubmitActivity;
import com.accenture.dealer.presentation.view.activity.LongTimeWithoutGpsActivity;
import com.accenture.dealer.presentation.view.activity.VinScanActivity;
import com.accenture.main.AppTestRunner;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The dealer's pending check items: a no-signal vehicle and an invoice. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class DealerItemTest {

    /** Answers the VIN scanner the way VinScanActivity does: the recognition result in the cache, then RESULT_OK. */
    static void scanVin(LongTimeWithoutGpsActivity a, String vin, int recogCode) throws Exception {
        a.findViewById(R.id.iv_gps_vin_scan).performClick();
        // The scan icon must start VinScanActivity. Its intent is kept so that the result can be
        // sent back to it.
        Intent scan = await(() -> Shadows.shadowOf(a).getNextStartedActivity());
        assertEquals(VinScanActivity.class.getName(), scan.getComponent().getClassName());
        // A JPEG made from the VIN text is written under the app's files directory, so the path
        // put in the cache points at a real file.
        File pic = new File(RuntimeEnvironment.getApplication().getFilesDir(), "vin.jpg");
        try (OutputStream o = new FileOutputStream(pic)) { o.write(jpeg(vin)); }
        // The three cache entries are filled before receiveResult, so they are in place when the
        // result reaches the screen.
        CacheUtils.getInstance().put("vin", vin);
        CacheUtils.getInstance().put("vinPicPath", pic.getPath());
        CacheUtils.getInstance().put("vinRecogCode", recogCode);
        Shadows.shadowOf(a).receiveResult(scan, Activity.RESULT_OK, null);
    }

    static LongTimeWithoutGpsActivity openNoSignalItem(HomeActivity home) throws Exception {
        // Opens the card of the vehicle ending 00004 and takes the activity it started. The wait
        // returns only once the VIN field shows that number.
        click(home, "VIN：LBV8W3100PMA00004");
        LongTimeWithoutGpsActivity item = next(home, LongTimeWithoutGpsActivity.class);
        await(() -> shows(item.findViewById(R.id.tv_gps_vin_value), "LBV8W3100PMA00004"));
        return item;
    }

    /**
     * A failed scan makes the two vehicle photos required. After both are taken with a fix sent
     * after each, submit turns on, the status and both photos show the fence, and the card leaves
     * the home screen while the card ending 00002 stays.
     */
    @Test public void noSignalItemWithTwoPhotosIsSubmittedAndLeavesThePendingCards() throws Exception {
        ActivityController<HomeActivity> home = Dealer.home();
        // The location manager comes from the home's context, and fixes simulated on it reach the
        // item screen opened from that home.
        ShadowLocationManager gps = Shadows.shadowOf(home.get().getSystemService(LocationManager.class));
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        LongTimeWithoutGpsActivity item = openNoSignalItem(home.get());
        View submit = item.findViewById(R.id.btn_gps_submit);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLongitude(116.39125);   // the showroom of Beijing North Motors, before the map's coordinate shift
        here.setLatitude(39.90731);
        gps.simulateLocation(here);
        scanVin(item, "扫描失败", -1);   // the licensed recognition kernel is absent: the scan fails
        await(() -> item.findViewById(R.id.cl_gps_vehicle_photos).getVisibility() == View.VISIBLE);
        // The photo area is shown, but submit stays off until both photos are taken.
        assertFalse(submit.isEnabled());
        item.findViewById(R.id.layout_gps_vehicle_photo_1).findViewById(R.id.iv_audit_photo).performClick();
        takePhoto(item, "windshield");
        // A fix is sent again after each photo, before the next step.
        gps.simulateLocation(here);
        item.findViewById(R.id.layout_gps_vehicle_photo_2).findViewById(R.id.iv_audit_photo).performClick();
        takePhoto(item, "vehicle");
        gps.simulateLocation(here);
        await(submit::isEnabled);
        for (int slot : new int[]{R.id.tv_gps_status_value, R.id.layout_gps_vehicle_photo_1, R.id.layout_gps_vehicle_photo_2})
            await(() -> shows(item.findViewById(slot), "展厅"));   // the fence the VIN and the photos were taken in
        submit.performClick();
        await(item::isFinishing);
        Dealer.result(home.get(), item);
        Dealer.dialog(home.get(), "SubmitSuccessDialog");
        await(() -> !shows(home.get(), "VIN：LBV8W3100PMA00004"));
        assertTrue(shows(home.get(), "VIN：LBV8W3100PMA00002"));

        // the approval centre now has it among the handled items, with the photos it was sent with
        home.get().findViewById(R.id.ll_approval).performClick();
        // The handled tab of the approval centre must list the same vehicle. Both photo views of
        // its handled screen get a Bitmap as their tag once the sent photos load.
        ApprovalActivity approval = next(home.get(), ApprovalActivity.class);
        click(approval, "已处理");
        click(approval, "VIN：LBV8W3100PMA00004");
        LongTimeHandleActivity handled = next(approval, LongTimeHandleActivity.class);
        for (int slot : new int[]{R.id.layout_gps_vehicle_photo_1, R.id.layout_gps_vehicle_photo_2}) {
            View photo = handled.findViewById(slot).findViewById(R.id.iv_audit_photo);
            await(() -> photo.getTag() instanceof android.graphics.Bitmap);
        }
    }

    /**
     * Submit follows the VIN: a foreign VIN asks for photos and keeps submit off, the item's own
     * VIN turns it on and hides the photos, and deleting the scan turns it off again. Submitting
     * while offline shows a staging tip and leaves the screen open.
     */
    @Test public void submitNeedsTheItemsVinOrTwoPhotosAndOfflineKeepsTheInformation() throws Exception {
        LongTimeWithoutGpsActivity item = openNoSignalItem(Dealer.home().get());
        View submit = item.findViewById(R.id.btn_gps_submit), photos = item.findViewById(R.id.cl_gps_vehicle_photos);
        assertFalse(submit.isEnabled());   // nothing scanned or photographed yet
        scanVin(item, "LBV8W3100PMA00001", 0);   // another vehicle's VIN: photos are asked for
        await(() -> photos.getVisibility() == View.VISIBLE);
        assertFalse(submit.isEnabled());
        scanVin(item, "LBV8W3100PMA00004", 0);   // the item's own VIN is enough
        await(submit::isEnabled);
        // The delete icon is shown only after a scan, so the test waits for it before tapping it.
        await(() -> item.findViewById(R.id.iv_gps_vin_delete).isShown());
        item.findViewById(R.id.iv_gps_vin_delete).performClick();   // until the scan is deleted
        await(() -> !submit.isEnabled());
        scanVin(item, "LBV8W3100PMA00004", 0);
        await(submit::isEnabled);
        assertEquals(View.GONE, photos.getVisibility());

        // A DISCONNECTED Wi-Fi network info is what makes the submit below take the offline
        // branch.
        Shadows.shadowOf(item.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        submit.performClick();
        // Scans every dialog shown so far for a tips view whose text begins with the staging
        // message, skipping dialogs that have no such view.
        await(() -> ShadowDialog.getShownDialogs().stream().map(d -> (TextView) d.findViewById(R.id.tv_of_tips))
                .anyMatch(t -> t != null && t.getText().toString().startsWith("信息已暂存")));
        assertFalse(item.isFinishing());
    }

    /**
     * An invoice for another vehicle leaves the failure text in the input. After deleting it, the
     * invoice of the vehicle ending 00002 fills in its VIN. Confirming the date picker without a
     * change is enough to turn on submit, and the card then leaves the home screen.
     */
    @Test public void invoiceItemIsScannedAndSubmittedAndLeavesThePendingCards() throws Exception {
        ActivityController<HomeActivity> home = Dealer.home();
        click(home.get(), "VIN：LBV8W3100PMA00002");
        InvoiceSubmitActivity item = next(home.get(), InvoiceSubmitActivity.class);
        View submit = item.findViewById(R.id.btn_is_submit);
        item.findViewById(R.id.iv_is_photo_scan).performClick();
        takeInvoicePhoto(item, "VIN LBV5S5105PMB00011 DATE 20240105");                     // another vehicle's invoice
        await(() -> shows(item.findViewById(R.id.et_is_photo_input), "发票识别失败"));
        item.findViewById(R.id.iv_is_photo_delete).performClick();
        item.findViewById(R.id.iv_is_photo_scan).performClick();
        takeInvoicePhoto(item, "VIN LBV8W3100PMA00002 DATE 20240105");
        await(() -> shows(item.findViewById(R.id.et_is_photo_input), "LBV8W3100PMA00002"));
        item.findViewById(R.id.cl_is_select_date).performClick();
        // The picker is the latest dialog shown. Confirming it at once accepts the date it opened
        // with.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pick_time_confirm).performClick();
        await(submit::isEnabled);
        submit.performClick();
        await(item::isFinishing);
        Dealer.result(home.get(), item);
        await(() -> !shows(home.get(), "VIN：LBV8W3100PMA00002"));
    }
}
