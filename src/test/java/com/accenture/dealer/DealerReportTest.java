/*
 * Checks the dealer home and the review of a report waiting for the dealer. Dealer.home logs the
 * dealer in and returns the home controller. click and next move the tests from screen to screen,
 * next taking the activity the previous screen started. Two tests seed the backend first: one
 * clears a plan's auditors and roles, and one forces a check on a car. carStatus reads the
 * resource that the car status icon was created from, so tests can wait for a given result.
 */
package com.accenture.dealer;

import static com.accenture.dealer.Dealer.click;
import static com.accenture.dealer.Dealer.dialog;
import static com.accenture.dealer.Dealer.next;
import static com.accenture.main.TestSupport.await;
import static com.accenture.main.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import com.accenture.dealer.presentation.view.activity.AuditActivity;
import com.accenture.dealer.presentation.view.activity.DealerReportActivity;
import com.accenture.dealer.presentation.view.activity.HomeActivity;
import com.accenture.dealer.presentation.view.activity.ReportSearchActivity;
import com.accenture.main.AppTestRunner;
import com.accenture.main.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Dealer home and the review of a report awaiting the dealer's confirmation. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class DealerReportTest {

    @Test public void homeShowsReportsToConfirmPendingItemsAndRedDot() throws Exception {
        HomeActivity home = Dealer.home().get();
        assertTrue(shows(home, "Beijing North Motors spot check"));   // status 4
        assertFalse(shows(home, "Beijing North Motors inventory"));   // status 0 of the same dealer
        assertTrue(shows(home, "VIN：LBV8W3100PMA00004"));           // info status 0
        assertTrue(shows(home, "照片不清晰，请重新拍摄"));              // info status 2 with its remark
        assertFalse(shows(home, "VIN：LBV8W3100PMA00001"));          // info status 3 is no pending card
        assertTrue(shows(home.findViewById(R.id.iv_red_pointer), "2")); // an unread reminder and an unread warning
    }

    @Test public void homeShowsAReportWithNoAuditorYet() throws Exception {
        // Plan R0901 gets an empty auditor list and empty roles, and its report must still be
        // listed.
        TestSupport.seed(d -> {
            for (var p : d.getAsJsonArray("plans")) {
                if (p.getAsJsonObject().get("reportId").getAsString().equals("R0901")) {
                    p.getAsJsonObject().add("auditors", new com.google.gson.JsonArray());
                    p.getAsJsonObject().add("roles", new com.google.gson.JsonObject());
                }
            }
        });
        assertTrue(shows(Dealer.home().get(), "Beijing North Motors spot check"));
    }

    @Test public void reviewFilterOpenSearchAndApprove() throws Exception {
        ActivityController<HomeActivity> home = Dealer.home();
        click(home.get(), "Beijing North Motors spot check");
        DealerReportActivity report = next(home.get(), DealerReportActivity.class);
        // Both vehicles must be listed before filtering, so the filter's effect can be seen below.
        await(() -> shows(report, "VIN：LBV8W3100PMA00001") && shows(report, "VIN：LBV8W3100PMA00002"));

        // Choosing a category in the filter dialog hides the vehicle ending 00001 and puts the
        // category into the filter label.
        click(report, "全部");
        click(dialog(report, "SelectFinalStatusDialog"), "试乘试驾车");
        await(() -> !shows(report, "VIN：LBV8W3100PMA00001"));
        assertTrue(shows(report.findViewById(R.id.tv_report_filter), "试乘试驾车"));

        // Opens the audit of the remaining vehicle, then checks that the search icon starts the
        // search screen.
        click(report, "VIN：LBV8W3100PMA00002");
        AuditActivity audit = next(report, AuditActivity.class);
        await(() -> shows(audit, "LBV8W3100PMA00002"));
        report.findViewById(R.id.iv_report_search).performClick();
        next(report, ReportSearchActivity.class);

        // Passing the report finishes the screen with RESULT_OK. The home is then paused and
        // resumed, and the report must no longer show.
        report.findViewById(R.id.btn_report_pass).performClick();
        await(report::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(report).getResultCode());
        home.pause().resume();
        await(() -> !shows(home.get(), "Beijing North Motors spot check"));
    }

    /**
     * Vehicle index 1 gets a forced check. After the audit screen is recreated it first shows the
     * auditor's correct result, and taking one photo turns it to error.
     */
    @Test public void forcedCarOfARecreatedAuditIsNotGoodWhileARequiredPhotoIsMissing() throws Exception {
        TestSupport.seed(d -> d.getAsJsonArray("dealers").get(0).getAsJsonObject().getAsJsonArray("vehicles").get(1).getAsJsonObject().addProperty("vehicleForceStatus", 1));
        HomeActivity home = Dealer.home().get();
        click(home, "Beijing North Motors spot check");
        DealerReportActivity report = next(home, DealerReportActivity.class);
        click(report, "VIN：LBV8W3100PMA00002");
        // The audit is built from the intent the report started, so that its controller can
        // recreate it.
        ActivityController<AuditActivity> screen = Robolectric.buildActivity(AuditActivity.class, await(() -> Shadows.shadowOf(report).getNextStartedActivity())).setup();
        screen.recreate();   // the audit is kept when its screen is recreated
        AuditActivity audit = screen.get();
        await(() -> carStatus(audit) == R.drawable.report_status_correct);   // the auditor's result
        android.view.View slot = await(() -> audit.findViewById(R.id.layout_ac_audit_photo_2).isShown() ? audit.findViewById(R.id.layout_ac_audit_photo_2) : null);
        slot.findViewById(R.id.iv_audit_photo).performClick();
        TestSupport.takePhoto(audit, "");
        await(() -> carStatus(audit) == R.drawable.report_status_error);   // two windshield photos and the fences are still missing
    }

    /** The drawable that the car status icon of {@code audit} was made from. */
    private static int carStatus(AuditActivity audit) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) audit.findViewById(R.id.iv_ac_audit_car_status)).getDrawable();
        // Gives 0 when the icon has no drawable, so waits compare to 0 instead of failing on null.
        return d == null ? 0 : Shadows.shadowOf(d).getCreatedFromResId();
    }

    /**
     * The reject remark typed into RemarkDialog finishes the report screen. It must then appear on
     * the home of a second auditor account.
     */
    @Test public void rejectWithRemarkReachesTheAuditor() throws Exception {
        HomeActivity home = Dealer.home().get();
        click(home, "Beijing North Motors spot check");
        DealerReportActivity report = next(home, DealerReportActivity.class);
        report.findViewById(R.id.btn_report_reject).performClick();
        android.view.View remark = dialog(report, "RemarkDialog");
        ((EditText) remark.findViewById(R.id.et_report_reject_remark)).setText("钥匙数量不对");
        remark.findViewById(R.id.tv_report_reject).performClick();
        await(report::isFinishing);

        Activity auditor = TestSupport.home("auditor2", "Audit#2024", com.accenture.auditor.presentation.view.activity.HomeActivity.class);
        await(() -> shows(auditor, "钥匙数量不对"));
    }
}
