/*
 * Collects static helpers for the auditor app. They cover vehicle-step rules that read status
 * codes and picture types from a SaveVehicleDetailRequest, and clean-up of the local database and
 * shared preferences when the user or report day changes. They also decode vehicles stored in the
 * local database and handle sync progress arithmetic, version comparison, unit conversion, date
 * formatting and a touch-based long click. The class keeps no state; the storage helpers work
 * through the CacheUtils, SharedPreferencesUtil and ContextUtils singletons, which must be ready
 * before they are called. The two sync progress helpers split one 0 to 100 scale:
 * calculateSyncProcess covers 0 to 70 and calculateSyncDownloadPicProcess covers 70 to 100.
 */
package com.accenture.common;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.accenture.common.domain.entiry.request.SaveVehicleDetailRequest;
import com.accenture.common.domain.entiry.response.LoginResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import java.util.Base64;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.ContextUtils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Utils {

    /**
     * Judge if odo is unfinished:
     * mileage is not input or mileage photo is not taken
     */
    public static boolean isCurrentOdoUnfinished(SaveVehicleDetailRequest saveVehicleDetailRequest) {
        // A null request gives false. Otherwise all of these must hold: vehicle status 2, either
        // odoForceStatusFromFinalStatus 1 or final status 12, odoForceStatus 0, and then mileage 0
        // or no picture of type 8. Because of short-circuiting, the picture list is read only when
        // mileage is not 0, and then it must be non-null.
        return saveVehicleDetailRequest != null
                && saveVehicleDetailRequest.getVehicleStatus() == 2
                && (saveVehicleDetailRequest.getOdoForceStatusFromFinalStatus() == 1 || saveVehicleDetailRequest.getFinalStatus() == 12)
                && saveVehicleDetailRequest.getOdoForceStatus() == 0
                && (saveVehicleDetailRequest.getMileage() == 0 || !hasMileagePic(saveVehicleDetailRequest.getPicList()));
    }


    public static boolean hasMileagePic(List<VehicleListResponse.vehicleDetail.PicInfo> picList) {
        boolean existFlag = false;
        // A picture of type 8 counts as the mileage photo; the loop keeps going after a match, but
        // the answer is only whether any exists. The list must not be null.
        for (VehicleListResponse.vehicleDetail.PicInfo pic : picList) {
            if (8 == pic.getPicType()) {
                existFlag = true;
            }
        }
        return existFlag;
    }

    public static boolean hasMileagePic(Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> picMap) {
        boolean existFlag = false;
        // Same test as the list overload, but a null map gives false.
        if (picMap != null) {
            for (Map.Entry<Integer, VehicleListResponse.vehicleDetail.PicInfo> map : picMap.entrySet()) {
                if (map.getValue().getPicType() == 8) {
                    existFlag = true;
                }
            }
        }
        return existFlag;
    }

    /**
     * Judge if mileage is required
     */
    public static boolean isMileageRequired(Double mileage) {
        boolean result = false;
        // Both a missing value and 0 mean no mileage has been entered; the comparison unboxes the
        // Double.
        if (mileage == null || mileage == 0) {
            result = true;
        }
        return result;
    }

    /**
     * Invoice step relative logic
     */
    public static boolean isInvoiceSaveOnly(SaveVehicleDetailRequest saveVehicleDetailRequest) {
        boolean result = false;
        // True only for final status 14 with exactly one scan whose type is 1004 or 4; the request
        // and its scan list must be non-null.
        if (saveVehicleDetailRequest.getFinalStatus() == 14 && saveVehicleDetailRequest.getScanList().size() == 1
                && (saveVehicleDetailRequest.getScanList().get(0).getType() == 1004 ||
                saveVehicleDetailRequest.getScanList().get(0).getType() == 4)) {
            result = true;
        }
        return result;
    }

    public static void ClearDbForOtherUser() {
        /**
         * clear data when replace user
         */
        CacheUtils.mBmwInfoDB.mReportPIC.DeleteAllPictures();
        CacheUtils.mBmwInfoDB.forceclearData();
        SharedPreferencesUtil.getInstance(ContextUtils.getInstance().getContext()).putSP("odoUnfinishedVehicleVin", "");
    }

    public static void clearSharePreForOtherUser() {
        // Overwrites the stored token and user JSON rather than removing the keys.
        SharedPreferencesUtil.getInstance(ContextUtils.getInstance().getContext()).putSP("sp_token", "");
        SharedPreferencesUtil.getInstance(ContextUtils.getInstance().getContext()).putSP("sp_user", "");
    }

    public static LoginResponse.Body.User getUserFromSharePre() {
        String userJson = SharedPreferencesUtil.getInstance(ContextUtils.getInstance().getContext()).getSP("sp_user");
        Gson gson = new Gson();
        // Any parse error gives null instead of throwing, so callers must handle a missing user.
        try {
            return gson.fromJson(userJson, LoginResponse.Body.User.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static List<String> filterExhibitionPosition(int locationAgentFlag) {
        List<String> locationList = new ArrayList<>();
        // Unchecked cast of whatever was cached under locationList; it may be null.
        List<String> locations = (List<String>) CacheUtils.getInstance().get("locationList");
        // Flag 0 builds a new list without entries containing Exhibition, so [Hall A, Exhibition
        // 1] becomes [Hall A], and a null or empty cache gives an empty list. Any other flag
        // returns the cached list object itself, possibly null, so changes the caller makes to it
        // also change the cache.
        if (locationAgentFlag == 0) {
            //FilterExhibitionPosition Flag 0:not load  1:load
            if (locations != null && locations.size() > 0) {
                for (String s : locations) {
                    if (!s.contains("Exhibition")) {
                        locationList.add(s);
                    }
                }
            }
        } else {
            locationList = locations;
        }
        return locationList;
    }

    public static boolean needUpdateApp(String currentVersionName, String versionNameNew) {
        boolean isForceUpdate = false;
        if (TextUtils.isEmpty(currentVersionName) || TextUtils.isEmpty(versionNameNew)) {
            return isForceUpdate;
        }
        try {
            String[] versionNames = currentVersionName.split("\\.");
            String[] newVersionNames = versionNameNew.split("\\.");
            // 对比版本号
            for (int i = 0; i <= 2; i++) {
                if (Integer.parseInt(versionNames[i]) < Integer.parseInt(newVersionNames[i])) {
                    isForceUpdate = true;
                    break;
                }
                if (Integer.parseInt(versionNames[i]) > Integer.parseInt(newVersionNames[i])) break;
            }
        } catch (Exception e) {
        }
        return isForceUpdate;
    }

    /**
     * 根据手机分辨率从dp的单位转成为px
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 30dp at
        // density 2.75 is 82.5, plus 0.5 is 83.0, giving 83.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机分辨率从sp的单位转成为px
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Uses scaledDensity, which includes the user's font size setting, with the same rounding
        // as dp2px.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * check vin exist in db or not
     */
    public static boolean isVinExists(String plateTypeKhCode, String vin) {
        List<String> vins = CacheUtils.mBmwInfoDB.mVehicleDetial.getVechileDetialData(plateTypeKhCode, vin);
        // Any non-empty row list from the database counts as existing.
        return vins != null && vins.size() > 0;
    }


    /**
     * get vechile Detail data from local
     */
    public static VehicleListResponse.vehicleDetail getVehicleDetailFromDB(String plateTypeKhCode, final String vinCode) {
        List<String> vins = CacheUtils.mBmwInfoDB.mVehicleDetial.getVechileDetialData(plateTypeKhCode, vinCode);
        Gson gson = new Gson();
        VehicleListResponse.vehicleDetail tempVehicleDetail = null;
        Base64.Decoder decoder = Base64.getMimeDecoder();
        try {
            if (vins != null && vins.size() > 0) {
                // The second element of the row list is read as MIME Base64 text holding the
                // vehicle's JSON; any exception while decoding or parsing is swallowed, and the
                // method returns null.
                byte[] vechile_base64 = decoder.decode(vins.get(1));
                String json = new String(vechile_base64, "UTF-8");
                VehicleListResponse.vehicleDetail vehicleDetail = gson.fromJson(json, VehicleListResponse.vehicleDetail.class);
                tempVehicleDetail = vehicleDetail;
            }

        } catch (Exception e) {
        }
        return tempVehicleDetail;
    }

    /**
     * calculate synchronization process data
     *
     * @param picAmount       picture amount
     * @param currentPicIndex current picture index
     * @param vInfoAmount     vehicleInformation amount
     * @param vInfoIndex      vehicleInformation index
     */
    public static int calculateSyncProcess(long picAmount, int currentPicIndex, long vInfoAmount, int vInfoIndex) {
        int process = 0;
        // 70 is the share of the whole bar that this sync phase covers.
        double proportionVehicle = 70.0F / vInfoAmount;

        // With pictures, vehicles and pictures share 70 evenly and both indices advance it: 10
        // vehicles, 4 pictures, vehicle index 10 and picture index 2 give 70 / 14 = 5 per item and
        // (2 + 10) * 5 = 60. Without pictures, each vehicle is worth 70 / vInfoAmount, so index 5
        // of 10 gives 35.
        if (picAmount > 0) {
            double proportionPicture = 70.0F / (vInfoAmount + picAmount);
            process = (int) (currentPicIndex * proportionPicture + vInfoIndex * proportionPicture);
        } else {
            process = (int) (vInfoIndex * proportionVehicle);
        }

        return process;
    }

    /**
     * simulate progress bar update
     */
    public static boolean isProgressBarAvailable(int currentProgress, List<Integer> progressPolicy) {
        boolean remove = false;
        // The policy list holds descending thresholds, so its last element is the smallest one not
        // yet reached. Once progress meets it, it is removed and true tells the caller to advance
        // the bar. Only one threshold is consumed per call, and the list must not be empty.
        if (currentProgress >= progressPolicy.get(progressPolicy.size() - 1)) {
            progressPolicy.remove(progressPolicy.size() - 1);
            remove = true;
        }
        return remove;
    }

    public static List<Integer> generateProgressBarPolicy(int startProgress, int endProgress) {
        List<Integer> progressList = new ArrayList<>();
        // Collects the even values above startProgress up to endProgress in descending order, e.g.
        // start 3 and end 10 give [10, 8, 6, 4], which matches isProgressBarAvailable reading from
        // the end.
        for (int i = endProgress; i > startProgress; i--) {
            if (i % 2 == 0) {
                progressList.add(i);
            }
        }
        return progressList;
    }


    public static String millsToCommonDateStr(String date) {
        String result = "";
        Long mills = Long.valueOf(0);
        try {
            mills = Long.parseLong(date);
            // A value of 0 and any unparseable input, including null, both give an empty string.
            if (mills == 0) {
                return "";
            }
            // Formats in the device's default time zone; the pattern has only digits, so the
            // locale does not change the output.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA);
            result = sdf.format(new Date(mills));
        } catch (Exception e) {

        }
        return result;
    }

    public static void clearDataOfPreviousDay(String currentReportDateStr) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.CHINA);
        String systemReportDateStr = sdf.format(date);

        // Today's date in MM/dd/yyyy is compared with the stored report date, ignoring case. The
        // database is cleared only when both are non-empty and differ, so an empty stored date
        // never triggers a clear.
        if (!TextUtils.isEmpty(systemReportDateStr) && !TextUtils.isEmpty(currentReportDateStr) && !systemReportDateStr.equalsIgnoreCase(currentReportDateStr)) {
            CacheUtils.mBmwInfoDB.forceclearData();
        }
    }

    public static void setLongClick(final Handler handler, final View longClickView, final long delayMillis, final View.OnLongClickListener longClickListener) {
        longClickView.setOnTouchListener(new View.OnTouchListener() {

            private int TOUCH_MAX = 50;
            private int mLastMotionX;
            private int mLastMotionY;

            private Runnable longClickRunnable = new Runnable() {
                public void run() {
                    if (longClickListener != null) {
                        longClickListener.onLongClick(longClickView);
                    }
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                int eventAction = event.getAction();
                switch (eventAction) {
                    case MotionEvent.ACTION_DOWN:
                        // A new press cancels any pending long click before scheduling one
                        // delayMillis later from the touch-down point.
                        handler.removeCallbacks(longClickRunnable);
                        mLastMotionX = x;
                        mLastMotionY = y;
                        handler.postDelayed(longClickRunnable, delayMillis);
                        break;
                    case MotionEvent.ACTION_UP:
                        handler.removeCallbacks(longClickRunnable);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int deltaX = mLastMotionX - x;
                        int deltaY = mLastMotionY - y;
                        // Moving more than 50 px along either axis from the down point cancels the
                        // long click; smaller jitter keeps it pending.
                        if (Math.abs(deltaX) > TOUCH_MAX || Math.abs(deltaY) > TOUCH_MAX) {
                            handler.removeCallbacks(longClickRunnable);
                        }
                        break;
                    default:
                        break;
                }
                // Returning true consumes every event, so the view's own click and long-click
                // handling does not run while this listener is set.
                return true;
            }

        });
    }

    public static int calculateSyncDownloadPicProcess(int vechileAmount, int vechileIndex) {
        int process = 0;
        // Download progress fills the remaining 30 after the 70 used by calculateSyncProcess:
        // vehicle 3 of 6 gives 70 + 3 * 5 = 85.
        double proportionVehicle = 30.0F / vechileAmount;
        process = 70 + (int) (vechileIndex * proportionVehicle);
        return process;
    }

    public static boolean isFinalStatusWithAdditionalValidation(int finalStatus) {
        // Only these four status codes return true; every other value gives false.
        if (finalStatus == 5
                || finalStatus == 11
                || finalStatus == 12
                || finalStatus == 14) {
            return true;
        }
        return false;
    }

    /**
     * Returns the fragment of the given class already held by the fragment manager, or null. A
     * recreated screen uses it to pick up the fragments the system restored.
     */
    public static <T extends Fragment> T findRestoredFragment(FragmentManager fragmentManager, Class<T> fragmentClass) {
        // The first fragment that is an instance of the class or a subclass is returned; later
        // matches are ignored.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragmentClass.isInstance(fragment)) {
                return fragmentClass.cast(fragment);
            }
        }
        return null;
    }
}
