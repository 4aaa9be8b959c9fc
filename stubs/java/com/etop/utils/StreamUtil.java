/*
 * Stand-in for the eTop VIN SDK's com.etop.utils.StreamUtil (a vendor SDK that no registry
 * serves): copies the SDK's named asset files to the app's files directory (none ship, so nothing
 * is copied and the licence check is never passed), decodes an image down to a size, and saves
 * scan images as JPEG files.
 */
package com.etop.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {
    private static final String TAG = "StreamUtil";

    /** Copies the asset of that name to the files directory, when the app ships it. */
    public static void initLicenseFile(Context context, String name) {
        File target = new File(context.getFilesDir(), name);
        try (InputStream in = context.getAssets().open(name);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.w(TAG, "initLicenseFile: no asset " + name);
        }
    }

    /** Decodes the image file at no more than the given size, halving it as often as needed. */
    public static Bitmap getSmallBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (width > 0 && height > 0
                && (options.outWidth / sampleSize > width || options.outHeight / sampleSize > height)) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Saves the bitmap as a JPEG named after the prefix in the directory; returns its path, or "" on failure. */
    public String saveBitmapFile(Bitmap bitmap, String dir, String prefix) {
        File file = new File(dir, prefix + "_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.w(TAG, "saveBitmapFile: " + e);
            return "";
        }
    }

    /**
     * Saves a crop taken from the landscape frame while scanning vertically: it is turned 90
     * degrees clockwise first, so the VIN reads upright, then saved as saveBitmapFile does.
     */
    public String saveBitmapFile2(Bitmap bitmap, String dir, String prefix) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return saveBitmapFile(upright, dir, prefix);
    }
}
