/*
 * Serves three photo-audit calls as RxJava Observables built with Observable.create, so each call
 * does its work when subscribed. Saving a vehicle signal record posts JSON to the server, while
 * reading a single record is answered only from the local database. The two list calls mix server
 * requests with base64-encoded cached copies. Fetching the no-signal list online also stores each
 * listed record locally and, through CheckReportPhone and CheckReportPhoneBypicId, starts a
 * download for each picture whose stored file is missing. A shared Timer, the times counter and
 * DownloadPicObserver together close a toast dialog once seven one-second ticks pass with no
 * successful download.
 */
package com.accenture.common.data.net;

import android.graphics.Bitmap;

import com.accenture.common.Utils;
import com.accenture.common.data.exception.NetworkConnectionException;
import com.accenture.common.domain.entiry.request.DealDownloadPicRequest;
import com.accenture.common.domain.entiry.request.MigrationApplyListRequest;
import com.accenture.common.domain.entiry.request.QueryNoSignalListRequest;
import com.accenture.common.domain.entiry.request.QueryVehicleSignalInfoRequest;
import com.accenture.common.domain.entiry.request.SaveVehicleSignalInfoRequest;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.MigrationApplyListResponse;
import com.accenture.common.domain.entiry.response.QueryNoSignalListResponse;
import com.accenture.common.domain.entiry.response.QueryVehicleSignalInfoResponse;
import com.accenture.common.domain.entiry.response.QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery;
import com.accenture.common.domain.entiry.response.QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery.VehicleCheckPicBean;
import com.accenture.common.domain.entiry.response.QueryVehicleSignalInfoResponse.VehicleCheckInfoBeanQuery.VehicleCheckScanBean;
import com.accenture.common.domain.entiry.response.SaveVehicleSignalInfoResponse;
import com.accenture.common.domain.interactor.DealerDownloadPicUseCase;
import com.accenture.common.domain.interactor.DefaultObserver;
import java.util.Base64;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotosApiImpl implements PhotosApi {

    private static final String TAG = "PhotosApiImpl";

    static {
        // Runs once when the class loads, so the setting is in place before any call made through
        // this class.
        LogUtils.setDebug(TAG, false);
    }

    /**
     * The three endpoint URLs share API_BASE_URL, so changing the base moves all of them together.
     */
    public static final String SAVE_VEHICLE_SIGNAL
            = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/photos/saveVehicleSignalInfo";

    public static final String QUERY_NO_SIGNAL
            = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/photos/queryNoSignalList";

    public static final String MIGRATION_APPLY
            = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/photos/migrationApplyList";

    /**
     * Non-null only while the dialog-closing timer runs; queryNoSignalList checks it to avoid
     * starting a second timer, and the timer task sets it back to null after cancelling.
     */
    private Timer closeTimer = null;

    /**
     * Tick counter for the close timer: reset to 0 when a timer starts and after each successful
     * picture download, then read-and-incremented once per tick.
     */
    private int times = 0;
    TimerTask timertask = new TimerTask() {

        @Override
        public void run() {
            // timesPadd1 returns the value before adding one, so after a reset the ticks see 0, 1,
            // … 6, and only the seventh tick, about seven seconds after the last reset, closes the
            // dialog.
            if (timesPadd1() >= 6) {
                Constants.closetoastDialog();
                // A TimerTask can be scheduled only once, so each new closeTimer runs this task
                // through a fresh wrapper task scheduled while closeTimer is null.
                closeTimer.cancel();
                closeTimer = null;
            }
        }
    };

    /**
     * Serializes the request with Gson, posts it with the jwt and parses the reply into
     * SaveVehicleSignalInfoResponse; the caller's request object is itself modified before
     * sending, and a null scan bean throws and ends in onError.
     */
    @Override
    public Observable<SaveVehicleSignalInfoResponse> saveVehicleSignalInfo(
            SaveVehicleSignalInfoRequest request, final String jwt) {

        return Observable.create(emitter -> {
            try {
                LogUtils.d(TAG, "saveVehicleSignalInfo: request=" + request + ", " + jwt);
                //获取车架信息扫码状态 0 1
                if (request.getVehicleCheckScanBean().getScanStatus() == 0) {
                    //如果为0，需要给传给后台的为1
                    request.getVehicleCheckScanBean().setScanStatus(1);
                }
                Gson gson = new Gson();
                String requestBody = gson.toJson(request);
                LogUtils.d(TAG, "saveVehicleSignalInfo: json=" + requestBody);
                //drop empty createTime and uploadTime fields from the request body
                requestBody = requestBody.replace("\"createTime\":\"\",", "").replace(",\"uploadTime\":\"\"", "");
                String responseStr = saveVehicleSignalInfoApi(requestBody, jwt);
                LogUtils.d(TAG, "saveVehicleSignalInfo: responseStr=" + responseStr);
                SaveVehicleSignalInfoResponse response = gson.fromJson(responseStr, SaveVehicleSignalInfoResponse.class);
                LogUtils.d(TAG, "saveVehicleSignalInfo: response=" + response);
                emitter.onNext(response);
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                // Only the cause of e is wrapped, so subscribers see the underlying exception
                // rather than e itself.
                emitter.onError(new NetworkConnectionException(e.getCause()));
            }

        });
    }

    /**
     * Synchronous POST that returns the body as a String; it runs on the subscribing thread
     * because create runs its block there.
     */
    private String saveVehicleSignalInfoApi(
            String requestBody, String jwt) throws IOException {
        return ApiConnection.post(SAVE_VEHICLE_SIGNAL, requestBody, jwt);
    }

    /**
     * Answers entirely from local tables and never contacts the server; the jwt is only logged.
     * Gives code 200 with a rebuilt body when a cached record exists for the info id, otherwise
     * code 800 with a null body.
     */
    @Override
    public Observable<QueryVehicleSignalInfoResponse> queryVehicleSignalInfo(
            QueryVehicleSignalInfoRequest request, final String jwt) {

        return Observable.create(emitter -> {
            try {
                LogUtils.d(TAG, "queryVehicleSignalInfo: request=" + request + ", " + jwt);
                Gson gson = new Gson();
                LogUtils.d(TAG, "queryVehicleSignalInfo: json=" + gson.toJson(request));
                QueryVehicleSignalInfoResponse detailResponse = new QueryVehicleSignalInfoResponse();

                String responseStr = null;
                String get_no_signal_db = CacheUtils.mBmwInfoDB.mTBNoSignalInfo.getNoSignalInfoData(request.getInfoId());
                //缓存的未出图界面关键信息为base64，解码后放到一个类中
                if (get_no_signal_db != null && get_no_signal_db.length() > 0) {
                    // The MIME decoder tolerates line breaks in the stored base64 text, and the
                    // decoded bytes are read as UTF-8 JSON.
                    byte[] asBytes = Base64.getMimeDecoder().decode(get_no_signal_db);
                    responseStr = new String(asBytes, "UTF-8");
                    VehicleCheckInfoBeanQuery responseStrBean = gson.fromJson(responseStr, VehicleCheckInfoBeanQuery.class);
                    //从数据库reportPic表找到该pic_id的图片
                    List<VehicleCheckPicBean> vehicleCheckPicBeanList = CacheUtils.mBmwInfoDB.mReportPIC.getDealPic(request.getInfoId());
                    // Non-scan pictures collect here and replace the cached picture list, so the
                    // body reflects the picture table rather than the cached JSON.
                    List<VehicleCheckPicBean> details_tmpII = new ArrayList<VehicleCheckPicBean>();
                    Iterator<VehicleCheckPicBean> v_iter = vehicleCheckPicBeanList.iterator();
                    VehicleCheckPicBean o = null;
                    VehicleCheckScanBean vScanBean = null;
                    while (v_iter.hasNext()) {
                        o = v_iter.next();
                        // Types 0 and 1000 mark the scan picture. Each such row overwrites the
                        // scan bean, so when several exist, the last one returned by getDealPic
                        // wins.
                        if (o.getPicType() == 0 || o.getPicType() == 1000) {
                            vScanBean = new VehicleCheckScanBean();
                            vScanBean.setVin(responseStrBean.getVin());
                            vScanBean.setInfoId(responseStrBean.getInfoId());
                            vScanBean.setScanFence(o.getPicFence());
                            vScanBean.setDeleteFlag(o.getDeleteFlag());
                            vScanBean.setUrl(o.getPath());
                            vScanBean.setCreateTime(o.getCreateTime());
                            // The cached record may lack a scan bean; the resulting exception is
                            // swallowed and scanPic stays unset.
                            try {
                                vScanBean.setScanPic(responseStrBean.getVehicleCheckScanBean().getScanPic());
                            } catch (Exception e) {

                            }
                            vScanBean.setScanContent(o.getScanContent());
                            vScanBean.setScanStatus(o.getScanStatus());
                            // 1000 maps back to 0, so both scan types produce a scan bean of type
                            // 0.
                            if (o.getPicType() >= 1000) {
                                vScanBean.setType(o.getPicType() - 1000);
                            } else {
                                vScanBean.setType(o.getPicType());
                            }
                            responseStrBean.setVehicleCheckScanBean(vScanBean);
                        } else {
                            details_tmpII.add(o);
                        }
                    }
                    responseStrBean.setVehicleCheckPicBeanList(details_tmpII);

                    detailResponse.setBody(responseStrBean);
                    detailResponse.setCode(200);
                } else {
                    detailResponse.setCode(800);
                    detailResponse.setBody(null);
                }
                LogUtils.d(TAG, "queryVehicleSignalInfo: response=" + detailResponse);
                emitter.onNext(detailResponse);
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(new NetworkConnectionException(e.getCause()));
            }

        });
    }

    /**
     * Goes online only when the device has a network and either the request asks for exactly five
     * statuses or Constants.dealDownAppinfo is set; otherwise it serves the cached list even when
     * online. For example, statuses [0, 1] with the flag clear read the cache.
     */
    @Override
    public Observable<QueryNoSignalListResponse> queryNoSignalList(
            QueryNoSignalListRequest request, final String jwt) {

        return Observable.create(emitter -> {
            try {
                String json_data_unresolve = null;
                Gson gson = new Gson();
                LogUtils.d(TAG, "queryNoSignalList: json=" + gson.toJson(request));
                if (NetworkUtils.isNetworkConnected(ContextUtils.getInstance().getContext())
                        && (request.getInfoStatuses().size() == 5 || Constants.dealDownAppinfo)) {
                    // The flag forces the full status set 0 to 4 and is then cleared, so only the
                    // first call after it is set gets the widened request.
                    if (Constants.dealDownAppinfo) {
                        List<Integer> infoStatuses = Arrays.asList(0, 1,
                                2, 3, 4);
                        request.setInfoStatuses(infoStatuses);
                        Constants.dealDownAppinfo = false;
                    }
                    json_data_unresolve = queryNoSignalListApi(
                            gson.toJson(request), jwt);
                    LogUtils.d(TAG, "queryNoSignalList: responseStr=" + json_data_unresolve);
                    // The raw response is stored for the offline path before it is parsed, so a
                    // body that later fails to parse is still cached.
                    CacheUtils.mBmwInfoDB.mTBNoSignalList.insertNoSignalListData(json_data_unresolve);
                    JSONObject jsonObject = new JSONObject(json_data_unresolve);
                    // A missing or non-array body throws a JSONException here, which ends in
                    // onError.
                    JSONArray jsonArray = jsonObject.getJSONArray("body");
                    //定时关闭提示框
                    if (closeTimer == null) {
                        closeTimer = new Timer();
                        // Counting restarts for each new timer.
                        times = 0;
                        // First run after one second, then every second, until timertask cancels
                        // closeTimer.
                        closeTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timertask.run();
                            }
                        }, 1000, 1000);
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each item is parsed twice: once as a JSONObject to store its JSON text,
                        // and once with Gson to read the id, status and vin passed to the insert.
                        JSONObject e1 = new JSONObject(jsonArray.get(i).toString());
                        VehicleCheckInfoBeanQuery e = gson.fromJson(jsonArray.get(i).toString(), VehicleCheckInfoBeanQuery.class);
                        CacheUtils.mBmwInfoDB.mTBNoSignalInfo.insertNoSignalListData(e.getInfoId(), e.getInfoStatus(), e.getVin(), e1.toString());
                        // CheckReportPhone returns nothing, so the list is emitted regardless of
                        // how the picture downloads end.
                        CheckReportPhone(e);
                    }
                } else {
                    String get_no_signal_db = CacheUtils.mBmwInfoDB.mTBNoSignalList.getNoSignalListData();
                    //缓存的列表为base64，解码后使用
                    if (get_no_signal_db != null && get_no_signal_db.length() > 0) {
                        byte[] asBytes = Base64.getMimeDecoder().decode(get_no_signal_db);
                        json_data_unresolve = new String(asBytes, "UTF-8");
                    } else {
                        // With neither the online path nor a cache, a plain Throwable is emitted
                        // instead of a NetworkConnectionException, and the return keeps onNext
                        // from running.
                        emitter.onError(new Throwable());
                        return;
                    }
                }

                // Both branches reach here holding the raw list JSON, so online and cached results
                // are parsed the same way.
                QueryNoSignalListResponse detailResponse = gson.fromJson(json_data_unresolve, QueryNoSignalListResponse.class);
                LogUtils.d(TAG, "queryNoSignalList: response=" + detailResponse);
                emitter.onNext(detailResponse);
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(new NetworkConnectionException(e.getCause()));
            }

        });
    }

    private int timesPadd1() {
        return times++;
    }

    private String queryNoSignalListApi(
            String requestBody, String jwt) throws IOException {
        return ApiConnection.post(QUERY_NO_SIGNAL, requestBody, jwt);
    }

    /**
     * Prefers the cached list whenever one exists, without checking the network. Only an empty
     * cache triggers a server request, and its raw response is then cached under an empty key, so
     * a list fetched once keeps being returned while the table holds it.
     */
    @Override
    public Observable<MigrationApplyListResponse> migrationApplyList(MigrationApplyListRequest req, final String jwt) {

        return Observable.create(emitter -> {
            try {
                LogUtils.d(TAG, "migrationApplyList: request=" + req + ", " + jwt);
                Gson gson = new Gson();
                LogUtils.d(TAG, "migrationApplyList: json=" + gson.toJson(req));
                MigrationApplyListResponse detailResponse = null;
                String get_migrationApplylist = CacheUtils.mBmwInfoDB.mTBmigrationApplyList.getmigrationApplyList(null);
                //缓存的列表为base64，解码后放到一个类中
                if (get_migrationApplylist != null && get_migrationApplylist.length() > 0) {
                    byte[] asBytes = Base64.getMimeDecoder().decode(get_migrationApplylist);
                    String responseStr = new String(asBytes, "UTF-8");
                    detailResponse = gson.fromJson(responseStr, MigrationApplyListResponse.class);
                } else if (NetworkUtils.isNetworkConnected(ContextUtils.getInstance().getContext())) {
                    String responseStr = migrationApplylistviewApi(gson.toJson(req), jwt);
                    detailResponse = gson.fromJson(responseStr, MigrationApplyListResponse.class);
                    CacheUtils.mBmwInfoDB.mTBmigrationApplyList.insertmigrationApplyList("", responseStr);
                } else {
                    emitter.onError(new Throwable());
                    detailResponse = new MigrationApplyListResponse();
                    detailResponse.setCode(800);
                    detailResponse.setMsg("\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                }
                LogUtils.d(TAG, "migrationApplyList: response=" + detailResponse);
                emitter.onNext(detailResponse);
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(new NetworkConnectionException(e.getCause()));
            }

        });
    }

    private String migrationApplylistviewApi(String requestBody, String jwt) throws IOException {
        return ApiConnection.post(MIGRATION_APPLY, requestBody, jwt);
    }

    /**
     * Checks each listed picture by its picId, then the scan picture by scanPic with scanTime as
     * its time. A null scan bean raises an exception that the catch drops, so records without one
     * only check their picture list.
     */
    private void CheckReportPhone(
            VehicleCheckInfoBeanQuery mdetail) {
        int pic_id_int = 0;
        int pic_id_int_count = 0;
        if (mdetail == null) {
            return;
        }
        List<VehicleCheckPicBean> vehicleCheckPicBeans = mdetail.getVehicleCheckPicBeanList();
        if (vehicleCheckPicBeans != null) {
            pic_id_int_count = vehicleCheckPicBeans.size();
            //traverse each pic_id
            for (pic_id_int = 0; pic_id_int < pic_id_int_count; pic_id_int++) {
                //find the pic from downloaded database when no find it,then request to server file
                CheckReportPhoneBypicId(mdetail.getVin(), mdetail.getInfoId(),
                        vehicleCheckPicBeans.get(pic_id_int).getPicType(),
                        vehicleCheckPicBeans.get(pic_id_int).getPicId(),
                        vehicleCheckPicBeans.get(pic_id_int).getPicFence(),
                        vehicleCheckPicBeans.get(pic_id_int).getScanContent(),
                        vehicleCheckPicBeans.get(pic_id_int).getUploadTime(),
                        vehicleCheckPicBeans.get(pic_id_int).getScanStatus()
                );
            }
        }

        VehicleCheckScanBean vehicleCheckScanBean = mdetail.getVehicleCheckScanBean();

        try {
            CheckReportPhoneBypicId(mdetail.getVin(), mdetail.getInfoId(),
                    vehicleCheckScanBean.getType(),
                    vehicleCheckScanBean.getScanPic(),
                    vehicleCheckScanBean.getScanFence(),
                    vehicleCheckScanBean.getScanContent(),
                    vehicleCheckScanBean.getScanTime(),
                    vehicleCheckScanBean.getScanStatus()
            );
        } catch (Exception e) {

        }
    }

    /**
     * Skips null ids. A download starts when the picture table has no path for the id, the path is
     * empty, or no file exists at that path.
     */
    private void CheckReportPhoneBypicId(
            String vin, String infoid, int pic_type, String pic_id,
            String fence, String scanContent, String uploadTime, int scanStatus
    ) {
        if (pic_id == null) {
            return;
        }
        String path = CacheUtils.mBmwInfoDB.mReportPIC.getPicNameByPicIDOrType(pic_id);
        if (path == null || path.length() == 0 || !fileIsExists(path)) {
            //缓存中不存在，需要根据地址下载到本地，否则用缓存的地址
            LogUtils.e(">>>>>>>>>>>>>fileNotExists====path=", path);
            DealDownloadPicRequest dealdown_request = new DealDownloadPicRequest();
            dealdown_request.setPicId(pic_id);
            dealdown_request.setPic_type(pic_type);
            dealdown_request.setVin(vin);
            dealdown_request.setReport_id(infoid);
            dealdown_request.setPicFence(fence);

            // Only scan pictures (types 0 and 1000) carry scan content into the download request.
            if (pic_type == 1000 || pic_type == 0) {
                dealdown_request.setScanContent(scanContent);
            }
            dealdown_request.setScanStatus(scanStatus);
            // The upload time string is converted with Utils.millsToCommonDateStr before sending.
            dealdown_request.setUploadTime(Utils.millsToCommonDateStr(uploadTime));

            // Uses the token stored in CacheUtils under "token", since this helper receives no jwt
            // from the public methods.
            DealerDownloadPicUseCase.Params params = DealerDownloadPicUseCase.Params.forDownload(
                    dealdown_request, (String) CacheUtils.getInstance().get("token"));
            // Creates a new use case and observer for each picture; each success resets the
            // close-timer count.
            new DealerDownloadPicUseCase()
                    .execute(new DownloadPicObserver(), params);
        }
    }

    /**
     * Returns false both when the file is missing and when the check throws, so any failure counts
     * as missing and leads to a download.
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Successful downloads keep the toast open by restarting the tick count; failures go to
     * DefaultObserver's own handling.
     */
    final class DownloadPicObserver extends DefaultObserver<Bitmap> {

        @Override
        public void onNext(Bitmap response) {
            LogUtils.d(TAG, "DownloadPicObserver success: response>>>>>>>>>>>");
            // Resetting to 0 means the dialog closes only after seven ticks pass with no new
            // picture.
            times = 0;
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
        }
    }

}
