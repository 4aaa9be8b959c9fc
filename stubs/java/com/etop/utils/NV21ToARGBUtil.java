/*
 * Stand-in for the eTop VIN SDK's com.etop.utils.NV21ToARGBUtil (a vendor SDK that no registry
 * serves): converts an NV21 camera frame to ARGB pixels (BT.601).
 */
package com.etop.utils;

public class NV21ToARGBUtil {

    public int[] convertYUV420_NV21toARGB8888(byte[] data, int width, int height) {
        int frame = width * height;
        int[] pixels = new int[frame];
        for (int j = 0; j < height; j++) {
            int uv = frame + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = Math.max((data[j * width + i] & 0xff) - 16, 0);
                int v = (data[uv + (i & ~1)] & 0xff) - 128;
                int u = (data[uv + (i & ~1) + 1] & 0xff) - 128;
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                pixels[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return pixels;
    }

    private static int clamp(int value) {
        return Math.min(Math.max(value >> 10, 0), 255);
    }
}
