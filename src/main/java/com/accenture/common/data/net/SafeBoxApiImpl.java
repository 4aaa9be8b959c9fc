/*
 * Sends the safe-box requests to the cloud service: scan-to-open, opening the door, polling door
 * status, listing RFID tags, and reading or binding document and key RFID cards. Each public
 * method wraps one request in a cold Observable. On subscribe it serializes the request with Gson
 * and hands the JSON and access token to a private helper, which posts it to a fixed endpoint
 * through ApiConnection.post. It then parses the reply into the matching response type and emits
 * that single item before completing. The class keeps no state apart from constant URLs and the
 * log tag, and its methods can be called in any order.
 */
package com.accenture.common.data.net;

import com.accenture.common.data.exception.NetworkConnectionException;
import com.accenture.common.domain.entiry.request.BindDocRfidRequest;
import com.accenture.common.domain.entiry.request.BindKeyRfidRequest;
import com.accenture.common.domain.entiry.request.GetDocRfidDetailRequest;
import com.accenture.common.domain.entiry.request.GetKeyRfidDetailRequest;
import com.accenture.common.domain.entiry.request.GetRfidListRequest;
import com.accenture.common.domain.entiry.request.OpenByQrRequest;
import com.accenture.common.domain.entiry.request.OpenSafeBoxDoorRequest;
import com.accenture.common.domain.entiry.request.PollingDoorStatusRequest;
import com.accenture.common.domain.entiry.response.BindDocRfidResponse;
import com.accenture.common.domain.entiry.response.BindKeyRfidResponse;
import com.accenture.common.domain.entiry.response.GetDocRfidDetailResponse;
import com.accenture.common.domain.entiry.response.GetKeyRfidDetailResponse;
import com.accenture.common.domain.entiry.response.GetRfidListResponse;
import com.accenture.common.domain.entiry.response.OpenByQrResponse;
import com.accenture.common.domain.entiry.response.OpenSafeBoxDoorResponse;
import com.accenture.common.domain.entiry.response.PollingDoorStatusResponse;
import com.accenture.common.presentation.util.LogUtils;
import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.io.IOException;

/**
 * SafeBoxApi 具体的接口。
 *
 */
public class SafeBoxApiImpl implements SafeBoxApi {
    /**
     * Tag passed to every LogUtils call in this class.
     */
    private static final String TAG = "SafeBoxApiImpl";
    static {
        // Runs once at class load and passes false for this tag to LogUtils.setDebug.
        LogUtils.setDebug(TAG, false);
    }
    // 扫码开锁接口。
    public static final String OPEN_QR = BaseUrl.API_BASE_URL + "/dcm-audit/app/safeBox/open/qr";

    /**
     * Scan-to-open is the only call here that checks for a null reply before parsing.
     */
    @Override
    public Observable<OpenByQrResponse> openByQr(OpenByQrRequest request, String Accesstoken) {
        // The post runs in subscribe, on whichever thread the subscriber arranges, and is repeated
        // for every subscription.
        return Observable.create(new ObservableOnSubscribe<OpenByQrResponse>() {
            @Override
            public void subscribe(ObservableEmitter<OpenByQrResponse> emitter) {
                try {
                    LogUtils.d(TAG, "openByQr: request=" + request);
                    Gson gson = new Gson();
                    String reqStr = gson.toJson(request);

                    // The request JSON is built once and reused for the post.
                    String responseStr = getOpenQrFromApi(reqStr,Accesstoken);
                    // A null reply is reported as a NetworkConnectionException with no cause
                    // instead of being handed to Gson.
                    if (responseStr != null) {
                        OpenByQrResponse response2 = gson.fromJson(responseStr, OpenByQrResponse.class);
                        LogUtils.d(TAG, "openByQr: response=" + response2);

                        emitter.onNext(response2);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new NetworkConnectionException());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including I/O or JSON parse errors, is wrapped as
                    // NetworkConnectionException around e.getCause(), not around e itself.
                    emitter.onError(new NetworkConnectionException(e.getCause()));
                }
            }
        });
    }

    /**
     * Returns the raw body that ApiConnection.post gives for the scan-to-open endpoint, and lets
     * its IOException propagate to the caller's catch.
     */
    private String getOpenQrFromApi(String reqStr,String Accesstoken) throws IOException {
        // The empty starting value is always overwritten by the post result.
        String response = "";

        response = ApiConnection.post(OPEN_QR, reqStr,Accesstoken);

        return response;
    }

    // 点击开门按钮。
    public static final String OPEN_DOOR = BaseUrl.API_BASE_URL + "/dcm-audit/app/safeBox/openDoor";

    /**
     * Unlike openByQr, the reply goes straight to Gson without a null check.
     */
    @Override
    public Observable<OpenSafeBoxDoorResponse> openDoor(OpenSafeBoxDoorRequest request,String Accesstoken) {
        return Observable.create(new ObservableOnSubscribe<OpenSafeBoxDoorResponse>() {
            @Override
            public void subscribe(ObservableEmitter<OpenSafeBoxDoorResponse> emitter) {
                try {
                    LogUtils.d(TAG, "openDoor: request=" + request);
                    Gson gson = new Gson();
                    // The request is serialized twice, once for this log line and again for the
                    // post.
                    LogUtils.d(TAG, "openDoor: json=" + gson.toJson(request));
                    String responseStr = getOpenDoorFromApi(gson.toJson(request),Accesstoken);

                    OpenSafeBoxDoorResponse response = gson.fromJson(responseStr, OpenSafeBoxDoorResponse.class);
                    LogUtils.d(TAG, "openDoor: response=" + response);

                    // Emits one parsed response and completes; the caller checks the response's
                    // own fields to learn the outcome.
                    emitter.onNext(response);
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Same wrapping as every other method: the cause of the caught exception
                    // becomes the cause of the new one.
                    emitter.onError(new NetworkConnectionException(e.getCause()));
                }
            }
        });
    }

    /**
     * Posts the open-door JSON and returns the raw reply; IOException propagates to the subscribe
     * block.
     */
    private String getOpenDoorFromApi(String reqStr,String Accesstoken) throws IOException {
        String response = "";

        response = ApiConnection.post(OPEN_DOOR, reqStr,Accesstoken);

        return response;
    }

    /**
     * Endpoint for checking the door state after it has been opened.
     */
    public static final String POLLING = BaseUrl.API_BASE_URL + "/dcm-audit/app/safeBox/polling";
    /**
     * Each subscription makes exactly one status request, so repeated polling comes only from
     * callers subscribing again or calling this again.
     */
    @Override
    public Observable<PollingDoorStatusResponse> pollingDoorStatus(PollingDoorStatusRequest request,String Accesstoken) {
        return Observable.create(new ObservableOnSubscribe<PollingDoorStatusResponse>() {
            @Override
            public void subscribe(ObservableEmitter<PollingDoorStatusResponse> emitter) {
                try {
                    LogUtils.d(TAG, "pollingDoorStatus: request=" + request);
                    Gson gson = new Gson();
                    // Serializes the request and posts it in one step, without logging the JSON.
                    String responseStr = getPollingDoorFromApi(gson.toJson(request),Accesstoken);

                    PollingDoorStatusResponse response = gson.fromJson(responseStr, PollingDoorStatusResponse.class);
                    LogUtils.d(TAG, "pollingDoorStatus: response=" + response);

                    // The parsed status is emitted as received and nothing is retried here.
                    emitter.onNext(response);
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(new NetworkConnectionException(e.getCause()));
                }
            }
        });
    }

    /**
     * Posts to the polling endpoint and returns the raw reply.
     */
    private String getPollingDoorFromApi(String reqStr,String Accesstoken) throws IOException {
        String response = "";

        response = ApiConnection.post(POLLING, reqStr,Accesstoken);

        return response;
    }

    /**
     * Endpoint that returns the RFID list for the safe box.
     */
    public static final String GET_RFID_LIST = BaseUrl.API_BASE_URL + "/dcm-audit/app/safeBox/rfidList";

    /**
     * Logs both the raw reply string and the parsed object, which helps trace parse mismatches.
     */
    @Override
    public Observable<GetRfidListResponse> getRfidList(GetRfidListRequest request,String Accesstoken) {
        return Observable.create(new ObservableOnSubscribe<GetRfidListResponse>() {
            @Override
            public void subscribe(ObservableEmitter<GetRfidListResponse> emitter) {
                try {
                    LogUtils.d(TAG, "getRfidList: request=" + request);
                    Gson gson = new Gson();
                    String responseStr = getRfidListFromApi(gson.toJson(request),Accesstoken);
                    LogUtils.d(TAG, "getRfidList: responseStr=" + responseStr);

                    // Gson fills only the fields present in the JSON, so missing fields stay at
                    // their Java defaults.
                    GetRfidListResponse response = gson.fromJson(responseStr, GetRfidListResponse.class);
                    LogUtils.d(TAG, "getRfidList: response=" + response);

                    emitter.onNext(response);
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(new NetworkConnectionException(e.getCause()));
                }
            }
        });
    }

    /**
     * Posts to the RFID list endpoint and returns the raw reply.
     */
    private String getRfidListFromApi(String reqStr,String Accesstoken) throws IOException {
        String response = "";
        response = ApiConnection.post(GET_RFID_LIST, reqStr,Accesstoken);

        return response;
    }
//---------
    // RFID的rifidId 用来获取详细信息

    public static final String GET_DOC_RFID_DETAIL = BaseUrl.API_BASE_URL + "/dcm-audit/app/safeBox/doc/rfid/detail";

    /**
     * Looks up a document card by the RFID id carried in the request.
     */
    @Override
    public Observable<GetDocRfidDetailResponse> getDocRfidDetail(GetDocRfidDetailRequest request,String Accesstoken) {
        return Observable.create(new ObservableOnSubscribe<GetDocRfidDetailResponse>() {
            @Override
            public void subscribe(ObservableEmitter<GetDocRfidDetailResponse> emitter) {
                try {
                    LogUtils.d(TAG, "getDocRfidDetail: request=" + request);
                    Gson gson = new Gson();
                    // The helper name differs, but the flow is the same as in the other methods:
                    // serialize, post, log raw text, parse, emit.
                    String responseStr = getDocRfidDetailFromApi(gson.toJson(request),Accesstoken);
                    LogUtils.d(TAG, "getDocRfidDetail: responseStr=" + responseStr);

                    GetDocRfidDetailResponse response = gson.fromJson(responseStr, GetDocRfidDetailResponse.class);
                    LogUtils.d(TAG, "getDocRfidDetail: response=" + response);

                    emitter.onNext(response);
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(new NetworkConnectionException(e.getCause()));
                }
            }
        });
    }

    /**
     * Posts to the document RFID detail endpoint and returns the raw reply.
     */
    private String getDocRfidDetailFromApi(String reqStr,String Accesstoken) throws IOException {
        String response = "";

        response = ApiConnection.post(GET_DOC_RFID_DETAIL, reqStr,Accesstoken);

        return response;
    }

    /**
     * Endpoint for binding a document RFID card.
     */
    public static final String BIND_DOC_RFID = BaseUrl.API_BASE_URL + "/dcm-audit/app/safeBox/doc/rfid/binding";

    /**
     * Binding is sent once per subscription, so subscribing twice sends the bind request twice.
     */
    @Override
    public Observable<BindDocRfidResponse> bindDocRfid(BindDocRfidRequest request,String Accesstoken) {
        return Observable.create(new ObservableOnSubscribe<BindDocRfidResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BindDocRfidResponse> emitter) {
                try {
                    LogUtils.d(TAG, "bindDocRfid: request=" + request);
                    Gson gson = new Gson();
                    String responseStr = bindDocRfidFromApi(gson.toJson(request),Accesstoken);
                    LogUtils.d(TAG, "bindDocRfid: responseStr=" + responseStr);

                    BindDocRfidResponse response = gson.fromJson(responseStr, BindDocRfidResponse.class);
                    LogUtils.d(TAG, "bindDocRfid: response=" + response);

                    emitter.onNext(response);
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(new NetworkConnectionException(e.getCause()));
                }
            }
        });
    }

    /**
     * Posts to the document binding endpoint and returns the raw reply.
     */
    private String bindDocRfidFromApi(String reqStr,String Accesstoken) throws IOException {
        String response = "";

        response = ApiConnection.post(BIND_DOC_RFID, reqStr,Accesstoken);

        return response;
    }

//-------------------------
    //钥匙

    public static final String GET_KEY_RFID_DETAIL = BaseUrl.API_BASE_URL + "/dcm-audit/app/safeBox/key/rfid/detail";

    /**
     * Key card detail lookup, built the same way as the document detail lookup but with its own
     * endpoint and response type.
     */
    @Override
    public Observable<GetKeyRfidDetailResponse> getKeyRfidDetail(GetKeyRfidDetailRequest request, String Accesstoken) {
        return Observable.create(new ObservableOnSubscribe<GetKeyRfidDetailResponse>() {
            @Override
            public void subscribe(ObservableEmitter<GetKeyRfidDetailResponse> emitter) {
                try {
                    LogUtils.d(TAG, "getKeyRfidDetail: request=" + request);
                    Gson gson = new Gson();
                    String responseStr = getKeyRfidDetailFromApi(gson.toJson(request),Accesstoken);
                    LogUtils.d(TAG, "getKeyRfidDetail: responseStr=" + responseStr);

                    GetKeyRfidDetailResponse response = gson.fromJson(responseStr, GetKeyRfidDetailResponse.class);
                    LogUtils.d(TAG, "getKeyRfidDetail: response=" + response);

                    emitter.onNext(response);
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(new NetworkConnectionException(e.getCause()));
                }
            }
        });
    }

    /**
     * Posts to the key RFID detail endpoint and returns the raw reply.
     */
    private String getKeyRfidDetailFromApi(String reqStr, String Accesstoken) throws IOException {
        String response = "";

        response = ApiConnection.post(GET_KEY_RFID_DETAIL, reqStr,Accesstoken);

        return response;
    }

    /**
     * Endpoint for binding a key RFID card.
     */
    public static final String BIND_KEY_RFID = BaseUrl.API_BASE_URL + "/dcm-audit/app/safeBox/key/rfid/binding";

    /**
     * Key binding is sent once per subscription, like the document binding.
     */
    @Override
    public Observable<BindKeyRfidResponse> bindKeyRfid(BindKeyRfidRequest request,String Accesstoken) {
        return Observable.create(new ObservableOnSubscribe<BindKeyRfidResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BindKeyRfidResponse> emitter) {
                try {
                    // These log lines carry the getKeyRfidDetail label, so bind calls show up
                    // under that name in the logs.
                    LogUtils.d(TAG, "getKeyRfidDetail: request=" + request);
                    Gson gson = new Gson();
                    String responseStr = bindKeyRfidFromApi(gson.toJson(request),Accesstoken);
                    LogUtils.d(TAG, "getKeyRfidDetail: responseStr=" + responseStr);

                    BindKeyRfidResponse response = gson.fromJson(responseStr, BindKeyRfidResponse.class);
                    LogUtils.d(TAG, "getKeyRfidDetail: response=" + response);

                    emitter.onNext(response);
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(new NetworkConnectionException(e.getCause()));
                }
            }
        });
    }

    /**
     * Posts to the key binding endpoint and returns the raw reply.
     */
    private String bindKeyRfidFromApi(String reqStr,String Accesstoken) throws IOException {
        String response = "";

        response = ApiConnection.post(BIND_KEY_RFID, reqStr,Accesstoken);

        return response;
    }
}
