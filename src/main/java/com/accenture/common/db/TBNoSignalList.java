/*
 * Holds at most one Base64-encoded payload in its own SQLite table. Each insert first empties the
 * table, and the reader returns the first row's data column still encoded. It returns null when
 * the table is empty.
 */
package com.accenture.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class TBNoSignalList {
    public static final String TABLE_NAME = "tb_nosignallist";
    private static final String id = "id";
    private static final String data = "data";
    private static final String infoId = "infoId";
    private static final String vin = "vin";
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + infoId + " VARCHAR(128)," + vin + " VARCHAR(128)," + data + " TEXT)";

    public static final String INSERT_TABLE = "INSERT INTO " + TABLE_NAME
            + " (" + infoId + ", " + vin + ", " + data + ")";

    private SQLiteDatabase mSQLiteDatabase = null;

    public TBNoSignalList(SQLiteDatabase db) {
        mSQLiteDatabase = db;
    }

    public void insertNoSignalListData(String data1) throws UnsupportedEncodingException {
        // Emptying the table first keeps at most one row, so the reader's first-row result is
        // always the latest save.
        clearData();
        // The infoId and vin columns get the fixed texts 'infoId' and 'vin'; only data varies.
        // Base64 text has no quote characters, so it fits inside the literal.
        String sql = INSERT_TABLE + " values( 'infoId','vin','"
                + Base64.encodeToString(data1.getBytes(), Base64.DEFAULT) + "');";
        mSQLiteDatabase.execSQL(sql);
    }

    public String getNoSignalListData() throws UnsupportedEncodingException {
        String sql = "SELECT * FROM " + TABLE_NAME;
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        if (cursor == null) {
            return null;
        }

        cursor.moveToFirst();
        String returnDta = null;
        // Returns the encoded data column as stored; no decoding happens here.
        if (cursor.getCount() > 0) {
            String accessKey = cursor.getString(cursor.getColumnIndex(data));
            returnDta = accessKey;
        }
        cursor.close();
        return returnDta;
    }

    public void clearData() {
        String sql = "DELETE FROM " + TABLE_NAME;
        mSQLiteDatabase.execSQL(sql);
    }
}
