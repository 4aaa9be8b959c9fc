/*
 * Answers a key scan from local data instead of the network. The RFID in the request is looked up
 * in the local key table to find a VIN; when the request's invoice flag is 1, the request's own
 * VIN is used instead. A vehicle detail saved for the report and that VIN then decides the result:
 * code 200 with the VIN, or code 800 with an empty VIN. A helper that can post to the vehicle
 * detail endpoint is also defined here.
 */
package com.accenture.common.data.net;

import com.accenture.common.data.exception.NetworkConnectionException;
import com.accenture.common.domain.entiry.request.ScanKeyRequest;
import com.accenture.common.domain.entiry.response.ScanKeyResponse;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.io.IOException;
import java.util.List;

/**
 * ScanKeyApi 具体的接口。
 *
 */
public class ScanKeyApiImpl implements ScanKeyApi {
    /**
     * Tag passed to every LogUtils call in this class.
     */
    private static final String TAG = "ScanKeyApiImpl";
    static {
        LogUtils.setDebug(TAG, false);
    }

    //取vehicle VIN 根据RFID
    public static final String SCAN_KEY = BaseUrl.API_BASE_URL + "/dcm-audit/app/report/vehicle/detail";

    @Override
    public Observable<ScanKeyResponse> scanKey(ScanKeyRequest request, String accesstoken) {
        return Observable.create(new ObservableOnSubscribe<ScanKeyResponse>() {
            @Override
            public void subscribe(ObservableEmitter<ScanKeyResponse> emitter) {
                try {
                    // Only the RFID is logged, not the whole request.
                    LogUtils.d(TAG, "scanKey: request=" + request.getRfid());
                    Gson gson = new Gson();
                    //mock时使用，从本地数据生成结果
                    ScanKeyResponse response = new ScanKeyResponse();

                    //判断是否有此rfid号
                    String vin = CacheUtils.mBmwInfoDB.mKeyRfid.getKeyRfid(request.getRfid());
                    // With invoiceFlag 1 the request VIN replaces the RFID lookup result, even
                    // when that lookup found a VIN.
                    if (request.getInvoiceFlag() == 1){
                        vin = request.getVin();
                    }
                    // The saved detail is looked up by report id and the chosen VIN, which can
                    // still be null here.
                    List<String> SavedData = CacheUtils.mBmwInfoDB.mVehicleDetial.getVechileDetialData(request.getReportId(),vin);
                    // Success needs both saved detail and a non-empty VIN; for example, saved
                    // detail with an empty VIN still gives code 800.
                    if (SavedData != null && SavedData.size() != 0){
                        if (vin != null && vin.length()>0) {
                            response.setBody(new ScanKeyResponse.Body());
                            response.getBody().setVin(vin);
                            // The response is built locally, so code 200 and SUCCESS mean a local
                            // match, not a server reply.
                            response.setCode(200);
                            response.setMsg("SUCCESS");
                        }else {
                            response.setBody(new ScanKeyResponse.Body());
                            response.getBody().setVin("");
                            response.setCode(800);
                            response.setMsg("搜索无结果");
                        }

                    }else {
                        // Code 800 with an empty VIN is returned when no detail is saved for the
                        // report and VIN.
                        response.setBody(new ScanKeyResponse.Body());
                        response.getBody().setVin("");
                        response.setCode(800);
                        response.setMsg("搜索无结果");
                    }

                    LogUtils.d(TAG, "scanKey: response=" + response);

                    emitter.onNext(response);
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Database errors are wrapped around e.getCause(), so the new exception's
                    // cause can be null.
                    emitter.onError(new NetworkConnectionException(e.getCause()));
                }
            }
        });
    }

    /**
     * Posts JSON to the vehicle detail endpoint with the token and returns the raw reply.
     */
    private String scanKeyFromApi(String reqStr,String Accesstoken) throws IOException {
        String response = "";

        response = ApiConnection.post(SCAN_KEY, reqStr,Accesstoken);

        return response;
    }


}
