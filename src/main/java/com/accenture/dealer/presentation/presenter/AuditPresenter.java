/*
 * Coordinates a vehicle audit: it loads a vehicle detail by VIN or RFID, copies it into one
 * SaveVehicleDetailRequest, passes the detail to the car, document, key and invoice presenters,
 * and later sends that same request to be saved. Each child setter also hands this presenter to
 * the child, and through it the child can reach the shared request. The key presenter, for one,
 * keeps that reference and writes its results into it. On each successful load the request's
 * fields are overwritten and its picture and scan lists are rebuilt before any child receives the
 * detail.
 */
package com.accenture.dealer.presentation.presenter;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.GetVehicleDetailRequest;
import com.accenture.common.domain.entiry.request.SaveVehicleDetailRequest;
import com.accenture.common.domain.entiry.response.GetVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.SaveVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse.vehicleDetail.PicInfo;
import com.accenture.common.domain.entiry.response.VehicleListResponse.vehicleDetail.ScanInfo;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GetVehicleDetailUseCase;
import com.accenture.common.domain.interactor.SaveVehicleDetailUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.dealer.presentation.view.AuditView;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.Map;

@SuppressWarnings("ALL")
public class AuditPresenter
        extends Presenter
{
    private static final String TAG = "AuditPresenter";

    private AuditCarPresenter auditCarPresenter;
    private AuditInvoicePresenter auditInvoicePresenter;
    private AuditDocPresenter auditDocPresenter;
    private AuditKeyPresenter auditKeyPresenter;

    /**
     * The only save payload of the audit; children keep a reference to this object, so it is
     * refilled in place on each load rather than replaced.
     */
    private final SaveVehicleDetailRequest request;
    private AuditView auditView;


    public AuditPresenter(LifecycleProvider<Lifecycle.Event> provider)
    {
        super(provider);
        request = new SaveVehicleDetailRequest();
    }

    public void setAuditView(AuditView auditView)
    {
        this.auditView = auditView;
    }

    /**
     * Returns the live object, not a copy; changes made by a caller show up in the next save.
     */
    public SaveVehicleDetailRequest getSaveVehicleDetailRequest()
    {
        return request;
    }

    public void saveVehicleDetail()
    {
        // Sends the request in whatever state the load and the child presenters have left it.
        String token = (String) CacheUtils.getInstance().get("token");
        SaveVehicleDetailUseCase.Params params = SaveVehicleDetailUseCase.Params.forSave(request, token);
        SaveVehicleDetailUseCase getVehicleDetail = new SaveVehicleDetailUseCase();
        getVehicleDetail.execute(new SaveVehicleDetailObserver(), params);
    }

    public void getVehicleDetail(String plate, String rfid)
    {
        GetVehicleDetailRequest vehicleDetailRequest = new GetVehicleDetailRequest();
        // The report id always comes from the cache, whichever identifier is used.
        vehicleDetailRequest.setReportId((String) CacheUtils.getInstance().get("reportId "));
        // VIN takes priority over RFID; if both are empty, only the report id is sent.
        if (!TextUtils.isEmpty(plate)) {
            vehicleDetailRequest.setVin(plate);
        }
        else if (!TextUtils.isEmpty(rfid)) {
            vehicleDetailRequest.setRfid(rfid);
        }

        GetVehicleDetailUseCase.Params params
                = GetVehicleDetailUseCase.Params.forVehicleDetail(vehicleDetailRequest,
                (String) CacheUtils.getInstance().get("token"));
        GetVehicleDetailUseCase getVehicleDetail = new GetVehicleDetailUseCase();
        getVehicleDetail.execute(new VehicleDetailObserver(), params);

    }

    public void setAuditInvoicePresenter(AuditInvoicePresenter auditInvoicePresenter)
    {
        this.auditInvoicePresenter = auditInvoicePresenter;
        // The child is wired back to this presenter as soon as it is set.
        auditInvoicePresenter.setAuditPresenter(this);
    }

    public void setAuditKeyPresenter(AuditKeyPresenter auditKeyPresenter)
    {
        this.auditKeyPresenter = auditKeyPresenter;
        auditKeyPresenter.setAuditPresenter(this);
    }

    public void setAuditDocPresenter(AuditDocPresenter auditDocPresenter)
    {
        this.auditDocPresenter = auditDocPresenter;
        auditDocPresenter.setAuditPresenter(this);
    }

    public void setAuditCarPresenter(AuditCarPresenter auditCarPresenter)
    {
        this.auditCarPresenter = auditCarPresenter;
        auditCarPresenter.setAuditPresenter(this);
    }

    final class SaveVehicleDetailObserver
            extends DefaultObserver<SaveVehicleDetailResponse>
    {
        @Override
        public void onNext(SaveVehicleDetailResponse response)
        {
            LogUtils.d(TAG, "SaveVehicleDetailObserver onNext: response=" + response);
            // A successful save shows nothing; a rejected one shows its message only if a view is
            // set.
            if (!response.isOk() && null != auditView) {
                auditView.showError(response.getMsg());
            }
        }

        @Override
        public void onError(Throwable e)
        {
            super.onError(e);
            LogUtils.d(TAG, "SaveVehicleDetailObserver onError: exception=" + e);

        }
    }


    final class VehicleDetailObserver
            extends DefaultObserver<GetVehicleDetailResponse>
    {
        @Override
        public void onNext(GetVehicleDetailResponse vehicleDetailResponse)
        {
            if (vehicleDetailResponse.isOk()) {
                // The whole response is cached before any field is copied, even when the body
                // turns out to be null.
                CacheUtils.getInstance().put("vehicleDetail", vehicleDetailResponse);
                GetVehicleDetailResponse.Body body = vehicleDetailResponse.getBody();

                if (null != body) {
                    String vin = body.getVin();
                    LogUtils.d(TAG, "VehicleDetailObserver onNext: vin=" + vin);
                    CacheUtils.getInstance().put("vin", vin);
                    // Copies the server's current values into the shared request, overwriting
                    // anything left by an earlier load.
                    request.setRemark(body.getRemark());
                    request.setVin(vin);
                    request.setReportId((String) CacheUtils.getInstance().get("reportId "));
                    request.setAddress(body.getAddress());
                    request.setDocStatus(body.getDocStatus());
                    request.setKeyMatchingStatus(body.getKeyMatchingStatus());
                    request.setKeyStatus(body.getKeyStatus());
                    request.setLocationType(body.getLocationType());
                    request.setMileage(body.getMileage());
                    request.setVehicleStatus(body.getVehicleStatus());
                    request.setFinalStatus(body.getFinalStatus());
                    request.setDoneStatus(body.getDoneStatus());
                    request.setVehicleStatus(body.getVehicleStatus());
                    request.setIsExhibition(body.getIsExhibition());
                    String location = body.getRealLocation();
                    // A null or empty location is replaced by a fixed placeholder.
                    if (null != location && location.length() > 0) {
                        request.setRealLocation(location);
                    } else {
                        request.setRealLocation("?"); // 检查 真实位置, 没有地理位置 写死 数据 为 ？
                    }

                    // Empties the request's lists first, so they hold only the entries of this
                    // detail.
                    request.getPicList().clear();
                    request.getScanList().clear();
                    handlePicType(body);
                    handleScanType(body);
                }
                // Runs after the request has been filled, so children that edit it change this
                // detail's data. It also runs when the body is null; the key presenter ignores
                // that case.
                setVehicleDetail(vehicleDetailResponse);
            }
            else {
                int code = vehicleDetailResponse.getCode();

                if (null != auditView) {
                    // Code 356 is reported through hasUser(false); any other failure shows its
                    // message. Both need a view.
                    if (356 == code) {
                        //该用户不存在
                        auditView.hasUser(false);
                    }
                    else {
                        auditView.showError(vehicleDetailResponse.getMsg());
                    }
                }
            }
        }

        /**
         * 给所有presenter 设置详情数据
         */

        private void setVehicleDetail(GetVehicleDetailResponse vehicleDetailResponse)
        {
            // Each child that has been set gets the same response object, in the order car,
            // document, key, invoice.
            if (null != auditCarPresenter) {
                auditCarPresenter.setVehicleDetail(vehicleDetailResponse);
            }
            if (null != auditDocPresenter) {
                auditDocPresenter.setVehicleDetail(vehicleDetailResponse);
            }
            if (null != auditKeyPresenter) {
                auditKeyPresenter.setVehicleDetail(vehicleDetailResponse);
            }
            if (null != auditInvoicePresenter) {
                auditInvoicePresenter.setVehicleDetail(vehicleDetailResponse);
            }

        }

        private void handleScanType(GetVehicleDetailResponse.Body body)
        {
            Map<Integer, ScanInfo> scanInfoMap = body.getScanMap();
            if (null != scanInfoMap) {
                // fromIterable emits every entry while subscribe runs, so the scan list is
                // complete when this method returns.
                Disposable disposable = Observable.fromIterable(scanInfoMap.entrySet())
                        .subscribe(new Consumer<Map.Entry<Integer, ScanInfo>>()
                        {
                            @Override
                            public void accept(@NonNull Map.Entry<Integer, ScanInfo> integerScanInfoEntry) throws Throwable
                            {
                                ScanInfo scanInfoItem = integerScanInfoEntry.getValue();
                                // Each entry is copied into a new object, so later edits to the
                                // request's items do not touch the response body. The map keys are
                                // not carried over.
                                ScanInfo scanInfo = new ScanInfo();
                                scanInfo.setScanContentDate(scanInfoItem.getScanContentDate());
                                scanInfo.setScanContent(scanInfoItem.getScanContent());
                                scanInfo.setScanStatus(scanInfoItem.getScanStatus());
                                scanInfo.setScanTime(scanInfoItem.getScanTime());
                                scanInfo.setScanPic(scanInfoItem.getScanPic());
                                scanInfo.setType(scanInfoItem.getType());
                                scanInfo.setId(scanInfoItem.getId());
                                scanInfo.setScanFence(scanInfoItem.getScanFence());
                                request.getScanList().add(scanInfo);
                            }
                        });
                // The subscription is passed to addDisposable along with the presenter's others.
                addDisposable(disposable);
            }
        }

        private void handlePicType(GetVehicleDetailResponse.Body body)
        {

            Map<Integer, PicInfo> picInfoMap = body.getPicMap();
            if (null != picInfoMap) {
                // Builds the picture list in the same way as the scan list, with a new PicInfo
                // copied from each map value.
                Disposable disposable = Observable.fromIterable(picInfoMap.entrySet())
                        .subscribe(new Consumer<Map.Entry<Integer, PicInfo>>()
                        {
                            @Override
                            public void accept(@NonNull Map.Entry<Integer, PicInfo> picInfoEntry) throws Throwable
                            {
                                PicInfo picInfoItem = picInfoEntry.getValue();
                                PicInfo picInfo = new PicInfo();
                                picInfo.setUploadTime(picInfoItem.getUploadTime());
                                picInfo.setPicType(picInfoItem.getPicType());
                                picInfo.setUploadStatus(picInfoItem.getUploadStatus());
                                picInfo.setPicId(picInfoItem.getPicId());
                                picInfo.setId(picInfoItem.getId());
                                picInfo.setPicFence(picInfoItem.getPicFence());
                                request.getPicList().add(picInfo);
                            }
                        });
                addDisposable(disposable);
            }
        }

        @Override
        public void onError(Throwable e)
        {
            super.onError(e);
            LogUtils.d(TAG, "VehicleDetailObserver onError: exception=" + e);
        }
    }

    static {
        // Turns on debug logging for this tag when the class loads.
        LogUtils.setDebug(TAG, true);
    }
}
