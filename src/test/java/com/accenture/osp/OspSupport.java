package com.accenture.osp;

import static com.accenture.main.TestSupport.await;
import static com.accenture.main.TestSupport.seed;
import static com.accenture.main.TestSupport.shows;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.accenture.main.TestSupport;
import com.accenture.osp.presentation.view.ui.QRScanView;
import com.google.gson.JsonParser;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the osp job tests share: following the app to its next screen, a QR frame for the scanner, shown dialogs. */
final class OspSupport {
    private OspSupport() {
    }

    /** Reloads the backend from its data file with {@code plans} (JSON objects) added. */
    static void seedPlans(String... plans) throws Exception {
        // The backend is reloaded, which drops any sessions, so call this before logging in.
        seed(data -> {
            for (String p : plans) data.getAsJsonArray("plans").add(JsonParser.parseString(p));
        });
    }

    /** An osp1 plan of today at Shanghai East Auto (dealer 102). */
    static String ospPlan(String id, String name, int status, String vin, String audit) {
        // day 0 means today, and roles {} means osp1 has not chosen a role. id, name and vin are
        // put in unquoted and unescaped, so none of them may hold a single quote.
        return "{reportId: '" + id + "', reportName: '" + name + "', dealerId: 102, day: 0, reportStatus: " + status + ", auditors: ['osp1'], roles: {},"
                + " invoiceCheckStatus: 0, auditType: 2, vins: ['" + vin + "']" + (audit == null ? "" : ", audit: {'" + vin + "': " + audit + "}") + "}";
    }

    /** The {@code cls} screen that {@code from} starts next (screens started for a result before it are passed over), from the app's own intent. */
    static <T extends Activity> T next(Activity from, Class<T> cls) throws InterruptedException {
        return nextController(from, cls).get();
    }

    static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> cls) throws InterruptedException {
        Intent intent = await(() -> {
            // Started intents are drained in order. The ones that do not match are consumed, so a
            // later next() will not see them.
            for (Intent i; (i = Shadows.shadowOf(from).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) return i;
            return null;
        });
        // setup() takes the screen through create, start and resume, as the app would.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The camera's part: a preview frame (NV21) that shows a QR code of {@code text}, handed to the scanner's view. */
    static void scanQr(Activity scanner, String text) throws Exception {
        QRScanView view = scanner.findViewById(R.id.zv_scan);
        // The preview size must be set before the frame arrives, and it must agree with the size
        // of the frame that qrFrame builds.
        view.setPreviewSize(240, 240);
        view.onPreviewFrame(TestSupport.qrFrame(text), null);
    }

    /** The view {@code id} in a dialog on screen. */
    static View inDialog(int id) {
        // getShownDialogs also keeps dialogs already dismissed, so only those still showing count.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) return d.findViewById(id);
        throw new AssertionError("no dialog view " + id);
    }

    /** The root of the dialog on screen that shows {@code text}. */
    static View dialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && shows(d.getWindow().getDecorView(), text)) return d.getWindow().getDecorView();
        return null;
    }

    /** Whether a dialog on screen shows {@code text}. */
    static boolean dialogShows(String text) {
        return dialogWith(text) != null;
    }

    /** The list row (a RecyclerView child) that shows {@code text}. */
    static View row(Activity screen, String text) {
        return row(screen.getWindow().getDecorView(), text);
    }

    static View row(View root, String text) {
        // The walk climbs from the text to the direct child of the nearest RecyclerView. Text
        // outside any list fails.
        for (View v = find(root, text); v != null; v = (View) v.getParent())
            if (v.getParent() instanceof RecyclerView) return v;
        throw new AssertionError("no row " + text);
    }

    static View find(View v, String text) {
        // Only a whole-text match on a view that is shown counts. The first match in depth-first
        // order wins.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
