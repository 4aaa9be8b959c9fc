/*
 * Stand-in for the eTop VIN SDK's com.etop.utils.DetectStateUtil (a vendor SDK that no registry
 * serves): judges a frame's exposure from its mean brightness.
 */
package com.etop.utils;

public class DetectStateUtil {
    private static final int DARK = 70;
    private static final int BRIGHT = 190;

    /** 1 when the NV21 frame is too dark, -1 when too bright, 0 otherwise. */
    public int detectExposureLight(byte[] data, int width, int height) {
        int frame = Math.min(width * height, data.length);
        long sum = 0;
        int count = 0;
        for (int i = 0; i < frame; i += 16) {
            sum += data[i] & 0xff;
            count++;
        }
        long mean = count == 0 ? 0 : sum / count;
        return mean < DARK ? 1 : mean > BRIGHT ? -1 : 0;
    }
}
