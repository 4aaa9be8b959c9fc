/*
 * Robolectric tests of jobs the dealer shares with other roles. Each test checks which screen the
 * dealer's path goes through: key binding reaches the osp screen, while the message centre,
 * scanner and safe box are the dealer's own screens. Results of finished screens are handed back
 * by hand, because Robolectric does not return them by itself.
 */
package com.accenture.dealer;

import static com.accenture.dealer.Dealer.click;
import static com.accenture.dealer.Dealer.next;
import static com.accenture.main.TestSupport.await;
import static com.accenture.main.TestSupport.qrFrame;
import static com.accenture.main.TestSupport.shows;

import com.accenture.dealer.presentation.view.activity.HomeActivity;
import com.accenture.dealer.presentation.view.activity.MsgCenterActivity;
import com.accenture.dealer.presentation.view.activity.MsgDetailActivity;
import com.accenture.dealer.presentation.view.activity.QRCodeScanActivity;
import org.robolectric.android.controller.ActivityController;
import com.accenture.dealer.presentation.view.activity.RfidBindActivity;
import com.accenture.dealer.presentation.view.activity.SafeBoxActivity;
import com.accenture.dealer.presentation.view.ui.QRScanView;
import android.widget.CheckBox;
import org.robolectric.Shadows;
import com.accenture.main.AppTestRunner;
import com.accenture.osp.presentation.view.activity.BindKeyRfidActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The jobs the dealer shares with osp and main, where the dealer's path differs. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class DealerSharedJobsTest {

    /**
     * On the key tab of the RFID screen, VIN …0002 opens the osp BindKeyRfidActivity, which shows
     * the VIN and the model X3.
     */
    @Test public void keyBindingGoesThroughTheOspScreen() throws Exception {
        HomeActivity home = Dealer.home().get();
        home.findViewById(R.id.ll_bind_rfid).performClick();
        RfidBindActivity rfid = next(home, RfidBindActivity.class);
        click(rfid, "钥匙");
        click(rfid.findViewById(R.id.rv_rfid_key), "VIN：LBV8W3100PMA00002");
        BindKeyRfidActivity bind = next(rfid, BindKeyRfidActivity.class);
        await(() -> shows(bind.findViewById(R.id.tv_kr_vin_value), "LBV8W3100PMA00002") && shows(bind, "X3"));
    }

    /** The dealer's own message centre: reading the unread warning clears its part of the home's red dot. */
    @Test public void readingAMessageLowersTheRedDot() throws Exception {
        ActivityController<HomeActivity> home = Dealer.home();
        home.get().findViewById(R.id.ll_message).performClick();
        MsgCenterActivity center = next(home.get(), MsgCenterActivity.class);
        click(center, "GPS 信号预警");
        MsgDetailActivity detail = next(center, MsgDetailActivity.class);
        await(() -> shows(detail, "车辆 LBV8W3100PMA00004 超过 7 天没有 GPS 信号。"));
        // The home refreshes its dot here through pause and resume. The count is expected to drop
        // from 2 to 1 once the warning has been read.
        Dealer.pause(500);
        home.pause().resume();
        await(() -> shows(home.get().findViewById(R.id.iv_red_pointer), "1"));
    }

    /** The dealer's own scanner and safe-box screens; the opened box shows on the dealer home. */
    @Test public void safeBoxOpensFromTheDealerHome() throws Exception {
        HomeActivity home = Dealer.home().get();
        home.findViewById(R.id.ll_open_safe).performClick();
        QRCodeScanActivity scan = next(home, QRCodeScanActivity.class);
        QRScanView view = scan.findViewById(R.id.zv_scan);
        // The preview size is set before the frame is fed to onPreviewFrame, as in the auditor's
        // scanner helper.
        view.setPreviewSize(240, 240);
        // A SAFEBOX code opens the dealer's SafeBoxActivity, which shows the seeded dealer's
        // location.
        view.onPreviewFrame(qrFrame("SAFEBOX:SB0001"), null);
        SafeBoxActivity box = next(scan, SafeBoxActivity.class);
        await(() -> shows(box.findViewById(R.id.tv_safe_box_location), "Beijing North Motors"));
        ((CheckBox) box.findViewById(R.id.cb_safe_box_door_2)).setChecked(true);
        box.findViewById(R.id.btn_safe_box_open).performClick();
        await(box::isFinishing);
        // The box's result code and intent are delivered to the home under the scan's intent as
        // the request, as if they came back through the scanner. The home then shows
        // SafeBoxOpenSuccessDialog.
        Shadows.shadowOf(home).receiveResult(scan.getIntent(), Shadows.shadowOf(box).getResultCode(), Shadows.shadowOf(box).getResultIntent());
        Dealer.dialog(home, "SafeBoxOpenSuccessDialog");
    }

}
