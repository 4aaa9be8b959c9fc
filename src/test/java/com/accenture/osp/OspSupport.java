package com.accenture.osp;

import static com.accenture.main.TestSupport.await;
import static com.accenture.main.TestSupport.shows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.accenture.backend.Backend;
import com.accenture.common.data.net.BaseApi;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.osp.presentation.view.ui.QRScanView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;
import javax.imageio.ImageIO;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** What the osp job tests share: following the app to its next screen, a QR frame for the scanner, shown dialogs. */
final class OspSupport {
    private OspSupport() {
    }

    /** Reloads the backend from its data file with {@code plans} (JSON objects) added. */
    static void seedPlans(String... plans) throws Exception {
        seed(data -> {
            for (String p : plans) data.getAsJsonArray("plans").add(JsonParser.parseString(p));
        });
    }

    /** Reloads the backend from its data file changed by {@code change}. */
    static void seed(Consumer<JsonObject> change) throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        File f = File.createTempFile("data", ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("backend.data", f.getPath());
        try {
            Backend.reset();
        } finally {
            System.clearProperty("backend.data");
        }
    }

    /** What the backend holds now: its answer's body to a POST of {@code json} to {@code endpoint}, with the app's session token. */
    static JsonElement server(String endpoint, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BaseApi.BaseUrl.uatValue.Url + "dcm-audit/app/" + endpoint).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("token", (String) CacheUtils.getInstance().get("token"));
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("body");
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** An osp1 plan of today at Shanghai East Auto (dealer 102). */
    static String ospPlan(String id, String name, int status, String vin, String audit) {
        return "{reportId: '" + id + "', reportName: '" + name + "', dealerId: 102, day: 0, reportStatus: " + status + ", auditors: ['osp1'], roles: {},"
                + " invoiceCheckStatus: 0, auditType: 2, vins: ['" + vin + "']" + (audit == null ? "" : ", audit: {'" + vin + "': " + audit + "}") + "}";
    }

    /** The {@code cls} screen that {@code from} starts next (screens started for a result before it are passed over), from the app's own intent. */
    static <T extends Activity> T next(Activity from, Class<T> cls) throws InterruptedException {
        return nextController(from, cls).get();
    }

    static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> cls) throws InterruptedException {
        Intent intent = await(() -> {
            for (Intent i; (i = Shadows.shadowOf(from).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) return i;
            return null;
        });
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The camera's part: a preview frame (NV21) that shows a QR code of {@code text}, handed to the scanner's view. */
    static void scanQr(Activity scanner, String text) throws Exception {
        int size = 240;
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] nv21 = new byte[size * size * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) nv21[y * size + x] = (byte) (m.get(x, y) ? 0 : 255);
        QRScanView view = scanner.findViewById(R.id.zv_scan);
        view.setPreviewSize(size, size);
        view.onPreviewFrame(nv21, null);
    }

    /** The view {@code id} in a dialog on screen. */
    static View inDialog(int id) {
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

    /** The camera's part: a small JPEG written where the app's ACTION_IMAGE_CAPTURE intent asked (EXTRA_OUTPUT), then RESULT_OK. */
    static void takePhoto(Activity a) throws Exception {
        ShadowActivity.IntentForResult capture = await(() -> Shadows.shadowOf(a).getNextStartedActivityForResult());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] jpeg = jpeg();
        Shadows.shadowOf(a.getContentResolver()).registerInputStreamSupplier(out, () -> new ByteArrayInputStream(jpeg));
        Shadows.shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** The list row (a RecyclerView child) that shows {@code text}. */
    static View row(Activity screen, String text) {
        return row(screen.getWindow().getDecorView(), text);
    }

    static View row(View root, String text) {
        for (View v = find(root, text); v != null; v = (View) v.getParent())
            if (v.getParent() instanceof RecyclerView) return v;
        throw new AssertionError("no row " + text);
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
