/*
 * Stores final-status text Base64-encoded in a one-column table and reads back the first row still
 * encoded. A separate method builds the list of final-status items from the in-memory cache under
 * "finalStatus" rather than from this table. isEmpty returns true when the cursor is null or there
 * are no rows.
 */
package com.accenture.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.accenture.common.domain.entiry.response.FinalAllResponse;
import com.accenture.common.domain.entiry.response.GetFinalStatusResponse;
import com.accenture.common.presentation.util.CacheUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class FinalStatusInfo {
	
	public static final String TABLE_NAME = "tb_finalstatus";
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"finalstatus_data TEXT)";

	public static final String INSERT_TABLE = "INSERT INTO " + TABLE_NAME + " (" +
			"finalstatus_data)";

	private static final String id = "id";
	private static final String finalstatus_data = "finalstatus_data";

	private SQLiteDatabase mSQLiteDatabase = null;

	public FinalStatusInfo(SQLiteDatabase mSQLiteDatabase) {
		this.mSQLiteDatabase = mSQLiteDatabase;
	}
	
	public boolean isEmpty(){
		
		Cursor c = mSQLiteDatabase.rawQuery("SELECT * FROM " + TABLE_NAME, null);
		if (c == null) {
			return true;
		}
		c.moveToFirst();
		boolean isempty=false;
		if( c.getCount()>0 ){
			isempty = false;
		} else {
			isempty = true;
		}
		c.close();
		return isempty;
	}

	public void insertFinalStatusData(String finalstatus)
			throws UnsupportedEncodingException {
		// getBytes uses the platform default charset. Base64.DEFAULT breaks long output into lines
		// and adds a trailing newline, so the stored text contains newline characters.
		String data = Base64.encodeToString(
				finalstatus.getBytes(),
				Base64.DEFAULT);

		// The encoded value is placed between single quotes. The Base64 alphabet has no quote
		// character, so the quoting holds for any input.
		String sysTableString = INSERT_TABLE + " values( '" + data + "');";

		mSQLiteDatabase.execSQL(sysTableString);
	}

	// 返回存储的Base64编码数据
	public String getFinalStatusData() throws UnsupportedEncodingException {
		String finalstatusdata = null;
		// Only the first row is read, even if several inserts have added more.
		Cursor c = mSQLiteDatabase.rawQuery("SELECT * FROM " + TABLE_NAME, null);
		if (c == null) {
			return null;
		}
		c.moveToFirst();
		if( c.getCount()>0 ){
			String finalstatus = c.getString(c.getColumnIndex(finalstatus_data));

			finalstatusdata = finalstatus;
		}
		
		c.close();
		
		return finalstatusdata;
	}

	// 从缓存的最终状态列表中生成条目，跳过类型为-1的项
	public List<FinalAllResponse.Body.FinalStatusInfoItem> getFinalAllStru() throws UnsupportedEncodingException{
		List<FinalAllResponse.Body.FinalStatusInfoItem> list = new ArrayList<FinalAllResponse.Body.FinalStatusInfoItem>();

		FinalAllResponse.Body aa;
		aa = new FinalAllResponse.Body();
		// The cache entry must hold a list of GetFinalStatusResponse.Body. Each entry whose type
		// is not -1 becomes one item. For example, types [1, -1, 3] give two items, with final
		// status 1 and 3.
		List<GetFinalStatusResponse.Body> cacheData = (List<GetFinalStatusResponse.Body>) CacheUtils.getInstance().get("finalStatus");
		for (int i=0;i<cacheData.size();i++)
		{
			if (cacheData.get(i).getType() == -1) {
				continue;
			}
			FinalAllResponse.Body.FinalStatusInfoItem item = new FinalAllResponse.Body.FinalStatusInfoItem();
			item.setFinalStatus(cacheData.get(i).getType());
			item.setFinalStatusInfo(cacheData.get(i).getValue());
			list.add(item);
		}
		return  list;
	}
}
