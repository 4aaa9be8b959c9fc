/*
 * Synchronises one report's locally cached vehicle records and photos with the server, then
 * refreshes the local cache from the server's latest vehicle list. reallysaveVehicleDetail reads
 * the report's vehicles and not-yet-uploaded pictures from the local database and uploads the
 * pictures grouped by VIN. It drops vehicles whose pictures did not all upload, then hands the
 * rest to SaveVehicleRst, which rewrites and posts each vehicle's detail JSON.
 * getLatestVehicleList then fetches the server list through getVehicleListFromApi, and
 * getNetWorkInfo downloads pictures missing on disk. Progress goes to the shared PbCallback, 0–70
 * for uploads and 70–100 for downloads, and the flow normally ends in
 * submitReportResponseWithStatus, which emits a status response and completes the emitter.
 */
package com.accenture.common.data.net;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.accenture.common.Utils;
import com.accenture.common.data.exception.NetworkConnectionException;
import com.accenture.common.data.executor.JobExecutor;
import com.accenture.common.db.VehicleDetial;
import com.accenture.common.domain.entiry.request.DownloadPicRequest;
import com.accenture.common.domain.entiry.request.SaveVehicleDetailRequest;
import com.accenture.common.domain.entiry.request.UploadPicRequest;
import com.accenture.common.domain.entiry.request.VehicleListRequest;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.SaveVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.SubmitReportResponse;
import com.accenture.common.domain.entiry.response.UploadPicResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.DownloadPicUseCase;
import com.accenture.common.domain.interactor.ReportPicUseCase;
import com.accenture.common.presentation.model.PbCallback;
import java.util.Base64;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.ContextUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.common.presentation.util.NetworkUtils;
import com.accenture.common.rx.MapWithIndex;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncDataApiImpl implements SyncDataApi {
    /**
     * LogUtils.d and android Log.d are both used below; only the LogUtils calls go through this
     * per-tag debug switch, which the static block sets once at class load.
     */
    private static final String TAG = "SyncDataApiImpl";
    static {
        LogUtils.setDebug(TAG, false);
    }

    /**
     * Set by reallysaveVehicleDetail and read from observers that run on JobExecutor threads and
     * on the main thread, so every later step reports progress to the caller's dialog through it.
     */
    private PbCallback callback;
    private String report_id;
    private String token;
    private String failedVin = "";
    boolean success = true;
    /**
     * currentProgress counts vehicle-detail responses handled in SaveVehicleRst, and
     * currentPicProgress counts picture-upload responses; both feed Utils.calculateSyncProcess,
     * and atomics keep the increments consistent across the observer threads.
     */
    private AtomicInteger currentProgress = new AtomicInteger();
    private AtomicInteger currentPicProgress = new AtomicInteger();
    private Timer mtimer;
    /**
     * Number of vehicles with cached detail for the report; it is the progress denominator, the
     * reference for "all vehicles kept" after picture upload, and it picks code 1000 over 800 when
     * a failed sync had nothing to send.
     */
    long totalTaskNum = 0;
    /**
     * Number of unuploaded pictures found for the report, used as the picture denominator when
     * progress is calculated.
     */
    long totalPicNum = 0;
    /**
     * One toast per kind of failure is kept, so repeated failures update that toast's text instead
     * of stacking new toasts.
     */
    Toast uploadPicToast = null;
    Toast uploadVehicleToast ;
    String getReportId;
    /**
     * Becomes true once any vehicle detail is saved, or when no vehicle detail needs saving;
     * getLatestVehicleList only fetches the server list when it is true.
     */
    boolean isNetWork = false;
    /**
     * Cleared when any vehicle-detail save returns a non-OK response; combined with the picture
     * result to decide whether the server list is fetched.
     */
    boolean allVehicleUploadSuccess = true;
    /**
     * Receives the vehicles that getVehicleListFromApi lets through its keyword or type filter,
     * from either the server response or the cached rows.
     */
    List<VehicleListResponse.vehicleDetail> tmp = new ArrayList<VehicleListResponse.vehicleDetail>();
    public static final String VEHICLE_LIST = BaseApi.BaseUrl.API_BASE_URL + "/dcm-audit/app/report/vehicle/query/list";
    /**
     * Size of the download queue built in getNetWorkInfo; it is the denominator for the 70–100
     * download progress.
     */
    int downloadPicTotalNum = 0;

    @Override
    public Observable<SubmitReportResponse> reallysaveVehicleDetail(String report_id, PbCallback cb,String token) {
        // The report id and callback are kept in fields because later steps (getLatestVehicleList,
        // the observers) read them there rather than from parameters. showProgressDlg runs as soon
        // as this method is called, while everything inside create only runs once the returned
        // Observable is subscribed.
        this.report_id = report_id;
        this.callback = cb;
        cb.showProgressDlg();
        return Observable.create(emitter -> {

            callback.setSyncProgress(0);
            // The 0–70 policy is passed down so upload steps only push progress values that
            // Utils.isProgressBarAvailable accepts for this range.
            List<Integer> progressBarPolicy = Utils.generateProgressBarPolicy(0,70);
            // The map is VIN to MIME Base64 vehicle-detail JSON (SaveVehicleRst decodes it). A
            // read error becomes an empty map, so the sync carries on with zero vehicles instead
            // of failing.
            CacheUtils.mBmwInfoDB.mVehicleDetial.getVehicleListByRepordId(report_id)
                    .onErrorResumeNext(v -> Observable.just(new HashMap<>()))
                    .subscribeOn(Schedulers.from(JobExecutor.getInstance()))
                    .observeOn(Schedulers.from(JobExecutor.getInstance())).subscribe(vehiclelist -> {

                        if (vehiclelist != null) {
                            // totalTaskNum is taken from the full map before any vehicle is
                            // dropped, so a smaller map after the picture step means some vehicle
                            // was removed.
                            totalTaskNum = vehiclelist.entrySet().size();

                        }

                        // A failed picture query becomes an empty list, which sends the flow down
                        // the no-picture branch.
                        CacheUtils.mBmwInfoDB.mReportPIC.getReportUnUploadPicByReportID(report_id).onErrorResumeNext(v -> Observable.just(new ArrayList<>()))
                                .subscribeOn(Schedulers.from(JobExecutor.getInstance()))
                                .observeOn(Schedulers.from(JobExecutor.getInstance()))
                                .subscribe(pic_list -> {
                                    //获取到所有图片
                                    totalPicNum = pic_list.size();
                                    // With no pictures pending, vehicle details are saved straight
                                    // away and the picture step counts as fully successful.
                                    if (totalPicNum == 0) {
                                        SaveVehicleRst(vehiclelist, totalPicNum, token, report_id, emitter,progressBarPolicy,true);
                                    } else {
                                        // 获取并统计每个 vin 的对应图片总数量
                                        Map<String, Integer> groupedAmountMap = new HashMap<>();
                                        // The pending list is queried again and flattened, then
                                        // grouped by VIN; each group is collected into a one-entry
                                        // map. For example 3 pictures for VIN A and 2 for VIN B
                                        // give {A:[3 items]} and {B:[2 items]}.
                                        CacheUtils.mBmwInfoDB.mReportPIC.getReportUnUploadPicByReportID(report_id)
                                                .flatMap(list -> Observable.fromIterable(list))
                                                .groupBy(v -> v.getVin())
                                                .flatMapSingle(v -> {
                                                    LogUtils.d(TAG, "reallysaveVehicleDetail() flatMapSingle  called with: vin = " + v.getKey());
                                                    // Collections.singletonMap cannot take new keys, but
                                                    // the ArrayList stored under the one key is mutable,
                                                    // so the accumulator appends each picture to that
                                                    // list.
                                                    return v.collect(() -> Collections.singletonMap(v.getKey(), new ArrayList<UploadPicRequest>()), (m, i) -> m.get(v.getKey()).add(i));
                                                })
                                                .doOnNext(v -> {
                                                    // Before any upload, the picture count of each VIN
                                                    // is stored in groupedAmountMap; successful uploads
                                                    // count it down, and any VIN left above zero is
                                                    // treated as failed.
                                                    for (Map.Entry<String, ArrayList<UploadPicRequest>> entry : v.entrySet()) {
                                                        Log.d(TAG, "reallysaveVehicleDetail() doOnNext called with: vin = " + entry.getKey() + " size = " + entry.getValue().size());
                                                        groupedAmountMap.put(entry.getKey(), entry.getValue().size());
                                                    }
                                                })
                                                .flatMap(v -> {
                                                    // Each collected map holds a single entry, so the
                                                    // loop returns that entry's list on its first pass
                                                    // and the pictures are emitted one by one for
                                                    // upload.
                                                    for (Map.Entry<String, ArrayList<UploadPicRequest>> entry : v.entrySet()) {
                                                        return Observable.fromIterable(entry.getValue());
                                                    }
                                                    return null;
                                                })
                                                .flatMap(task -> new ReportPicUseCase()
                                                        .buildUseCaseObservable(new ReportPicUseCase.Params(task, token))
                                                        .onErrorResumeNext(v -> {
                                                            UploadPicResponse response = new UploadPicResponse();
                                                            Gson gsonfailed = new Gson();
                                                            response.setCode(800);
                                                            response.setBody(gsonfailed.toJson(task));
                                                            return Observable.just(response);
                                                        }))
                                                .compose(MapWithIndex.instance())
                                                .subscribeOn(Schedulers.from(JobExecutor.getInstance()))
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeWith(new DefaultObserver<MapWithIndex.Indexed>() {
                                                    @Override
                                                    public void onNext(MapWithIndex.Indexed indexed) {
                                                        LogUtils.d(TAG, Thread.currentThread().getName() + " reallysaveVehicleDetail subscribeWith  onNext " + System.currentTimeMillis());
                                                        Gson gson = new Gson();
                                                        UploadPicResponse uploadPicResponse = (UploadPicResponse) indexed.value();
                                                        UploadPicRequest uploadPicRequest = gson.fromJson(uploadPicResponse.getBody(), UploadPicRequest.class);
                                                        // getAndIncrement passes the count before this
                                                        // picture, and the vehicle count is read without
                                                        // changing it; progress is shown only when the 0–70
                                                        // policy accepts the value.
                                                        int progress = Utils.calculateSyncProcess(totalPicNum, currentPicProgress.getAndIncrement(), totalTaskNum, currentProgress.get());
                                                        if (Utils.isProgressBarAvailable(progress,progressBarPolicy)){
                                                            callback.setSyncProgress(progress);
                                                        }
                                                        if (uploadPicResponse.isOk()) {
                                                            Log.d(TAG, "reallysaveVehicleDetail subscribeWith uploadPicResponse.isOk()");
                                                            // A successful upload counts its VIN down by one. If
                                                            // VIN A started at 3 and two uploads succeed, 1
                                                            // remains and vehicle A is dropped at completion.
                                                            int value = groupedAmountMap.get(uploadPicRequest.getVin()) - 1;
                                                            groupedAmountMap.put(uploadPicRequest.getVin(),value);
                                                        } else {
                                                            // The failure toast is only shown while the device
                                                            // has a network connection and is posted to the
                                                            // current activity's UI thread; failures while
                                                            // offline only count as failures.
                                                            if (NetworkUtils.isNetworkConnected(ContextUtils.getInstance().getContext())) {
                                                                Constants.getCurrAct().runOnUiThread(()->{
                                                                    if (uploadPicRequest != null){
                                                                        String tip = uploadPicRequest.getVin()+"同步数据失败";
                                                                        if (uploadPicToast == null) {
                                                                            uploadPicToast =  Toast.makeText(Constants.getCurrAct(),tip,Toast.LENGTH_LONG);
                                                                        }else{
                                                                            uploadPicToast.setText(tip);
                                                                        }
                                                                        uploadPicToast.show();
                                                                    }
                                                                });

                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        Log.d(TAG, "reallysaveVehicleDetail onError");
                                                        // Any error that reaches here ends the whole sync:
                                                        // progress jumps to 100 and a failure status is
                                                        // emitted without saving vehicle details.
                                                        callback.setSyncProgress(100);
                                                        submitReportResponseWithStatus(emitter,false);
                                                    }

                                                    @Override
                                                    public void onComplete() {
                                                        Log.d(TAG, "reallysaveVehicleDetail onComplete");
                                                        // 批量更新vehicleDetail变更状态
                                                        removeUploadPicFailedVehicle(vehiclelist, groupedAmountMap);
                                                        boolean uploadPicSuccess = vehiclelist.entrySet().size() == totalTaskNum;
                                                        SaveVehicleRst(vehiclelist, totalPicNum, token, report_id, emitter,progressBarPolicy,uploadPicSuccess);
                                                    }
                                                });
                                    }
                                });
                    });
        });
    }

    @Override
    public Observable<SaveVehicleDetailResponse> saveVehicleDetailJSON(String picrequestjson, String token) {
        // The post runs synchronously inside create, on whatever thread subscribes. An IOException
        // from it is not caught here, so it reaches the subscriber as an error and ends
        // SaveVehicleRst's stream.
        return Observable.create(emitter -> {
            Gson gson = new Gson();
            String jsonstr;
            jsonstr = reallysaveVehicleDetailFromApi(null, picrequestjson, token);
            SaveVehicleDetailResponse data;
            try {
                data = gson.fromJson(jsonstr, SaveVehicleDetailResponse.class);
            } catch (Exception ex) {
                // A response that Gson cannot parse becomes a code 800 response, so the caller
                // sees a failed save rather than an error.
                data = new SaveVehicleDetailResponse();
                data.setCode(800);
            }
            // The body is replaced with the request JSON that was sent, so SaveVehicleRst can read
            // the VIN and report id back out of the response.
            data.setBody(picrequestjson);
            emitter.onNext(data);
            emitter.onComplete();
        });
    }

    private void removeUploadPicFailedVehicle(Map<String, String> needSyncVehicle, Map<String, Integer> groupedAmountMap) {
        // Every VIN whose remaining picture count is above zero is removed; VINs not present in
        // needSyncVehicle are ignored by remove.
        for (Map.Entry<String, Integer> entry : groupedAmountMap.entrySet()) {
            if (entry.getValue() > 0) {
                needSyncVehicle.remove(entry.getKey());
            }
        }
    }

    private String reallysaveVehicleDetailFromApi(String vin, String jsonstr,String token) throws IOException {
        // Posts the JSON with the token and returns the raw response text; the call blocks, which
        // is why callers run it on JobExecutor threads.
        return ApiConnection.post(ReportApiImpl.SAVE_VEHICLE_DETAIL, jsonstr,token);
    }

    private void SaveVehicleRst(Map<String,String> fileList, long picAmount, String token, String report_id,
                                ObservableEmitter<SubmitReportResponse> emitter,List<Integer> progressBarPolicy,boolean allPictureUploadSuccess){
        Gson gson = new Gson();

        // With no vehicle left to save, the sync counts as having reached the server and goes
        // straight to fetching the latest list with success set to true.
        if (fileList.entrySet().size() == 0) {
            callback.setSyncProgress(70);
            isNetWork = true;
            getLatestVehicleList(token, emitter,true,callback);
        } else {
            Observable.fromIterable(fileList.entrySet()).map(v -> {
                        String vin = v.getKey();
                        String jsonstr = v.getValue();
                        byte[] byteContent;
                        // Cached details are MIME Base64; they are decoded and read as UTF-8 JSON
                        // before Gson maps them to a request.
                        byteContent = Base64.getMimeDecoder().decode(jsonstr);
                        jsonstr = new String(byteContent, "UTF-8");
                        LogUtils.d(TAG, "reallyUploadPic() called with: vin = [" +vin+ "], jsonstr = [" +jsonstr+ "]");
                        SaveVehicleDetailRequest t = gson.fromJson(jsonstr, SaveVehicleDetailRequest.class);
                        //设置address默认值，address为非空字段，此项作为显示地址使用,可能为空
                        if (t.getAddress() == null) {
                            t.setAddress("");
                        }
                        // A missing real location clears the location type as well.
                        if (t.getRealLocation() == null){
                            t.setLocationType("");
                        }
                        // Details cached without a report id are sent under the report being
                        // synced.
                        if (t.getReportId() == null) {
                            t.setReportId(report_id);
                        }
                        int picType;
                        // Each picture entry gets the locally stored picture id for its type when
                        // one exists. A fence longer than one character is copied into
                        // realLocation here, but getRLocation2 replaces that value further down.
                        for (int i = 0; i < t.getPicList().size(); i++) {
                            picType = t.getPicList().get(i).getPicType();
                            String picId = CacheUtils.mBmwInfoDB.mReportPIC.getPicIDByPicType(t.getReportId(), picType, vin);
                            if (picId.length() > 0) {
                                t.getPicList().get(i).setPicId(picId);
                            }
                            if (t.getPicList().get(i).getPicFence()!=null && t.getPicList().get(i).getPicFence().length()>1){
                                t.setRealLocation(t.getPicList().get(i).getPicFence());
                            }
                        }
                        // Duplicate scan entries must be removed first, because that step also
                        // brings types at or above 1000 down to their base type before the lookups
                        // below.
                        removeDoubleScanInfo(t);
                        int type;
                        for (int i = 0; i < t.getScanList().size(); i++) {
                            type = t.getScanList().get(i).getType();
                            List<String> list = null;
                            String scanPicId = "";
                            // Scan images are stored under picType type + 1000 (type 2 is looked
                            // up as 1002). In a non-empty result, element 0 is used as the scan
                            // picture and element 2 as the scan time.
                            list = CacheUtils.mBmwInfoDB.mReportPIC.getPicInfoByPicType(t.getReportId(), type + 1000, vin);
                            if (list != null && list.size() > 0) scanPicId = list.get(0);
                            if (scanPicId.length() > 0) {
                                t.getScanList().get(i).setScanPic(list.get(0));
                                t.getScanList().get(i).setScanTime(list.get(2));
                            }
                        }
                        // The real location is worked out from all scan and picture fences, and
                        // the final status is then taken from the local status table when a row
                        // exists.
                        t.setRealLocation(getRLocation2(t));
                        VehicleDetial.VehicleStatus vehicleStatus = CacheUtils.mBmwInfoDB.mVehicleDetial.getVechileFinalStatus(t.getReportId(), t.getVin());
                        if (vehicleStatus != null) {
                            t.setFinalStatus(vehicleStatus.getFinalStatus());
                        }
                        // Every picture entry is marked as uploaded (status 1) before the detail
                        // is sent.
                        for (VehicleListResponse.vehicleDetail.PicInfo info : t.getPicList()) {
                            if (info.getUploadStatus() != 1) {
                                info.setUploadStatus(1);
                            }
                        }
                        // When invoiceForceStatus is 0, every scan entry of type 4 is removed from
                        // the request.
                        if (t.getInvoiceForceStatus() == 0){
                            List<VehicleListResponse.vehicleDetail.ScanInfo> scaninfolist = t.getScanList();
                            scaninfolist.removeIf(info -> info.getType() == 4);
                        }

                        for (int i = 0; i< t.getScanList().size(); i++) {
                            String date = t.getScanList().get(i).getScanContentDate();

                            // A date shorter than 9 characters, other than the literal "null", is
                            // read as yyyyMMdd and rewritten as MM/dd/yyyy HH:mm:ss, so an
                            // eight-digit date gets a 00:00:00 time. A parse failure throws out of
                            // map and ends the stream as an error.
                            if (date!=null && date.length()<9 && !date.equals("null")) {
                                Date mydate = new SimpleDateFormat("yyyyMMdd").parse(date);
                                SimpleDateFormat format=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                                String nowDate=format.format(mydate);
                                t.getScanList().get(i).setScanContentDate(nowDate);
                            }
                        }
                        jsonstr = gson.toJson(t);
                        // A final status of -1 is removed from the JSON text so that field is not
                        // sent.
                        if (t.getFinalStatus() == -1) {
                            jsonstr = jsonstr.replace(",\"finalStatus\":-1","");
                        }
                        jsonstr = jsonstr.replace(",\"address\": \"\"","");
                        // A scanContentDate that holds the literal string "null" is stripped from
                        // the JSON by text replacement.
                        jsonstr = jsonstr.replace(",\"scanContentDate\":\"null\"","");
                        return jsonstr;
                    })
                    .flatMap((o) -> saveVehicleDetailJSON(o,token))
                    .subscribeOn(Schedulers.from(JobExecutor.getInstance()))
                    .observeOn(Schedulers.from(JobExecutor.getInstance()))
                    .subscribeWith(new DefaultObserver<SaveVehicleDetailResponse>() {
                        @Override
                        public void onNext(SaveVehicleDetailResponse saveVehicleDetailResponse) {
                            super.onNext(saveVehicleDetailResponse);
                            try {
                                // The response body is the JSON that was sent, so the VIN and
                                // report id come back from it. The vehicle counter is advanced for
                                // every response, whether or not it is OK.
                                SaveVehicleDetailRequest t = gson.fromJson(saveVehicleDetailResponse.getBody(), SaveVehicleDetailRequest.class);
                                int progress = Utils.calculateSyncProcess(totalPicNum,currentPicProgress.get(),totalTaskNum,currentProgress.getAndIncrement());
                                if (Utils.isProgressBarAvailable(progress, progressBarPolicy)){
                                    callback.setSyncProgress(progress);
                                }
                                // Only an OK save marks the vehicle as synced (status 1) in the
                                // local table and sets isNetWork.
                                if (saveVehicleDetailResponse.isOk()) {
                                    isNetWork = true;
                                    LogUtils.d(TAG, "reallysaveVehicleDetail: <<<<<<< 同步数据成功 >>>>>>>");
                                    CacheUtils.mBmwInfoDB.mVehicleDetial.updateVehicleStatus(t.getReportId(), t.getVin(), 1);
                                } else {
                                    allVehicleUploadSuccess = false;
                                    if (NetworkUtils.isNetworkConnected(ContextUtils.getInstance().getContext())) {
                                        Constants.getCurrAct().runOnUiThread(()->{
                                            if (t != null){
                                                String tip = t.getVin()+"同步数据失败";
                                                if (uploadVehicleToast == null) {
                                                    uploadVehicleToast =  Toast.makeText(Constants.getCurrAct(),tip,Toast.LENGTH_LONG);
                                                }else{
                                                    uploadVehicleToast.setText(tip);
                                                }
                                                uploadVehicleToast.show();
                                            }
                                        });
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            // needSyncFirst is set whenever the number of handled responses
                            // differs from totalTaskNum. For example, if 5 vehicles were counted
                            // but one was dropped after its pictures failed, 4 responses leave it
                            // true.
                            Constants.needSyncFirst = currentProgress.get() != totalTaskNum;
                            callback.setSyncProgress(70);
                            // The server list is fetched only if both the picture step and every
                            // vehicle save succeeded; otherwise getLatestVehicleList emits a
                            // failure.
                            getLatestVehicleList(token, emitter,allPictureUploadSuccess && allVehicleUploadSuccess,callback);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            Log.d(TAG, "SaveVehicleRst onError" + e.toString());
                            Constants.needSyncFirst = currentProgress.get() != totalTaskNum;
                            callback.setSyncProgress(100);
                            // After an error the list fetch is attempted with success false, which
                            // always ends in a failure status.
                            getLatestVehicleList(token, emitter,false,callback);

                        }
                    });
        }
    }

    private void getLatestVehicleList(String token, ObservableEmitter<SubmitReportResponse> emitter,boolean success,PbCallback callback) {

        // Both flags are required: isNetWork shows something reached the server, and success shows
        // nothing failed. On that path the report's saved picture rows are deleted locally and the
        // server's list for the report is requested.
        if (isNetWork && success) {
            CacheUtils.mBmwInfoDB.mReportPIC.deleteReportPicAllSaved(report_id);
            VehicleListRequest request = new VehicleListRequest();
            request.setReportId(report_id);
            getNetWorkInfo("", new Gson(), request, token, emitter,success,callback);
        } else {
            callback.setSyncProgress(100);
            submitReportResponseWithStatus(emitter,false);
        }
    }

    /**
     * Success gives code 200. A failure gives code 1000 when totalTaskNum is 0 (no vehicle was
     * found to sync) and 800 otherwise; either way one response is emitted and the emitter
     * completes.
     */
    private void submitReportResponseWithStatus(ObservableEmitter emitter, boolean success){
        SubmitReportResponse submitReportResponse = new SubmitReportResponse();
        if (success) {
            submitReportResponse.setCode(200);
            submitReportResponse.setMsg("同步数据完成");
        }else{
            // 未同步任何数据时，返回“无需要同步” 消息异常通知
            if (totalTaskNum == 0){
                submitReportResponse.setCode(1000);
                submitReportResponse.setMsg("无需要同步错误");
            }else{
                submitReportResponse.setCode(800);
                submitReportResponse.setMsg("同步数据错误");
            }
        }
        emitter.onNext(submitReportResponse);

        emitter.onComplete();
    }

    // 汇总扫描与拍照的围栏信息，得出实际位置
    public static String getRLocation2(SaveVehicleDetailRequest query){
        // Distinct fences are collected from scans of type 0 or 1000 and from pictures of type
        // below 8, skipping null and "-". A scan fence of "?" or "不在圈" also sets the location
        // type, and the last such scan wins.
        Set<String> locationSet = new HashSet<String>();
        String loction ="-";
        query.getScanList().forEach(scan -> {
            if(scan.getType() == 0 || scan.getType() == 1000)
                if(scan.getScanFence() != null && !"-".equals(scan.getScanFence())) { locationSet.add(scan.getScanFence());
                    if (scan.getScanFence().equalsIgnoreCase("?") || scan.getScanFence().equalsIgnoreCase("不在圈")) {
                        query.setLocationType(scan.getScanFence());
                    }
                }

        });
        query.getPicList().forEach(pic -> {
            if(pic.getPicType() < 8  && pic.getPicFence() != null && !"-".equals(pic.getPicFence())) {
                locationSet.add(pic.getPicFence());}
        });
        // No fences gives "-", and only "?" gives "?". Any "不在圈" wins. Otherwise "?" is dropped:
        // one remaining fence is returned, and two or more distinct fences give "不在圈". For example
        // {A, ?} gives A, and {A, B} gives 不在圈.
        if (locationSet.size() == 0){
            loction = "-";
        }else if (locationSet.size() == 1 && locationSet.contains("?")) {
            loction = "?";
        } else if (locationSet.contains("不在圈")) {
            loction = "不在圈";
        } else {
            locationSet.remove("?");
            if (locationSet.size() == 1) {
                loction = locationSet.iterator().next();
            }else{
                loction = "不在圈";
            }
        }
        return loction;
    }


    public static List<VehicleListResponse.vehicleDetail.ScanInfo> removeDuplicate(List<VehicleListResponse.vehicleDetail.ScanInfo> list) {
        // Keeps the first occurrence of each entry, comparing with contains (and so equals), in
        // the original order; the check is quadratic in the list size.
        List<VehicleListResponse.vehicleDetail.ScanInfo> tempList = new ArrayList<VehicleListResponse.vehicleDetail.ScanInfo>();
        for(int i=0;i<list.size();i++){
            if(!tempList.contains(list.get(i))){
                tempList.add(list.get(i));
            }
        }
        return tempList;
    }

    private void removeDoubleScanInfo(SaveVehicleDetailRequest t) {
        List<VehicleListResponse.vehicleDetail.ScanInfo> scaninfolist = t.getScanList();
        if (scaninfolist == null || scaninfolist.size() == 0) return;
        int type0, type1;
        // Walks from the end: for each entry, every earlier entry with the same base type is
        // flagged, so the last entry of each type survives. Types of 1000 or more are reduced by
        // 1000 in place as they are read. For example types [2, 1002, 3] become [2, 2, 3], and the
        // first 2 is flagged.
        for (int i = scaninfolist.size() - 1; i >= 0; i--) {
            type0 = scaninfolist.get(i).getType();
            if (type0 >= 1000) {
                type0 -= 1000;
                scaninfolist.get(i).setType(type0);
            }
            for (int j = 0; j < i; j++) {
                type1 = scaninfolist.get(j).getType();
                if (type1 >= 1000) {
                    type1 -= 1000;
                    scaninfolist.get(j).setType(type1);
                }
                if (type0 == type1) scaninfolist.get(j).setMustdelete(true);
            }
        }
        // Flagged entries are removed from the end backwards, so removing one does not shift the
        // indexes still to be visited.
        for (int i = scaninfolist.size() - 1; i >= 0; i--) {
            if (scaninfolist.get(i).isMustdelete()) {
                scaninfolist.remove(i);
            }
        }
    }


    private Observable<JSONObject> getVehicleListFromApi(VehicleListRequest req, String token) throws IOException {
        return Observable.create(subscriber -> {
            Gson gson = new Gson();
            byte[] byteContent;
            Base64.Decoder decoder = Base64.getMimeDecoder();
            String keywords = req.getKeywords();
            int type = req.getType();
            String str = gson.toJson(req);
            JSONObject jobj;
            // The post sits outside the try, so an IOException from it reaches the subscriber as
            // an error and does not trigger the cache fallback.
            String responseStr = ApiConnection.post(VEHICLE_LIST, str,token);
            try {
                jobj = new JSONObject(responseStr);
                JSONArray ja = jobj.optJSONArray("body");
                if (ja != null) {
                    for (int i = 0; i < ja.length(); i++) {
                        VehicleListResponse.vehicleDetail vehicle = new VehicleListResponse.vehicleDetail();
                        JSONObject jvehicle = new JSONObject(ja.get(i).toString());
                        vehicle = gson.fromJson(ja.get(i).toString(), VehicleListResponse.vehicleDetail.class);
                        String location = vehicle.getRealLocation();
                        // An empty or missing real location is stored as "-", and key RFIDs are
                        // written to the local table for every vehicle, whichever filter applies.
                        if (location==null ||location.length() == 0) vehicle.setRealLocation("-");
                        CacheUtils.mBmwInfoDB.mKeyRfid.insertKeyRFID(req.getReportId(), vehicle.getVin(), vehicle.getDocRfid(), vehicle.getKeyRfids());
                        // The filter order is: a non-empty keyword keeps VINs that contain it;
                        // otherwise type 1 keeps finished vehicles (doneStatus 1), any other
                        // non-zero type keeps all, and type 0 keeps unfinished ones (doneStatus
                        // 0).
                        if (keywords != null && keywords.length() != 0) {
                            if (vehicle.getVin().indexOf(keywords) >= 0) tmp.add(vehicle);
                        } else if (type != 0) {
                            switch (type) {
                                case 1:
                                    if (vehicle.getDoneStatus() == 1) tmp.add(vehicle);
                                    break;
                                default:
                                    tmp.add(vehicle);
                                    break;
                            }
                        } else {
                            if (vehicle.getDoneStatus() == 0) tmp.add(vehicle);
                        }
                    }
                    // The whole response object is emitted, not the filtered list, so
                    // getNetWorkInfo reparses the body array itself.
                    subscriber.onNext(jobj);
                    subscriber.onComplete();
                } else {
                    // A response without a "body" array is reported as an error rather than as an
                    // empty list.
                    subscriber.onError(new Error("JSONArray empty"));
                }

            } catch (Exception ex) {
                // 解析失败时改用本地缓存的车辆数据
                Cursor cur = CacheUtils.mBmwInfoDB.mVehicleDetial.getReportVechileDetialData(req.getReportId());
                // When the response cannot be parsed, the report's cached vehicle rows are decoded
                // from Base64, merged through getVehcileData and put through the same filter. With
                // no cached rows the failure becomes a NetworkConnectionException.
                if (cur != null && cur.getCount() > 0) {
                    for (int i = 0; i < cur.getCount(); i++) {
                        VehicleListResponse.vehicleDetail vehicle;
                        responseStr = cur.getString(cur.getColumnIndex("vehicle_detial"));
                        if(responseStr!=null &&responseStr.length()>0 ){
                            byteContent = decoder.decode(responseStr);
                            responseStr = new String(byteContent, "UTF-8");
                            vehicle = getVehcileData(responseStr, req.getReportId());

                            if (keywords != null && keywords.length() != 0) {
                                if (vehicle.getVin().indexOf(keywords) >= 0) tmp.add(vehicle);
                            } else if (type != 0) {
                                switch (type) {
                                    case 1:
                                        if (vehicle.getDoneStatus() == 1) tmp.add(vehicle);
                                        break;
                                    default:
                                        tmp.add(vehicle);
                                        break;
                                }
                            } else {
                                if (vehicle.getDoneStatus() == 0) tmp.add(vehicle);
                            }
                        }
                        cur.moveToNext();
                    }
                    cur.close();
                    subscriber.onNext(null);
                    subscriber.onComplete();
                } else subscriber.onError(new NetworkConnectionException(ex.getCause()));
            }
        });
    }


    private VehicleListResponse getNetWorkInfo(String responseStr,
                                               Gson gson,
                                               VehicleListRequest req, String token,ObservableEmitter<SubmitReportResponse> emitter,boolean isSuccess,PbCallback callback) {
        String keywords;
        int type;
        try {
            keywords = req.getKeywords();
            type = req.getType();
            VehicleListResponse vlr= new VehicleListResponse();
            Base64.Decoder decoder = Base64.getMimeDecoder();
            // On a fully successful upload, the database's success handling for the report runs
            // before the server list is processed.
            if (isSuccess){
                // 成功流程后调用此成功处理方法
                CacheUtils.mBmwInfoDB.syncSuccessProc(report_id);
            }
            // Downloads report their progress within the 70–100 range using their own policy.
            List<Integer> progressBarPolicy = Utils.generateProgressBarPolicy(70,100);
            getVehicleListFromApi(req,token).flatMap((jobj) -> {
                List<DownloadPicRequest> nList = new ArrayList<>();
                if (jobj != null) {
                    JSONArray ja = jobj.optJSONArray("body");
                    for (int i = 0; i < ja.length(); i++) {
                        VehicleListResponse.vehicleDetail vehicle = new VehicleListResponse.vehicleDetail();

                        JSONObject jvehicle = new JSONObject(ja.get(i).toString());
                        vehicle = gson.fromJson(ja.get(i).toString(), VehicleListResponse.vehicleDetail.class);

                        String location = vehicle.getRealLocation();
                        if (location==null ||location.length() == 0) vehicle.setRealLocation("-");
                        VehicleDetial.VehicleStatus vehicleStatus = CacheUtils.mBmwInfoDB.mVehicleDetial.getVechileFinalStatus(req.getReportId(), vehicle.getVin());
                        boolean isModified = false;
                        // A vehicle counts as modified when the locally stored final status
                        // differs from the server's value.
                        if ((vehicleStatus != null)
                                && (vehicleStatus.getFinalStatus() != vehicle.getFinalStatus())) isModified = true;

                        if (ja.length() > 0) {
                            // Downloads are queued only for an unmodified vehicle whose
                            // insertVechileDetialData call returns something other than 1. In
                            // every other case the cached detail is decoded and merged through
                            // getVehcileData instead.
                            if (!isModified && CacheUtils.mBmwInfoDB.mVehicleDetial.insertVechileDetialData(0,0, vehicle.getFinalStatus(), vehicle.getDoneStatus(), req.getReportId(), vehicle.getVin(), vehicle.getRealLocation()==null?"":vehicle.getRealLocation(), jvehicle.toString()) != 1) {
                                nList.addAll(CheckReportPhone(req.getReportId(), vehicle));
                            } else {
                                List<String> data = CacheUtils.mBmwInfoDB.mVehicleDetial.getVechileDetialData(req.getReportId(), vehicle.getVin());
                                if (data != null && data.size() > 0) {
                                    byte[] byteContent = decoder.decode(data.get(1));
                                    getVehcileData(new String(byteContent, "UTF-8"), req.getReportId());
                                }
                            }
                        }

                    }
                }
                // The queue size is recorded before any download starts, so onNext always has its
                // denominator.
                downloadPicTotalNum = nList.size();
                return Observable.fromIterable(nList);
            }).flatMap(v -> {


                DownloadPicUseCase.Params params = DownloadPicUseCase.Params.forDownload(v, token);
                return new DownloadPicUseCase().buildUseCaseObservable(params)
                        .onErrorResumeNext(v1 -> {
                            // A failed download is skipped so the stream carries on.
                            return Observable.empty();
                        });
            }).compose(MapWithIndex.instance())
                    .subscribeOn(Schedulers.from(JobExecutor.getInstance()))
                    .observeOn(Schedulers.from(JobExecutor.getInstance()))
                    .subscribeWith(new DefaultObserver<MapWithIndex.Indexed<Bitmap>>() {
                        @Override
                        public void onNext(MapWithIndex.Indexed<Bitmap> object) {
                            super.onNext(object);
                            // Download progress comes from the item's index over
                            // downloadPicTotalNum and is shown only when the 70–100 policy accepts
                            // the value.
                            int progress = Utils.calculateSyncDownloadPicProcess(downloadPicTotalNum,(int)object.index());
                            if (Utils.isProgressBarAvailable(progress,progressBarPolicy)){
                                callback.setSyncProgress(progress);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            callback.setSyncProgress(100);
                            // Errors and normal completion both end with progress at 100 and the
                            // same status, so the final result depends on isSuccess and not on the
                            // downloads.
                            submitReportResponseWithStatus(emitter,isSuccess);
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            // 向服务器查询最新数据后，告知结果
                            callback.setSyncProgress(100);
                            submitReportResponseWithStatus(emitter,isSuccess);
                        }
                    });


        } catch (Exception ex) {
            // Exceptions thrown while the stream is being set up are only printed. The method
            // always returns null, so results reach the caller only through the emitter.
            ex.printStackTrace();
        }
        return null;
    }


    private VehicleListResponse.vehicleDetail getVehcileData(String responseStr, String reportid) throws UnsupportedEncodingException {
        VehicleListResponse.vehicleDetail vehicle;
        Gson gson = new Gson();
        Base64.Decoder decoder = Base64.getMimeDecoder();
        byte[] byteContent;
        vehicle = new VehicleListResponse.vehicleDetail();

        // The given JSON is the base; the locally cached detail, stored as Base64 in element 1,
        // overrides the vehicle, document and key status, location, final, done status and
        // location type.
        vehicle = gson.fromJson(responseStr, VehicleListResponse.vehicleDetail.class);
        if (vehicle.getRealLocation() == null) vehicle.setRealLocation("-");
        List<String> data = CacheUtils.mBmwInfoDB.mVehicleDetial.getVechileDetialData(reportid, vehicle.getVin());
        if (data != null && data.size() > 0) {
            byteContent = decoder.decode(data.get(1));
            responseStr = new String(byteContent, "UTF-8");
            VehicleListResponse.vehicleDetail vehicle1 = gson.fromJson(responseStr, VehicleListResponse.vehicleDetail.class);
            vehicle.setVehicleStatus(vehicle1.getVehicleStatus());
            vehicle.setDocStatus(vehicle1.getDocStatus());
            vehicle.setKeyStatus(vehicle1.getKeyStatus());
            vehicle.setRealLocation(vehicle1.getRealLocation());
            vehicle.setFinalStatus(vehicle1.getFinalStatus());
            vehicle.setDoneStatus(vehicle1.getDoneStatus());
            vehicle.setLocationType(vehicle1.getLocationType());

        }
        VehicleDetial.VehicleStatus statusInfo = CacheUtils.mBmwInfoDB.mVehicleDetial.getVechileFinalStatus(reportid, vehicle.getVin());
        // The status table then has the last word: its final status applies when it is above -2,
        // and its done status always applies.
        if (statusInfo.getFinalStatus() > -2) vehicle.setFinalStatus(statusInfo.getFinalStatus());
        vehicle.setDoneStatus(statusInfo.getDoneStatus());
        return vehicle;
    }



    private List<DownloadPicRequest> CheckReportPhone(String reportID, VehicleListResponse.vehicleDetail v) {
        List<DownloadPicRequest> nList = new ArrayList<>();
        DownloadPicRequest newPic;
        // Photo entries become download requests with scanStatus -1 and no scan content. Scan
        // entries use type + 1000, the same picType used when scan images are looked up before
        // upload.
        Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> picMap = v.getPicMap();

        if (picMap != null) {
            LogUtils.d(TAG, "CheckReportPhone: PicInfo>>>>>>>>>>" + picMap.toString());
            for (Map.Entry<Integer, VehicleListResponse.vehicleDetail.PicInfo> entry : picMap.entrySet()) {

                VehicleListResponse.vehicleDetail.PicInfo value = entry.getValue();
                newPic = CheckReportPhoneBypicId(v.getVin(), reportID, value.getPicType(), value.getPicId(), -1, null, value.getPicFence(),value.getUploadTime());

                if (newPic != null) nList.add(newPic);
            }
        }

        Map<Integer, VehicleListResponse.vehicleDetail.ScanInfo> scanMap = v.getScanMap();
        if (scanMap != null) {
            LogUtils.d(TAG, "CheckReportPhone: sacninfo>>>>>>>>>>" + scanMap.toString());
            for (Map.Entry<Integer, VehicleListResponse.vehicleDetail.ScanInfo> entry : scanMap.entrySet()) {
                VehicleListResponse.vehicleDetail.ScanInfo value = entry.getValue();
                newPic = CheckReportPhoneBypicId(v.getVin(), reportID, value.getType() + 1000, value.getScanPic(), value.getScanStatus(), value.getScanContent(), value.getScanFence(),value.getScanTime());

                if (newPic != null) nList.add(newPic);

            }
        }

        return nList;
    }

    private DownloadPicRequest CheckReportPhoneBypicId(String vin, String reportID, int picType, String picId, int scanStatus, String scanContent, String scanFence, String scanTime) {

        String picNameByPicIDOrType ;
        // Entries without a picture id are skipped. A download is queued when no local file name
        // is recorded for the id or when that file is not on disk.
        if (picId == null) return null;
        picNameByPicIDOrType = CacheUtils.mBmwInfoDB.mReportPIC.getPicNameByPicIDOrType(picId);
        if (picNameByPicIDOrType == null || picNameByPicIDOrType.length() == 0 || !fileIsExists(picNameByPicIDOrType) ) {
            DownloadPicRequest newPic = new DownloadPicRequest();
            newPic.setPicId(picId);
            newPic.setPic_type(picType);
            newPic.setReport_id(reportID);
            newPic.setVin(vin);
            newPic.setScanStatus(scanStatus);
            newPic.setScanFence(scanFence);
            newPic.setScanContent(scanContent);
            newPic.setScanTime(scanTime);

            return newPic;
        }
        return null;
    }


    /**
     * 判断文件是否存在
     */
    public boolean fileIsExists(String strFile)
    {
        try
        {
            // Any exception while building or checking the File counts as "not found", which makes
            // the caller queue the picture for download.
            File f=new File(strFile);
            if(!f.exists())
            {
                return false;
            }
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

}
