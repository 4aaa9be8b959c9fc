package com.accenture.osp;

import static com.accenture.main.TestSupport.await;
import static com.accenture.main.TestSupport.shows;
import static com.accenture.osp.OspSupport.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.main.AppTestRunner;
import com.accenture.osp.presentation.view.activity.BindDocRfidActivity;
import com.accenture.osp.presentation.view.activity.HomeActivity;
import com.accenture.osp.presentation.view.activity.RfidBindActivity;
import com.accenture.osp.presentation.view.activity.RfidSearchActivity;
import com.accenture.osp.presentation.view.activity.VinScanActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** RFID binding: the document and key lists, search, find by scanned VIN, binding a document RFID and key RFIDs. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OspRfidTest {
    static final String VIN11 = "LBV5S5105PMB00011", VIN12 = "LBV5S5105PMB00012";

    static RfidBindActivity rfidList() throws Exception {
        HomeActivity home = OspHomeTest.ospHome();
        home.findViewById(R.id.ll_bind_rfid).performClick();
        RfidBindActivity list = next(home, RfidBindActivity.class);
        await(() -> shows(list, "VIN：" + VIN11) && shows(list, "VIN：" + VIN12));
        return list;
    }

    @Test public void listSearchAndFindByScannedVinOpenTheDocumentBinding() throws Exception {
        RfidBindActivity list = rfidList();
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_rfid_search_scan).getVisibility());
        list.findViewById(R.id.et_rfid_search_input).performClick();
        RfidSearchActivity search = next(list, RfidSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_rfid_search_input)).setText("00012");
        await(() -> shows(search, "VIN：" + VIN12) && !shows(search, "VIN：" + VIN11));

        list.findViewById(R.id.iv_rfid_search_scan).performClick();
        ShadowActivity.IntentForResult scan = await(() -> shadowOf(list).getNextStartedActivityForResult());
        assertEquals(VinScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        CacheUtils.getInstance().put("vin", VIN12);   // what the scan screen hands back
        shadowOf(list).receiveResult(scan.intent, Activity.RESULT_OK, null);
        BindDocRfidActivity bind = next(list, BindDocRfidActivity.class);
        assertEquals(VIN12, ((TextView) bind.findViewById(R.id.tv_dr_vin_value)).getText().toString());
    }
}
