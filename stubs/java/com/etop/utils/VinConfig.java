/*
 * Stand-in for the eTop VIN SDK's com.etop.utils.VinConfig (a vendor SDK that no registry
 * serves): where scan images are saved, whether motorbike VINs are read, and the scan area as
 * fractions of the preview (vertical: top and bottom of the portrait frame's height; horizontal:
 * left, right and top of the landscape frame).
 */
package com.etop.utils;

import android.os.Environment;

public class VinConfig {
    public static String saveImgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VinScan/";
    public static boolean isCheckMotorbike = false;

    public static final double TOP_V_SCALE = 0.35;
    public static final double BUTTOM_V_SCALE = 0.5;
    public static final double LEFT_H_SCALE = 0.15;
    public static final double RIGHT_H_SCALE = 0.85;
    public static final double TOP_H_SCALE = 0.4;
}
