/*
 * Keeps document and key RFID codes per report and VIN in one table, with the key codes saved as a
 * single text value. insertKeyRFID replaces the row for a VIN and report pair. getKeyRfid finds
 * the VIN whose stored key text contains a code. The two getBInd methods read back the document
 * codes and the key text for one pair.
 */
package com.accenture.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

//绩效码相关量
public class KeyRfid {
	
	public static final String TABLE_NAME = "tb_key_rfid";
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (id  INTEGER PRIMARY KEY AUTOINCREMENT,report_id VARCHAR(32),vin VARCHAR(20),docrfid VARCHAR(200),keyrfid VARCHAR(200))";

	public static final String INSERT_TABLE = "INSERT INTO " + TABLE_NAME + " (" +
			"report_id,vin,docrfid,keyrfid)";

	private static final String id = "id";
	private static final String report_id= "report_id";
	private static final String vin= "vin";
	private static final String docrfid = "docrfid";
	private static final String keyrfid = "keyrfid";

	private SQLiteDatabase mSQLiteDatabase = null;

	public KeyRfid(SQLiteDatabase mSQLiteDatabase) {
		this.mSQLiteDatabase = mSQLiteDatabase;
	}
	
	
	public void insertKeyRFID(String rptid,String vin,String docrfid,List<String> keyrfidlist)
			throws UnsupportedEncodingException {

		// The method skips the insert only when both the key list and docrfid are null or empty.
		// For example, a null list with docrfid "D1" still writes a row.
		if (keyrfidlist == null || keyrfidlist.size() ==0) {
			if (docrfid == null || docrfid.length() ==0) {
				return;
			}
		}

		// Deleting first keeps at most one row per VIN and report pair, provided all inserts go
		// through this method.
		deleteKeyRfid(vin,rptid);

		// 钥匙RFID列表以其字符串形式保存
		String key_rfid_json = keyrfidlist + "";
		String sql = INSERT_TABLE + " values(?, ?, ?, ?);";
		mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(rptid), String.valueOf(vin),
				String.valueOf(docrfid), key_rfid_json});
	}
	
	/**
	 * Scans every row and returns the VIN of the first row whose key text contains rfidCode. It
	 * returns "" when no row matches and null when the cursor is null.
	 */
	public String getKeyRfid(String rfidCode) {
		String vinCode = "";
		Cursor c = mSQLiteDatabase.rawQuery("SELECT * FROM " + TABLE_NAME, null);
		if (c == null) {
			return null;
		}
		c.moveToFirst();
		if( c.getCount()>0 ){
			for (int i = 0; i < c.getCount(); i++) {
				String keyrfid = c.getString(c.getColumnIndex(KeyRfid.keyrfid));
				// This is a substring test on the stored list text, so code "K1" also matches a
				// row holding "K12".
				int find = keyrfid.indexOf(rfidCode);
				if (find >= 0) {
					//找到
					vinCode = c.getString(c.getColumnIndex(KeyRfid.vin));
					break;
				}
				c.moveToNext();
			}
		}
		c.close();
		return vinCode;
	}
	
	/**
	 * Returns null when no row matches or when no docrfid is longer than 4 characters.
	 */
	public List<String> getBIndDocRfid(String rptid,String vin) {
		List<String> docrfidlist = new ArrayList<>();
		
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + KeyRfid.report_id + "=? AND " + KeyRfid.vin
				+ "=?";
		Cursor c = mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(rptid), String.valueOf(vin)});
		if (c == null || c.getCount() == 0) {
			return null;
		}
		c.moveToFirst();
		if (c.getCount() > 0) {
			for (int i = 0; i < c.getCount(); i++) {

				//绑定文档
				String docrc = c.getString(c
						.getColumnIndex(KeyRfid.docrfid));
				// A null docrfid was stored as "null", which has length 4, so this check drops it.
				if (docrc.length() > 4) {
					docrfidlist.add(docrc);
				}
				c.moveToNext();
			}
		}

		c.close();
		if(docrfidlist.size() == 0) {
			return null;
		}
		return  docrfidlist;
	}
	
	/**
	 * Each element is one row's whole stored text, such as "[K1, K2]", not a single code. The
	 * method returns null when no row matches.
	 */
	public List<String> getBIndKeyRfid(String rptid,String vin) {
		List<String> keyrfidlist = new ArrayList<>();
		
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + KeyRfid.report_id + "=? AND " + KeyRfid.vin
				+ "=?";
		Cursor c = mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(rptid), String.valueOf(vin)});
		if (c == null || c.getCount() == 0) {
			return null;
		}
		c.moveToFirst();
		if (c.getCount() > 0) {
			for (int i = 0; i < c.getCount(); i++) {

				//绑定钥匙
				String json_keyrfid = c.getString(c
						.getColumnIndex(KeyRfid.keyrfid));

				if (json_keyrfid.length() > 0) {
					keyrfidlist.add(json_keyrfid);
				}
				c.moveToNext();
			}
		}
		
		c.close();
		
		return  keyrfidlist;
		
	}
	
	/**
	 * The arguments here are VIN first and then report id, the reverse order of the other methods.
	 */
	public void deleteKeyRfid(String vin,String report_id) {
		String sql = "DELETE FROM " + TABLE_NAME+" WHERE "+ KeyRfid.vin +
				"=?" + " AND " + KeyRfid.report_id + "=?";
		mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(vin), String.valueOf(report_id)});
	}

}
