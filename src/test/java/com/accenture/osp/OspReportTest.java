/*
 * Tests the osp report screen reached from a plan row: the tab counts, setting a vehicle's final
 * status and inventory position through picker dialogs, filtering by final status, creating a
 * report, and choosing a role for a plan. openPlan, setFinalStatus, VIN11 and DONE are
 * package-visible so that OspHomeTest can reuse them. Tests that need extra plans add them with
 * seedPlans before logging in.
 */
package com.accenture.osp;

import static com.accenture.main.TestSupport.await;
import static com.accenture.main.TestSupport.shows;
import static com.accenture.osp.OspSupport.dialogWith;
import static com.accenture.osp.OspSupport.inDialog;
import static com.accenture.osp.OspSupport.next;
import static com.accenture.osp.OspSupport.ospPlan;
import static com.accenture.osp.OspSupport.row;
import static com.accenture.osp.OspSupport.seedPlans;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.accenture.main.AppTestRunner;
import com.accenture.osp.presentation.view.activity.HomeActivity;
import com.accenture.osp.presentation.view.activity.ReportActivity;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The osp report screen: opening, creating and choosing a role for a plan, tabs with counts, the final-status filter, final status and position. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h3000dp")
public class OspReportTest {
    /**
     * These are row labels as the report lists them, with the VIN： prefix, because shows and row
     * match a TextView's whole text.
     */
    static final String VIN11 = "VIN：LBV5S5105PMB00011", VIN12 = "VIN：LBV5S5105PMB00012";
    /** A vehicle audited and done. */
    static final String DONE = "{finalStatus: 0, doneStatus: 1, vehicleStatus: 2, docStatus: 1, keyStatus: 1, realLocation: '门店', selectedLocation: '门店'}";

    /**
     * Clicks the plan row and returns the ReportActivity it starts. Callers still wait for the
     * report's content to load.
     */
    static ReportActivity openPlan(HomeActivity home, String plan) throws Exception {
        row(home, plan).performClick();
        return next(home, ReportActivity.class);
    }

    /** The status cell of the vehicle's row, then the picker's {@code label} and confirm. */
    static void setFinalStatus(ReportActivity report, String vin, String label) {
        row(report, vin).findViewById(R.id.cl_status_container).performClick();
        NumberPicker picker = (NumberPicker) inDialog(R.id.options1);
        // Picks the value by its displayed label, not by position, so the picker's order does not
        // matter. A label that is not offered gives index -1.
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(label));
        inDialog(R.id.tv_report_select_confirm).performClick();
    }

    @Test public void reportShowsTabCountsFinalStatusPositionAndTheFilter() throws Exception {
        ReportActivity report = openPlan(OspHomeTest.ospHome(), "Shanghai East Auto inventory");
        // Both vehicles start uncompleted and neither one is completed.
        await(() -> shows(report, "未完成(2)") && shows(report, "已完成(0)") && shows(report, VIN11) && shows(report, VIN12));
        setFinalStatus(report, VIN11, "在途");
        await(() -> shows(row(report, VIN11), "在途"));
        assertTrue(shows(report, "未完成(2)"));   // osp: a vehicle whose checks are not done stays uncompleted

        row(report, VIN12).findViewById(R.id.inventory_pos_container).performClick();
        NumberPicker position = (NumberPicker) inDialog(R.id.options1);
        // Takes whichever position is offered first, because the test only checks that the chosen
        // value is then shown in the row.
        String chosen = position.getDisplayedValues()[0];
        inDialog(R.id.tv_report_select_confirm).performClick();
        assertEquals(chosen, ((TextView) row(report, VIN12).findViewById(R.id.tv_inventory_pos)).getText().toString());

        report.findViewById(R.id.tv_report_filter).performClick();
        // The filter sheet is found by its 在途 option. Choosing it should leave only VIN11, the
        // vehicle that was just set to 在途.
        View sheet = await(() -> dialogWith("在途"));
        row(sheet, "在途").performClick();
        await(() -> report.findViewById(R.id.fl_fragment_container).isShown() && shows(report, VIN11));
        assertFalse(shows(report, VIN12));
        assertEquals("在途", ((TextView) report.findViewById(R.id.tv_report_filter)).getText().toString());
    }

    @Test public void newPlanIsCreatedFromItsDialogAndOpensTheReport() throws Exception {
        // Seeded with state 0 and no vehicle data. Clicking its row is expected to show a create
        // dialog with a 确定 button instead of opening the report at once.
        seedPlans(ospPlan("R1004", "Shanghai East Auto recount", 0, "LBV5S5105PMB00011", null));
        HomeActivity home = OspHomeTest.ospHome();
        row(home, "Shanghai East Auto recount").performClick();
        await(() -> dialogWith("确定") != null);
        inDialog(R.id.tv_create_report_confirm).performClick();
        ReportActivity report = next(home, ReportActivity.class);
        await(() -> shows(report, VIN11) && shows(report, "未完成(1)"));
        // After creation, the home row itself changes to 已创建.
        await(() -> shows(row(home, "Shanghai East Auto recount"), "已创建"));
    }

    @Test public void planWithoutARoleAsksForOneThenOpensTheReport() throws Exception {
        // This is the same DONE plan as in OspHomeTest's sync test. Here clicking the row first
        // asks which role the user takes.
        seedPlans(ospPlan("R1003", "Shanghai East Auto spot check", 3, "LBV5S5105PMB00012", DONE));
        HomeActivity home = OspHomeTest.ospHome();
        row(home, "Shanghai East Auto spot check").performClick();
        await(() -> dialogWith("第二审计员") != null);
        // Picks the auditor option. With DONE, the single vehicle then counts under 已完成.
        inDialog(R.id.tv_auditor).performClick();
        inDialog(R.id.tv_select_role_confirm).performClick();
        ReportActivity report = next(home, ReportActivity.class);
        await(() -> shows(report, "已完成(1)") && shows(report, "未完成(0)"));
    }
}
