/*
 * Keeps one row of no-signal info for each infoId and vin pair in SQLite. Each row also holds an
 * integer status and the payload, stored as Base64 text in the data column. Inserting first
 * deletes any row with the same pair, so saving again replaces the old row. Both readers return
 * the data column still Base64-encoded, so callers must decode it. They return null when no row
 * matches.
 */
package com.accenture.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class TBNoSignalInfo {
    public static final String TABLE_NAME = "tb_nosignalinfo";
    private static final String id = "id";
    private static final String infoId = "infoId";
    private static final String infoStatus = "infoStatus";
    private static final String vin = "vin";

    private static final String data = "data";
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + infoId + " VARCHAR(128)," + infoStatus + " INTEGER,"
            + vin + " VARCHAR(128)," + data + " TEXT)";

    public static final String INSERT_TABLE = "INSERT INTO " + TABLE_NAME
            + " (" + infoId + ", " + infoStatus + ", " + vin + ", " + data + ")";

    private SQLiteDatabase mSQLiteDatabase = null;

    public TBNoSignalInfo(SQLiteDatabase db) {
        mSQLiteDatabase = db;
    }

    public void insertNoSignalListData(String info_id, int info_status, String vin1, String data1) throws UnsupportedEncodingException {
        // Deleting first means repeated saves for the same infoId and vin replace the row instead
        // of adding duplicates.
        clearData(info_id, vin1);
        // info_status is an int, so concatenating it cannot break the statement. Base64 output
        // uses only letters, digits, '+', '/', '=' and line breaks, none of which ends the quoted
        // literal. getBytes() uses the platform default charset.
        String sql = INSERT_TABLE + " values( ?, "
                + info_status + ",?,'" + Base64.encodeToString(data1.getBytes(), Base64.DEFAULT) + "');";
        // String.valueOf turns a null id or vin into the text "null", so such rows are stored and
        // deleted under that text rather than SQL NULL.
        mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(info_id), String.valueOf(vin1)});
    }

    public String getNoSignalListData(List<Integer> infostatus) throws UnsupportedEncodingException {
        String sql = "SELECT * FROM " + TABLE_NAME;
        // Turns the status list into an IN clause; for example [1, 2] gives " WHERE infostatus in
        // (1,2)". An empty list adds no WHERE, so every row is read. SQLite ignores identifier
        // case, so infostatus matches the infoStatus column.
        for (int i = 0; i < infostatus.size(); i++) {
            if (i == 0) {
                sql += " WHERE infostatus in (";
            }
            sql += String.valueOf(infostatus.get(i));
            if (i < infostatus.size() - 1) {
                sql += ",";
            } else {
                sql += ")";
            }
        }
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        if (cursor == null) {
            return null;
        }

        cursor.moveToFirst();
        String returnDta = null;
        // Only the first row's data is returned, even when several statuses match; with no rows
        // the result stays null.
        if (cursor.getCount() > 0) {
            String accessKey = cursor.getString(cursor.getColumnIndex(data));
            returnDta = accessKey;
        }
        cursor.close();
        return returnDta;
    }

    /**
     * 根据infoID查询获取data中的信息
     */
    public String getNoSignalInfoData(String info_id) throws UnsupportedEncodingException {
        // Matches on infoId alone, so if several vins share the id, only the first row found is
        // returned.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + infoId + "=?";
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(info_id)});
        if (cursor == null) {
            return null;
        }

        cursor.moveToFirst();
        String returnDta = null;
        if (cursor.getCount() > 0) {
            String accessKey = cursor.getString(cursor.getColumnIndex(data));
            returnDta = accessKey;
        }
        cursor.close();
        return returnDta;
    }

    public void clearData(String info_id, String vin1) {
        String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + infoId + "=? AND " + vin + "=?";
        mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(info_id), String.valueOf(vin1)});
    }
}
