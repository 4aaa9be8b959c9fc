/*
 * Stores one migration apply list as a Base64 payload tagged with an applyId. Each insert first
 * clears the whole table, not just rows with that applyId, so at most one row exists. The reader
 * filters by applyId when one is given and otherwise takes any row. It returns that row's data
 * column still encoded, or null when nothing matches.
 */
package com.accenture.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class TBmigrationApplyList {
    public static final String TABLE_NAME = "tb_migrationApplyList";
    private static final String id = "id";
    private static final String data = "data";
    private static final String applyId = "applyId";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + applyId + " VARCHAR(255)," + data + " TEXT)";

    public static final String INSERT_TABLE = "INSERT INTO " + TABLE_NAME
            + " (" + applyId + "," + data + ")";

    private SQLiteDatabase mSQLiteDatabase = null;

    public TBmigrationApplyList(SQLiteDatabase db) {
        mSQLiteDatabase = db;
    }

    public void insertmigrationApplyList(String applyId, String data0) throws UnsupportedEncodingException {
        // Clears every row, so a new applyId replaces the previous one too.
        clearData();
        String sql = INSERT_TABLE + " values( ?, '"
                + Base64.encodeToString(data0.getBytes(), Base64.DEFAULT) + "');";
        mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(applyId)});
    }

    public String getmigrationApplyList(String data0) throws UnsupportedEncodingException {
        String sql;
        String[] args = null;
        // With a null argument the query has no filter and returns the single stored row whatever
        // its applyId; with an id that differs from the stored one, the result is null.
        if (data0 != null) {
            sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + applyId + "=?";
            args = new String[]{data0};
        } else {
            sql = "SELECT * FROM " + TABLE_NAME;
        }
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, args);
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

    public void clearData() {
        String sql = "DELETE FROM " + TABLE_NAME;
        mSQLiteDatabase.execSQL(sql);
    }
}
