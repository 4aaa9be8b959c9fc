package com.accenture.osp;

import static com.accenture.main.TestSupport.await;
import static com.accenture.main.TestSupport.shows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import com.accenture.osp.presentation.view.ui.QRScanView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** What the osp job tests share: following the app to its next screen, a QR frame for the scanner, shown dialogs. */
final class OspSupport {
    private OspSupport() {
    }

    /** The screen {@code from} starts next, which must be {@code cls}, created from the app's own intent. */
    static <T extends Activity> T next(Activity from, Class<T> cls) throws InterruptedException {
        Intent intent = await(() -> Shadows.shadowOf(from).getNextStartedActivity());
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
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

    /** Whether a dialog on screen shows {@code text}. */
    static boolean dialogShows(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && shows(d.getWindow().getDecorView(), text)) return true;
        return false;
    }
}
