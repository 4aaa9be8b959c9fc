/*
 * Gives the camera a place to write and manages the image files afterwards. A photo target is
 * either a new MediaStore entry under Pictures or a FileProvider Uri for a given file. The save
 * methods compress a Bitmap to JPEG through one private routine that creates missing parent
 * folders first; they differ only in quality (90 for photos, 100 for invoices) and in whether they
 * recycle the bitmap. The delete helpers remove a MediaStore Uri, a single file or a whole folder
 * tree.
 */
package com.accenture.common.presentation.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 拍照用的 Uri（MediaStore 或 FileProvider），图片文件的保存和删除
 */
public class FileProviderUtils {

    private static final String TAG = "FileProviderUtils";
    private static final int PHOTO_QUALITY = 90;
    private static final int INVOICE_QUALITY = 100;

    private FileProviderUtils() {
    }

    /**
     * 在 MediaStore 的 Pictures/ 下新建一张 JPEG，返回它的 Uri（Android Q 起相机写入这里）
     */
    public static Uri createImageUri(Context context) {
        ContentValues values = new ContentValues();
        // The name is built from the current time in ms, so two calls in the same millisecond get
        // the same display name.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH exists only from Android Q (API 29); on older versions the entry is
        // inserted without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        // ContentResolver.insert can return null, so callers must check the Uri before handing it
        // to the camera.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * 通过清单里声明的 FileProvider（包名 + ".fileprovider"）把文件交给相机
     */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static void deleteFile(Context context, Uri uri) {
        context.getContentResolver().delete(uri, null, null);
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * 删除目录和其中的所有文件
     */
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        // listFiles() returns null when the folder can't be read; the loop is then skipped and
        // only the folder itself is tried.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Sub-folders are emptied first, because File.delete() removes a folder only
                    // once it is empty.
                    deleteDirWihtFile(file);
                } else {
                    file.delete();
                }
            }
        }
        dir.delete();
    }

    /**
     * 把图片存为 path 处的 JPEG，回收图片，返回 path
     */
    public static String saveBitmapFile(Bitmap bitmap, String path) {
        save(bitmap, path, PHOTO_QUALITY);
        // The bitmap is recycled even if saving failed, so the caller must not draw it after this
        // call.
        bitmap.recycle();
        return path;
    }

    /**
     * 在 dir 下存为 prefix_时间.jpg，回收图片，返回文件路径
     */
    public static String saveBitmapFile(Bitmap bitmap, String dir, String prefix) {
        // For example, dir "/a" and prefix "car" give "/a/car_" followed by the current ms and
        // ".jpg".
        return saveBitmapFile(bitmap, new File(dir, prefix + "_" + System.currentTimeMillis() + ".jpg").getAbsolutePath());
    }

    /**
     * 发票照片要做 OCR，按原质量存到 path，回收图片，返回 path
     */
    public static String saveBitmapFile4Invoice(Bitmap bitmap, String path) {
        save(bitmap, path, INVOICE_QUALITY);
        bitmap.recycle();
        return path;
    }

    /**
     * 存到 path，图片之后还要用，不回收
     */
    public static void saveBitmapFileNoRecycle(Bitmap bitmap, String path) {
        save(bitmap, path, PHOTO_QUALITY);
    }

    private static void save(Bitmap bitmap, String path, int quality) {
        File file = new File(path);
        File parent = file.getParentFile();
        // If the folders can't be created, opening the stream below throws, and that IOException
        // is logged, not rethrown.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // The boolean result of compress is not looked at, so the public methods return path
            // whether or not the write worked.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            LogUtils.e(TAG, "save: " + path, e);
        }
    }
}
