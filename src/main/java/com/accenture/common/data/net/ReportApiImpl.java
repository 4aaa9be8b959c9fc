/*
 * Serves the report workflow's API calls as RxJava Observables. Many calls serialise the request
 * with Gson, post it with the token to a fixed endpoint and parse the reply, while vehicle detail,
 * status, picture, count and migration-message calls read and write the local database reached
 * through CacheUtils instead. The report list and the final-status table are cache-first: a stored
 * Base64 copy is used before the server is asked. getVehicleList gathers vehicles into the shared
 * tmp field through getSQLInfo or getNetWorkInfo, and the network path also caches each vehicle
 * and downloads pictures whose files are missing. Status changes pass through updateFinalStatus,
 * isCHeckDone and SaveOrUpdateVehicleDetail, which recompute done status, remove photos of the
 * previous status and reset force flags; updateFinalStatus and saveVehicleDetail do their work at
 * call time, not on subscription.
 */
package com.accenture.common.data.net;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.accenture.common.SharedPreferencesUtil;
import com.accenture.common.data.exception.NetworkConnectionException;
import com.accenture.common.data.executor.JobExecutor;
import com.accenture.common.db.VehicleDetial;
import com.accenture.common.domain.entiry.request.ApproveReportRequest;
import com.accenture.common.domain.entiry.request.AuditPatternRequest;
import com.accenture.common.domain.entiry.request.AuditorTypeRequest;
import com.accenture.common.domain.entiry.request.DealDownloadPicRequest;
import com.accenture.common.domain.entiry.request.DealerListRequest;
import com.accenture.common.domain.entiry.request.DownloadPicRequest;
import com.accenture.common.domain.entiry.request.FinalAllRequest;
import com.accenture.common.domain.entiry.request.GenerateRequest;
import com.accenture.common.domain.entiry.request.GetFenceRequest;
import com.accenture.common.domain.entiry.request.GetFinalStatusRequest;
import com.accenture.common.domain.entiry.request.GetMigrationVehicleListRequest;
import com.accenture.common.domain.entiry.request.GetVehicleAmountRequest;
import com.accenture.common.domain.entiry.request.GetVehicleDetailRequest;
import com.accenture.common.domain.entiry.request.MigrationApplyMsgRequest;
import com.accenture.common.domain.entiry.request.ReportListRequest;
import com.accenture.common.domain.entiry.request.SaveVehicleDetailRequest;
import com.accenture.common.domain.entiry.request.SelectStatusRequest;
import com.accenture.common.domain.entiry.request.SubmitMigrationRequest;
import com.accenture.common.domain.entiry.request.SubmitReportRequest;
import com.accenture.common.domain.entiry.request.UpdateFinalStatusRequest;
import com.accenture.common.domain.entiry.request.UploadPicRequest;
import com.accenture.common.domain.entiry.request.VehicleListRequest;
import com.accenture.common.domain.entiry.request.VehicleSearchRequest;
import com.accenture.common.domain.entiry.response.ApproveReportResponse;
import com.accenture.common.domain.entiry.response.AuditPatternResponse;
import com.accenture.common.domain.entiry.response.AuditorTypeResponse;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.DealerListResponse;
import com.accenture.common.domain.entiry.response.DownloadPicResponse;
import com.accenture.common.domain.entiry.response.FinalAllResponse;
import com.accenture.common.domain.entiry.response.GenerateResponse;
import com.accenture.common.domain.entiry.response.GetFenceResponse;
import com.accenture.common.domain.entiry.response.GetFinalStatusResponse;
import com.accenture.common.domain.entiry.response.GetMigrationVehicleListResponse;
import com.accenture.common.domain.entiry.response.GetVehicleAmountResponse;
import com.accenture.common.domain.entiry.response.GetVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.LoginResponse;
import com.accenture.common.domain.entiry.response.MigrationApplyListResponse;
import com.accenture.common.domain.entiry.response.MigrationApplyMsgResponse;
import com.accenture.common.domain.entiry.response.ReportListResponse;
import com.accenture.common.domain.entiry.response.SaveVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.SelectStatusResponse;
import com.accenture.common.domain.entiry.response.SubmitMigrationResponse;
import com.accenture.common.domain.entiry.response.SubmitReportResponse;
import com.accenture.common.domain.entiry.response.UpdateFinalStatusResponse;
import com.accenture.common.domain.entiry.response.UploadPicResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse.vehicleDetail;
import com.accenture.common.domain.entiry.response.VehicleSearchResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.DownloadPicUseCase;
import java.util.Base64;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.common.rx.MapWithIndex;
import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance state is limited to the tmp list and the download counter fed by the vehicle-list path.
 * Server calls go through the static ApiConnection helpers and local storage through the database
 * reached via CacheUtils, so one instance serves every report call.
 */
public class ReportApiImpl implements ReportApi {

    private static final String TAG = "ReportApiImpl";

    static {
        // Debug logging is switched off for this tag when the class loads.
        LogUtils.setDebug(TAG, false);
    }

    /**
     * Each endpoint is the shared base URL followed by a path under /dcm-audit/app/report, so
     * changing BaseApi.BaseUrl.API_BASE_URL moves every constant below together; they are resolved
     * once, when the class is initialised.
     */
    public static final String REPORT_LIST = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/report/reportList";

    public static final String AUDITOR_TYPE = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/report/auditorType";

    public static final String GENERATE_URL = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/report/generate";

    public static final String VEHICLE_LIST = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/report/vehicle/query/list";

    public static final String SELECT_STATUS = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/report/update/finalStatus";

    public static final String GET_STATUS = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/report/static/finalStatus";

    public static final String SAVE_VEHICLE_DETAIL = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/report/vehicle/save";

    public static final String UPLOAD_PIC = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/report/upload/pic";

    public static final String DOWNLOAD_PIC = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/report/pic/download";

    public static final String GET_FENCE = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/report/fence";

    public static final String SUBMIT_REPORT = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/report/submitReport";

    public static final String APPROVE_REPORT = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/report/audit/dealer";

    public static final String AUDIT_PATTERN = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/report/auditPattern";

    public static final String VEHICLE_SEARCH = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/report/vehicle/search";

    public static final String DEALER_LIST = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/report/dealerList";

    public static final String SUBMIT_MIGRATION = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/report/migration/submit";

    public static final String MIGRATION_VEHICLE_LIST = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/report/migration/vehicleList";

    public static final String MIGRATION_APPLY_MSG = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/report/migration/applyMsg";

    public static final String FINAL_ALL = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/report/final/finalAll";

    private int TodayReportList = 0;
    private int TodayReportListRsp = 0;
    private int downlaodTotleNUmber = 0;

    public ReportApiImpl() {
    }

    /**
     * Runs only on subscription: the request is serialised with Gson, posted with the token to
     * AUDITOR_TYPE, and the reply is parsed into one AuditorTypeResponse that is emitted before
     * completion.
     */
    @Override
    public Observable<AuditorTypeResponse> commitAuditorType(AuditorTypeRequest request, String token) {
        return Observable.create(e -> {
            try {
                LogUtils.d(TAG, "commitAuditorType: request=" + request + ", " + token);
                Gson gson = new Gson();
                LogUtils.d(TAG, "commitAuditorType: json=" + gson.toJson(request));
                String responseStr = commitAuditorTypeFromApi(gson.toJson(request), token);
                LogUtils.d(TAG, "commitAuditorType: responseStr=" + responseStr);
                AuditorTypeResponse response = gson.fromJson(responseStr, AuditorTypeResponse.class);
                LogUtils.d(TAG, "commitAuditorType: response=" + response);
                e.onNext(response);
                e.onComplete();
            } catch (Exception exception) {
                exception.printStackTrace();
                // Failures from the post or from parsing reach the subscriber as a
                // NetworkConnectionException built from the caught exception's cause, not from the
                // exception itself, so an error with no cause arrives wrapping null; many methods
                // below repeat this wrapping.
                e.onError(new NetworkConnectionException(exception.getCause()));
            }
        });
    }

    private String commitAuditorTypeFromApi(String json, String token) throws IOException {
        return ApiConnection.post(AUDITOR_TYPE, json, token);
    }

    /**
     * Cache-first: when a stored Base64 copy of the report list is present it is decoded and
     * parsed, otherwise the list is fetched from REPORT_LIST. Only a fetched reply is written
     * back, so while a non-empty copy exists this method itself does not post.
     */
    @Override
    public Observable<ReportListResponse> getReportList(ReportListRequest request, boolean updatefromServer, String token) {
        return Observable.create(e -> {
            try {
                Gson gson = new Gson();
                gson.toJson(request);
                // The first ten characters of the stored data date become the date saved with a
                // fetched reply. A null or shorter value makes substring throw, and the date then
                // falls back to an empty string.
                String dataDate = CacheUtils.mBmwInfoDB.mReport.getDataDate();
                String dateStr = null;
                try {
                    dateStr = dataDate.substring(0, 10);
                } catch (Exception exception) {
                    dateStr = "";
                }
                String responseStr = "";
                boolean Bfromapi = false;
                if (updatefromServer == true) {
                    // The reload runs before the cached report data is read below, so whatever it
                    // changes in that table is what this call sees.
                    CacheUtils.mBmwInfoDB.reloadFromServer();
                }
                String Datastr = CacheUtils.mBmwInfoDB.mReport.getReportData();
                if (Datastr != null && Datastr.length() > 0) {
                    Bfromapi = false;
                    // The MIME decoder tolerates line breaks inside the stored Base64 text, and
                    // the decoded bytes are read back as UTF-8.
                    Base64.Decoder decoder = Base64.getMimeDecoder();
                    byte[] BData = decoder.decode(Datastr);
                    responseStr = new String(BData, "UTF-8");
                } else {
                    Bfromapi = true;
                    responseStr = getReportListFromApi(gson.toJson(request), token);
                }
                // The parsed list is emitted and completed before a fetched reply is cached, so
                // the subscriber does not wait for the insert.
                e.onNext(gson.fromJson(responseStr, ReportListResponse.class));
                e.onComplete();
                if (Bfromapi && responseStr != null) {
                    CacheUtils.mBmwInfoDB.mReport.insertReportData("" + responseStr, dateStr);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                e.onError(new NetworkConnectionException(exception.getCause()));
            }
        });
    }

    private String getReportListFromApi(String json, String token) throws IOException {
        return ApiConnection.post(REPORT_LIST, json, token);
    }

    /**
     * Same request-and-reply pattern as commitAuditorType, posting straight to GENERATE_URL
     * through ApiConnection.
     */
    @Override
    public Observable<GenerateResponse> generate(GenerateRequest request, String token) {
        return Observable.create(e -> {
            try {
                LogUtils.d(TAG, "generate: request=" + request + ", " + token);
                Gson gson = new Gson();
                String json = gson.toJson(request);
                LogUtils.d(TAG, "generate: json=" + json);
                String responseStr = ApiConnection.post(GENERATE_URL, json, token);
                LogUtils.d(TAG, "generate: responseStr=" + responseStr);
                GenerateResponse response = gson.fromJson(responseStr, GenerateResponse.class);
                LogUtils.d(TAG, "generate: response=" + response);
                e.onNext(response);
                e.onComplete();
            } catch (Exception exception) {
                exception.printStackTrace();
                e.onError(new NetworkConnectionException(exception.getCause()));
            }
        });
    }

    private String generateFromApi(String json, String token) throws IOException {
        return ApiConnection.post(GENERATE_URL, json, token);
    }

    /**
     * Builds the vehicle list for one report on subscription. It clears tmp, fills it from the
     * database or the network, optionally narrows it by final status, and then places the same
     * list in both listVehicle and the body's data.
     */
    @Override
    public Observable<VehicleListResponse> getVehicleList(VehicleListRequest request, String token) {
        return Observable.create(e -> {
            LogUtils.d(TAG, "getVehicleList: >>>>>>>>>>type=" + request.getType());
            try {
                // tmp is replaced at the start of every call, so vehicles gathered by an earlier
                // call never leak into this one's result.
                tmp = new ArrayList<>();
                VehicleListResponse responses = new VehicleListResponse();
                Base64.Decoder decoder = Base64.getMimeDecoder();
                Gson gson = new Gson();
                LogUtils.d(TAG, "getVehicleList: json=" + gson.toJson(request));
                String keywords = request.getKeywords();
                // isDB picks the source: cached detail rows for the report mean the database path.
                // Otherwise the network path runs, and blockingSingle holds this thread until
                // getNetWorkInfo emits, which it does only after its picture downloads have
                // finished or failed.
                if (isDB(request, token)) {
                    Log.d(TAG, "是否从数据库获取");
                    responses = getSQLInfo(null, gson, request, token, e);
                } else {
                    Log.d(TAG, "是否从网络获取");
                    responses = getNetWorkInfo(null, gson, request, token, e).blockingSingle();
                }
                VehicleListResponse.Body body = new VehicleListResponse.Body();
                List<Integer> finalStatus = request.getFinalStatus();
                // A null or empty finalStatus list means no filtering. Otherwise a vehicle is kept
                // once for each matching entry: with finalStatus [5, 11] a vehicle at 11 is kept
                // once, and with [5, 5] a vehicle at 5 appears twice.
                if (finalStatus != null && finalStatus.size() > 0) {
                    List<vehicleDetail> tmp1 = new ArrayList<>();
                    // tmp is an instance field that the DB and network paths both append to, so
                    // the filter runs over everything collected during this call.
                    for (int i = 0; i < tmp.size(); i++) {
                        for (int y = 0; y < finalStatus.size(); y++) {
                            if (tmp.get(i).getFinalStatus() == finalStatus.get(y)) {
                                tmp1.add(tmp.get(i));
                            }
                        }

                    }
                    responses.setListVehicle(tmp1);
                    body.setData(tmp1);
                    responses.setBody(body);
                } else {
                    // Without a filter, the tmp list itself, not a copy, is handed to both the
                    // response and its body.
                    responses.setListVehicle(tmp);
                    body.setData(tmp);
                    responses.setBody(body);
                }
                // Constants.closetoastDialog runs just before the result is emitted, on the
                // success path only.
                Constants.closetoastDialog();
                e.onNext(responses);
                e.onComplete();
            } catch (Exception exception) {
                exception.printStackTrace();
                e.onError(new NetworkConnectionException(exception.getCause()));
            }
        });
    }

    /**
     * Database path of getVehicleList. Each cached row for the report is Base64-decoded, merged
     * with its stored status by getVehcileData and, if it passes the keyword or type filter,
     * appended to the shared tmp list. The returned response carries only code 200 because the
     * caller attaches tmp; null comes back when the report has no rows or anything throws.
     */
    public VehicleListResponse getSQLInfo(String responseStr, Gson gson, VehicleListRequest request, String token, ObservableEmitter<VehicleListResponse> e) {
        try {
            byte[] BData;
            String Datastr = "";
            Base64.Decoder decoder = Base64.getMimeDecoder();
            String Keywords = request.getKeywords();
            int type = request.getType();
            VehicleListResponse responses = new VehicleListResponse();
            //从数据库获取内容
            Cursor cursor = CacheUtils.mBmwInfoDB.mVehicleDetial.getReportVechileDetialData(request.getReportId());
            if (cursor != null && cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    Datastr = cursor.getString(cursor.getColumnIndex("vehicle_detial"));
                    if (Datastr != null && Datastr.length() > 0) {
                        BData = decoder.decode(Datastr);
                        String data = new String(BData, "UTF-8");
                        vehicleDetail VehcileData = getVehcileData(data, request.getReportId());

                        // With no keywords, type selects by done status: 0 keeps done status 0, 1
                        // keeps done status 1, and 2 or any other value keeps every vehicle.
                        if (Keywords == null || Keywords.length() == 0) {
                            switch (type) {
                                case 0://待完成
                                    if (VehcileData.getDoneStatus() == 0) {
                                        tmp.add(VehcileData);
                                    }
                                    break;
                                case 1://已完成
                                    if (VehcileData.getDoneStatus() == 1) {
                                        tmp.add(VehcileData);
                                    }
                                    break;
                                case 2://全部
                                default:
                                    tmp.add(VehcileData);
                                    break;
                            }
                        } else {
                            // A keyword search ignores type entirely and matches any VIN that
                            // contains the keyword, case-sensitively: keyword "12" keeps VIN
                            // "AB123" but not "AB1X2".
                            if (VehcileData.getVin().indexOf(Keywords) >= 0) {
                                tmp.add(VehcileData);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                return null;
            }
            responses.setCode(200);
            return responses;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Network path of getVehicleList. The outer Observable emits the shared response only after
     * the inner chain ends: fetch the list, cache each vehicle, queue downloads for missing
     * pictures, download them, then emit. Both completion and error in that chain emit the
     * response, so the caller gets an item either way; its list is supplied by the caller from
     * tmp.
     */
    private Observable<VehicleListResponse> getNetWorkInfo(String responseStr, Gson gson, VehicleListRequest request, String token, ObservableEmitter<VehicleListResponse> e) {
        return Observable.create(innerEmitter -> {
            try {
                String keywords = request.getKeywords();
                int type = request.getType();
                VehicleListResponse responses = new VehicleListResponse();
                Base64.Decoder decoder = Base64.getMimeDecoder();
                getVehicleListFromApi(request, token).flatMap(jsonObject -> {
                    List<DownloadPicRequest> downloadPicRequests = new ArrayList<>();
                    if (jsonObject != null) {
                        // The response code is copied from the server's JSON. A reply without
                        // "code" throws here, which ends the chain through onError and still emits
                        // the response.
                        responses.setCode(jsonObject.getInt("code"));

                        JSONArray data = jsonObject.optJSONArray("body");
                        for (int i = 0; i < data.length(); i++) {
                            VehicleListResponse.vehicleDetail ref = new VehicleListResponse.vehicleDetail();
                            JSONObject object1 = new JSONObject(data.get(i).toString());
                            ref = gson.fromJson(data.get(i).toString(), VehicleListResponse.vehicleDetail.class);
                            // An empty or missing real location is replaced with "-", so later
                            // readers see a placeholder rather than a blank.
                            if (ref.getRealLocation() == null || ref.getRealLocation().length() == 0) {
                                ref.setRealLocation("-");
                            }
                            // The status table's entry for this report and VIN, when present, is
                            // compared with the server's final status, and a difference marks the
                            // vehicle for update.
                            VehicleDetial.VehicleStatus vehicleStatus = CacheUtils.mBmwInfoDB.mVehicleDetial.getVechileFinalStatus(request.getReportId(), ref.getVin());
                            boolean Bupdate = false;
                            if (vehicleStatus != null) {
                                if (vehicleStatus.getFinalStatus() != ref.getFinalStatus()) {
                                    Bupdate = true;
                                }
                            }
                            if (data.length() > 0) {
                                // Because of short-circuiting, a changed status skips
                                // insertVechileDetialData and goes straight to reading the stored
                                // detail back. Otherwise the insert runs, and only a return of 1
                                // leads to that read; any other insert result sends the vehicle to
                                // the picture check instead.
                                if (Bupdate || CacheUtils.mBmwInfoDB.mVehicleDetial.insertVechileDetialData(0, 0, ref.getFinalStatus(), ref.getDoneStatus(), request.getReportId(), ref.getVin(), ref.getRealLocation() == null ? "" : ref.getRealLocation(), object1.toString()) == 1) {
                                    List<String> b = CacheUtils.mBmwInfoDB.mVehicleDetial.getVechileDetialData(request.getReportId(), ref.getVin());
                                    if (b != null && b.size() > 0) {
                                        byte[] BData = decoder.decode(b.get(1));
                                        String data1 = new String(BData, "UTF-8");
                                        vehicleDetail VehcileData = getVehcileData(data1, request.getReportId());
                                    }
                                } else {
                                    // Role defaults to 3 when no LoginResponse.Body.User is cached
                                    // under "user". Role 1 never queues picture downloads.
                                    int roleParam = 3;
                                    Object user = CacheUtils.getInstance().get("user");
                                    if (user instanceof LoginResponse.Body.User) {
                                        roleParam = ((LoginResponse.Body.User) user).getRole();
                                    }
                                    if (roleParam != 1) {
                                        //检查图片数据是否拥有
                                        List<DownloadPicRequest> tmp = CheckReportPhone(request.getReportId(), ref);
                                        downloadPicRequests.addAll(tmp);
                                    }
                                }
                            }
                        }
                    }
                    // The queued count is published in downloadPicTotalNum before the downloads
                    // start, and the list is then re-emitted one request at a time.
                    downloadPicTotalNum = downloadPicRequests.size();
                    return Observable.fromIterable(downloadPicRequests);
                }).flatMap(downloadPicRequest -> {
                    DownloadPicUseCase.Params downloadPicParams = DownloadPicUseCase.Params.forDownload(downloadPicRequest, token);
                    DownloadPicUseCase useCase = new DownloadPicUseCase();
                    // Each download error is dropped, so one failed
                    // picture does not end the whole batch.
                    return useCase.buildUseCaseObservable(downloadPicParams)
                            .onErrorResumeNext(throwable -> Observable.empty());
                }).compose(MapWithIndex.instance())
                        .subscribeOn(Schedulers.from(JobExecutor.getInstance()))
                        .observeOn(Schedulers.from(JobExecutor.getInstance()))
                        .subscribeWith(new DefaultObserver<MapWithIndex.Indexed<Bitmap>>() {
                            @Override
                            public void onNext(MapWithIndex.Indexed<Bitmap> value) {
                                super.onNext(value);
                            }

                            // Completion of the download chain is the point where the list
                            // response is handed to the outer Observable.
                            @Override
                            public void onComplete() {
                                super.onComplete();
                                innerEmitter.onNext(responses);
                                innerEmitter.onComplete();

                            }

                            // An error from the fetch or the caching step lands here and still
                            // emits the response, with whatever code was set before the failure.
                            @Override
                            public void onError(Throwable exception) {
                                super.onError(exception);
                                innerEmitter.onNext(responses);
                                innerEmitter.onComplete();
                            }
                        });
            } catch (Exception exception) {
                // Anything thrown while building the chain yields an empty VehicleListResponse
                // instead of an error.
                exception.printStackTrace();
                innerEmitter.onNext(new VehicleListResponse());
                innerEmitter.onComplete();
            }
        });
    }

    /**
     * Chooses the database path for getVehicleList. It returns true when the report's cursor has
     * rows and the vehicle_detial value read from it is non-empty, and false otherwise, including
     * when the query throws UnsupportedEncodingException and the cursor stays null.
     */
    public boolean isDB(VehicleListRequest request, String token) {
        Cursor cursor = null;
        try {
            cursor = CacheUtils.mBmwInfoDB.mVehicleDetial.getReportVechileDetialData(request.getReportId());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                String Datastr = cursor.getString(cursor.getColumnIndex("vehicle_detial"));
                if (Datastr != null && Datastr.length() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Number of picture downloads queued by the latest getNetWorkInfo run; it is written only
     * inside this class.
     */
    int downloadPicTotalNum = 0;

    /**
     * Turns one decoded vehicle JSON into a vehicleDetail and overlays local state. First come
     * fields from the stored detail row for the same report and VIN, where element 1 of the
     * returned list is the Base64 JSON; then come the final and done status from the status table.
     */
    private vehicleDetail getVehcileData(String data, String reportid) throws UnsupportedEncodingException {
        Gson gson = new Gson();
        Base64.Decoder decoder = Base64.getMimeDecoder();
        vehicleDetail VehcileData = new vehicleDetail();
        VehcileData = gson.fromJson(data, vehicleDetail.class);
        // Unlike the network path, only a null location becomes "-" here; an empty string is kept.
        if (VehcileData.getRealLocation() == null) VehcileData.setRealLocation("-");
        List<String> b = CacheUtils.mBmwInfoDB.mVehicleDetial.getVechileDetialData(reportid,
                VehcileData.getVin());
        vehicleDetail tmpvehicle = null;
        if (b != null && b.size() > 0) {
            byte[] BData = decoder.decode(b.get(1));
            data = new String(BData, "UTF-8");
            tmpvehicle = gson.fromJson(data, vehicleDetail.class);
            VehcileData.setVehicleStatus(tmpvehicle.getVehicleStatus());
            VehcileData.setDocStatus(tmpvehicle.getDocStatus());
            VehcileData.setKeyStatus(tmpvehicle.getKeyStatus());
            VehcileData.setRealLocation(tmpvehicle.getRealLocation());
            VehcileData.setFinalStatus(tmpvehicle.getFinalStatus());
            VehcileData.setDoneStatus(tmpvehicle.getDoneStatus());
            VehcileData.setLocationType(tmpvehicle.getLocationType());
        }
        VehicleDetial.VehicleStatus vehicleStatus = CacheUtils.mBmwInfoDB.mVehicleDetial.getVechileFinalStatus(reportid, VehcileData.getVin());
        // The status table wins for final status only when its value is above -2: -1 replaces the
        // JSON value, while -2 keeps it. Done status is always taken from the table.
        if (vehicleStatus.getFinalStatus() > -2) {
            VehcileData.setFinalStatus(vehicleStatus.getFinalStatus());
        }
        VehcileData.setDoneStatus(vehicleStatus.getDoneStatus());
        return VehcileData;
    }

    /**
     * Builds download requests for one vehicle by walking its picture map and then its scan map.
     * Entries whose picture is already on disk, or that have no picture id, produce nothing.
     */
    private List<DownloadPicRequest> CheckReportPhone(String report_id, vehicleDetail VehcileData) {
        List<DownloadPicRequest> result = new ArrayList<>();

        Map<Integer, vehicleDetail.PicInfo> tmpPic = VehcileData.getPicMap();
        if (tmpPic != null) {
            LogUtils.d(TAG, "CheckReportPhone: PicInfo>>>>>>>>>>" + tmpPic.toString());
            Set<Map.Entry<Integer, vehicleDetail.PicInfo>> Picset = tmpPic.entrySet();
            Iterator iterator = Picset.iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, vehicleDetail.PicInfo> entry = (Map.Entry<Integer, vehicleDetail.PicInfo>) iterator.next();
                vehicleDetail.PicInfo p = entry.getValue();
                // Plain pictures carry scan status -1 and no scan content, which sets them apart
                // from scan entries in the request.
                DownloadPicRequest request = CheckReportPhoneBypicId(VehcileData.getVin(), report_id, p.getPicType(), p.getPicId(), -1, null, p.getPicFence(), p.getUploadTime());
                if (request != null) {
                    result.add(request);
                }
            }
        }

        Map<Integer, vehicleDetail.ScanInfo> tmpScan = VehcileData.getScanMap();
        if (tmpScan != null) {
            LogUtils.d(TAG, "CheckReportPhone: sacninfo>>>>>>>>>>" + tmpScan.toString());
            Set<Map.Entry<Integer, vehicleDetail.ScanInfo>> Scanset = tmpScan.entrySet();
            Iterator iterator = Scanset.iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, vehicleDetail.ScanInfo> entry = (Map.Entry<Integer, vehicleDetail.ScanInfo>) iterator.next();
                vehicleDetail.ScanInfo s = entry.getValue();
                // Scan entries are queued with their type shifted by 1000, so scan type 4 becomes
                // picture type 1004; uploadPic subtracts the same offset before looking up a
                // fence.
                DownloadPicRequest request = CheckReportPhoneBypicId(VehcileData.getVin(), report_id, s.getType() + 1000, s.getScanPic(), s.getScanStatus(), s.getScanContent(), s.getScanFence(), s.getScanTime());
                if (request != null) {
                    result.add(request);
                }
            }
        }

        return result;
    }

    /**
     * Returns a request when the picture table has no name for pic_id or the named file is absent.
     * It returns null when pic_id is null or the file is present. Every scan field is copied into
     * the request unchanged.
     */
    private DownloadPicRequest CheckReportPhoneBypicId(String vin, String report_id, int pic_type, String pic_id, int ScanStatus, String ScanContent, String ScanFence, String time) {
        if (pic_id == null) return null;
        String Picname = CacheUtils.mBmwInfoDB.mReportPIC.getPicNameByPicIDOrType(pic_id);
        if (Picname == null || Picname.length() == 0 || !fileIsExists(Picname)) {
            DownloadPicRequest queryitem = new DownloadPicRequest();
            queryitem.setPicId(pic_id);
            queryitem.setPic_type(pic_type);
            queryitem.setReport_id(report_id);
            queryitem.setVin(vin);
            queryitem.setScanStatus(ScanStatus);
            queryitem.setScanFence(ScanFence);
            queryitem.setScanContent(ScanContent);
            queryitem.setScanTime(time);
            return queryitem;
        }
        return null;
    }

    /**
     * Any exception from File counts as missing, so a null path, which makes the File constructor
     * throw NullPointerException, yields false rather than an error.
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
     * Static, so one counter is shared by every instance and every DownloadPicObserver; it only
     * ever grows.
     */
    private static int currentdownlaodNUmber = 0;

    /**
     * Observer that counts picture downloads in currentdownlaodNUmber. It adds one for each
     * delivered bitmap and one for each error, so the counter advances whichever way an attempt
     * ends.
     */
    static final class DownloadPicObserver extends DefaultObserver<Bitmap> {

        public DownloadPicObserver() {
            super();
        }

        @Override
        public void onNext(Bitmap response) {
            // super.onNext is not called here, so only the counter reacts to a delivered bitmap.
            currentdownlaodNUmber++;
        }

        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "DownloadPicObserver onError: exception=" + exception);
            currentdownlaodNUmber++;
        }
    }

    /**
     * Parses JSON with Jackson into the given class. Any failure is printed and null is returned,
     * and because the declared return type is Object, callers must cast.
     */
    public static <T> Object JSONToObj(String jsonStr, Class<T> obj) {
        T t = null;
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            t = objectMapper.readValue(jsonStr, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Serialises any object with Jackson and reparses the text as an org.json JSONObject. Jackson
     * failures are rethrown as IOException, and output that org.json cannot read raises
     * JSONException.
     */
    public static <T> JSONObject objectToJson(T ts) throws JSONException, IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        String jsonStr = "";
        try {
            jsonStr = objectMapper.writeValueAsString(ts);
        } catch (IOException e) {
            throw e;
        }
        return new JSONObject(jsonStr);

    }

    /**
     * Shared accumulator for getVehicleList. It is reset at the start of each call and then
     * appended to by getSQLInfo, or by getVehicleListFromApi on both its success and its database
     * fallback.
     */
    List<vehicleDetail> tmp = new ArrayList<>();

    /**
     * Posts the vehicle-list request and emits the parsed JSON object. Before that, it stores RFID
     * data for each vehicle and appends each vehicle that passes the keyword or type filter to
     * tmp.
     */
    private Observable<JSONObject> getVehicleListFromApi(VehicleListRequest request, String token) throws IOException {
        String apiUrl = VEHICLE_LIST;
        return Observable.create(e -> {
            Gson gson = new Gson();
            Base64.Decoder decoder = Base64.getMimeDecoder();
            String keywords = request.getKeywords();
            int type = request.getType();
            String json = gson.toJson(request);
            // The post sits outside the try, so a connection failure skips the database fallback
            // below and reaches the subscriber as an error through Observable.create. Only
            // failures while parsing or processing the reply fall back.
            String responseStr = ApiConnection.post(apiUrl, json, token);
            try {
                JSONObject object = new JSONObject(responseStr);
                JSONArray data = object.optJSONArray("body");
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        VehicleListResponse.vehicleDetail load = new vehicleDetail();
                        JSONObject object1 = new JSONObject(data.get(i).toString());
                        load = gson.fromJson(data.get(i).toString(), vehicleDetail.class);
                        if (load.getRealLocation() == null || load.getRealLocation().length() == 0) {
                            load.setRealLocation("-");
                        }
                        // RFID data is stored for every vehicle in the reply, before the filter
                        // runs and whatever its outcome.
                        CacheUtils.mBmwInfoDB.mKeyRfid.insertKeyRFID(request.getReportId(), load.getVin(), load.getDocRfid(), load.getKeyRfids());
                        if (keywords == null || keywords.length() == 0) {
                            switch (type) {
                                case 0://待完成
                                    if (load.getDoneStatus() == 0) {
                                        tmp.add(load);
                                    }
                                    break;
                                case 1://已完成
                                    if (load.getDoneStatus() == 1) {
                                        tmp.add(load);
                                    }
                                    break;
                                case 2://全部
                                default:
                                    tmp.add(load);
                                    break;
                            }
                        } else {
                            if (load.getVin().indexOf(keywords) >= 0) {
                                tmp.add(load);
                            }
                        }
                    }
                    // The whole reply object is emitted, not the filtered list; getNetWorkInfo
                    // walks its body again to cache the vehicles.
                    e.onNext(object);
                    e.onComplete();
                } else {
                    // A reply without a body array is treated as an error rather than as an empty
                    // list.
                    e.onError(new Error("JSONArray empty"));
                }
            } catch (Exception exception) {
                //从数据库获取内容
                Cursor cursor = CacheUtils.mBmwInfoDB.mVehicleDetial.getReportVechileDetialData(request.getReportId());
                // The fallback rebuilds tmp from the report's cached rows with the same filters,
                // so a reply that cannot be processed still yields the locally stored vehicles.
                // Without any cached rows, the failure is reported instead, wrapped from its
                // cause.
                if (cursor != null && cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        String Datastr = cursor.getString(cursor.getColumnIndex("vehicle_detial"));
                        if (Datastr != null && Datastr.length() > 0) {
                            byte[] BData = decoder.decode(Datastr);
                            String data = new String(BData, "UTF-8");
                            vehicleDetail VehcileData = getVehcileData(data, request.getReportId());
                            if (keywords == null || keywords.length() == 0) {
                                switch (type) {
                                    case 0://待完成
                                        if (VehcileData.getDoneStatus() == 0) {
                                            tmp.add(VehcileData);
                                        }
                                        break;
                                    case 1://已完成
                                        if (VehcileData.getDoneStatus() == 1) {
                                            tmp.add(VehcileData);
                                        }
                                        break;
                                    case 2://全部
                                    default:
                                        tmp.add(VehcileData);
                                        break;
                                }
                            } else {
                                if (VehcileData.getVin().indexOf(keywords) >= 0) {
                                    tmp.add(VehcileData);
                                }
                            }
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                } else {
                    e.onError(new NetworkConnectionException((exception.getCause())));
                    return;
                }
                e.onNext(null);
                e.onComplete();
            }
        });
    }

    /**
     * Posts the status selection to SELECT_STATUS and parses the reply, in the same pattern as
     * commitAuditorType.
     */
    @Override
    public Observable<SelectStatusResponse> selectVehicleStatus(SelectStatusRequest request, String token) {
        return Observable.create(e -> {
            try {
                LogUtils.d(TAG, "selectVehicleStatus: request=" + request + ", " + token);
                Gson gson = new Gson();
                LogUtils.d(TAG, "selectVehicleStatus: json=" + gson.toJson(request));
                String responseStr = selectVehicleStatusFromApi(gson.toJson(request), token);
                LogUtils.d(TAG, "selectVehicleStatus: responseStr=" + responseStr);
                SelectStatusResponse response = gson.fromJson(responseStr, SelectStatusResponse.class);
                LogUtils.d(TAG, "selectVehicleStatus: response=" + response);
                e.onNext(response);
                e.onComplete();
            } catch (Exception exception) {
                exception.printStackTrace();
                e.onError(new NetworkConnectionException(exception.getCause()));
            }
        });
    }

    private String selectVehicleStatusFromApi(String json, String token) throws IOException {
        return ApiConnection.post(SELECT_STATUS, json, token);
    }

    /**
     * Cache-first like getReportList: the stored final-status data is decoded when present.
     * Otherwise it is fetched from GET_STATUS, and a non-empty reply is stored before parsing.
     */
    @Override
    public Observable<GetFinalStatusResponse> getFinalStatus(GetFinalStatusRequest request, String token) {
        return Observable.create(e -> {
            try {
                LogUtils.d(TAG, "getFinalStatus: request=" + request + ", " + token);
                Gson gson = new Gson();
                LogUtils.d(TAG, "getFinalStatus: json=" + gson.toJson(request));
                String responseStr = "";
                String Datastr = CacheUtils.mBmwInfoDB.mFinalStatusInfo.getFinalStatusData();
                if (Datastr != null && Datastr.length() > 0) {
                    Base64.Decoder decoder = Base64.getMimeDecoder();
                    byte[] BData = decoder.decode(Datastr);
                    responseStr = new String(BData, "UTF-8");
                } else {
                    responseStr = getFinalStatusFromApi(gson.toJson(request), token);
                    // An empty reply is not cached, so the next call asks the server again.
                    if (responseStr.length() > 0) {
                        CacheUtils.mBmwInfoDB.mFinalStatusInfo.insertFinalStatusData(responseStr);
                    }
                }
                LogUtils.d(TAG, "getFinalStatus: responseStr=" + responseStr);
                GetFinalStatusResponse response = gson.fromJson(responseStr, GetFinalStatusResponse.class);
                LogUtils.d(TAG, "getFinalStatus: response=" + response);
                e.onNext(response);
                e.onComplete();
            } catch (Exception exception) {
                exception.printStackTrace();
                e.onError(new NetworkConnectionException(exception.getCause()));
            }
        });
    }

    private String getFinalStatusFromApi(String json, String token) throws IOException {
        return ApiConnection.post(GET_STATUS, json, token);
    }

    /**
     * Unlike most methods here, the database work runs at call time, before any subscription, and
     * its exceptions are only printed; the returned Observable emits the same code-200 response
     * with an empty body. The new final status is written to the detail JSON and the status table,
     * and then SaveOrUpdateVehicleDetail recomputes flags and removes photos of the previous
     * status.
     */
    @Override
    public Observable<UpdateFinalStatusResponse> updateFinalStatus(UpdateFinalStatusRequest request, String token) {
        try {
            LogUtils.d(TAG, "updateFinalStatus: request=" + request + ", " + token);
            Gson gson = new Gson();
            LogUtils.d(TAG, "updateFinalStatus: json=" + gson.toJson(request));
            int type = request.getType();
            int pretype = request.getPreType();
            int done_status = -1;
            // Role defaults to 3 when no logged-in user is cached, and it decides how done status
            // is derived below.
            Object user = CacheUtils.getInstance().get("user");
            int roleParam = 3;
            if (user instanceof LoginResponse.Body.User) {
                roleParam = ((LoginResponse.Body.User) user).getRole();
            }
            //更新vechile_detial数据库
            SaveVehicleDetailRequest res = null;
            Base64.Decoder decoder = Base64.getMimeDecoder();
            List<String> b = CacheUtils.mBmwInfoDB.mVehicleDetial.getVechileDetialData(request.getReportId(),
                    request.getVin());
            if (b != null && b.size() > 0) {
                byte[] BData = decoder.decode(b.get(1));
                String data = new String(BData, "UTF-8");
                res = gson.fromJson(data, SaveVehicleDetailRequest.class);
                // The odometer flag is only raised here, from 0 to 1, when the new status is 12;
                // an existing 1 is left alone.
                if (res.getOdoForceStatusFromFinalStatus() == 0) {
                    res.setOdoForceStatusFromFinalStatus(type == 12 ? 1 : 0);
                }
                res.setFinalStatus(type);
                // done_status stays -1 when no detail row exists. For role 3 it is 1 if
                // isCHeckDone passes and -1 otherwise, role 2 gets 1, and any other role gets 0.
                // SaveOrUpdateVehicleDetail treats -1 as leaving the stored value unchanged.
                switch (roleParam) {
                    case 3: {
                        boolean checkDone = isCHeckDone(request.getVin(), request.getReportId());
                        if (!checkDone) {
                            done_status = -1;
                        } else {
                            done_status = 1;
                        }
                        break;
                    }
                    case 2:
                        done_status = 1;
                        break;
                    default:
                        done_status = 0;
                        break;
                }
            }

            // The detail JSON is written first and the status columns second, with type and
            // done_status. SaveOrUpdateVehicleDetail runs last because it reads back the JSON just
            // written.
            CacheUtils.mBmwInfoDB.mVehicleDetial.updateVehicleStatus(request.getVin(), request.getReportId(),
                    gson.toJson(res));
            //更新车辆状态，是否完成数据库
            CacheUtils.mBmwInfoDB.mVehicleDetial.updateVehicleStatus(request.getReportId(), request.getVin(), type, done_status);
            SaveOrUpdateVehicleDetail(request.getVin(), request.getReportId(), done_status,
                    pretype, type);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // The response is built only on subscription, but it carries no result from the work
        // above.
        return Observable.create(e -> {
            UpdateFinalStatusResponse response = new UpdateFinalStatusResponse();
            response.setCode(200);
            UpdateFinalStatusResponse.AppVehicleForceInfo body = new UpdateFinalStatusResponse.AppVehicleForceInfo();
            response.setBody(body);
            e.onNext(response);
            e.onComplete();
        });
    }

    /**
     * Decides completion from the stored detail for role 3. A Demo asset needs vehicle status 1 or
     * 2. Any other asset needs vehicle, document and key status each 1 or 2, plus a non-null real
     * location. For example, vehicle 2, document 1 and key 0 gives false. No stored row also gives
     * false.
     */
    private boolean isCHeckDone(String vin, String report_id) throws UnsupportedEncodingException {
        Gson gson = new Gson();
        Base64.Decoder decoder = Base64.getMimeDecoder();
        List<String> b = CacheUtils.mBmwInfoDB.mVehicleDetial.getVechileDetialData(report_id,
                vin);
        if (b != null && b.size() > 0) {
            byte[] BData = decoder.decode(b.get(1));
            String data = new String(BData, "UTF-8");
            SaveVehicleDetailRequest res = gson.fromJson(data, SaveVehicleDetailRequest.class);
            if (res.getAssetCondition().equals("Demo")) {
                if (res.getVehicleStatus() == 1 || res.getVehicleStatus() == 2)
                    return true;
            } else {
                if (
                        (res.getVehicleStatus() == 1 || res.getVehicleStatus() == 2) &&
                                (res.getDocStatus() == 1 || res.getDocStatus() == 2) &&
                                (res.getKeyStatus() == 1 || res.getKeyStatus() == 2) &&
                                (res.getRealLocation() != null)
                )
                    return true;
            }
        }
        return false;
    }

    /**
     * Drops the photos tied to a previous final status. 12 removes type 8 only when odoForceStatus
     * is 0, 11 removes types 9 and 10, 14 removes 1004, 5 removes 11 and 12, and any other status
     * removes nothing.
     */
    public void deletePrevStatusPhoto(String vin, String report_id, int previousStatus, SaveVehicleDetailRequest res) {
        switch (previousStatus) {
            case 12:
                if (res.getOdoForceStatus() == 0) {
                    removeSaveVehicleDetailRequestPic(vin, report_id, 8, res);
                }
                break;
            case 11:
                removeSaveVehicleDetailRequestPic(vin, report_id, 9, res);
                removeSaveVehicleDetailRequestPic(vin, report_id, 10, res);
                break;
            case 14:
                removeSaveVehicleDetailRequestPic(vin, report_id, 1004, res);
                break;
            case 5:
                removeSaveVehicleDetailRequestPic(vin, report_id, 11, res);
                removeSaveVehicleDetailRequestPic(vin, report_id, 12, res);
                break;
            default:
                break;
        }
    }

    /**
     * Same mapping as the overload above, but the previous status is read from res itself, so it
     * must be called before res takes on the new final status.
     */
    public void deletePrevStatusPhoto(String vin, String report_id, SaveVehicleDetailRequest res) {
        int previousStatus = res.getFinalStatus();
        switch (previousStatus) {
            case 12:
                if (res.getOdoForceStatus() == 0) {
                    removeSaveVehicleDetailRequestPic(vin, report_id, 8, res);
                }
                break;
            case 11:
                removeSaveVehicleDetailRequestPic(vin, report_id, 9, res);
                removeSaveVehicleDetailRequestPic(vin, report_id, 10, res);
                break;
            case 14:
                removeSaveVehicleDetailRequestPic(vin, report_id, 1004, res);
                break;
            case 5:
                removeSaveVehicleDetailRequestPic(vin, report_id, 11, res);
                removeSaveVehicleDetailRequestPic(vin, report_id, 12, res);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds res's picture list without the given type, deletes the matching rows from the
     * picture table, and for type 8 also zeroes the mileage. res is changed in place, and the
     * caller saves it.
     */
    private void removeSaveVehicleDetailRequestPic(String vin, String report_id, int PicType, SaveVehicleDetailRequest res) {
        List<vehicleDetail.PicInfo> tmp = new ArrayList<>();
        for (int i = 0; i < res.getPicList().size(); i++) {
            if (res.getPicList().get(i).getPicType() != PicType)
                tmp.add(res.getPicList().get(i));
        }
        res.setPicList(tmp);
        CacheUtils.mBmwInfoDB.mReportPIC.deleteByRepordidAndVin(vin, report_id, PicType);
        if (PicType == 8) {
            res.setMileage(0.0);
        }
    }

    /**
     * Finishes a status change on the stored detail JSON. It applies the done status, fills empty
     * picture and scan lists from the picture table, removes photos of pretype, sets the force
     * flags for type, and writes the result back.
     */
    private void SaveOrUpdateVehicleDetail(String vin, String report_id, int donestatus, int pretype, int type) throws UnsupportedEncodingException {
        Gson gson = new Gson();
        Base64.Decoder decoder = Base64.getMimeDecoder();
        List<String> b = CacheUtils.mBmwInfoDB.mVehicleDetial.getVechileDetialData(report_id,
                vin);
        SaveVehicleDetailRequest res = null;
        if (b != null && b.size() > 0) {
            byte[] BData = decoder.decode(b.get(1));
            String data = new String(BData, "UTF-8");
            res = gson.fromJson(data, SaveVehicleDetailRequest.class);


            // -1 leaves done status as stored; 0 stores 0, and any other value stores 1.
            if (donestatus != -1) {
                res.setDoneStatus(donestatus == 0 ? 0 : 1);
            }
            String address = res.getAddress();
            //更新图片数据库内容
            if (res.getPicList() == null || res.getPicList().size() == 0) {
                // An empty or missing list is rebuilt from the picture table, so the photo removal
                // below and the saved JSON see the vehicle's actual pictures; the scan list is
                // handled the same way next.
                List<vehicleDetail.PicInfo> array = new ArrayList<>();
                Map<Integer, vehicleDetail.PicInfo> tmp = CacheUtils.mBmwInfoDB.mReportPIC.getPicInfobyRepordidAndVin(vin, report_id);
                if (tmp != null) {
                    Iterator iterator = tmp.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, vehicleDetail.PicInfo> entry = (Map.Entry<Integer, vehicleDetail.PicInfo>) iterator.next();
                        array.add(entry.getValue());
                    }
                }
                res.setPicList(array);
            }
            if (res.getScanList() == null || res.getScanList().size() == 0) {
                List<vehicleDetail.ScanInfo> array = new ArrayList<>();
                Map<Integer, vehicleDetail.ScanInfo> tmp = CacheUtils.mBmwInfoDB.mReportPIC.getScanInfobyRepordidAndVin(vin, report_id);
                if (tmp != null) {
                    Iterator iterator = tmp.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, vehicleDetail.ScanInfo> entry = (Map.Entry<Integer, vehicleDetail.ScanInfo>) iterator.next();
                        array.add(entry.getValue());
                    }
                }
                res.setScanList(array);
            }
            // pretype is passed in because updateFinalStatus already set res's final status to
            // type before saving, so the value read back here is no longer the previous one.
            deletePrevStatusPhoto(vin, report_id, pretype, res);
        }
        res.setFinalStatus(type);
        res.setOdoForceStatusFromFinalStatus(type == 12 ? 1 : 0);
        // At most one force flag is set, chosen by type: 5 demo, 6 used, 11 damage, 14 invoice.
        // Type 12 and every other type clear all four and rely on the odometer flag above. Type 6,
        // for instance, yields used 1, the other three 0, and odometer 0.
        switch (type) {
            default: {
                res.setDemoForceStatus(0);
                res.setUsedForceStatus(0);
                res.setDamageForceStatus(0);
                res.setInvoiceForceStatus(0);
                break;
            }
            case 5: {
                res.setDemoForceStatus(1);
                res.setUsedForceStatus(0);
                res.setDamageForceStatus(0);
                res.setInvoiceForceStatus(0);
                break;
            }
            case 6: {
                res.setDemoForceStatus(0);
                res.setUsedForceStatus(1);
                res.setDamageForceStatus(0);
                res.setInvoiceForceStatus(0);
                break;
            }
            case 11: {
                res.setDemoForceStatus(0);
                res.setUsedForceStatus(0);
                res.setDamageForceStatus(1);
                res.setInvoiceForceStatus(0);
                break;
            }
            case 14: {
                res.setDemoForceStatus(0);
                res.setUsedForceStatus(0);
                res.setDamageForceStatus(0);
                res.setInvoiceForceStatus(1);
                break;
            }
            case 12: {
                res.setDemoForceStatus(0);
                res.setUsedForceStatus(0);
                res.setDamageForceStatus(0);
                res.setInvoiceForceStatus(0);
                break;
            }
        }
        // The updated JSON replaces the stored detail for this VIN and report.
        CacheUtils.mBmwInfoDB.mVehicleDetial.updateVehicleStatus(vin, report_id,
                gson.toJson(res));
    }

    /**
     * Answered entirely from the database: the done and undone counts for the report come from the
     * status table, with code 200.
     */
    @Override
    public Observable<GetVehicleAmountResponse> getVehicleAmount(GetVehicleAmountRequest request, String token) {
        return Observable.create(e -> {
            try {
                LogUtils.d(TAG, "getVehicleAmount: request=" + request + ", " + token);
                GetVehicleAmountResponse response = new GetVehicleAmountResponse();
                GetVehicleAmountResponse.Body body = new GetVehicleAmountResponse.Body();
                response.setBody(body);
                VehicleDetial.reportDoneNumber doneNumber = CacheUtils.mBmwInfoDB.mVehicleDetial.getVehicleStatusNumber(request.getReportId());
                body.setDoneAmount(doneNumber.getCompletenumber());
                body.setUndoneAmount(doneNumber.getUncompletenumber());
                response.setCode(200);
                e.onNext(response);
                e.onComplete();
            } catch (Exception exception) {
                exception.printStackTrace();
                e.onError(new NetworkConnectionException(exception.getCause()));
            }
        });
    }


    /**
     * Builds one vehicle's detail from the database only. In the row list, element 1 is the Base64
     * detail JSON and element 2 is the final status as text, which is parsed to an int.
     */
    @Override
    public Observable<GetVehicleDetailResponse> getVehicleDetail(GetVehicleDetailRequest request, String token) {
        return Observable.create(e -> {
            try {
                LogUtils.d(TAG, "getVehicleDetail: request=" + request + ", " + token);
                Gson gson = new Gson();
                LogUtils.d(TAG, "getVehicleDetail: json=" + gson.toJson(request));
                List<String> b = CacheUtils.mBmwInfoDB.mVehicleDetial.getVechileDetialData(request.getReportId(),
                        request.getVin());
                String responseStr = "";
                String Datastr = b.get(1);
                if (Datastr != null && Datastr.length() > 0) {
                    Base64.Decoder decoder = Base64.getMimeDecoder();
                    byte[] BData = decoder.decode(b.get(1));
                    responseStr = new String(BData, "UTF-8");
                }
                LogUtils.d(TAG, "getVehicleDetail: responseStr=" + responseStr);
                GetVehicleDetailResponse response = new GetVehicleDetailResponse();
                GetVehicleDetailResponse.Body body = gson.fromJson(responseStr, GetVehicleDetailResponse.Body.class);
                // The check is a substring test on the raw JSON. When the text "finalStatus"
                // appears anywhere, the parsed value is kept; otherwise the status column fills it
                // in.
                if (responseStr.indexOf("finalStatus") >= 0) {
                } else {
                    body.setFinalStatus(Integer.parseInt(b.get(2)));
                }
                response.setBody(body);
                response.setCode(200);

                // The status column also raises the matching force flag on top of whatever the
                // JSON held: 5 demo, 6 used, 11 damage, 14 invoice, 12 odometer. Other values add
                // none.
                int tmpstatus = Integer.parseInt(b.get(2));
                switch (tmpstatus) {
                    case 5:
                        body.setDemoForceStatus(1);
                        break;
                    case 6:
                        body.setUsedForceStatus(1);
                        break;
                    case 11:
                        body.setDamageForceStatus(1);
                        break;
                    case 14:
                        body.setInvoiceForceStatus(1);
                        break;
                    case 12:
                        body.setOdoForceStatusFromFinalStatus(1);
                        break;
                }
                // Picture and scan maps missing from the JSON are loaded from the picture table
                // for this VIN and report.
                if (body.getPicMap() == null)
                    response.getBody().setPicMap(CacheUtils.mBmwInfoDB.mReportPIC.getPicInfobyRepordidAndVin(request.getVin(), request.getReportId()));
                if (body.getScanMap() == null)
                    response.getBody().setScanMap(CacheUtils.mBmwInfoDB.mReportPIC.getScanInfobyRepordidAndVin(request.getVin(), request.getReportId()));
                LogUtils.d(TAG, "getVehicleDetail: response=" + response.getBody().toString());
                e.onNext(response);
                e.onComplete();
            } catch (Exception exception) {
                exception.printStackTrace();
                e.onError(new NetworkConnectionException(exception.getCause()));
            }
        });
    }

    /**
     * Saves locally and at call time, not on subscription. Done status may be raised, the request
     * is stored as JSON, and pending pictures are saved through RellaySavePic; the Observable then
     * only emits a fixed "SAVE OK" response.
     */
    @Override
    public Observable<SaveVehicleDetailResponse> saveVehicleDetail(SaveVehicleDetailRequest request, String token) {


        SaveVehicleDetailResponse response;
        Gson gson = new Gson();


        Object user = CacheUtils.getInstance().get("user");
        if (user instanceof LoginResponse.Body.User) {
            ((LoginResponse.Body.User) user).getRole();
        }

        // A Demo asset becomes done once final status is not -1 and vehicle status is at least 1,
        // with no check on documents, keys or location.
        if (request.getAssetCondition().equals("Demo")) {
            if (request.getFinalStatus() != -1 && request.getVehicleStatus() >= 1 &&
                    request.getDoneStatus() != 1) {
                request.setDoneStatus(1);
            }
        } else if (request.getFinalStatus() != -1 && request.getDocStatus() >= 1 &&
                request.getVehicleStatus() >= 1 && request.getKeyStatus() >= 1 && request.getRealLocation() != null &&
                request.getDoneStatus() != 1) {

            // Other assets need final status other than -1; document, vehicle and key status each
            // at least 1; a real location; and then a passing isVehicleStatusOk. Only then is done
            // status set to 1.
            if (isVehicleStatusOk(request)) {
                request.setDoneStatus(1);

                // Completing a vehicle clears the stored odoUnfinishedVehicleVin preference.
                SharedPreferencesUtil.getInstance(ContextUtils.getInstance().getContext()).putSP("odoUnfinishedVehicleVin", "");
            }
        }

        String json = gson.toJson(request);
        LogUtils.d(TAG, "saveVehicleDetail: json=" + json);
        // The row is written with 1 as its first flag, where the network caching in getNetWorkInfo
        // passes 0, and with the request's final status, done status and location alongside the
        // JSON.
        CacheUtils.mBmwInfoDB.mVehicleDetial.insertVechileDetialData(1, 0, request.getFinalStatus(), request.getDoneStatus(), request.getReportId(),
                request.getVin(), request.getRealLocation(), json);
        response = new SaveVehicleDetailResponse();
        // Runs after the detail row is stored, for the same VIN and report.
        CacheUtils.mBmwInfoDB.mReportPIC.RellaySavePic(request.getVin(), request.getReportId());
        return Observable.create(e -> {
            try {
                response.setCode(200);
                response.setBody("SAVE OK");
                e.onNext(response);
                e.onComplete();
            } catch (Exception exception) {
                exception.printStackTrace();
                e.onError(new NetworkConnectionException(exception.getCause()));
            }
        });
    }

    /**
     * Stricter check for non-Demo assets. With vehicle status 2 and an odometer force set,
     * completion also needs a type 8 picture and a positive mileage; otherwise vehicle, key and
     * document status each at least 1 suffice. For example, vehicle 2, key 1, document 1, odometer
     * forced and mileage 0 gives false. A null request gives false.
     */
    private boolean isVehicleStatusOk(SaveVehicleDetailRequest request) {
        if (request == null) return false;

        if (request.getAssetCondition().equals("Demo")) {
            if (request.getFinalStatus() != -1 && request.getVehicleStatus() >= 1) {
                return true;
            }
        } else if (request.getVehicleStatus() == 2 &&
                request.getKeyStatus() >= 1 &&
                request.getDocStatus() >= 1 &&
                (request.getOdoForceStatus() == 1 || request.getOdoForceStatusFromFinalStatus() == 1)) {
            return hasMileagePic(request.getPicList()) && request.getMileage() > 0;
        } else if (request.getVehicleStatus() >= 1 &&
                request.getKeyStatus() >= 1 &&
                request.getDocStatus() >= 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when any entry in the list has picture type 8, checking every entry.
     */
    private boolean hasMileagePic(List<vehicleDetail.PicInfo> picList) {
        boolean found = false;

        for (vehicleDetail.PicInfo p : picList) {
            // picture type 8 is the mileage photo
            if (8 == p.getPicType()) {
                found = true;
            }
        }
        return found;
    }

    /**
     * Records the picture locally rather than uploading it. The row goes into the picture table
     * with the current time as submit time, and the response is a fixed code 200 with a null body
     * and an empty message.
     */
    @Override
    public Observable<UploadPicResponse> uploadPic(UploadPicRequest request, String token) {
        return Observable.create(e -> {
            try {
                LogUtils.d(TAG, "uploadPic: request=" + request + ", " + token);
                Gson gson = new Gson();
                LogUtils.d(TAG, "uploadPic: json=" + gson.toJson(request));
                Date currenttime = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA);
                String submit_time = dateFormat.format(currenttime);
                // An empty scan content date is stored as null rather than as an empty string.
                String scantime = TextUtils.isEmpty(request.getScanContentDate()) ? null : request.getScanContentDate();
                // A missing fence is filled from Constants.getPicFence, with scan types brought
                // back under 1000 first: type 1004 looks up 4, and type 8 looks up 8.
                if (request.getPic_fence() == null || request.getPic_fence().length() == 0) {
                    int type = request.getPic_type();
                    type = 1000 <= request.getPic_type() ? request.getPic_type() - 1000 : type;
                    request.setPic_fence(Constants.getPicFence(type));
                }
                UploadPicResponse response = new UploadPicResponse();
                response.setCode(200);
                response.setBody(null);
                response.setMsg("");
                // The quick-scan invoice flag is stored as 1 or 0 and the current operator id from
                // Constants is recorded; the empty string and the two zeros are fixed values for
                // every new row.
                CacheUtils.mBmwInfoDB.mReportPIC.insertReportPic(request.getReportid(),
                        request.getVin(), request.isQuickScanInvoice ? 1 : 0, request.getPic_id(), request.getPic_type(),
                        submit_time, request.getPic_fence(), Constants.Curroperater_ID, request.getCreate_time(), "",
                        0, 0, request.getPath(),
                        request.getScanStatus(), request.getScanContent(),
                        scantime);
                e.onNext(response);
                e.onComplete();
            } catch (Exception exception) {
                exception.printStackTrace();
                e.onError(new NetworkConnectionException(exception.getCause()));
            }
        });
    }

    /**
     * This overload does upload: the file at filePath is sent to UPLOAD_PIC through
     * ApiConnection.postFile, and the reply is parsed.
     */
    @Override
    public Observable<UploadPicResponse> uploadPic(String filePath, String token) {
        return Observable.create(e -> {
            try {
                LogUtils.d(TAG, "uploadPic: path=" + filePath + ", " + token);
                String responseStr = uploadPicFromApi(filePath, token);
                e.onNext(new Gson().fromJson(responseStr, UploadPicResponse.class));
                e.onComplete();
            } catch (Exception exception) {
                exception.printStackTrace();
                e.onError(new NetworkConnectionException(exception.getCause()));
            }
        });
    }

    private String uploadPicFromApi(String filePath, String token) throws IOException {
        return ApiConnection.postFile(UPLOAD_PIC, filePath, token);
    }

    /**
     * Single download attempt whose failures are only printed. The subscriber always gets a
     * response, which is an empty DownloadPicResponse when the post or parsing fails or when the
     * picture id is the text "null".
     */
    @Override
    public Observable<DownloadPicResponse> DealdownloadPic(DealDownloadPicRequest request, String token) {
        return Observable.create(e -> {
            DownloadPicResponse response = new DownloadPicResponse();
            try {
                LogUtils.d(TAG, "downloadPic: request=" + request + ", " + token);
                Gson gson = new Gson();
                LogUtils.d(TAG, "downloadPic: json=" + gson.toJson(request));
                // The id is compared with the literal text "null", ignoring case, so an id spelled
                // that way is never requested.
                if (!request.getPicId().equalsIgnoreCase("null")) {
                    response = gson.fromJson(downloadPicFromApi(gson.toJson(request), token), DownloadPicResponse.class);
                    LogUtils.d(TAG, "downloadPic: response=" + response);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            LogUtils.d(TAG, "downloadPic: response=" + response);
            e.onNext(response);
            e.onComplete();
        });
    }

    /**
     * Emits the response of the last attempt. A picture id of "null" emits an empty response
     * without any request.
     */
    @Override
    public Observable<DownloadPicResponse> downloadPic(DownloadPicRequest request, String token) {
        return Observable.create(e -> {
            try {
                LogUtils.d(TAG, "downloadPic: request=" + request + ", " + token);
                Gson gson = new Gson();
                LogUtils.d(TAG, "downloadPic: json=" + gson.toJson(request));
                DownloadPicResponse response = new DownloadPicResponse();
                // stepcount++ < 10 allows exactly ten attempts, counted 1 to 10. When all of them
                // fail, the tenth response is emitted as the result. An exception from the post or
                // from parsing is not retried and ends the Observable with an error.
                int stepcount = 0;
                // retry up to 10 times until the download succeeds or the server reports code 301
                while (stepcount++ < 10) {
                    if (!request.getPicId().equalsIgnoreCase("null")) {
                        response = gson.fromJson(downloadPicFromApi(gson.toJson(request), token), DownloadPicResponse.class);
                        LogUtils.d(TAG, "downloadPic: response=" + response);
                        if (response.isOk() == true || response.getCode() == 301)
                            break;
                    } else {
                        break;
                    }
                }
                LogUtils.d(TAG, "downloadPic: response=" + response);
                e.onNext(response);
                e.onComplete();
            } catch (Exception exception) {
                exception.printStackTrace();
                e.onError(new NetworkConnectionException(exception.getCause()));
            }
        });
    }

    private String downloadPicFromApi(String json, String token) throws IOException {
        return ApiConnection.post(DOWNLOAD_PIC, json, token);
    }

    /**
     * Asks the server for the fence only when the device reports a network connection at
     * subscription time. When offline, a placeholder response with code 200 is built locally.
     */
    @Override
    public Observable<GetFenceResponse> getFence(GetFenceRequest request, String token) {
        return Observable.create(e -> {
            try {
                LogUtils.d(TAG, "getFence: request=" + request + ", " + token);
                Gson gson = new Gson();
                String responseStr = "";
                responseStr = gson.toJson(request);
                GetFenceResponse response = new GetFenceResponse();
                if (NetworkUtils.isNetworkConnected(ContextUtils.getInstance().getContext()) == true) {
                    responseStr = getFenceFromApi(gson.toJson(request), token);
                    LogUtils.d(TAG, "getFence: responseStr=" + responseStr);
                    response = gson.fromJson(responseStr, GetFenceResponse.class);
                    LogUtils.d(TAG, "getFence: response=" + response);
                } else {
                    // The placeholder uses "?" for fence and location type and "-" for address, so
                    // screens have text to show while offline.
                    response.setCode(200);
                    response.setBody(new GetFenceResponse.Body());
                    response.getBody().setFence("?");
                    response.getBody().setAddress("-");
                    response.getBody().setLocationType("?");
                }
                e.onNext(response);
                e.onComplete();
            } catch (Exception exception) {
                exception.printStackTrace();
                e.onError(new NetworkConnectionException(exception.getCause()));
            }
        });
    }

    private String getFenceFromApi(String json, String token) throws IOException {
        return ApiConnection.post(GET_FENCE, json, token);
    }

    /**
     * Posts the report to SUBMIT_REPORT and emits the parsed reply; no local data is touched.
     */
    @Override
    public Observable<SubmitReportResponse> submitReport(SubmitReportRequest request, String token) {
        return Observable.create(e -> {
            try {
                LogUtils.d(TAG, "submitReport: request=" + request + ", " + token);
                Gson gson = new Gson();
                LogUtils.d(TAG, "submitReport: json=" + gson.toJson(request));
                String responseStr = submitReportFromApi(gson.toJson(request), token);
                LogUtils.d(TAG, "submitReport: responseStr=" + responseStr);
                SubmitReportResponse response = gson.fromJson(responseStr, SubmitReportResponse.class);
                LogUtils.d(TAG, "submitReport: response=" + response);
                e.onNext(response);
                e.onComplete();
            } catch (Exception exception) {
                exception.printStackTrace();
                e.onError(new NetworkConnectionException(exception.getCause()));
            }
        });
    }

    private String submitReportFromApi(String json, String token) throws IOException {
        return ApiConnection.post(SUBMIT_REPORT, json, token);
    }

    /**
     * Posts the approval to APPROVE_REPORT and emits the parsed ApproveReportResponse.
     */
    @Override
    public Observable<ApproveReportResponse> approveReport(ApproveReportRequest request, String token) {
        return Observable.create(e -> {
            try {
                LogUtils.d(TAG, "approveReport: request=" + request + ", " + token);
                Gson gson = new Gson();
                LogUtils.d(TAG, "approveReport: json=" + gson.toJson(request));
                String responseStr = approveReportFromApi(gson.toJson(request), token);
                LogUtils.d(TAG, "approveReport: responseStr=" + responseStr);
                ApproveReportResponse response = gson.fromJson(responseStr, ApproveReportResponse.class);
                LogUtils.d(TAG, "approveReport: response=" + response);
                e.onNext(response);
                e.onComplete();
            } catch (Exception exception) {
                exception.printStackTrace();
                e.onError(new NetworkConnectionException(exception.getCause()));
            }
        });
    }

    private String approveReportFromApi(String json, String token) throws IOException {
        return ApiConnection.post(APPROVE_REPORT, json, token);
    }

    /**
     * Posts the audit pattern to AUDIT_PATTERN, in the same pattern as the calls above.
     */
    @Override
    public Observable<AuditPatternResponse> submitAuditPattern(AuditPatternRequest request, String token) {
        return Observable.create(e -> {
            try {
                LogUtils.d(TAG, "submitAuditPattern: request=" + request + ", " + token);
                Gson gson = new Gson();
                LogUtils.d(TAG, "submitAuditPattern: json=" + gson.toJson(request));
                String responseStr = submitAuditPatternFromApi(gson.toJson(request), token);
                LogUtils.d(TAG, "submitAuditPattern: responseStr=" + responseStr);
                AuditPatternResponse response = gson.fromJson(responseStr, AuditPatternResponse.class);
                LogUtils.d(TAG, "submitAuditPattern: response=" + response);
                e.onNext(response);
                e.onComplete();
            } catch (Exception exception) {
                exception.printStackTrace();
                e.onError(new NetworkConnectionException(exception.getCause()));
            }
        });
    }

    private String submitAuditPatternFromApi(String json, String token) throws IOException {
        return ApiConnection.post(AUDIT_PATTERN, json, token);
    }

    /**
     * Unlike getVehicleList, vehicle search goes to the server only, with no cache read or write.
     */
    @Override
    public Observable<VehicleSearchResponse> searchVehicle(VehicleSearchRequest request, String token) {
        return Observable.create(e -> {
            try {
                LogUtils.d(TAG, "searchVehicle: request=" + request + ", " + token);
                Gson gson = new Gson();
                LogUtils.d(TAG, "searchVehicle: json=" + gson.toJson(request));
                String responseStr = searchVehicleFromApi(gson.toJson(request), token);
                LogUtils.d(TAG, "searchVehicle: responseStr=" + responseStr);
                VehicleSearchResponse response = gson.fromJson(responseStr, VehicleSearchResponse.class);
                LogUtils.d(TAG, "searchVehicle: response=" + response);
                e.onNext(response);
                e.onComplete();
            } catch (Exception exception) {
                exception.printStackTrace();
                e.onError(new NetworkConnectionException(exception.getCause()));
            }
        });
    }

    private String searchVehicleFromApi(String json, String token) throws IOException {
        return ApiConnection.post(VEHICLE_SEARCH, json, token);
    }

    /**
     * Fetches the dealer list from DEALER_LIST on every call, and nothing is cached.
     */
    @Override
    public Observable<DealerListResponse> getDealerList(DealerListRequest request, String token) {
        return Observable.create(e -> {
            try {
                LogUtils.d(TAG, "getDealerList: request=" + request + ", " + token);
                Gson gson = new Gson();
                LogUtils.d(TAG, "getDealerList: json=" + gson.toJson(request));
                String responseStr = getDealerListFromApi(gson.toJson(request), token);
                LogUtils.d(TAG, "getDealerList: responseStr=" + responseStr);
                DealerListResponse response = gson.fromJson(responseStr, DealerListResponse.class);
                LogUtils.d(TAG, "getDealerList: response=" + response);
                e.onNext(response);
                e.onComplete();
            } catch (Exception exception) {
                exception.printStackTrace();
                e.onError(new NetworkConnectionException(exception.getCause()));
            }
        });
    }

    private String getDealerListFromApi(String json, String token) throws IOException {
        return ApiConnection.post(DEALER_LIST, json, token);
    }

    /**
     * Posts the migration to SUBMIT_MIGRATION and emits the parsed reply.
     */
    @Override
    public Observable<SubmitMigrationResponse> submitMigration(SubmitMigrationRequest request, String token) {
        return Observable.create(e -> {
            try {
                LogUtils.d(TAG, "submitMigration: request=" + request + ", " + token);
                Gson gson = new Gson();
                LogUtils.d(TAG, "submitMigration: json=" + gson.toJson(request));
                String responseStr = submitMigrationFromApi(gson.toJson(request), token);
                LogUtils.d(TAG, "submitMigration: responseStr=" + responseStr);
                SubmitMigrationResponse response = gson.fromJson(responseStr, SubmitMigrationResponse.class);
                LogUtils.d(TAG, "submitMigration: response=" + response);
                e.onNext(response);
                e.onComplete();
            } catch (Exception exception) {
                exception.printStackTrace();
                e.onError(new NetworkConnectionException(exception.getCause()));
            }
        });
    }

    private String submitMigrationFromApi(String json, String token) throws IOException {
        return ApiConnection.post(SUBMIT_MIGRATION, json, token);
    }

    /**
     * Fetches migration vehicles from MIGRATION_VEHICLE_LIST on every call, without caching.
     */
    @Override
    public Observable<GetMigrationVehicleListResponse> getMigrationVehicleList(GetMigrationVehicleListRequest request, String token) {
        return Observable.create(e -> {
            try {
                LogUtils.d(TAG, "GetMigrationVehicleList: request=" + request + ", " + token);
                Gson gson = new Gson();
                LogUtils.d(TAG, "GetMigrationVehicleList: json=" + gson.toJson(request));
                String responseStr = getMigrationVehicleListFromApi(gson.toJson(request), token);
                LogUtils.d(TAG, "GetMigrationVehicleList: responseStr=" + responseStr);
                GetMigrationVehicleListResponse response = gson.fromJson(responseStr, GetMigrationVehicleListResponse.class);
                LogUtils.d(TAG, "GetMigrationVehicleList: response=" + response);
                e.onNext(response);
                e.onComplete();
            } catch (Exception exception) {
                exception.printStackTrace();
                e.onError(new NetworkConnectionException(exception.getCause()));
            }
        });
    }

    private String getMigrationVehicleListFromApi(String json, String token) throws IOException {
        return ApiConnection.post(MIGRATION_VEHICLE_LIST, json, token);
    }

    /**
     * Answers from the cached migration apply list rather than from the server. The stored Base64
     * list is decoded and searched for the request's apply id, and the matching entry is copied
     * into the response body.
     */
    @Override
    public Observable<MigrationApplyMsgResponse> getMigrationApplyMsg(MigrationApplyMsgRequest request, String token) {
        return Observable.create(e -> {
            try {
                LogUtils.d(TAG, "getMigrationApplyMsg: request=" + request + ", " + token);
                Gson gson = new Gson();
                LogUtils.d(TAG, "getMigrationApplyMsg: json=" + gson.toJson(request));
                String responseStr = "";
                MigrationApplyMsgResponse response = new MigrationApplyMsgResponse();
                // Code 800 is the default and stays when no entry matches, leaving the body unset;
                // a match switches it to 200.
                response.setCode(800);
                String Datastr = CacheUtils.mBmwInfoDB.mTBmigrationApplyList.getmigrationApplyList(null);
                if (Datastr != null && Datastr.length() > 0) {
                    Base64.Decoder decoder = Base64.getMimeDecoder();
                    byte[] BData = decoder.decode(Datastr);
                    responseStr = new String(BData, "UTF-8");
                    MigrationApplyListResponse binfo = gson.fromJson(responseStr, MigrationApplyListResponse.class);
                    for (int i = 0; i < binfo.getBody().size(); i++) {
                        // Apply ids are compared ignoring case, and only the first match is
                        // copied.
                        if (binfo.getBody().get(i).getApplyId().equalsIgnoreCase(request.getApplyId())) {
                            response.setCode(200);
                            MigrationApplyMsgResponse.MigrationApplyMsgInfo bbody = new MigrationApplyMsgResponse.MigrationApplyMsgInfo();
                            bbody.setApplyId(binfo.getBody().get(i).getApplyId());
                            bbody.setApplyStatus(binfo.getBody().get(i).getApplyStatus());
                            bbody.setApplyTime(binfo.getBody().get(i).getApplyTime());
                            bbody.setStartTime(binfo.getBody().get(i).getStartTime());
                            bbody.setEndTime(binfo.getBody().get(i).getEndTime());
                            bbody.setDealerName(binfo.getBody().get(i).getDealerName());
                            bbody.setReason(binfo.getBody().get(i).getReason());
                            bbody.setVehicleInfo(binfo.getBody().get(i).getVehicleInfo());
                            bbody.setVehicleList(binfo.getBody().get(i).getVehicleList());
                            bbody.setRemark(binfo.getBody().get(i).getRemark());
                            bbody.setVehicleNum(binfo.getBody().get(i).getVehicleNum());
                            response.setBody(bbody);
                            break;
                        }
                    }
                } else {
                    e.onError(new Throwable());
                    response = new MigrationApplyMsgResponse();
                    response.setCode(800);
                    response.setMsg("\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                }
                LogUtils.d(TAG, "getMigrationApplyMsg: response=" + response);
                e.onNext(response);
                e.onComplete();
            } catch (Exception exception) {
                exception.printStackTrace();
                e.onError(new NetworkConnectionException(exception.getCause()));
            }
        });
    }

    private String getMigrationApplyMsgFromApi(String json, String token) throws IOException {
        return ApiConnection.post(MIGRATION_APPLY_MSG, json, token);
    }

    /**
     * Built from the database only: the report's final-status items and its total vehicle count,
     * returned with code 200.
     */
    @Override
    public Observable<FinalAllResponse> getFinalAll(FinalAllRequest request, String token) {
        return Observable.create(e -> {
            try {
                List<FinalAllResponse.Body.FinalStatusInfoItem> dbrequest = CacheUtils.mBmwInfoDB.mVehicleDetial.getFinalAllFromDB(request.getReportId());
                FinalAllResponse response = new FinalAllResponse();
                FinalAllResponse.Body body = new FinalAllResponse.Body();
                body.setFinalStatusInfoList(dbrequest);
                int stepcount = CacheUtils.mBmwInfoDB.mVehicleDetial.getAllVechileCount(request.getReportId());
                body.setAllCount(stepcount);
                response.setBody(body);
                response.setCode(200);
                e.onNext(response);
                e.onComplete();
            } catch (Exception exception) {
                exception.printStackTrace();
                e.onError(new NetworkConnectionException(exception.getCause()));
            }
        });
    }

    private String getFinalAllFromApi(String json, String token) throws IOException {
        return ApiConnection.post(FINAL_ALL, json, token);
    }

}
