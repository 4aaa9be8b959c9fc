package com.accenture.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.accenture.backend.Backend;
import com.accenture.common.data.net.BaseApi;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.main.presentation.view.activity.LoginActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Supplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * What the job tests share: logging in through the app, waiting for the app's RxJava work to reach the screen, the
 * backend's data and replies, and the host's part (camera pictures, QR frames).
 */
public final class TestSupport {

    /**
     * Granted to the application by home() just before logging in. A test that calls logIn alone
     * runs without them.
     */
    public static final String[] PERMISSIONS = {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    private TestSupport() {
    }

    /** Logs in through LoginActivity and returns the screen it starts (the role's home). */
    public static Intent logIn(String name, String password) throws InterruptedException {
        // setup() runs create, start and resume, so the login views exist before they are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        while (Shadows.shadowOf(login).getNextStartedActivity() != null) { }   // earlier starts, e.g. the login action a previous test's screens start once the backend is reset
        login.findViewById(R.id.btn_login).performClick();
        // Each probe takes the next started intent off the queue. One without an explicit
        // component is dropped, and the wait goes on for the next.
        return await(() -> {
            Intent next = Shadows.shadowOf(login).getNextStartedActivity();
            return next == null || next.getComponent() == null ? null : next;
        });
    }

    /** Logs in and opens the home that login starts, which must be {@code home}; the user has granted the app's permissions. */
    public static <T extends Activity> T home(String name, String password, Class<T> home) throws InterruptedException {
        // This must come before login, so the home built from the login's intent sees the
        // permissions already granted.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Intent next = logIn(name, password);
        // A role that lands on another home fails here, not later with a cast or a missing view.
        assertEquals(home.getName(), next.getComponent().getClassName());
        // The home is built from the intent login started, so that intent's extras reach it.
        return Robolectric.buildActivity(home, next).setup().get();
    }

    /** The app works on RxJava threads and posts back to the main looper: idle it until the probe answers non-null (or true). */
    public static <T> T await(Supplier<T> probe) throws InterruptedException {
        // The 20 s deadline uses nanoTime, which a wall-clock change can't shift. Each round runs
        // 50 ms of main-looper time, then sleeps 50 ms of real time so the background threads can
        // progress.
        for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end; Thread.sleep(50)) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = probe.get();
            // A probe may return the object it waits for or a Boolean condition. Both null and
            // Boolean.FALSE mean "not yet".
            if (value != null && !Boolean.FALSE.equals(value)) return value;
        }
        throw new AssertionError("timed out");
    }

    /** Reloads the backend from its data file changed by {@code change}. */
    public static void seed(Consumer<JsonObject> change) throws IOException {
        // The path is relative to the working directory of the test run. Each call starts from the
        // stock file, so changes from an earlier seed never add up.
        JsonObject data = JsonParser.parseString(Files.readString(new File("stubs/backend/data.json").toPath())).getAsJsonObject();
        change.accept(data);
        // The change goes to a temporary copy, so the stock file stays as it is. The copy is
        // deleted when the JVM exits.
        File f = File.createTempFile("data", ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The property is only set for the reset call. It is cleared even when reset throws, so
        // the path can't carry into later tests.
        System.setProperty("backend.data", f.getPath());
        try {
            Backend.reset();
        } finally {
            System.clearProperty("backend.data");
        }
    }

    /** Posts {@code json} to the backend as the logged-in app does (its session token), and returns the whole reply. */
    public static JsonObject server(String endpoint, String json) {
        try {
            // setDoOutput(true) turns HttpURLConnection's default GET into a POST.
            HttpURLConnection c = (HttpURLConnection) new URL(BaseApi.BaseUrl.uatValue.Url + "dcm-audit/app/" + endpoint).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("token", (String) CacheUtils.getInstance().get("token"));
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            // getInputStream throws on an HTTP error status, so an error reply surfaces as an
            // UncheckedIOException. A success reply must be a JSON object.
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A 240x240 camera preview frame (NV21) that shows a QR code of {@code text}. */
    public static byte[] qrFrame(String text) throws WriterException {
        // NV21 is an n*n luminance plane followed by n*n/2 bytes of interleaved chroma. For 240
        // that is 57600 + 28800 = 86400 bytes.
        int n = 240;
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, n, n);
        byte[] frame = new byte[n * n * 3 / 2];
        // A chroma of 128 is neutral, so the frame is pure grey levels. The luminance bytes are
        // overwritten below.
        Arrays.fill(frame, (byte) 128);
        // BitMatrix.get takes the column first. A dark module gives luminance 0 and a light one
        // gives 255.
        for (int y = 0; y < n; y++) for (int x = 0; x < n; x++) frame[y * n + x] = (byte) (m.get(x, y) ? 0 : 255);
        return frame;
    }

    /** A small JPEG whose comment segment holds {@code text}: how a test's picture carries text to the backend's OCR stand-in. */
    public static byte[] jpeg(String text) {
        try {
            ByteArrayOutputStream img = new ByteArrayOutputStream();
            // A blank 16x16 image is enough: only the comment segment carries content.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", img);
            byte[] b = img.toByteArray(), c = text.getBytes(StandardCharsets.US_ASCII);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The comment segment goes right after the 2-byte start-of-image marker.
            out.write(b, 0, 2);
            // The big-endian length counts its own 2 bytes. For example, 5 text bytes give 00 07.
            // Text over 65533 bytes overflows the field, and US_ASCII turns non-ASCII characters
            // into '?'.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xFE, (byte) ((c.length + 2) >> 8), (byte) (c.length + 2)});
            out.write(c);
            out.write(b, 2, b.length - 2);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The camera's part: answers the ACTION_IMAGE_CAPTURE that {@code a} started for a result with {@link #jpeg} of
     * {@code text} at its EXTRA_OUTPUT. The app names its photo files by the second, so this returns in a later second
     * than the one it was asked in: the next photo can't overwrite this one while it is saved or uploaded.
     */
    public static void takePhoto(Activity a, String text) throws InterruptedException {
        // This is the second in which the photo was asked for, and the loop at the end waits it
        // out.
        long second = System.currentTimeMillis() / 1000;
        ShadowActivity.IntentForResult camera = await(() -> Shadows.shadowOf(a).getNextStartedActivityForResult());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] photo = jpeg(text);
        // The supplier gives a fresh stream on every read, so the app can read the picture more
        // than once.
        Shadows.shadowOf(a.getContentResolver()).registerInputStreamSupplier(out, () -> new ByteArrayInputStream(photo));
        // No data intent is sent, so the app has to take the picture from the EXTRA_OUTPUT it
        // chose.
        Shadows.shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        while (System.currentTimeMillis() / 1000 == second) Thread.sleep(20);
    }

    /**
     * Takes an invoice photo that carries {@code text}. The app reads the camera's picture back through MediaStore,
     * which Robolectric answers with a blank bitmap, and re-saves it on a worker thread; once that file is written,
     * and before the test lets the main looper run the app's OCR call, it gets the picture back.
     */
    public static void takeInvoicePhoto(Activity a, String text) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (dir.listFiles() != null) for (File f : dir.listFiles()) f.delete();   // photos of the same second share a name
        takePhoto(a, text);
        File saved = null;
        // The worker's file is waited for for up to 10 s. It must end in ".jpgg" and be non-empty.
        for (long end = System.nanoTime() + 10_000_000_000L; saved == null && System.nanoTime() < end; Thread.sleep(50))
            for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles()) if (f.getName().endsWith(".jpgg") && f.length() > 0) saved = f;
        // A non-zero length only shows that the worker's write has begun. The pause lets it finish
        // before this write replaces it.
        Thread.sleep(300);
        // The text-bearing JPEG replaces the blank bitmap the app re-saved.
        Files.write(saved.toPath(), jpeg(text));
    }

    /** Whether a visible TextView under {@code v} shows {@code text}. */
    public static boolean shows(View v, String text) {
        // An invisible or gone view hides its whole subtree, whatever its children's own
        // visibility.
        if (v.getVisibility() != View.VISIBLE) return false;
        // The whole text must match, not a substring. Styled text still matches on its characters.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * The search starts at the activity's decor view, so text in a dialog's own window is never
     * searched.
     */
    public static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }
}
