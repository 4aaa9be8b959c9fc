/*
 * Stand-in for the eTop VIN recognition SDK's com.etop.vin.VINAPI (a vendor SDK that no registry
 * serves). The SDK's licence check stays in force: no licence ships and none can be made, so
 * initVinKernal always refuses, and recognition never succeeds (VinRecognizeNV21Android returns
 * the refusal code, VinGetResult an empty string). With no kernel, ROI and parameters have
 * nothing to act on.
 */
package com.etop.vin;

import android.content.Context;

public class VINAPI {
    /** Code of a kernel that is not licensed. */
    public static final int ERROR_NOT_LICENSED = -1;

    private static final VINAPI INSTANCE = new VINAPI();

    public static VINAPI getVinInstance() {
        return INSTANCE;
    }

    public int initVinKernal(Context context) {
        return ERROR_NOT_LICENSED;
    }

    public void VinSetRecogParam(int param) {
    }

    public void VinSetROI(int[] borders, int width, int height) {
    }

    public int VinRecognizeNV21Android(byte[] data, int width, int height, char[] result, int resultLength,
                                       int[] lineWarp, int orientation) {
        return ERROR_NOT_LICENSED;
    }

    public String VinGetResult() {
        return "";
    }

    public void releaseKernal() {
    }
}
