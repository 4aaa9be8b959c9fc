/*
 * Turns an NV21 camera frame into an ARGB_8888 Bitmap in plain Java, and rotates bitmaps.
 * convertYUVtoRGB walks the luma plane one pixel at a time and reads one V/U pair for every two
 * pixels, with each chroma row shared by two image rows. The math uses the BT.601 coefficients in
 * fixed point scaled by 1024.
 */
package com.accenture.common.presentation.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 相机预览帧（NV21）转 Bitmap
 */
public class FastYUVtoRGB {

    public FastYUVtoRGB(Context context) {
    }

    /**
     * NV21（width x height 的 Y 平面，后接交错的 V/U 平面）转 ARGB_8888 的 Bitmap
     */
    public Bitmap convertYUVtoRGB(byte[] nv21, int width, int height) {
        final int frameSize = width * height;
        final int[] argb = new int[frameSize];
        for (int j = 0, yp = 0; j < height; j++) {
            // j >> 1 picks the chroma row: image rows 0 and 1 read from frameSize, and rows 2 and
            // 3 read from frameSize + width.
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = Math.max((0xff & nv21[yp]) - 16, 0);
                // A V/U pair is read only on even columns and reused on the odd one; in NV21 the V
                // byte comes before U.
                if ((i & 1) == 0) {
                    v = (0xff & nv21[uvp++]) - 128;
                    u = (0xff & nv21[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                // The clamped channels are 18-bit (8 bits plus 10 fraction bits), so r shifts up 6
                // into bits 16 to 23, g down 2 into bits 8 to 15 and b down 10 into bits 0 to 7.
                // Alpha is fully opaque.
                argb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        // 262143 is 2^18 - 1, the largest value that fits the 18-bit channel the shifts expect.
        return value < 0 ? 0 : Math.min(value, 262143);
    }

    /**
     * 把图片顺时针旋转 degrees 度；得到新图时回收原图
     */
    public static Bitmap adjustPhotoRotation(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the very same object, so the source is recycled only when a new
        // bitmap was made. Callers must use only the returned bitmap afterwards.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
