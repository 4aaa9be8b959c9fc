package com.accenture.auditor;

import static com.accenture.main.TestSupport.await;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.accenture.main.TestSupport;
import com.accenture.main.presentation.view.activity.LoginActivity;
import org.robolectric.RuntimeEnvironment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.accenture.auditor.presentation.view.activity.HomeActivity;
import com.accenture.auditor.presentation.view.activity.ReportActivity;
import com.google.gson.JsonObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** What the auditor job tests share: seeded backend data, the way into a report, dialogs, rows, server reads, QR frames. */
final class AuditorFlow {
    /**
     * Title of the plan row the tests open. Its report is R1001.
     */
    static final String PLAN = "Beijing North Motors inventory";

    private AuditorFlow() {
    }

    /** The plan of the data file with this id. */
    static JsonObject plan(JsonObject data, String id) {
        for (var p : data.getAsJsonArray("plans")) if (p.getAsJsonObject().get("reportId").getAsString().equals(id)) return p.getAsJsonObject();
        // An unknown id fails the test at the seed itself.
        throw new AssertionError(id);
    }

    /** Logs in as auditor1 and opens the home login starts (work of an earlier test may start other screens first). */
    static HomeActivity auditorHome() throws InterruptedException {
        // Permissions are granted before login so no permission request stops the flow.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(TestSupport.PERMISSIONS);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_name)).setText("auditor1");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("Audit#2024");
        login.findViewById(R.id.btn_login).performClick();
        // The home is built from the Intent the login started, not created on its own.
        return Robolectric.buildActivity(HomeActivity.class, started(login, HomeActivity.class)).setup().get();
    }

    /** The plan row whose title is {@code title}, once the list shows it. */
    static View planRow(HomeActivity home, String title) {
        // Plan rows are told apart from other children by holding tv_report_status.
        return row(home.findViewById(R.id.rv_plan), title, R.id.tv_report_status);
    }

    /** The plan row titled {@code title} once it shows {@code text}. */
    static View planRow(HomeActivity home, String title, String text) {
        View row = planRow(home, title);
        // Returns null until the row shows the text, so await keeps polling.
        return row != null && contains(row, text) ? row : null;
    }

    /** From the home, opens today's plan as major auditor and returns the report screen it starts. */
    static ReportActivity openReport(HomeActivity home) throws InterruptedException {
        await(() -> planRow(home, PLAN)).performClick();
        View dialog = await(() -> dialog(home, "SelectRoleDialog"));
        dialog.findViewById(R.id.tv_rr_auditor).performClick();
        dialog.findViewById(R.id.tv_rr_select_role_confirm).performClick();
        // The report start follows the role choice without blocking, so it is polled.
        Intent next = await(() -> Shadows.shadowOf(home).getNextStartedActivity());
        // The controller is kept so backToReport can pause and resume this same screen.
        report = Robolectric.buildActivity(ReportActivity.class, next).setup();
        return report.get();
    }

    private static ActivityController<ReportActivity> report;

    /** The user comes back to the report screen that openReport opened last. */
    static void backToReport() {
        // Pause then resume runs onResume again, as a return to the screen does.
        report.pause().resume();
    }

    /** The next activity {@code from} starts of class {@code cls} (others it started are passed over). */
    static Intent started(android.app.Activity from, Class<?> cls) throws InterruptedException {
        return await(() -> {
            // Drains the started queue. Intents of other classes are consumed and cannot be read
            // again.
            for (Intent i; (i = Shadows.shadowOf(from).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
            return null;
        });
    }

    /** The child of {@code list} that shows {@code text} and holds a view {@code id}. */
    static View row(View list, String text, int id) {
        ViewGroup g = (ViewGroup) list;
        // The id check skips children whose text matches but which are not rows of the wanted
        // kind. The first match wins.
        for (int i = 0; i < g.getChildCount(); i++) if (contains(g.getChildAt(i), text) && g.getChildAt(i).findViewById(id) != null) return g.getChildAt(i);
        return null;
    }

    /** Whether a visible TextView under {@code v} contains {@code text}. */
    static boolean contains(View v, String text) {
        // An invisible view hides its whole subtree, so nothing under it matches.
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (contains(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** The vehicle list of the report screen's tab: 0 uncompleted, 1 completed, -1 filtered. */
    static View tab(FragmentActivity report, int type) {
        // Only a fragment whose view exists counts, so this returns null until the tab is created.
        for (Fragment f : report.getSupportFragmentManager().getFragments())
            if (f.getArguments() != null && f.getArguments().getInt("reportType") == type && f.getView() != null) return f.getView().findViewById(R.id.rv_report);
        return null;
    }

    /** The view of the dialog fragment shown under {@code tag}, or null. */
    static View dialog(FragmentActivity a, String tag) {
        return dialog(a.getSupportFragmentManager(), tag);
    }

    private static View dialog(androidx.fragment.app.FragmentManager fm, String tag) {
        Fragment f = fm.findFragmentByTag(tag);
        // Found only while the fragment is added and has a view, i.e. while it is shown.
        if (f != null && f.isAdded() && f.getView() != null) return f.getView();
        for (Fragment c : fm.getFragments()) {
            // Dialogs shown from inside a fragment live in its child manager, so added fragments
            // are searched too.
            View v = c.isAdded() ? dialog(c.getChildFragmentManager(), tag) : null;
            if (v != null) return v;
        }
        return null;
    }

}
