/*
 * Stores and queries the photo and scan records of inspection reports in the SQLite table
 * tb_report_pic, where rows are keyed by report ID, VIN and picture type, and keeps the image
 * files named in the path column in step with those rows. Every statement is built as a SQL
 * string, with text values passed through quote, and runs on the one database handle given to the
 * constructor. Rows move through save_flag: inserts take it as an argument, getUnSavedScanInfo
 * reads rows with 0, RellaySavePic sets a report's rows to 1, and most reads, the upload queue and
 * several deletes see only rows with 1. Picture types below 1000 are read back as photos, and
 * types from 1000 up as scan results keyed by type minus 1000. The methods that remove files read
 * the path column before any DELETE runs, because the rows are the only record of where the files
 * are.
 */
package com.accenture.common.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.accenture.common.domain.entiry.request.UploadPicRequest;
import com.accenture.common.domain.entiry.response.QueryVehicleSignalInfoResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.presentation.util.FileProviderUtils;
import com.accenture.common.presentation.util.LogUtils;

import io.reactivex.rxjava3.core.Observable;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 报告照片表
 */
public class ReportPIC {
    public static final String TABLE_NAME = "tb_report_pic";
    /**
     * Names 16 columns in a fixed order, and the value lists built in dealerinsertReportPic and
     * insertReportPic follow it position by position, so adding or moving a column means changing
     * all three together. The id column is left out so SQLite assigns it.
     */
    public static final String INSERT_TABLE = "INSERT INTO tb_report_pic (report_id,vin,upload_status,pic_id,pic_type,upload_time,pic_fence,operator_id,create_time,update_time,delete_flag,save_flag,path,scanStatus,scanContent,scanContentDate)";
    /**
     * Column names. Several methods have parameters with these same names, which hide the fields,
     * so inside those methods a column has to be written as ReportPIC.vin and so on; a bare name
     * there would paste the argument value into the SQL instead of the column name.
     */
    private static final String id = "id";
    private static final String report_id = "report_id";
    private static final String vin = "vin";
    private static final String upload_status = "upload_status";
    private static final String pic_id = "pic_id";
    private static final String pic_type = "pic_type";
    private static final String upload_time = "upload_time";
    private static final String pic_fence = "pic_fence";
    private static final String operator_id = "operator_id";
    private static final String create_time = "create_time";
    private static final String update_time = "update_time";
    private static final String delete_flag = "delete_flag";
    private static final String save_flag = "save_flag";
    private static final String path = "path";
    private static final String scanStatus = "scanStatus";
    private static final String scanContent = "scanContent";
    private static final String scanContentDate = "scanContentDate";
    /**
     * id is the only key and no other column is declared unique, so one row per pic_id, or per
     * report, VIN and type, holds only through the lookup-before-insert and delete-before-insert
     * steps in the two insert methods.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
            id + "  INTEGER PRIMARY KEY AUTOINCREMENT," +
            report_id + " VARCHAR(32)," + vin + " VARCHAR(20)," + upload_status + " tinyint ," + pic_id + " VARCHAR(200)," + pic_type + " INTEGER," +
            upload_time + " date," + pic_fence + " VARCHAR(200)," + operator_id + " VARCHAR(32)," + create_time + " date," + update_time + " date," +
            delete_flag + " tinyint," + save_flag + " tinyint," + path + " VARCHAR(200)," + scanStatus + " tinyint," + scanContent + " VARCHAR(200)," + scanContentDate + " VARCHAR(32))";
    /**
     * Handle used by every method; this class neither opens nor closes it.
     */
    private SQLiteDatabase mSQLiteDatabase = null;

    public ReportPIC(SQLiteDatabase sqLiteDatabase) {
        mSQLiteDatabase = sqLiteDatabase;
    }

    /**
     * 将值转义为SQL字符串字面量，null按文本"null"处理
     */
    private static String quote(String value) {
        // Because the null becomes text, a WHERE on a null argument compares against the text null
        // and never matches SQL NULL. sqlEscapeString wraps the value in single quotes and doubles
        // any quote inside it, so it's becomes 'it''s'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * 经销商插入报告照片
     *
     * @param report_id         报告ID
     * @param vin               车架号
     * @param upload_status     上传状态
     * @param pic_id            照片ID
     * @param pic_type          照片类型
     * @param upload_time       上传时间
     * @param pic_fence         照片使用防护接口的数据
     * @param operator_id       操作员iD
     * @param create_time       create_time
     * @param update_time       update_time
     * @param delete_flag       delete_flag
     * @param save_flag         save_flag
     * @param path              path
     * @param scanStatus        二维码扫描结果
     * @param scanContent       二维码扫描发现的二维码内容
     * @param scanContentDate   二维码所包含的日期
     * @throws UnsupportedEncodingException
     */
    public void dealerinsertReportPic(String report_id, String vin, int upload_status, String pic_id, int pic_type,
                                      String upload_time, String pic_fence, String operator_id, String create_time,
                                      String update_time, int delete_flag, int save_flag, String path, int scanStatus,
                                      String scanContent, String scanContentDate) throws UnsupportedEncodingException {
        // The duplicate check runs only for a non-empty pic_id: if a saved row already holds this
        // pic_id with a non-empty path, nothing is inserted. A row with save_flag 0, or with an
        // empty or null path, does not block the insert, and a null or empty pic_id always
        // inserts.
        if (pic_id != null && pic_id.length() > 0) {
            String existPicName = getPicNameByPicIDOrType(pic_id);
            if (existPicName != null && existPicName.length() > 0) {
                return;
            }
        }
        String sSQL = "";
        // Values follow the column order of INSERT_TABLE, with int arguments left unquoted. A null
        // pic_fence is stored as an empty string, while other null strings become the text null.
        sSQL = INSERT_TABLE
                + " values( "
                + quote(report_id) + ", "
                + quote(vin) + ", "
                + upload_status + ", "
                + quote(pic_id) + ", "
                + pic_type + ", "
                + quote(upload_time) + ", "
                + quote(pic_fence == null ? "" : pic_fence) + ", "
                + quote(operator_id) + ", "
                + quote(create_time) + ", "
                + quote(update_time) + ", "
                + delete_flag + ", "
                + save_flag + ", "
                + quote(path) + ", "
                + scanStatus + ", "
                + quote(scanContent) + ", "
                + quote(scanContentDate) + ");";
        mSQLiteDatabase.execSQL(sSQL);
    }

    /**
     * 插入报告照片，先删除同一报告同一类型的旧记录
     *
     * @param report_id         报告ID
     * @param vin               车架号
     * @param upload_status     上传状态
     * @param pic_id            照片ID
     * @param pic_type          照片类型
     * @param upload_time       上传时间
     * @param pic_fence         照片使用防护接口的数据
     * @param operator_id       操作员iD
     * @param create_time       create_time
     * @param update_time       update_time
     * @param delete_flag       delete_flag
     * @param save_flag         save_flag
     * @param path              path
     * @param scanStatus        二维码扫描结果
     * @param scanContent       二维码扫描发现的二维码内容
     * @param scanContentDate   二维码所包含的日期
     * @throws UnsupportedEncodingException
     */
    public void insertReportPic(String report_id, String vin, int upload_status, String pic_id, int pic_type,
                                String upload_time, String pic_fence, String operator_id, String create_time,
                                String update_time, int delete_flag, int save_flag, String path, int scanStatus,
                                String scanContent, String scanContentDate) throws UnsupportedEncodingException {
        // With a null vin or report_id the method does nothing at all: there is neither a delete
        // nor an insert.
        if (vin != null && report_id != null) {
            // Clears every row of this report, VIN and type, saved or not, so one row remains for
            // that combination after the insert. For example, storing type 3 again for a report
            // replaces the earlier type-3 row instead of adding a second one.
            String deleteSQL = "DELETE FROM " + TABLE_NAME + " WHERE "
                    + ReportPIC.vin + "=" + quote(vin) + " AND "
                    + ReportPIC.report_id + "=" + quote(report_id) + " AND "
                    + ReportPIC.pic_type + "=" + pic_type;
            mSQLiteDatabase.execSQL(deleteSQL);
            String sSQL = "";
            // Unlike dealerinsertReportPic, this insert stores a null pic_id as an empty string
            // and makes no pic_id duplicate check.
            sSQL = INSERT_TABLE
                    + " values( "
                    + quote(report_id) + ", "
                    + quote(vin) + ", "
                    + upload_status + ", "
                    + quote(pic_id != null ? pic_id : "") + ", "
                    + pic_type + ", "
                    + quote(upload_time) + ", "
                    + quote(pic_fence == null ? "" : pic_fence) + ", "
                    + quote(operator_id) + ", "
                    + quote(create_time) + ", "
                    + quote(update_time) + ", "
                    + delete_flag + ", "
                    + save_flag + ", "
                    + quote(path) + ", "
                    + scanStatus + ", "
                    + quote(scanContent) + ", "
                    + quote(scanContentDate) + ");";
            mSQLiteDatabase.execSQL(sSQL);
        }
    }

    /**
     * 根据vin获取路径列表
     *
     * @param vin       vin
     * @param report_id 报告ID
     * @param pic_type  照片类型
     * @return 路径 返回
     */
    public List<String> getReportPic(String vin, String report_id, int pic_type) throws UnsupportedEncodingException {
        String sSQL = "";
        // When both keys are given, only saved rows of that report, VIN and type are read. If
        // either key is null, the query falls back to every row of the table, saved or not.
        if (vin != null && report_id != null) {
            sSQL = "SELECT * FROM " + TABLE_NAME + " WHERE "
                    + save_flag + "=1 AND "
                    + ReportPIC.report_id + "=" + quote(report_id) + " AND "
                    + ReportPIC.vin + "=" + quote(vin) + " AND "
                    + ReportPIC.pic_type + "=" + pic_type;
        } else {
            sSQL = "SELECT * FROM " + TABLE_NAME;
        }

        Cursor cursor = mSQLiteDatabase.rawQuery(sSQL, null);
        // A missing cursor gives null, while no matching rows give an empty list, so callers have
        // to handle both outcomes.
        if (cursor == null) {
            return null;
        }

        cursor.moveToFirst();

        List<String> reportPicList = new ArrayList<String>();
        if (cursor.getCount() > 0) {

            while (cursor.isAfterLast() == false) {
                // Collects the path column of each row in cursor order; a null path is added to
                // the list as null.
                reportPicList.add(cursor.getString(cursor.getColumnIndex(ReportPIC.path)));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return reportPicList;
    }

    /**
     * 移除指定pic_id，指定需要移除的pic_id
     * @param pic_id
     */
    public void deleteByPicId(String pic_id) {
        String sSQL = "";
        // Removes the rows with this pic_id, saved or not and in any report, but leaves the image
        // file on disk in place.
        sSQL = "DELETE FROM " + TABLE_NAME + " WHERE "
                + ReportPIC.pic_id + "=" + quote(pic_id);

        mSQLiteDatabase.execSQL(sSQL);
    }

    /**
     * Deletes the image files named by every row of this VIN and report, saved or unsaved, and
     * then the rows themselves. The paths are read first because the DELETE at the end would
     * otherwise remove the only record of where the files are.
     */
    public void deleteDealerPhoto(String vin,String infoid) {
        String sSQL = "";
        String fpath = "";
        sSQL = "SELECT path FROM " + TABLE_NAME + " WHERE "
                + ReportPIC.vin + "=" + quote(vin) + " AND "
                + ReportPIC.report_id + "=" + quote(infoid);
        Cursor cursor = mSQLiteDatabase.rawQuery(sSQL, null);
        if (cursor == null) {
            return;
        }
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {

            while (cursor.isAfterLast() == false) {
                // Column 0 is path, the only column selected. A null path is skipped instead of
                // being passed to deleteFile.
                fpath = cursor.getString(0);
                if (fpath != null) {
                    FileProviderUtils.deleteFile(fpath);
                }
                LogUtils.d("TAG", "deleteByRepordidAndVin>>>>>>>: fpath =" + fpath);
                cursor.moveToNext();
            }
        }
        cursor.close();

        sSQL = "DELETE FROM " + TABLE_NAME + " WHERE "
                + ReportPIC.vin + "=" + quote(vin) + " AND "
                + ReportPIC.report_id + "=" + quote(infoid);

        mSQLiteDatabase.execSQL(sSQL);
    }
    /**
     * 移除指定报告指定类型的图片
     *
     * @param vin
     * @param report_id
     * @param pic_type
     */
    public void deleteByRepordidAndVin(String vin, String report_id, int pic_type) {
        String sSQL = "";
        String fpath = "";
        // The empty pic_id sends the lookup by type, VIN and report, and that lookup sees only
        // saved rows. As a result only the first saved row's file is removed, while the DELETE
        // below also removes unsaved rows of this type without touching their files.
        fpath = getPicNameByPicIDOrType("",pic_type,vin,report_id);
        if(fpath != null) {
            FileProviderUtils.deleteFile(fpath);
        }
        LogUtils.d("TAG", "deleteByRepordidAndVin>>>>>>>: fpath ="+fpath);
        sSQL = "DELETE FROM " + TABLE_NAME + " WHERE "
                + ReportPIC.vin + "=" + quote(vin) + " AND "
                + ReportPIC.report_id + "=" + quote(report_id) + " AND "
                + ReportPIC.pic_type + "=" + pic_type;

        mSQLiteDatabase.execSQL(sSQL);
    }

    /**
     * 删除报告ID时如果有图片也要删除
     *
     * @param report_id
     */
    public void deleteReportPicAllSaved(String report_id) {

        String pic = "";
        String sSQL = "";
        // Touches only saved rows of the report, across every VIN; unsaved rows and their files
        // stay.
        sSQL = "SELECT path FROM " + TABLE_NAME + " WHERE " + save_flag + "=1 AND "
                + ReportPIC.report_id + "=" + quote(report_id);
        Cursor cursor = mSQLiteDatabase.rawQuery(sSQL, null);
        if (cursor == null) {
            return;
        }

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                pic = cursor.getString(0);
                FileProviderUtils.deleteFile(pic);
                cursor.moveToNext();
            }
        }
        cursor.close();

        sSQL = "DELETE FROM " + TABLE_NAME + " WHERE "+ save_flag + "=1 AND "
                + ReportPIC.report_id + "=" + quote(report_id);

        mSQLiteDatabase.execSQL(sSQL);
    }

    /**
     * 获取车辆指定车架号、详情ID的对应的图片信息
     *
     * @param vin       vin
     * @param report_id 报告ID
     * @return Map<Integer, picInfo>
     */
    public Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> getPicInfobyRepordidAndVin(String vin, String report_id) {
        // Keys are picture types below 1000; rows of type 1000 and up are skipped here and read by
        // getScanInfobyRepordidAndVin. If two saved rows share a type, the one later in cursor
        // order replaces the earlier one in the map.
        Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> replyPic = new HashMap<Integer, VehicleListResponse.vehicleDetail.PicInfo>();
        String sSQL = "SELECT * FROM " + TABLE_NAME + " WHERE " + save_flag + "=1 AND " +
                ReportPIC.vin + "=" + quote(vin) + " AND " + ReportPIC.report_id + "=" + quote(report_id);

        Cursor cursor = mSQLiteDatabase.rawQuery(sSQL, null);


        // Null comes back only when the query yields no cursor; no matching rows give an empty
        // map.
        if (cursor == null) {
            return null;
        }

        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            while (cursor.isAfterLast() == false) {
                VehicleListResponse.vehicleDetail.PicInfo picInfo = new VehicleListResponse.vehicleDetail.PicInfo();
                int picType = cursor.getInt(cursor.getColumnIndex(pic_type));
                if (picType < 1000) {
                    String Path = cursor.getString(cursor.getColumnIndex(path));
                    picInfo.setPicType(picType);
                    picInfo.setPicFence(cursor.getString(cursor.getColumnIndex(pic_fence)));
                    picInfo.setUploadStatus(cursor.getInt(cursor.getColumnIndex(upload_status)));
                    picInfo.setUploadTime(cursor.getString(cursor.getColumnIndex(upload_time)));
                    replyPic.put(cursor.getInt(cursor.getColumnIndex(pic_type)), picInfo);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return replyPic;
    }


    /**
     * 获取车辆指定车架号、详情ID的对应的扫描信息
     *
     * @param vin       vin
     * @param report_id 报告ID
     * @return Map<Integer, scanInfo>
     */
    public Map<Integer, VehicleListResponse.vehicleDetail.ScanInfo> getScanInfobyRepordidAndVin(String vin, String report_id) {
        Map<Integer, VehicleListResponse.vehicleDetail.ScanInfo> scanPic = new HashMap<Integer, VehicleListResponse.vehicleDetail.ScanInfo>();
        String sSQL = "SELECT * FROM " + TABLE_NAME + " WHERE " + save_flag + "=1 AND " +
                ReportPIC.vin + "=" + quote(vin) + " AND " + ReportPIC.report_id + "=" + quote(report_id);

        Cursor cursor = mSQLiteDatabase.rawQuery(sSQL, null);


        if (cursor == null) {
            return null;
        }

        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            while (cursor.isAfterLast() == false) {
                VehicleListResponse.vehicleDetail.ScanInfo picInfo = new VehicleListResponse.vehicleDetail.ScanInfo();
                int picType = cursor.getInt(cursor.getColumnIndex(pic_type));
                // Only rows of type 1000 and up are used, keyed by type minus 1000: a saved row of
                // type 1004 lands under key 4 while its Type stays 1004. The scan time comes from
                // create_time, and for type 1004 the pic_id is also copied as the scan picture.
                if (picType >= 1000) {
                    picInfo.setType(picType);
                    picInfo.setScanFence(cursor.getString(cursor.getColumnIndex(pic_fence)));
                    picInfo.setScanStatus(cursor.getInt(cursor.getColumnIndex(scanStatus)));
                    picInfo.setScanContent(cursor.getString(cursor.getColumnIndex(scanContent)));
                    picInfo.setScanContentDate(cursor.getString(cursor.getColumnIndex(scanContentDate)));
                    picInfo.setScanTime(cursor.getString(cursor.getColumnIndex(create_time)));
                    if(picType == 1004 || picType == 4){
                        picInfo.setScanPic(cursor.getString(cursor.getColumnIndex(pic_id)));
                    }
                    scanPic.put(picType - 1000, picInfo);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return scanPic;
    }


    /**
     * 获取车辆指定车架号、详情ID的对应的未保存的图片信息-scanInfo
     *
     * @param vin       vin
     * @param report_id 报告ID
     * @param type      pictype
     * @return Map<Integer, scanInfo>
     */
    public Map<Integer, VehicleListResponse.vehicleDetail.ScanInfo> getUnSavedScanInfo(String vin, String report_id, int type) {
        Map<Integer, VehicleListResponse.vehicleDetail.ScanInfo> scanPic = new HashMap<Integer, VehicleListResponse.vehicleDetail.ScanInfo>();
        // Reads unsaved rows (save_flag 0) of one type. The type is written inside quotes, and
        // because pic_type has INTEGER affinity, SQLite converts that text to a number before
        // comparing.
        String sSQL = "SELECT * FROM " + TABLE_NAME + " WHERE " + save_flag + "=0 AND " +
                ReportPIC.vin + "=" + quote(vin) + " AND " +
                ReportPIC.report_id + "=" + quote(report_id) + " AND " +
                ReportPIC.pic_type + "='" + type + "'";

        Cursor cursor = mSQLiteDatabase.rawQuery(sSQL, null);


        if (cursor == null) {
            return null;
        }

        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            while (cursor.isAfterLast() == false) {
                VehicleListResponse.vehicleDetail.ScanInfo picInfo = new VehicleListResponse.vehicleDetail.ScanInfo();
                int picType = cursor.getInt(cursor.getColumnIndex(pic_type));
                // A type below 1000 can match rows, but each one is skipped, so the map comes back
                // empty. For type 1004 the entry has key 4 and, unlike
                // getScanInfobyRepordidAndVin, its Type is set to 4 as well; pic_id is copied for
                // any type.
                if (picType >= 1000) {
                    picType = picType - 1000;
                    picInfo.setType(picType);
                    picInfo.setScanFence(cursor.getString(cursor.getColumnIndex(pic_fence)));
                    picInfo.setScanStatus(cursor.getInt(cursor.getColumnIndex(scanStatus)));
                    picInfo.setScanContent(cursor.getString(cursor.getColumnIndex(scanContent)));
                    picInfo.setScanContentDate(cursor.getString(cursor.getColumnIndex(scanContentDate)));
                    picInfo.setScanTime(cursor.getString(cursor.getColumnIndex(create_time)));
                    picInfo.setScanPic(cursor.getString(cursor.getColumnIndex(pic_id)));
                    scanPic.put(picType, picInfo);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return scanPic;
    }


    /**
     * 获取指定详情ID已保存的图片信息
     *
     * @param info_id
     * @return List<VehicleCheckPicBean>
     */
    public List<QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery.VehicleCheckPicBean> getDealPic(String info_id) {
        List<QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery.VehicleCheckPicBean> replyPic =
                new ArrayList<QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery.VehicleCheckPicBean>();
        // Gathers every saved row of this report, whatever its VIN, in cursor order. infoId is
        // taken from the argument rather than from the row.
        String sSQL = "SELECT * FROM " + TABLE_NAME + " WHERE " + save_flag + "=1 AND " +
                ReportPIC.report_id + "=" + quote(info_id);

        Cursor cursor = mSQLiteDatabase.rawQuery(sSQL, null);


        if (cursor == null) {
            return null;
        }

        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            while (cursor.isAfterLast() == false) {
                QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery.VehicleCheckPicBean vehicleCheckPicBean
                        = new QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery.VehicleCheckPicBean();
                int picType = cursor.getInt(cursor.getColumnIndex(pic_type));
                vehicleCheckPicBean.setPicType(picType);
                vehicleCheckPicBean.setVin(cursor.getString(cursor.getColumnIndex(vin)));
                vehicleCheckPicBean.setInfoId(info_id);
                vehicleCheckPicBean.setDeleteFlag(cursor.getInt(cursor.getColumnIndex(delete_flag)));
                vehicleCheckPicBean.setPicFence(cursor.getString(cursor.getColumnIndex(pic_fence)));
                vehicleCheckPicBean.setPath(cursor.getString(cursor.getColumnIndex(path)));
                vehicleCheckPicBean.setScanStatus(cursor.getInt(cursor.getColumnIndex(scanStatus)));
                vehicleCheckPicBean.setScanContent(cursor.getString(cursor.getColumnIndex(scanContent)));
                vehicleCheckPicBean.setCreateTime(cursor.getString(cursor.getColumnIndex(create_time)));
                vehicleCheckPicBean.setUploadTime(cursor.getString(cursor.getColumnIndex(upload_time)));
                vehicleCheckPicBean.setUploadStatus(cursor.getInt(cursor.getColumnIndex(upload_status)));
                vehicleCheckPicBean.setPicId(cursor.getString(cursor.getColumnIndex(pic_id)));
                replyPic.add(vehicleCheckPicBean);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return replyPic;
    }

    /**
     * 根据照片ID获取已保存照片的路径
     *
     * @param pic_id 照片ID
     * @return 图片路径，pic_id为空时返回空串，无记录时返回null
     */
    public String getPicNameByPicIDOrType(String pic_id) {
        String sSQL = "";
        String pic = null;
        // Has three outcomes: an empty string for a null or empty pic_id; null when there is no
        // cursor or no saved row; otherwise the first saved row's path, which may itself be null
        // or empty. dealerinsertReportPic counts only a non-empty path as an existing picture.
        if (pic_id != null && pic_id.length() > 0) {
            sSQL = "SELECT path FROM " + TABLE_NAME + " WHERE " + ReportPIC.save_flag + "=1 AND " + ReportPIC.pic_id + "=" + quote(pic_id);

        } else {
            return "";
        }
        Cursor cursor = mSQLiteDatabase.rawQuery(sSQL, null);
        if (cursor == null) {
            return null;
        }

        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            pic = cursor.getString(0);
        }
        cursor.close();
        return pic;
    }

    /**
     * 根据照片ID或照片类型获取已保存照片的路径
     *
     * @param pic_id    照片ID，不为空时按照片ID查询
     * @param type      照片类型
     * @param vin       车架号
     * @param reportid  报告ID
     * @return 图片路径，无记录时返回null
     */
    public String getPicNameByPicIDOrType(String pic_id, int type, String vin, String reportid) {
        String sSQL = "";
        String pic = null;
        // A non-empty pic_id takes precedence, and the other three arguments are then ignored;
        // otherwise the lookup goes by type, VIN and report. Both branches see only saved rows,
        // and only the first row's path is returned.
        if (pic_id != null && pic_id.length() > 0) {
            sSQL = "SELECT path FROM " + TABLE_NAME + " WHERE " + ReportPIC.save_flag + "=1 AND " + ReportPIC.pic_id + "=" + quote(pic_id);
        } else {
            sSQL = "SELECT path FROM " + TABLE_NAME + " WHERE " + ReportPIC.save_flag + "=1 AND " + ReportPIC.pic_type + "=" + type + " AND " + ReportPIC.vin + "=" + quote(vin) + " AND " + ReportPIC.report_id + "=" + quote(reportid);
        }
        Cursor cursor = mSQLiteDatabase.rawQuery(sSQL, null);
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            pic = cursor.getString(0);
        }
        cursor.close();
        return pic;
    }

    /**
     * 根据照片ID或照片类型获取照片路径，有照片ID时只按照片ID查询
     *
     * @param pic_id    照片ID
     * @param type      照片类型
     * @param vin       车架号
     * @param reportid  报告ID
     * @return picpath，无记录时返回null
     */
    public String getPicPathByTypeOrPicId(String pic_id, int type, String vin, String reportid) {
        String sSQL = "";
        String pic = null;
        if (pic_id != null && pic_id.length() > 0) {
            // Uses the same lookup as the four-argument getPicNameByPicIDOrType but without the
            // save_flag filter, so unsaved rows are found too.
            sSQL = "SELECT path FROM " + TABLE_NAME + " WHERE " + ReportPIC.pic_id + "=" + quote(pic_id);
        } else {
            sSQL = "SELECT path FROM " + TABLE_NAME + " WHERE " + ReportPIC.pic_type + "=" + type + " AND " + ReportPIC.vin + "=" + quote(vin) + " AND " + ReportPIC.report_id + "=" + quote(reportid);
        }
        Cursor cursor = mSQLiteDatabase.rawQuery(sSQL, null);
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            pic = cursor.getString(0);
        }
        cursor.close();
        return pic;
    }

    /**
     * Works like getPicPathByTypeOrPicId, except that the type branch ignores vin and matches on
     * type and report only. If one report holds rows for several VINs, the first matching row of
     * any VIN is returned.
     */
    public String getPicNameForDealer(String pic_id, int type, String vin, String reportid) {
        String sSQL = "";
        String pic = null;
        if (pic_id != null && pic_id.length() > 0) {
            sSQL = "SELECT path FROM " + TABLE_NAME + " WHERE " + ReportPIC.pic_id + "=" + quote(pic_id);
        } else {
            sSQL = "SELECT path FROM " + TABLE_NAME + " WHERE " + ReportPIC.pic_type + "=" + type + " AND " + ReportPIC.report_id + "=" + quote(reportid);
        }
        Cursor cursor = mSQLiteDatabase.rawQuery(sSQL, null);
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            pic = cursor.getString(0);
        }
        cursor.close();
        return pic;
    }

    /**
     * 根据报告ID获取未上传的将在后续进行上传到服务器的种类
     *
     * @param report_id 报告ID
     * @return
     * @throws UnsupportedEncodingException
     */
    public Cursor getReportUnPicByReportID(String report_id) throws UnsupportedEncodingException {
        String sSQL = "";
        // Selects saved rows of the report still waiting for upload (upload_status 0). The cursor
        // is returned open and already moved to its first row, so the caller reads from the
        // current position and has to close it.
        sSQL = "SELECT * FROM " + TABLE_NAME + " WHERE " + save_flag + "=1 AND " + ReportPIC.report_id + "=" + quote(report_id) + " AND " + upload_status + "=0";
        Cursor cursor = mSQLiteDatabase.rawQuery(sSQL, null);
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();

        return cursor;
    }

    /**
     * 根据报告ID获取未上传的将在后续进行上传到服务器的种类
     *
     * @param report_id 报告ID
     * @return
     */
    public Observable<List<UploadPicRequest>> getReportUnUploadPicByReportID(String report_id) throws UnsupportedEncodingException {
        // Nothing runs until subscription. Each subscription runs its own query on the thread it
        // subscribes on and receives one list followed by completion, which is an empty list when
        // no rows match.
        return Observable.create(emitter -> {
            List<UploadPicRequest> list = new ArrayList<>();
            // Every request in one emission gets the same create_time: the moment of the query,
            // formatted as month/day/year with 24-hour time. The create_time stored in the row is
            // not used.
            Date today = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA);
            String dateString = formatter.format(today);
            String sSQL = "";
            sSQL = "SELECT * FROM " + TABLE_NAME + " WHERE " + save_flag + "=1 AND " + ReportPIC.report_id + "=" + quote(report_id) + " AND " + upload_status + "=0";
            Cursor cursor = mSQLiteDatabase.rawQuery(sSQL, null);
            if (cursor == null) {
                // On a missing cursor only onError is sent, so the subscriber receives neither a
                // list nor completion.
                emitter.onError(new Error("tb_report_pic getReportUnUploadPicByReportID error"));
            } else {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    while (cursor.isAfterLast() == false) {
                        UploadPicRequest uploadPicRequest = new UploadPicRequest();
                        uploadPicRequest.setVin(cursor.getString(cursor.getColumnIndex(ReportPIC.vin)));
                        uploadPicRequest.setReportid(report_id);
                        uploadPicRequest.setPath(cursor.getString(cursor.getColumnIndex(ReportPIC.path)));
                        uploadPicRequest.setPic_type(cursor.getInt(cursor.getColumnIndex(ReportPIC.pic_type)));
                        uploadPicRequest.setCreate_time(dateString);
                        list.add(uploadPicRequest);
                        cursor.moveToNext();
                    }
                }
                cursor.close();

                emitter.onNext(list);
                emitter.onComplete();
            }
        });
    }


    /**
     * 删除表中记录的所有图片文件
     */
    public void DeleteAllPictures() {
        String pic = "";
        String sSQL = "";
        // Deletes the file of every row in the table, saved or not, but keeps all the rows, whose
        // path values then name removed files.
        sSQL = "SELECT path FROM " + TABLE_NAME;
        Cursor cursor = mSQLiteDatabase.rawQuery(sSQL, null);
        if (cursor == null) {
            return;
        }

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                pic = cursor.getString(0);
                FileProviderUtils.deleteFile(pic);
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * 根据报告ID和类型来获取照片ID
     *
     * @param report_id       报告ID
     * @param picTypeTakePic  图片类型
     * @return
     * @throws UnsupportedEncodingException
     */
    public String getPicIDByPicType(String report_id, int picTypeTakePic, String vin) throws UnsupportedEncodingException {

        String sSQL = "";
        // Gives the first saved row's pic_id, an empty string when no row matches, and null only
        // when there is no cursor.
        sSQL = "SELECT pic_id FROM " + TABLE_NAME + " WHERE " + save_flag + "=1 AND " +
                ReportPIC.pic_type + "=" + picTypeTakePic + " AND " + ReportPIC.report_id + "=" + quote(report_id) + " AND " + ReportPIC.vin + "=" + quote(vin);
        Cursor cursor = mSQLiteDatabase.rawQuery(sSQL, null);
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();
        String picID = "";

        if (cursor.getCount() > 0) {

            picID = cursor.getString(0);
        }
        cursor.close();

        return picID;
    }

    /**
     * 是否存在拍照图片信息
     *
     * @param report_id       报告ID
     * @param picTypeTakePic  图片类型
     * @return
     * @throws UnsupportedEncodingException
     */
    public boolean isPicInfoExists(String report_id, int picTypeTakePic, String vin) throws UnsupportedEncodingException {
        // True when a saved row of this type exists for the report and VIN. In that case
        // getPicInfoByPicType returns three entries, even if each of them is null.
        List<String> picDataList = getPicInfoByPicType(report_id, picTypeTakePic, vin);
        return picDataList != null && picDataList.size() > 0;
    }

    /**
     * 根据报告ID和类型来获取拍照图片信息
     *
     * @param report_id       报告ID
     * @param picTypeTakePic  图片类型
     * @return
     * @throws UnsupportedEncodingException
     */
    public List<String> getPicInfoByPicType(String report_id, int picTypeTakePic, String vin) throws UnsupportedEncodingException {

        List<String> picDataList = new ArrayList<String>();
        String sSQL = "";
        sSQL = "SELECT * FROM " + TABLE_NAME + " WHERE " + save_flag + "=1 AND " +
                ReportPIC.pic_type + "=" + picTypeTakePic + " AND " + ReportPIC.report_id + "=" + quote(report_id) + " AND " + ReportPIC.vin + "=" + quote(vin);
        Cursor cursor = mSQLiteDatabase.rawQuery(sSQL, null);
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();

        // Only the first matching row is read, into a list of exactly three entries in the order
        // pic_id, pic_fence, create_time. With no saved row the list is empty.
        if (cursor.getCount() > 0) {
            picDataList.add(cursor.getString(cursor.getColumnIndex(ReportPIC.pic_id)));
            picDataList.add(cursor.getString(cursor.getColumnIndex(ReportPIC.pic_fence)));
            picDataList.add(cursor.getString(cursor.getColumnIndex(ReportPIC.create_time)));
        }

        cursor.close();
        return picDataList;
    }

    public void updateReportPic(String vin, int upload_status, String pic_id, String report_id, int pic_type,
                                String upload_time) throws UnsupportedEncodingException {
        String sSQL = "";

        // Records the upload result on every row of this VIN, report and type, saved or not,
        // replacing pic_id and upload_time. Once upload_status is set to a value other than 0,
        // those rows drop out of both upload queries.
        sSQL = "UPDATE " + TABLE_NAME + " SET "
                + ReportPIC.upload_status + "=" + upload_status + ","
                + ReportPIC.pic_id + "=" + quote(pic_id) + ","
                + ReportPIC.upload_time + "=" + quote(upload_time)
                + " WHERE " + ReportPIC.vin + "=" + quote(vin) + " AND "
                + ReportPIC.report_id + "=" + quote(report_id) + " AND "
                + ReportPIC.pic_type + "=" + pic_type;

        mSQLiteDatabase.execSQL(sSQL);
    }

    /**
     * 更新扫码后返回的到期日日期
     *
     * @param vin      车架号
     * @param report_id    报告ID
     * @param pic_type     图片类型
     * @param ScanDataDate 到期日
     */
    public void updateInvoiceScanDataDate(String vin, String report_id, int pic_type, String ScanDataDate) {
        String sSQL = "";

        // Changes only scanContentDate, on every row of this VIN, report and type regardless of
        // save_flag.
        sSQL = "UPDATE " + TABLE_NAME + " SET "
                + ReportPIC.scanContentDate + "=" + quote(ScanDataDate)
                + " WHERE " + ReportPIC.vin + "=" + quote(vin) + " AND "
                + ReportPIC.report_id + "=" + quote(report_id) + " AND "
                + ReportPIC.pic_type + "=" + pic_type;

        mSQLiteDatabase.execSQL(sSQL);
    }

    /**
     * Sets save_flag to 1 on every row of this VIN and report. Rows written with save_flag 0 then
     * become visible to the saved-only reads, deletes and upload queries, and they drop out of
     * getUnSavedScanInfo.
     */
    public void RellaySavePic(String vin, String report_id) {
        String sSQL = "";
        sSQL = "UPDATE " + TABLE_NAME + " SET "
                +ReportPIC.save_flag+"=1 "
                + " WHERE " + ReportPIC.vin + "=" + quote(vin) + " AND "
                +ReportPIC.report_id + "=" + quote(report_id);
        mSQLiteDatabase.execSQL(sSQL);
    }
}
