/*
 * Stores the report payload Base64-encoded in a table, together with today's date and the cached
 * user's account. Each getter reads one column from the first row only and returns null when the
 * table is empty or the cursor is null. BmwInfoDB.open uses getDataDate to fill its static
 * datadate.
 */
package com.accenture.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.accenture.common.Utils;
import com.accenture.common.domain.entiry.response.LoginResponse;
import com.accenture.common.presentation.util.CacheUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Report {
	
	public static final String TABLE_NAME = "tb_report";
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT,date VARCHAR(32),username VARCHAR(32),report_data TEXT)";

	public static final String INSERT_TABLE = "INSERT INTO " + TABLE_NAME + " (date, " +
			"username, report_data)";

	private static final String id = "id";
	private static final String date = "date";
	private static final String username = "username";
	private static final String report_data = "report_data";

	private SQLiteDatabase mSQLiteDatabase = null;

	public Report(SQLiteDatabase mSQLiteDatabase) {
		this.mSQLiteDatabase = mSQLiteDatabase;
	}
	
	public void insertReportData(String report_data_str,String dateStr)
			throws UnsupportedEncodingException {
		Date now = new Date();
		// The stored date is today's date formatted as MM/dd/yyyy, for example "03/07/2024".
		// dateStr is not stored and is passed only to Utils.clearDataOfPreviousDay.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.CHINA);
		String now_date = dateFormat.format(now);

		Utils.clearDataOfPreviousDay(dateStr);

		String userString = "";
		// The account is stored only when the "user" cache entry is a LoginResponse.Body.User.
		// Otherwise an empty string is stored.
		Object cacheUserData = CacheUtils.getInstance().get("user");
		if (cacheUserData instanceof LoginResponse.Body.User) {
			LoginResponse.Body.User user = (LoginResponse.Body.User) cacheUserData;
			userString = user.getAccount();
		}
		// The payload is encoded with the platform default charset. getReportData returns the text
		// still encoded, so callers must decode it.
		String data = Base64.encodeToString(
				report_data_str.getBytes(),
				Base64.DEFAULT);

		String sysTableString = INSERT_TABLE + " values(?, ?, ?);";

		mSQLiteDatabase.execSQL(sysTableString, new Object[]{now_date, String.valueOf(userString), data});
	}
	
	// date
	public String getDataDate() {
		String reportDate = null;
		// With several rows, only the first one's date is used.
		Cursor c = mSQLiteDatabase.rawQuery("SELECT * FROM " + TABLE_NAME, null);
		if (c == null) {
			return null;
		}
		c.moveToFirst();
		if( c.getCount()>0 ){
			reportDate = c.getString(c.getColumnIndex(date));
		}
		c.close();
		
		return reportDate;
	}
	
	// username
	public String getLoginUser() {
		String username_data = null;
		Cursor c = mSQLiteDatabase.rawQuery("SELECT * FROM " + TABLE_NAME, null);
		if (c == null) {
			return null;
		}
		c.moveToFirst();
		if( c.getCount()>0 ){
			username_data = c.getString(c.getColumnIndex(username));
		}
		c.close();
		
		return username_data;
	}

	// report_data（Base64编码）
	public String getReportData() throws UnsupportedEncodingException {
		String reportDataStr = null;
		Cursor c = mSQLiteDatabase.rawQuery("SELECT * FROM " + TABLE_NAME, null);
		if (c == null) {
			return null;
		}
		c.moveToFirst();
		if( c.getCount()>0 ){
			String report_data_str = c.getString(c.getColumnIndex(report_data));
			reportDataStr = report_data_str;
		}
		c.close();
		
		return reportDataStr;
	}
}
