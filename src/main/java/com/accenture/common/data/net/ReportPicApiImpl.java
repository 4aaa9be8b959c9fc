/*
 * Uploads a picture file to the server and mirrors the result into the local database held by
 * CacheUtils. The single method posts the file, reads the returned picture id from the response
 * body, writes that id onto the caller's request, and replaces the response body with the request
 * serialized as JSON. On a successful response it either updates an existing picture record or
 * inserts a new one. After an insert it also patches the locally saved vehicle detail so the
 * matching picture or scan entry carries the new id. Every failure reaches the subscriber as a
 * NetworkConnectionException.
 */
package com.accenture.common.data.net;

import com.accenture.common.data.exception.NetworkConnectionException;
import com.accenture.common.domain.entiry.request.SaveVehicleDetailRequest;
import com.accenture.common.domain.entiry.request.UploadPicRequest;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.UploadPicResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import java.util.Base64;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * ReportPicApi 具体的实现。
 *
 */
public class ReportPicApiImpl implements ReportPicApi {
    /**
     * Tag passed to every LogUtils call in this class.
     */
    private static final String TAG = "ReportApiImpl";

    static {
        // Runs once, when the class loads and before any upload, passing false for this tag to
        // LogUtils.setDebug.
        LogUtils.setDebug(TAG, false);
    }

    @Override
    public Observable<UploadPicResponse> uploadPic(UploadPicRequest request, String Accesstoken) {

        // Nothing is sent until subscription, and each subscription posts the file again and
        // repeats the database writes.
        return Observable.create(new ObservableOnSubscribe<UploadPicResponse>() {

            @Override
            public void subscribe(ObservableEmitter<UploadPicResponse> emitter) {
                try {
                    Gson gson = new Gson();
                    // The upload URL constant belongs to ReportApiImpl; the file is read from the
                    // request's local path.
                    String responseStr = ApiConnection.postFile(ReportApiImpl.UPLOAD_PIC,request.getPath(),Accesstoken);
                    UploadPicResponse response = gson.fromJson(responseStr, UploadPicResponse.class);
                    //图片更新为已上传状态, 创建文件再改数据，但检查到文件已存在则直接改数据。
                    String PicId = response.getBody();
                    // Mutates the caller's request object, so after subscription it holds the
                    // server-assigned picture id.
                    request.setPic_id(PicId);
                    // The id was read on the previous line, before this overwrite, so subscribers
                    // receive the request JSON in the body instead of the raw id.
                    response.setBody(gson.toJson(request));
                    LogUtils.d(TAG, "uploadPic: response=" + response);
                    // The local database is touched only when the server reports success;
                    // otherwise nothing is written.
                    if (response.isOk()) {
                        //判断是否已存在车辆图片记录
                        boolean isExist = CacheUtils.mBmwInfoDB.mReportPIC.isPicInfoExists(request.getReportid(),request.getPic_type(),request.getVin());

                        // The match is keyed by report id, picture type and VIN; the update sets
                        // status 1 and the new id but keeps the stored path.
                        if (isExist){ //如果存在，只更新状态和pic_id，图片路径保留原来的
                            CacheUtils.mBmwInfoDB.mReportPIC.updateReportPic(request.getVin(),1,PicId,request.getReportid()
                                    ,request.getPic_type(),request.getCreate_time());
                        }else{
                            Date currentTime = new Date();
                            // A new formatter is built on each call because SimpleDateFormat
                            // instances are not thread-safe; the pattern gives month/day/year with
                            // a 24-hour clock.
                            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.CHINA);
                            String dateString = formatter.format(currentTime);
                            // The new row is written with status 1, the server id, the local
                            // timestamp, the current operator id and the request's path and scan
                            // fields.
                            CacheUtils.mBmwInfoDB.mReportPIC.insertReportPic(request.getReportid(), request.getVin()
                                    , 1, request.getPic_id()
                                    , request.getPic_type(), dateString
                                    , request.getPic_fence(), Constants.Curroperater_ID
                                    , request.getCreate_time(), ""
                                    , 0, 1, request.getPath(),request.getScanStatus(),request.getScanContent(),request.getScanContentDate());

                            // The MIME decoder tolerates line breaks inside the stored Base64
                            // text.
                            Base64.Decoder decoder = Base64.getMimeDecoder();
                            List<String> vechileDetial = CacheUtils.mBmwInfoDB.mVehicleDetial.getVechileDetialData(request.getReportid(),request.getVin());
                            // Element 1 of the saved detail list holds the Base64-encoded vehicle
                            // detail JSON, which is decoded as UTF-8.
                            if (vechileDetial != null && vechileDetial.size() > 0) {
                                String info = vechileDetial.get(1);
                                byte[] decodedBytes = decoder.decode(info);
                                String decodedData = new String(decodedBytes, "UTF-8");
                                SaveVehicleDetailRequest saveVehicleDetailRequest = gson.fromJson(decodedData, SaveVehicleDetailRequest.class);
                                // Types of 1000 and above address scan entries offset by 1000, so
                                // pic_type 1003 matches the scan entry of type 3; lower types
                                // match picture entries directly.
                                if(request.getPic_type()>=1000){
                                    // Only the first match is changed; with no match the detail is
                                    // still written back unchanged.
                                    VehicleListResponse.vehicleDetail.ScanInfo scanInfo = saveVehicleDetailRequest.getScanList().stream().filter(it -> it.getType() == (request.getPic_type()-1000)).findFirst().orElse(null);
                                    if(scanInfo!=null){
                                        scanInfo.setScanPic(PicId);
                                    }
                                }else {
                                    VehicleListResponse.vehicleDetail.PicInfo picInfo = saveVehicleDetailRequest.getPicList().stream().filter(it -> it.getPicType() == (request.getPic_type())).findFirst().orElse(null);
                                    if (picInfo!=null){
                                        picInfo.setPicId(PicId);
                                    }
                                }
                                // The patched detail is written back as plain Gson JSON through
                                // updateVehicleStatus.
                                CacheUtils.mBmwInfoDB.mVehicleDetial.updateVehicleStatus(request.getVin(), request.getReportid(), gson.toJson(saveVehicleDetailRequest));

                            }

                        }

                        // The same rewritten response is emitted whether the record was updated or
                        // inserted.
                        emitter.onNext(response);
                        emitter.onComplete();
                    } else {
                        // A response that is not OK fails with an exception that has no cause.
                        emitter.onError(new NetworkConnectionException());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse and database errors end up here too, and the new exception wraps
                    // e.getCause(), not e itself.
                    emitter.onError(new NetworkConnectionException(e.getCause()));
                }
            }
        });
    }

}
