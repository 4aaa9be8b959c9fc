/*
 * Caches per-vehicle data for each report in SQLite, one row per reportid and vin. Each row holds
 * a status, a done flag, a location and the detail payload as Base64. Two flags track upload.
 * Local edits set ischange=1 and isSync=0. getVehicleListByRepordId emits exactly those rows. The
 * three-argument updateVehicleStatus overload then sets isSync=1 and resets ischange. Inserting
 * for an existing pair takes an update path that, for downloadFormNet 0, keeps the stored status
 * and refuses to overwrite pending local edits. Aggregate queries count vehicles per report by
 * final status and by done flag.
 */
package com.accenture.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.accenture.common.domain.entiry.response.FinalAllResponse;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;

import io.reactivex.rxjava3.core.Observable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehicleDetial {
    public static final String TABLE_NAME = "tb_vehicle_detial";
    private static final String id = "id";
    private static final String ischange = "ischange"; //是否存在未同步的车辆Status
    private static final String isSync = "isSync";  //有没有下载后未上传最新修改成功
    private static final String reportid = "reportid";
    private static final String vin = "vin";
    private static final String status = "status";
    private static final String donestatus = "donestatus";
    private static final String realLocation = "realLocation";
    private static final String vehicle_detial = "vehicle_detial";
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + ischange + " INTEGER," + reportid + " VARCHAR(255)," + vin + " VARCHAR(255)," + isSync + " INTEGER,"
            + status + " INTEGER," + donestatus + " INTEGER," + realLocation + " VARCHAR(255)," + vehicle_detial + " TEXT)";

    public static final String INSERT_TABLE = "INSERT INTO " + TABLE_NAME + " (" + ischange + "," + reportid + "," + vin + ","
            + isSync + "," + status + "," + donestatus + "," + realLocation + "," + vehicle_detial + ")";
    private SQLiteDatabase mSQLiteDatabase = null;

    public VehicleDetial(SQLiteDatabase db) {
        mSQLiteDatabase = db;
    }

    /**
     * @param downloadFormNet 是否是从网络获取
     * @param doneStatus      车辆是否是操作完成状态 1 完成 0未完成
     * @param reportid1       报告id
     * @param vin1            车辆vin
     */
    public int insertVechileDetialData(int downloadFormNet, int isSync1, int status1, int doneStatus, String reportid1, String vin1, String realLocation1, String data1) {

        // An empty list means no row exists for this pair. Otherwise the list holds realLocation,
        // the Base64 detail, status and ischange, in that order; the indices used below rely on
        // that order.
        List<String> query = getVechileDetialData(reportid1, vin1);
        if (query == null || query.size() <= 0) {
            // New rows start with ischange 0. isSync, status and donestatus are written as quoted
            // text, but INTEGER column affinity stores numeric text as integers.
            String insertStr = INSERT_TABLE
                    + " values( 0, ?, ?, '" + isSync1 + "', '" + status1 + "', '" + doneStatus + "', ?, '" + Base64.encodeToString(data1.getBytes(), Base64.DEFAULT) + "');";
            mSQLiteDatabase.execSQL(insertStr, new Object[]{String.valueOf(reportid1), String.valueOf(vin1), String.valueOf(realLocation1)});
        } else {

            // An existing row is updated; by default it is flagged as changed (ischange 1).
            int changeFlag1 = 1;
            LogUtils.e("insertVechileDetialData>>>>>>", "insertVechileDetialData" + " status=" + status1 + " ischange=" + changeFlag1);
            // With downloadFormNet 0, the stored status is kept over the passed one. If the row
            // still has ischange "1", the method returns 1 and leaves the row untouched, so unsent
            // local edits are not lost. Otherwise the row is rewritten with ischange 0.
            if (downloadFormNet == 0) {  //从网络获取换
                status1 = Integer.parseInt(query.get(2));
                if (query.get(3).equalsIgnoreCase("1")) { // 表示之前没有一次修改同步成功
                    return 1;
                }
                changeFlag1 = 0;
            }
            // Rewrites every stored field for the pair except reportid and vin; status1 here may
            // be the kept stored value.
            String updateStr = "UPDATE " + TABLE_NAME + " SET " + ischange + "=" + changeFlag1 + ", " + isSync + "=" + isSync1 + ", " + status + "=" + status1 + ", "
                    + donestatus + "=" + doneStatus + ", " + realLocation + "=?, " + vehicle_detial + "='" + Base64.encodeToString(data1.getBytes(), Base64.DEFAULT) + "' " + "WHERE " + reportid + "=? AND " + vin + "=?";
            mSQLiteDatabase.execSQL(updateStr, new Object[]{String.valueOf(realLocation1), String.valueOf(reportid1), String.valueOf(vin1)});
        }
        // 0 means a row was inserted or updated; 1 is returned only from the skip branch above.
        return 0;
    }

    private void deleteVechileDetialData(String reportid1, String vin1) throws UnsupportedEncodingException {
        String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + reportid + "=? AND " + vin + "=?";
        mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(reportid1), String.valueOf(vin1)});
    }

    /**
     * 删除某个报告下全部车辆数据
     */
    public void deleteVechileDetialData(String reportid1) {
        String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + reportid + "=?";
        mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(reportid1)});
    }

    /**
     * @return 获取所有车辆车数
     */
    public int getAllVechileCount(String reportid1) throws UnsupportedEncodingException {
        // Rows whose status is negative are left out of the count; the cursor is used only for its
        // row count.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + reportid + "=? AND " + status + ">=0";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(reportid1)});
        if (cursor == null) {
            return 0;
        }
        int noSignalAndErrorNum = cursor.getCount();
        cursor.close();
        return noSignalAndErrorNum;
    }

    /**
     * 获取某个报告下全部的车辆数据
     */
    public Cursor getReportVechileDetialData(String reportid2) throws UnsupportedEncodingException {
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + reportid + "=?";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(reportid2)});
        if (cursor == null) {
            return null;
        }

        cursor.moveToFirst();
        return cursor;
    }

    /**
     * 根据reportid和vin获取某辆车数据
     */
    public List<String> getVechileDetialData(String reportid2, String vin2) {
        String sql = null;
        sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + reportid + "=? AND " + vin + "=?";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(reportid2), String.valueOf(vin2)});
        if (cursor == null) {
            return null;
        }

        cursor.moveToFirst();
        List<String> list = new ArrayList<String>();
        if (cursor.getCount() > 0) {
            // Add order must match the indices the insert method reads: 0 location, 1 detail, 2
            // status, 3 ischange.
            String realLocationCol = cursor.getString(cursor.getColumnIndex(realLocation));
            list.add(realLocationCol);

            String accessKey = cursor.getString(cursor.getColumnIndex(vehicle_detial));
            list.add(accessKey);

            int finalStatus = cursor.getInt(cursor.getColumnIndex(status));
            list.add("" + finalStatus);

            int ischangeStatus = cursor.getInt(cursor.getColumnIndex(ischange));
            list.add("" + ischangeStatus);
        }
        cursor.close();
        return list;
    }

    /**
     * 获取所有Final Status 信息
     */

    public List<FinalAllResponse.Body.FinalStatusInfoItem> getFinalAllFromDB(String reportid2) throws UnsupportedEncodingException {
        // One aggregate column is built per known final status. For example, statuses 1 and 2 give
        // "SELECT sum(status=1) as '1', sum(status=2) as '2' FROM ...". Only rows of the given
        // report are summed.
        List<FinalAllResponse.Body.FinalStatusInfoItem> listAll = CacheUtils.mBmwInfoDB.mFinalStatusInfo.getFinalAllStru();
        String sql = "SELECT ";
        for (int i = 0; i < listAll.size(); i++) {
            sql += getSql(listAll.get(i).getFinalStatus());
            if (i < listAll.size() - 1) {
                sql += ",";
            }
        }
        sql += " FROM " + TABLE_NAME + " WHERE " + reportid + "=?";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(reportid2)});
        if (cursor == null) {
            return null;
        }

        // Every aggregate query returns exactly one row. Each column is named after a status
        // number, so the name is parsed back to find its item. For example, column '2' with value
        // 5 sets finalCount 5 on the item whose finalStatus is 2.
        cursor.moveToFirst();
        for (int i = 0; i < listAll.size(); i++) {
            int value = cursor.getInt(i);
            String status1 = cursor.getColumnName(i);
            for (int j = 0; j < listAll.size(); j++) {
                if (listAll.get(j).getFinalStatus() == Integer.parseInt(status1)) {
                    listAll.get(j).setFinalCount(value);
                    break;
                }
            }
        }

        cursor.close();
        return listAll;
    }

    /**
     * The comparison is 1 for matching rows and 0 otherwise, so the sum counts them; value 3 gives
     * " sum(status=3) as '3' ".
     */
    private String getSql(int value) {
        return " sum(" + status + "=" + value + ") as \'" + value + "\' ";
    }

    /**
     * 根据reportid和vin更新车辆状态
     */
    public void updateVehicleStatus(String reportid2, String vin2, int status1, int done) {
        String sqlStr;
        // done -1 leaves donestatus as stored; either way the row is marked as changed and not yet
        // synced, so it is queued for upload.
        if (done == -1) {
            sqlStr = "UPDATE " + TABLE_NAME + " SET " + status + "=" + status1 + ", " + ischange
                    + "=1, " + isSync + "=0 WHERE " + reportid + "=? AND " + vin + "=?";
        } else {
            sqlStr = "UPDATE " + TABLE_NAME + " SET " + status + "=" + status1 + ", " + ischange
                    + "=1, " + isSync + "=0, " + donestatus + "=" + done + " WHERE " + reportid + "=? AND " + vin + "=?";
        }
        mSQLiteDatabase.execSQL(sqlStr, new Object[]{String.valueOf(reportid2), String.valueOf(vin2)});
    }

    public void updateVehicleDoneStatus(String reportid2, String vin2, int done) {
        // done == -1 means there is nothing to update. Like updateVehicleStatus, it sets
        // ischange=1 and isSync=0 so the row is picked up for upload.
        if (done != -1) {
            String sqlStr = "UPDATE " + TABLE_NAME + " SET " + ischange
                    + "=1, " + isSync + "=0, " + donestatus + "=" + done + " WHERE " + reportid + "=? AND " + vin + "=?";
            mSQLiteDatabase.execSQL(sqlStr, new Object[]{String.valueOf(reportid2), String.valueOf(vin2)});
        }

    }
    
    
    /**
     * The parameters are vin then reportid, the reverse of the other overloads, but they are bound
     * in the order the WHERE clause needs. Only the detail payload is replaced, and the row is
     * marked for upload.
     */
    public void updateVehicleStatus(String vin2, String reportid2, String data) {

        String updateStatus = "UPDATE " + TABLE_NAME + " SET " + ischange + "=1,isSync=0, " + vehicle_detial + "='" + Base64.encodeToString(data.getBytes(), Base64.DEFAULT) + "' WHERE " + reportid + "=? AND " + vin + "=?";

        mSQLiteDatabase.execSQL(updateStatus, new Object[]{String.valueOf(reportid2), String.valueOf(vin2)});
    }
    
    public void updateVehicleStatus(String reportid2, String vin2, int sync) {

        // Used after an upload: isSync becomes 1 and ischange takes the passed value, so passing 0
        // removes the row from the pending set.
        String updateStatus = "UPDATE " + TABLE_NAME + " SET " + isSync + "=1,"+ischange+"="+sync + " WHERE " + reportid + "=? AND " + vin + "=?";
        mSQLiteDatabase.execSQL(updateStatus, new Object[]{String.valueOf(reportid2), String.valueOf(vin2)});
    }

    /**
     * 获取车辆完成数量，和未完成数量
     */
    public reportDoneNumber getVehicleStatusNumber(String reportid0) throws UnsupportedEncodingException {
        reportDoneNumber doneNumber = new reportDoneNumber(0, 0);
        // Rows with donestatus other than 0 or 1 are counted in neither sum; '==' and '=' mean the
        // same in SQLite.
        String sql = "SELECT sum(" + donestatus + "=0) as " + "uncompletenumber,"
                + " sum(" + donestatus + "==1) as " + "completenumber " + " FROM " + TABLE_NAME + " WHERE " + reportid + "=?";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(reportid0)});
        if (cursor == null) {
            return doneNumber;
        }

        cursor.moveToFirst();
        // An aggregate without GROUP BY yields one row even when the report has no vehicles, so
        // this branch always runs for a valid cursor.
        if (cursor.getCount() > 0) {

            int uncompletenumber = cursor.getInt(cursor.getColumnIndex("uncompletenumber"));
            doneNumber.setUncompletenumber(uncompletenumber);

            int completenumber = cursor.getInt(cursor.getColumnIndex("completenumber"));
            doneNumber.setCompletenumber(completenumber);
        }
        cursor.close();
        return doneNumber;

    }

    public VehicleStatus getVechileFinalStatus(String reportid1, String vin1) {

        VehicleStatus status1 = null;
        String sql = null;
        // Status and donestatus are read by position, 0 and 1, following the column order of this
        // SELECT. The result is null when the pair has no row.
        sql = "SELECT " + status + ", " + donestatus + " FROM " + TABLE_NAME + " WHERE " + reportid + "=? AND " + vin + "=?";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(reportid1), String.valueOf(vin1)});
        if (cursor == null) {
            return null;
        }

        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            status1 = new VehicleStatus();
            int finalStatus = cursor.getInt(0);
            status1.setFinalStatus(finalStatus);

            int doneStatus = cursor.getInt(1);
            status1.setDoneStatus(doneStatus);
        }
        cursor.close();
        return status1;
    }
    public Observable<Map<String,String>> getVehicleListByRepordId(String reportid0){
        // The query runs on each subscription. It emits one map from vin to Base64 detail for rows
        // that changed and are not yet synced. A repeated vin keeps the last row read.
        return Observable.create(emitter -> {
            String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + VehicleDetial.reportid + "=? AND "
                    + VehicleDetial.isSync + "=0 AND " + VehicleDetial.ischange + "=1";
            Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(reportid0)});
            if (cursor == null) {
                emitter.onNext(null);
                emitter.onError(new Error("tb_vehicle_detial getVehicleListByRepordId error"));
            }else{
                cursor.moveToFirst();
                Map<String,String> map = new HashMap<>();
                if (cursor.getCount() > 0) {
                    while (!cursor.isAfterLast()) {
                        map.put(cursor.getString(cursor.getColumnIndex(VehicleDetial.vin)), cursor.getString(cursor.getColumnIndex(VehicleDetial.vehicle_detial)));
                        cursor.moveToNext();
                    }
                }
                cursor.close();
                emitter.onNext(map);
            }
        });
    }
    /**
     * As a non-static inner class, an instance needs an enclosing VehicleDetial, so it is built
     * inside getVechileFinalStatus.
     */
    public final class VehicleStatus {
        int finalStatus;
        int doneStatus;

        public int getFinalStatus() {
            return finalStatus;
        }

        public void setFinalStatus(int finalStatus) {
            this.finalStatus = finalStatus;
        }

        public int getDoneStatus() {
            return doneStatus;
        }

        public void setDoneStatus(int doneStatus) {
            this.doneStatus = doneStatus;
        }
    }

    /**
     * Non-static inner class holding the two sums from getVehicleStatusNumber; both start at 0
     * when the query yields no cursor.
     */
    public final class reportDoneNumber {
        int uncompletenumber;
        int completenumber;

        public reportDoneNumber(int uncompletenumber, int completenumber) {
            this.uncompletenumber = uncompletenumber;
            this.completenumber = completenumber;
        }

        public int getUncompletenumber() {
            return uncompletenumber;
        }

        public void setUncompletenumber(int uncompletenumber) {
            this.uncompletenumber = uncompletenumber;
        }

        public int getCompletenumber() {
            return completenumber;
        }

        public void setCompletenumber(int completenumber) {
            this.completenumber = completenumber;
        }
    }

}
