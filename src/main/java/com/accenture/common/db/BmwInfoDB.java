/*
 * Owns one SQLite database and creates one accessor per table, and all of them share the same
 * connection. open must run before any other method: it builds the helper, opens a writable
 * database, creates the accessors and loads the stored report date into the static datadate. Three
 * clearing methods empty different sets of tables, for a full reset, a reload from the server and
 * the end of a successful upload. The transaction methods pass straight through to the shared
 * connection. The nested helper creates the schema, and any rise in DB_VERSION drops and rebuilds
 * every table.
 */
package com.accenture.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.presentation.util.FileProviderUtils;

import java.io.File;

public class BmwInfoDB {

    private static final String TAG = "BmwInfoDB";

    private static final String DATABASE_NAME = "BmwInfoDB";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, which drops all
     * eight tables, so all local data is lost.
     */
    private static final int DB_VERSION = 19;

    private SQLiteDatabase mSQLiteDatabase = null;
    private Context mContext = null;
    private DatabaseHelper mDatabaseHelper = null;

    /**
     * These accessors stay null until open runs, and each one wraps the same mSQLiteDatabase.
     */
    public Report mReport;
    public ReportPIC mReportPIC;
    public VehicleDetial mVehicleDetial;
    public FinalStatusInfo mFinalStatusInfo;
    public KeyRfid mKeyRfid;
    public TBNoSignalList mTBNoSignalList;
    public TBNoSignalInfo mTBNoSignalInfo;
    public TBmigrationApplyList mTBmigrationApplyList;

    public BmwInfoDB(Context context) {
        mContext = context;
    }

    //本地报告数据的日期
    public static String datadate = "";

    // 打开数据库
    public void open() {
        mDatabaseHelper = new DatabaseHelper(mContext);
        // The first getWritableDatabase call creates or upgrades the schema, so onCreate or
        // onUpgrade runs here.
        mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
        mReport = new Report(mSQLiteDatabase);
        mReportPIC = new ReportPIC(mSQLiteDatabase);
        mVehicleDetial = new VehicleDetial(mSQLiteDatabase);
        mFinalStatusInfo = new FinalStatusInfo(mSQLiteDatabase);
        mKeyRfid = new KeyRfid(mSQLiteDatabase);
        mTBNoSignalList = new TBNoSignalList(mSQLiteDatabase);
        mTBNoSignalInfo = new TBNoSignalInfo(mSQLiteDatabase);
        mTBmigrationApplyList = new TBmigrationApplyList(mSQLiteDatabase);

        // This read must come after mReport is built, because it queries through that accessor.
        datadate = mReport.getDataDate();
    }

    // 关闭数据库
    public void close() {
        // The accessors still hold the closed database, so open must run again before any of them
        // are used.
        mDatabaseHelper.close();
    }

    /**
     * Empties all eight tables and then deletes the VinCode folder under the external files
     * directory of the activity from Constants.getCurrAct().
     */
    public void forceclearData() {

        // rpt data
        mSQLiteDatabase.execSQL("DELETE FROM " + Report.TABLE_NAME);
        // rpt pic
        mSQLiteDatabase.execSQL("DELETE FROM " + "tb_report_pic");
        // finalstatus
        mSQLiteDatabase.execSQL("DELETE FROM " + FinalStatusInfo.TABLE_NAME);
        // 删除车辆信息
        mSQLiteDatabase.execSQL("DELETE FROM " + "tb_vehicle_detial");
        //删除绩效二维码相关数据
        mSQLiteDatabase.execSQL("DELETE FROM " + KeyRfid.TABLE_NAME);
        //nosignallist
        mSQLiteDatabase.execSQL("DELETE FROM " + "tb_nosignallist");
        //nosignalinfo
        mSQLiteDatabase.execSQL("DELETE FROM " + "tb_nosignalinfo");
        //TBmigrationApplyList
        mSQLiteDatabase.execSQL("DELETE FROM " + "tb_migrationApplyList");

        //删除图片
        String savePath = Constants.getCurrAct().getExternalFilesDir("VinCode") + "/";
        File track_dir = new File(savePath);
        FileProviderUtils.deleteDirWihtFile(track_dir);

    }

    /**
     * Clears only the report table and the three list tables, and keeps pictures, final statuses,
     * vehicle details and key RFID rows.
     */
    public void reloadFromServer() {
        // rpt data
        mSQLiteDatabase.execSQL("DELETE FROM " + Report.TABLE_NAME);
        //nosignallist
        mSQLiteDatabase.execSQL("DELETE FROM " + "tb_nosignallist");
        //nosignalinfo
        mSQLiteDatabase.execSQL("DELETE FROM " + "tb_nosignalinfo");
        //TBmigrationApplyList
        mSQLiteDatabase.execSQL("DELETE FROM " + "tb_migrationApplyList");
    }

    /**
     * 上传数据后，清空本地表并删除该报告的车辆信息
     *
     * @param report_id
     */
    public void syncSuccessProc(String report_id) {
        // rpt data
        mSQLiteDatabase.execSQL("DELETE FROM " + Report.TABLE_NAME);
        //删除绩效二维码相关数据
        mSQLiteDatabase.execSQL("DELETE FROM " + KeyRfid.TABLE_NAME);

        //nosignallist
        mSQLiteDatabase.execSQL("DELETE FROM " + "tb_nosignallist");
        //nosignalinfo
        mSQLiteDatabase.execSQL("DELETE FROM " + "tb_nosignalinfo");
        //TBmigrationApplyList
        mSQLiteDatabase.execSQL("DELETE FROM " + "tb_migrationApplyList");

        // 删除车辆信息
        mSQLiteDatabase.execSQL("DELETE FROM " + "tb_vehicle_detial" + " WHERE " + "reportid" + " =?",
                new Object[]{String.valueOf(report_id)});
    }

    /**
     * Callers pair this with endTransaction, and call submitTransaction in between to commit. If
     * endTransaction runs without it, the changes are rolled back.
     */
    public void beginTransaction() {
        mSQLiteDatabase.beginTransaction();
    }

    public void submitTransaction() {
        mSQLiteDatabase.setTransactionSuccessful();
    }

    public void endTransaction() {
        mSQLiteDatabase.endTransaction();
    }

    public boolean isOpen() {
        return mSQLiteDatabase.isOpen();
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String createReportTable = Report.CREATE_TABLE;
            db.execSQL(createReportTable);

            // Several table names are written as literals here and in the clearing methods, so any
            // rename must change every copy.
            String createReportPICTable = "CREATE TABLE tb_report_pic (id  INTEGER PRIMARY KEY AUTOINCREMENT,report_id VARCHAR(32),vin VARCHAR(20),upload_status tinyint ,pic_id VARCHAR(200),pic_type INTEGER,upload_time date,pic_fence VARCHAR(200),operator_id VARCHAR(32),create_time date,update_time date,delete_flag tinyint,save_flag tinyint,path VARCHAR(200),scanStatus tinyint,scanContent VARCHAR(200),scanContentDate VARCHAR(32))";
            db.execSQL(createReportPICTable);

            String createFinalStatusTable = FinalStatusInfo.CREATE_TABLE;
            db.execSQL(createFinalStatusTable);

            String createVehicleDetialTable = "CREATE TABLE tb_vehicle_detial (id INTEGER PRIMARY KEY AUTOINCREMENT,ischange INTEGER,reportid VARCHAR(255),vin VARCHAR(255),isSync INTEGER,status INTEGER,donestatus INTEGER,realLocation VARCHAR(255),vehicle_detial TEXT)";
            db.execSQL(createVehicleDetialTable);

            String createKeyRfidTable = KeyRfid.CREATE_TABLE;
            db.execSQL(createKeyRfidTable);

            String createTBNoSignalListTable = "CREATE TABLE tb_nosignallist (id INTEGER PRIMARY KEY AUTOINCREMENT,infoId VARCHAR(128),vin VARCHAR(128),data TEXT)";
            db.execSQL(createTBNoSignalListTable);

            String createTBNoSignalInfoTable = "CREATE TABLE tb_nosignalinfo (id INTEGER PRIMARY KEY AUTOINCREMENT,infoId VARCHAR(128),infoStatus INTEGER,vin VARCHAR(128),data TEXT)";
            db.execSQL(createTBNoSignalInfoTable);

            String createTBmigrationApplyListTable = "CREATE TABLE tb_migrationApplyList (id INTEGER PRIMARY KEY AUTOINCREMENT,applyId VARCHAR(255),data TEXT)";
            db.execSQL(createTBmigrationApplyListTable);
        }

        /**
         * oldVersion and newVersion are ignored, so every upgrade drops all tables and rebuilds an
         * empty schema.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + Report.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + "tb_report_pic");
            db.execSQL("DROP TABLE IF EXISTS " + FinalStatusInfo.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + "tb_vehicle_detial");
            db.execSQL("DROP TABLE IF EXISTS " + KeyRfid.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + "tb_nosignallist");
            db.execSQL("DROP TABLE IF EXISTS " + "tb_nosignalinfo");
            db.execSQL("DROP TABLE IF EXISTS " + "tb_migrationApplyList");
            onCreate(db);
        }
    }
}
