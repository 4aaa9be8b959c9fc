/*
 * Loads a vehicle's audit detail from the server and copies it into one shared
 * SaveVehicleDetailRequest. It then hands the response to up to four section presenters (car,
 * document, key, invoice). Each section is registered through a setter that also links it back to
 * this coordinator, so the sections can read and fill the same request. Saving first asks every
 * registered section to write its part into that request, then sends it with the cached token and
 * clears the static change flags the sections share. Both observers report failures through the
 * optional AuditView.
 */
package com.accenture.osp.presentation.presenter;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.accenture.common.domain.entiry.request.GetVehicleDetailRequest;
import com.accenture.common.domain.entiry.request.SaveVehicleDetailRequest;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.GetVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.ReportListResponse;
import com.accenture.common.domain.entiry.response.SaveVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GetVehicleDetailUseCase;
import com.accenture.common.domain.interactor.SaveVehicleDetailUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.accenture.osp.presentation.view.AuditView;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Map;

public class AuditPresenter extends Presenter {
    private static final String TAG = "AuditPresenter";

    /**
     * Section presenters that may or may not be registered; every fan-out below checks each one
     * for null before calling it, so a screen can use any subset.
     */
    private AuditCarPresenter auditCarPresenter;
    private AuditDocPresenter auditDocPresenter;
    private AuditKeyPresenter auditKeyPresenter;
    private AuditInvoicePresenter auditInvoicePresenter;

    /**
     * Optional view; both observers skip UI feedback entirely while it is null.
     */
    private AuditView auditView;
    /**
     * Only read and written through its accessor pair; no other method in this class touches it.
     */
    private boolean isEdited = false;

    public void setAuditView(AuditView auditView) {
        this.auditView = auditView;
    }

    public boolean isEdited() {
        return isEdited;
    }

    public void setEdited(boolean edited) {
        isEdited = edited;
    }

    /**
     * Created once per presenter and final, so every load writes into, and every save sends, this
     * same instance. The sections reach it through getSaveVehicleDetailRequest.
     */
    private final SaveVehicleDetailRequest request = new SaveVehicleDetailRequest();

    static {
        // Runs once at class load, enabling debug logging for this class's tag before any
        // LogUtils.d call below.
        LogUtils.setDebug(TAG, true);
    }

    public AuditPresenter(LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
    }

    /**
     * Gives the section presenters and other callers direct access to the shared request they fill
     * before a save.
     */
    public SaveVehicleDetailRequest getSaveVehicleDetailRequest() {
        return request;
    }

    /**
     * Order matters: each section first writes its edits into the shared request through
     * saveVehicleDetail0, and the car section then refreshes its saved fence. Only after that is
     * the request built into params and sent. The status reset and needSyncFirst change run right
     * after execute returns, without waiting for the observer's result.
     */
    public void saveVehicleDetail() {
        if (auditCarPresenter != null) {
            auditCarPresenter.saveVehicleDetail0();
        }
        if (auditDocPresenter != null) {
            auditDocPresenter.saveVehicleDetail0();
        }
        if (auditKeyPresenter != null) {
            auditKeyPresenter.saveVehicleDetail0();
        }
        if (auditInvoicePresenter != null) {
            auditInvoicePresenter.saveVehicleDetail0();
        }
        if (auditCarPresenter != null) {
            auditCarPresenter.updateSavedFence();
        }

        // The cast assumes the cached "token" entry is a String.
        String token = (String) CacheUtils.getInstance().get("token");
        SaveVehicleDetailUseCase.Params params = SaveVehicleDetailUseCase.Params.forSave(request, token);
        new SaveVehicleDetailUseCase().execute(new SaveVehicleDetailObserver(), params);
        resetStatusChange();//保存后把状态修改去掉
        // Only a current report status of 2 or 3 sets needSyncFirst; any other status leaves the
        // flag as it was.
        if (Constants.CurrreportStatus == 2 || Constants.CurrreportStatus == 3)
            Constants.needSyncFirst = true;
    }

    /**
     * Builds a lookup request where a VIN takes priority over an RFID. The RFID is used only when
     * the VIN is null or empty, and if both are empty neither is set. For example, vin "" and rfid
     * "ABC" sends only the rfid.
     */
    public void getVehicleDetail(String vin, String rfid) {
        GetVehicleDetailRequest request = new GetVehicleDetailRequest();
        request.setReportId((String) CacheUtils.getInstance().get("reportId "));
        if (!TextUtils.isEmpty(vin)) {
            request.setVin(vin);
        } else if (!TextUtils.isEmpty(rfid)) {
            request.setRfid(rfid);
        }
        String token = (String) CacheUtils.getInstance().get("token");
        GetVehicleDetailUseCase.Params params = GetVehicleDetailUseCase.Params.forVehicleDetail(request, token);
        new GetVehicleDetailUseCase().execute(new VehicleDetailObserver(), params);
    }

    /**
     * Registering also gives the section a back-reference to this presenter; passing null throws,
     * because the back-link is called on the argument.
     */
    public void setAuditInvoicePresenter(AuditInvoicePresenter auditInvoicePresenter) {
        this.auditInvoicePresenter = auditInvoicePresenter;
        this.auditInvoicePresenter.setAuditPresenter(this);
    }

    public void setAuditKeyPresenter(AuditKeyPresenter auditKeyPresenter) {
        this.auditKeyPresenter = auditKeyPresenter;
        this.auditKeyPresenter.setAuditPresenter(this);
    }

    public void setAuditDocPresenter(AuditDocPresenter auditDocPresenter) {
        this.auditDocPresenter = auditDocPresenter;
        this.auditDocPresenter.setAuditPresenter(this);
    }

    public void setAuditCarPresenter(AuditCarPresenter auditCarPresenter) {
        this.auditCarPresenter = auditCarPresenter;
        this.auditCarPresenter.setAuditPresenter(this);
    }

    public AuditCarPresenter getAuditCarPresenter() {
        return auditCarPresenter;
    }

    public AuditDocPresenter getAuditDocPresenter() {
        return auditDocPresenter;
    }

    public AuditKeyPresenter getAuditKeyPresenter() {
        return auditKeyPresenter;
    }

    public AuditInvoicePresenter getAuditInvoicePresenter() {
        return auditInvoicePresenter;
    }

    /**
     * Handles the save result: a response that is not ok shows its message on the view when one is
     * attached, while success gives no UI feedback here.
     */
    final class SaveVehicleDetailObserver extends DefaultObserver<SaveVehicleDetailResponse> {

        @Override
        public void onNext(SaveVehicleDetailResponse o) {
            LogUtils.d(TAG, "SaveVehicleDetailObserver onNext: response=" + o);
            if (!o.isOk() && auditView != null) {
                auditView.showError(o.getMsg());
            }

        }

        /**
         * Lets DefaultObserver handle the error first, then logs it.
         */
        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "SaveVehicleDetailObserver onError: exception=" + exception);
        }
    }

    /**
     * Handles the detail load. On success it caches the response, copies the body into the shared
     * request and pushes the response to every registered section. On failure it reports to the
     * view.
     */
    final class VehicleDetailObserver extends DefaultObserver<GetVehicleDetailResponse> {

        @Override
        public void onNext(GetVehicleDetailResponse o) {

            if (o.isOk()) {
                // The whole response is cached before the body is checked, so it is stored even
                // when the body is null.
                CacheUtils.getInstance().put("vehicleDetail", o);//保存缓存
                GetVehicleDetailResponse.Body res = o.getBody();
                if (res != null) {
                    String vin = res.getVin();
                    LogUtils.d(TAG, "VehicleDetailObserver onNext: vin=" + vin);
                    CacheUtils.getInstance().put("vin", vin);//保存缓存
                    request.setRemark(res.getRemark());
                    request.setVin(vin);
                    request.setDocRfid(res.getDocRfid());
                    request.setKeyRfids(res.getKeyRfids());
                    // Reads the report id from the same cache key that getVehicleDetail used for
                    // the lookup.
                    request.setReportId((String) CacheUtils.getInstance().get("reportId "));//为request的reportId赋值
                    request.setAddress(res.getAddress());
                    request.setDocStatus(res.getDocStatus());

                    getReportUniteStatus();
                    request.setKeyMatchingStatus(res.getKeyMatchingStatus());
                    request.setKeyStatus(res.getKeyStatus());
                    request.setLocationType(res.getLocationType());
                    request.setMileage(res.getMileage());
                    request.setVehicleStatus(res.getVehicleStatus());
                    request.setFinalStatus(res.getFinalStatus());
                    request.setDoneStatus(res.getDoneStatus());
                    request.setVehicleStatus(res.getVehicleStatus());
                    request.setDealerCode(res.getDealerCode());
                    request.setDealerName(res.getDealerName());
                    request.setSafeBoxBindStatus(res.getSafeBoxBindStatus());
                    request.setDemoForceStatus(res.getDemoForceStatus());
                    request.setUsedForceStatus(res.getUsedForceStatus());
                    request.setOdoForceStatus(res.getOdoForceStatus());
                    request.setOdoForceStatusFromFinalStatus(res.getOdoForceStatusFromFinalStatus());
                    request.setDamageForceStatus(res.getDamageForceStatus());
                    request.setKeyMatchingForceStatus(res.getKeyMatchingForceStatus());
                    request.setInvoiceForceStatus(res.getInvoiceForceStatus());
                    request.setVehicleForceStatus(res.getVehicleForceStatus());
                    request.setDocForceStatus(res.getDocForceStatus());

                    request.setModel(res.getModel());
                    request.setActivationDate(res.getActivationDate());
                    request.setAssetCondition(res.getAssetCondition());
                    request.setLatestLocationType(res.getLatestLocationType());
                    request.setRandomPic(res.getRandomPic());

                    request.setMake(res.getMake());
                    request.setSelectedLocation(res.getSelectedLocation());
                    request.setIsExhibition(res.getIsExhibition());
                    // A null or empty real location is stored as "-", so the request always
                    // carries a non-empty value; for example, "" becomes "-".
                    String realLocation = res.getRealLocation();
                    if (realLocation != null && realLocation.length() > 0) {
                        request.setRealLocation(realLocation);
                    } else {
                        request.setRealLocation("-");
                    }
                    // Pictures and scans are copied after the scalar fields. fromIterable without
                    // a scheduler subscribes synchronously, so both copies finish before
                    // setVehicleDetail below runs.
                    handlePicType(res);
                    handleScanType(res);
                }
                // The sections are updated even when the body was null; only the copying into the
                // request is skipped in that case.
                setVehicleDetail(o);
            } else {
                // Error code 356 goes to hasUser(false) instead of the generic error message. With
                // no attached view, the failure is only dropped.
                int errCode = o.getCode();
                if (auditView != null) {
                    if (356 == errCode) {
                        auditView.hasUser(false);
                    } else
                        auditView.showError(o.getMsg());
                }
            }
        }

        /**
         * Forwards the same response object to each registered section in car, document, key,
         * invoice order, skipping any that are unregistered.
         */
        private void setVehicleDetail(GetVehicleDetailResponse o) {
            if (auditCarPresenter != null) {
                auditCarPresenter.setVehicleDetail(o);
            }
            if (auditDocPresenter != null) {
                auditDocPresenter.setVehicleDetail(o);
            }
            if (auditKeyPresenter != null) {
                auditKeyPresenter.setVehicleDetail(o);
            }
            if (auditInvoicePresenter != null) {
                auditInvoicePresenter.setVehicleDetail(o);
            }
        }

        /**
         * Copies each scan entry's value into a new ScanInfo and appends it to the request's scan
         * list; the map keys are ignored. A null map leaves the list untouched, and the
         * subscription is handed to addDisposable.
         */
        private void handleScanType(final GetVehicleDetailResponse.Body res) {
            Map<Integer, VehicleListResponse.vehicleDetail.ScanInfo> scanInfoSet = res.getScanMap();
            if (scanInfoSet != null) {
                Disposable disPosable = Observable.fromIterable(scanInfoSet.entrySet())
                        .subscribe(k -> {
                            VehicleListResponse.vehicleDetail.ScanInfo utils = k.getValue();
                            VehicleListResponse.vehicleDetail.ScanInfo vehicleUtils = new VehicleListResponse.vehicleDetail.ScanInfo();
                            vehicleUtils.setScanContentDate(utils.getScanContentDate());
                            vehicleUtils.setScanContent(utils.getScanContent());
                            vehicleUtils.setScanStatus(utils.getScanStatus());//赋值修改后状态
                            vehicleUtils.setScanTime(utils.getScanTime());
                            vehicleUtils.setScanPic(utils.getScanPic());
                            vehicleUtils.setType(utils.getType());
                            vehicleUtils.setId(utils.getId());
                            vehicleUtils.setScanFence(utils.getScanFence());
                            request.getScanList().add(vehicleUtils);
                        });
                addDisposable(disPosable);
            }
        }

        /**
         * Uses the same copy pattern for pictures: each PicInfo value becomes a new PicInfo passed
         * to request.AddPic. A null map adds nothing.
         */
        private void handlePicType(final GetVehicleDetailResponse.Body res) {
            Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> picSet = res.getPicMap();
            if (picSet != null) {
                Disposable disPosable = Observable.fromIterable(picSet.entrySet())
                        .subscribe(k -> {
                            VehicleListResponse.vehicleDetail.PicInfo utils = k.getValue();
                            VehicleListResponse.vehicleDetail.PicInfo vehicleUtils = new VehicleListResponse.vehicleDetail.PicInfo();
                            vehicleUtils.setUploadTime(utils.getUploadTime());
                            vehicleUtils.setPicType(utils.getPicType());
                            vehicleUtils.setUploadStatus(utils.getUploadStatus());
                            vehicleUtils.setPicId(utils.getPicId());
                            vehicleUtils.setId(utils.getId());
                            vehicleUtils.setPicFence(utils.getPicFence());
                            request.AddPic(vehicleUtils);
                        });
                addDisposable(disPosable);
            }
        }

        /**
         * Lets DefaultObserver handle the error first, then logs it; the view is not told here.
         */
        @Override
        public void onError(Throwable exception) {
            super.onError(exception);
            LogUtils.d(TAG, "VehicleDetailObserver onError: exception=" + exception);
        }
    }

    //获取ReportUniteStatus
    private int getReportUniteStatus() {
        // Returns 0 unless report info is cached, in which case its unite status is returned. The
        // cast assumes the "reportInfo" entry is an AppReportInfo.
        int uniteStatus = 0;
        ReportListResponse.Body.AppReportInfo reportInfo = (ReportListResponse.Body.AppReportInfo) CacheUtils.getInstance().get("reportInfo");
        if (reportInfo != null) {
            LogUtils.d(TAG, "getReportUniteStatus: reportInfo=" + reportInfo);
            uniteStatus = reportInfo.getUniteStatus();
        }
        return uniteStatus;
    }

    /**
     * The flags are static on the section classes, so this reset affects every instance of them,
     * not only the ones registered here. Saving calls it right after the save request is started.
     */
    public void resetStatusChange() {
        AuditCarPresenter.carStatuschange = false;
        AuditCarPresenter.keyMatchStatuschange = false;
        AuditDocPresenter.docStatuschange = false;
        AuditKeyPresenter.keyStatuschange = false;
    }
}
