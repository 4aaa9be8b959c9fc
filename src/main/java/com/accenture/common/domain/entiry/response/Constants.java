/*
 * Gathers app-wide picture and scan type codes plus shared static state: a map from picture type
 * to its recorded fence, the current activity, and the loading and progress dialogs. The fence
 * methods record one fence per picture type and reduce the exterior photos' fences to a single
 * location label. The dialog methods post their work to the current activity's UI thread, so
 * setCurrentActivity must be called before any of them. needshowload is the gate that pairs
 * showing the loading dialog with closing it.
 */
package com.accenture.common.domain.entiry.response;

import android.app.Activity;
import android.os.Handler;

import com.accenture.common.dialog.MyProgressDialog;
import com.accenture.common.dialog.ToastDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Constants {
    public final static int PIC_WIND_SHIELD = 1;
    public final static int PIC_FRONT = 2;
    public final static int PIC_NEAR = 3;
    public final static int PIC_LEFT_FRONT = 4;
    public final static int PIC_LEFT_REAR = 5;
    public final static int PIC_RIGHT_FRONT = 6;
    public final static int PIC_RIGHT_REAR = 7;

    public final static int PIC_MILEAGE = 8;
    public final static int PIC_DAMAGE_FIRST = 9;
    public final static int PIC_DAMAGE_SECOND = 10;
    public final static int PIC_DEMO_FIRST = 11;
    public final static int PIC_DEMO_SECOND = 12;
    public final static int PIC_DOC_VIN = 13;
    public final static int PIC_DOC_RFID = 14;
    public final static int PIC_KEY = 15;
    public final static int PIC_INVOICE = 16;

    public final static int PIC_USED_FIRST = 17;
    public final static int PIC_USED_SECOND = 18;

    public final static int SCAN_VEHICLE = 1000;
    public final static int SCAN_DOC = 1001;
    public final static int SCAN_DOC_RFID = 1002;
    public final static int SCAN_KEY_RFID = 1003;
    public final static int SCAN_INVOICE = 1004;
    /**
     * SCAN_BASE equals SCAN_VEHICLE, the first of the 1000-range scan codes, which keeps scan
     * codes apart from the 1 to 18 picture codes.
     */
    public final static int SCAN_BASE = 1000;

    public final static int KEY_MATCH_NONE = 0;
    public final static int KEY_MATCH_NO = 1;
    public final static int KEY_MATCH_YES = 2;

    /**
     * Keyed by picture type, so a later putPicFence for the same type replaces the earlier fence.
     */
    public static Map<Integer, String> picFenceMap = new HashMap<Integer, String>();
    public static final int SYNC_UPLOAD_TOTAL_AMOUNT = 70;
    public static final int SYNC_UPLOAD_TOTAL_AMOUNT_100 = 100;

    public static String Curroperater_ID;
    private static Activity currAct;
    public static ToastDialog mToastDialog;
    private static MyProgressDialog myProgressDialog;

    public static Activity getCurrAct() {
        return currAct;
    }

    public static void setCurrentActivity(Activity _currAct) {
        currAct = _currAct;
    }


    public static boolean needshowload = true;

    public static boolean dealDownAppinfo = false;

    /**
     * 保存图片围栏
     */
    public static void putPicFence(int _picType, String _fence) {
        picFenceMap.put(_picType, _fence);
    }

    /**
     * 得到七大位置
     * - ：没有拍照
     * 不在圈：围栏的位置不一致
     * ？：图片围栏未知
     */
    public static String getCarLocationType() {
        Set<String> set = new HashSet<>();
        for (Map.Entry<Integer, String> entry : picFenceMap.entrySet()) {
            System.out.println("key = " + entry.getKey() + ", value = " + entry.getValue());
            int picType = entry.getKey();
            // Only types 0 through 7 count. The windshield, front, near and four corner photos
            // decide the location, while mileage, damage, demo, document, key, invoice and used
            // photos are ignored.
            if (picType >= 0 && PIC_MILEAGE > picType) {
                set.add(entry.getValue());
            }

        }
        // An empty set means none of those photos has a fence recorded.
        if (0 == set.size()) {
            return "-";
        }

        // For example, fences {"?"} give "?", {"X","?"} drop the unknown and give "X", {"X","Y"}
        // give "不在圈", and any set containing "不在圈" returns it at once.
        if (1 == set.size() && set.contains("?")) {
            return "?";
        }

        if (set.contains("不在圈")) {
            return "不在圈";
        }

        set.remove("?");
        if (1 == set.size()) { //只有一种围栏，那就返回一种围栏
            return set.iterator().next();
        } else {  // 只要item的数量>1，就返回"不在圈"
            return "不在圈";
        }
    }

    /**
     * 根据图片类型，获取围栏。
     * 记录不到或者位空，那么返回？作为他的报告位置
     */
    public static String getPicFence(int type) {
        String fence;
        // Polls up to 20 times with a 50 ms sleep between tries, so a type with no fence blocks
        // the calling thread for about 1000 ms before "?" is returned.
        int max = 20;
        // 每50ms重试一次，等待围栏被记录
        for (int i = 0; i < max; i++) {
            fence = picFenceMap.get(type);
            if (fence != null) {
                return fence;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return "?";
    }

    public static void showToastDialog() {
        // needshowload is cleared at once on the calling thread, before the posted runnable runs.
        // Repeat calls therefore show nothing until cloneDialog or closetoastDialog sets it back
        // to true.
        if (!needshowload) {
            return;
        }
        currAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == mToastDialog) {
                    mToastDialog = new ToastDialog(currAct);
                } else {
                    // The dialog is rebuilt when isContextChanged, given the current activity's
                    // toString, reports that it belongs to another activity.
                    if (mToastDialog.isContextChanged(currAct.toString())) {
                        mToastDialog = new ToastDialog(currAct);
                    }
                }
                mToastDialog.showDialog("加载中...");

            }
        });
        needshowload = false;
    }

    /**
     * Closes on the calling thread and keeps mToastDialog, so the next showToastDialog can reuse
     * the same instance. closetoastDialog instead posts the close and drops the instance.
     */
    public static void cloneDialog() {
        if (mToastDialog != null) {
            mToastDialog.closeDialog();
        }
        needshowload = true;
    }

    public static void closetoastDialog() {
        currAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToastDialog != null) {
                    mToastDialog.closeDialog();
                    mToastDialog = null;
                    // The gate is reset only when a dialog existed. With no dialog, needshowload
                    // keeps whatever value it had.
                    needshowload = true;
                }
            }
        });
    }

    public static void showProgressDialog() {
        currAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call builds a new dialog and replaces the reference, so setSyncProgress
                // updates only the newest one.
                myProgressDialog = new MyProgressDialog(currAct);
                myProgressDialog.showDialog("", "");
            }
        });
    }

    public static Handler mAuditHandler;

    public static void setSyncProgress(final int _progress) {
        currAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Needs showProgressDialog to have run first; while myProgressDialog is null this
                // throws NullPointerException inside the UI runnable.
                myProgressDialog.SetProgrss(_progress);
                // The dialog closes only when progress is exactly 100, so a final value of
                // SYNC_UPLOAD_TOTAL_AMOUNT (70) leaves it open.
                if (_progress == SYNC_UPLOAD_TOTAL_AMOUNT_100) {
                    myProgressDialog.closeDialog();
                }
            }
        });
    }

    public static boolean needSyncFirst = false;

    public static int CurrreportStatus = 0;
}
