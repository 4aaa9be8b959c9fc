package com.accenture.common.data.net;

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

import io.reactivex.rxjava3.core.Observable;

/**
 * SafeBoxApi 具体的接口。
 *
 */
public interface SafeBoxApi extends BaseApi {

    /**
     * 扫码开锁。 云端通讯。
     * @param request
     * @return
     */
    Observable<OpenByQrResponse> openByQr(OpenByQrRequest request, String Accesstoken);

    /**
     * 开门。 云端通信。
     * @param request
     * @return
     */
    Observable<OpenSafeBoxDoorResponse> openDoor(OpenSafeBoxDoorRequest request, String Accesstoken);


    /**
     * 开门后轮询关门结果。 云端通信。
     * @param request
     * @return
     */
    Observable<PollingDoorStatusResponse> pollingDoorStatus(PollingDoorStatusRequest request, String Accesstoken);

    /**
     * 获取RFID列表。 云端通信。
     * @param request
     * @return
     */
    Observable<GetRfidListResponse> getRfidList(GetRfidListRequest request, String Accesstoken);

    /**
     * getDocRfidDetail 通过云端获取单证RFID详情。
     * @param request
     * @return
     */
    Observable<GetDocRfidDetailResponse> getDocRfidDetail(GetDocRfidDetailRequest request, String Accesstoken);

    /**
     * bindDocRfid 绑定单证RFID卡。
     * @param request
     * @return
     */
    Observable<BindDocRfidResponse> bindDocRfid(BindDocRfidRequest request, String Accesstoken);

    /**
     * getKeyRfidDetail 通过云端获取钥匙RFID详情。
     * @param request
     * @return
     */
    Observable<GetKeyRfidDetailResponse> getKeyRfidDetail(GetKeyRfidDetailRequest request, String Accesstoken);

    /**
     * bindKeyRfid 绑定钥匙RFID卡。
     * @param request
     * @return
     */
    Observable<BindKeyRfidResponse> bindKeyRfid(BindKeyRfidRequest request, String Accesstoken);

}
