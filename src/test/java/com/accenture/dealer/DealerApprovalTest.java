/*
 * Robolectric tests of the dealer's approval centre and its migration request. They start from the
 * dealer home, follow each click to the started screen with Dealer.next, and check the text shown.
 * The second test submits a migration and then looks it up on the approval centre's submitted tab,
 * so its last step depends on the submission being visible when the centre loads. Dates are
 * computed from the run day by day, so the expectations do not depend on the calendar.
 */
package com.accenture.dealer;

import static com.accenture.dealer.Dealer.click;
import static com.accenture.dealer.Dealer.next;
import static com.accenture.main.TestSupport.await;
import static com.accenture.main.TestSupport.shows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import com.accenture.dealer.presentation.view.activity.ApprovalActivity;
import com.accenture.dealer.presentation.view.activity.HomeActivity;
import com.accenture.dealer.presentation.view.activity.LongTimeHandleActivity;
import com.accenture.dealer.presentation.view.activity.MigrationApprovalActivity;
import com.accenture.dealer.presentation.view.activity.MigrationSelectActivity;
import com.accenture.dealer.presentation.view.activity.MigrationSubmitActivity;
import com.accenture.main.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The approval centre, a migration application and applying for a vehicle migration. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class DealerApprovalTest {

    /**
     * Walks the handled tab into a handled item, then the submitted tab into a migration
     * application, checking its reason, result, remark, period and vehicle.
     */
    @Test public void approvalTabsOpenHandledItemAndMigrationApplication() throws Exception {
        HomeActivity home = Dealer.home().get();
        home.findViewById(R.id.ll_approval).performClick();
        ApprovalActivity approval = next(home, ApprovalActivity.class);
        click(approval, "已处理");
        await(() -> shows(approval, "VIN：LBV8W3100PMA00001"));
        assertFalse(shows(approval.findViewById(R.id.rv_fap), "VIN：LBV8W3100PMA00001"));   // pending: info status 0 and 2 only
        assertFalse(shows(approval.findViewById(R.id.rv_fah), "VIN：LBV8W3100PMA00004"));   // handled: 1, 3 and 4 only
        click(approval, "VIN：LBV8W3100PMA00001");
        LongTimeHandleActivity handled = next(approval, LongTimeHandleActivity.class);
        await(() -> shows(handled, "已确认"));
        click(approval, "已提交");
        click(approval, "移库申请");
        MigrationApprovalActivity application = next(approval, MigrationApprovalActivity.class);
        await(() -> shows(application, "车展"));   // reason
        // The period is expected as day(-4) to day(3), computed at run time to match the seeded
        // migration. The message of a failed check is the missing text itself.
        for (String shown : new String[]{"审批通过", "同意", day(-4), day(3), "VIN：LBV8W3100PMA00003"}) assertTrue(shown, shows(application, shown));
    }

    /**
     * The submit button starts off and turns on only after a vehicle, both dates and a reason are
     * given. Afterwards the new request must appear on the approval centre's submitted tab.
     */
    @Test public void applyForMigration() throws Exception {
        HomeActivity home = Dealer.home().get();
        home.findViewById(R.id.ll_transfer).performClick();
        MigrationSubmitActivity submit = next(home, MigrationSubmitActivity.class);
        assertFalse(submit.findViewById(R.id.btn_ms_submit).isEnabled());
        submit.findViewById(R.id.tv_ms_select_vehicle).performClick();
        MigrationSelectActivity select = next(submit, MigrationSelectActivity.class);
        click(select, "VIN：LBV8W3100PMA00002");
        select.findViewById(R.id.btn_ms_confirm).performClick();
        // Robolectric does not return the select screen's result by itself, so Dealer.result hands
        // it to the submit screen.
        Dealer.result(submit, select);
        await(() -> shows(submit, "VIN：LBV8W3100PMA00002"));
        // Each date dialog is confirmed without moving its wheels, so it keeps its preset date.
        // The final check expects the start to read as today, day(0).
        for (int id : new int[]{R.id.iv_ms_start_time_date, R.id.iv_ms_end_time_date}) {
            submit.findViewById(id).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_pick_time_confirm).performClick();
        }
        ((EditText) submit.findViewById(R.id.et_ms_reason)).setText("门店装修");
        assertTrue(submit.findViewById(R.id.btn_ms_submit).isEnabled());
        submit.findViewById(R.id.btn_ms_submit).performClick();
        await(submit::isFinishing);
        Dealer.result(home, submit);
        Dealer.dialog(home, "SubmitSuccessDialog");
        Dealer.pause(2000);   // the home reloads behind its success dialog
        home.findViewById(R.id.ll_approval).performClick();
        ApprovalActivity approval = next(home, ApprovalActivity.class);
        click(approval, "已提交");
        await(() -> shows(approval, "开始: " + day(0)));
    }

    /** The day {@code n} days from today as the screens show it (the seed migration A1 runs from day -4 to day 3). */
    private static String day(int n) {
        // The long literal makes n * 86_400_000L a long product, so large n cannot overflow int; n
        // = -4 subtracts 345,600,000 ms. SimpleDateFormat formats in the default time zone.
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + n * 86_400_000L));
    }
}
