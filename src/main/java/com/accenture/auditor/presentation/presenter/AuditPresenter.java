/*
 * Drives the vehicle audit screen: it loads a vehicle's detail by VIN or RFID, copies the response
 * body into one SaveVehicleDetailRequest kept for the presenter's whole life, and later sends that
 * same request back to be saved. Up to four sub-presenters (car, document, key, invoice) register
 * through the setters. The detail response is passed to each of them, and each is asked to
 * contribute before a save. Data flows from the detail response, through the shared request and
 * the sub-presenters, to the save call. The save therefore relies on a detail load having filled
 * the request first. The token and report id are read from the CacheUtils singleton rather than
 * passed in.
 */
package com.accenture.auditor.presentation.presenter;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.accenture.auditor.presentation.view.AuditView;
import com.accenture.auditor.presentation.view.activity.AuditActivity;
import com.accenture.common.domain.entiry.request.GetVehicleDetailRequest;
import com.accenture.common.domain.entiry.request.SaveVehicleDetailRequest;
import com.accenture.common.domain.entiry.response.Constants;
import com.accenture.common.domain.entiry.response.GetVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.SaveVehicleDetailResponse;
import com.accenture.common.domain.entiry.response.VehicleListResponse;
import com.accenture.common.domain.interactor.DefaultObserver;
import com.accenture.common.domain.interactor.GetVehicleDetailUseCase;
import com.accenture.common.domain.interactor.SaveVehicleDetailUseCase;
import com.accenture.common.presentation.presenter.Presenter;
import com.accenture.common.presentation.util.CacheUtils;
import com.accenture.common.presentation.util.LogUtils;
import com.trello.rxlifecycle4.LifecycleProvider;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Map;

public class AuditPresenter extends Presenter {

    private static final String TAG = "AuditPresenter";

    static {
        // Runs once at class load, so debug logging for this tag is on for every instance.
        LogUtils.setDebug(TAG, true);
    }
    /**
     * Only stored and returned here; nothing in this class reads it to change behaviour, so
     * callers decide what it means.
     */
    private  boolean  isEdited=false;
    private AuditCarPresenter auditCarPresenter;
    private AuditDocPresenter auditDocPresenter;
    private AuditKeyPresenter auditKeyPresenter;
    private AuditInvoicePresenter auditInvoicePresenter;
    private AuditView auditView;
    /**
     * A single instance is created per presenter and reused by every load and save.
     * getVehicleDetail's observer fills it, and the sub-presenters can reach it through
     * getSaveVehicleDetailRequest.
     */
    private final SaveVehicleDetailRequest request = new SaveVehicleDetailRequest();

    public AuditPresenter(LifecycleProvider<Lifecycle.Event> provider) {
        super(provider);
    }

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
     * Returns the live shared object, not a copy, so changes made by callers go straight into the
     * next save.
     */
    public SaveVehicleDetailRequest getSaveVehicleDetailRequest() {
        return request;
    }

    /**
     * Order matters here: every registered sub-presenter runs saveVehicleDetail0 first, then the
     * car presenter updates its fence. Only after that is the request sent, so anything they
     * contribute must be in place before execute is called. Unregistered sub-presenters are
     * skipped.
     */
    public void saveVehicleDetail() {
        if (null != auditCarPresenter) {
            auditCarPresenter.saveVehicleDetail0();
        }
        if (null != auditDocPresenter) {
            auditDocPresenter.saveVehicleDetail0();
        }
        if (null != auditKeyPresenter) {
            auditKeyPresenter.saveVehicleDetail0();
        }
        if (null != auditInvoicePresenter) {
            auditInvoicePresenter.saveVehicleDetail0();
        }
        if (null != auditCarPresenter) {
            auditCarPresenter.updateSavedFence();
        }
        String token = (String) CacheUtils.getInstance().get("token");
        SaveVehicleDetailUseCase.Params params = SaveVehicleDetailUseCase.Params.forSave(request, token);
        new SaveVehicleDetailUseCase().execute(new SaveVehicleDetailObserver(), params);
        // The change flags are cleared right after the save is started, whatever the response
        // later says. If the save fails, the flags are already false.
        resetStatusChange();
        // report status 2 or 3: a sync is required before the next operation
        if (Constants.CurrreportStatus == 2 ||
        Constants.CurrreportStatus == 3){
            Constants.needSyncFirst = true;
        }
    }

    final class SaveVehicleDetailObserver extends DefaultObserver<SaveVehicleDetailResponse> {

        @Override
        public void onNext(SaveVehicleDetailResponse response) {

            LogUtils.d(TAG, "SaveVehicleDetailObserver onNext: response=" + response);
            // With no view attached, the response is only logged.
            if (auditView != null) {
                if (!response.isOk()) {
                    auditView.showError(response.getMsg());
                } else {
                    // The view given to setAuditView must be an AuditActivity on this path; any
                    // other AuditView implementation makes the cast throw ClassCastException. A
                    // successful save closes the screen.
                    final AuditActivity auditActivity = (AuditActivity) auditView;
                    if (auditActivity != null) {
                        auditActivity.finish();
                    }
                }
            }
        }

        @Override
        public void onError(final Throwable exception) {
            // The base observer's error handling runs first, then the exception is logged; the
            // view gets no error message from this method.
            super.onError(exception);

            LogUtils.d(TAG, "SaveVehicleDetailObserver onError: exception=" + exception);
        }
    }

    /**
     * VIN wins over RFID. For example, vin "" and rfid "R1" sends only the RFID, while vin "V1"
     * and rfid "R1" sends only the VIN. If both are null or empty, the request carries only the
     * report id.
     */
    public void getVehicleDetail(final String vin, final String rfid) {
        GetVehicleDetailRequest request = new GetVehicleDetailRequest();
        request.setReportId((String) CacheUtils.getInstance().get("reportId "));
        if (!TextUtils.isEmpty(vin)) {
            request.setVin(vin);
        } else if (!TextUtils.isEmpty(rfid)) {
            request.setRfid(rfid);
        }
        final String token = (String) CacheUtils.getInstance().get("token");
        GetVehicleDetailUseCase.Params params = GetVehicleDetailUseCase.Params.forVehicleDetail(request, token);
        // Results arrive in VehicleDetailObserver, which writes into the presenter's shared save
        // request rather than the local request built here.
        new GetVehicleDetailUseCase().execute(new VehicleDetailObserver(), params);
    }

    final class VehicleDetailObserver extends DefaultObserver<GetVehicleDetailResponse> {

        @Override
        public void onNext(final GetVehicleDetailResponse response) {
            LogUtils.d(TAG, "onNext() called with: response = [" + response + "]");

            // On success, the whole response is cached under "vehicleDetail" even when its body is
            // null. The sub-presenters still receive it through setVehicleDetail.
            if (response.isOk()) {
                CacheUtils.getInstance().put("vehicleDetail", response);

                final GetVehicleDetailResponse.Body body = response.getBody();
                if (null != body) {

                    final String vin = body.getVin();
                    LogUtils.d(TAG, "VehicleDetailObserver onNext: vin=" + vin);
                    // The VIN from the response is cached and copied into the save request,
                    // replacing whatever VIN or RFID the lookup used.
                    CacheUtils.getInstance().put("vin",vin);
                    request.setRemark(body.getRemark());
                    request.setVin(vin);
                    request.setDocRfid(body.getDocRfid());
                    request.setKeyRfids(body.getKeyRfids());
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
                    request.setDealerCode(body.getDealerCode());
                    request.setDealerName(body.getDealerName());
                    request.setSafeBoxBindStatus(body.getSafeBoxBindStatus());

                    request.setDemoForceStatus(body.getDemoForceStatus());
                    request.setUsedForceStatus(body.getUsedForceStatus());
                    request.setOdoForceStatus(body.getOdoForceStatus());
                    request.setOdoForceStatusFromFinalStatus(body.getOdoForceStatusFromFinalStatus());
                    request.setDamageForceStatus(body.getDamageForceStatus());
                    request.setKeyMatchingForceStatus(body.getKeyMatchingForceStatus());
                    request.setInvoiceForceStatus(body.getInvoiceForceStatus());
                    request.setVehicleForceStatus(body.getVehicleForceStatus());
                    request.setDocForceStatus(body.getDocForceStatus());

                    request.setModel(body.getModel());
                    request.setActivationDate(body.getActivationDate());
                    request.setAssetCondition(body.getAssetCondition());
                    request.setLatestLocationType(body.getLatestLocationType());
                    request.setRandomPic(body.getRandomPic());

                    request.setMake(body.getMake());
                    request.setSelectedLocation(body.getSelectedLocation());
                    request.setIsExhibition(body.getIsExhibition());

                    String realLocation = body.getRealLocation();
                    // An empty or null real location is stored as "-". For example, "" becomes "-"
                    // and "Hall A" stays "Hall A", so the save request never carries an empty
                    // value here.
                    if (null != realLocation && realLocation.length() > 0) {
                        request.setRealLocation(realLocation);
                    } else {
                        request.setRealLocation("-");
                    }

                    // Pictures and scans are copied after the scalar fields, and setVehicleDetail
                    // runs only after both copies, so sub-presenters see a request that is already
                    // filled.
                    handlePicType(body);
                    handleScanType(body);
                }

                setVehicleDetail(response);

            } else {
                // With no view attached, a failed response is dropped without feedback.
                final int code = response.getCode();
                if (auditView != null) {
                    // 356: no such user
                    if (356==code)  {
                        auditView.hasUser(false);
                    }else{
                        auditView.showError(response.getMsg());
                    }
                }

            }

        }

        /**
         * The same response object goes to each registered sub-presenter; a null sub-presenter is
         * skipped.
         */
        private void setVehicleDetail(final GetVehicleDetailResponse response) {
            if (null != auditCarPresenter) {
                auditCarPresenter.setVehicleDetail(response);
            }

            if (null != auditDocPresenter) {
                auditDocPresenter.setVehicleDetail(response);
            }

            if (null != auditKeyPresenter) {
                auditKeyPresenter.setVehicleDetail(response);
            }

            if (null != auditInvoicePresenter) {
                auditInvoicePresenter.setVehicleDetail(response);
            }
        }

        /**
         * A null scan map leaves the request's scan list untouched. Otherwise each map value is
         * copied field by field into a new ScanInfo and appended. Nothing here clears the list
         * first, so entries from earlier loads stay in it.
         */
        private void handleScanType(final GetVehicleDetailResponse.Body body) {
            Map<Integer, VehicleListResponse.vehicleDetail.ScanInfo> scanMap = body.getScanMap();
            if (null != scanMap) {
                // Only the map values are used; the Integer keys are ignored. The disposable is
                // handed to addDisposable so the subscription can be released with the presenter.
                final Disposable disposable = Observable.fromIterable(scanMap.entrySet()).subscribe(entry -> {
                    final VehicleListResponse.vehicleDetail.ScanInfo scanInfo = entry.getValue();
                    // Copying into a new object keeps the save request separate from the cached
                    // response objects, so later edits to one do not show in the other.
                    final VehicleListResponse.vehicleDetail.ScanInfo tmpScanInfo = new VehicleListResponse.vehicleDetail.ScanInfo();
                    tmpScanInfo.setScanContentDate(scanInfo.getScanContentDate());
                    tmpScanInfo.setScanContent(scanInfo.getScanContent());
                    tmpScanInfo.setScanStatus(scanInfo.getScanStatus());
                    tmpScanInfo.setScanTime(scanInfo.getScanTime());
                    tmpScanInfo.setScanPic(scanInfo.getScanPic());
                    tmpScanInfo.setType(scanInfo.getType());
                    tmpScanInfo.setId(scanInfo.getId());
                    tmpScanInfo.setScanFence(scanInfo.getScanFence());

                    request.getScanList().add(tmpScanInfo);
                });
                addDisposable(disposable);


            }
        }

        /**
         * Works like handleScanType but for pictures. A null picture map adds nothing, and each
         * value is copied into a new PicInfo before being handed to the request's AddPic.
         */
        private void handlePicType(final GetVehicleDetailResponse.Body body) {
            Map<Integer, VehicleListResponse.vehicleDetail.PicInfo> picMap = body.getPicMap();
            if (null != picMap) {

                final Disposable disposable = Observable.fromIterable(picMap.entrySet()).subscribe(entry -> {
                    final VehicleListResponse.vehicleDetail.PicInfo picInfo = entry.getValue();
                    final VehicleListResponse.vehicleDetail.PicInfo tmpPicInfo = new VehicleListResponse.vehicleDetail.PicInfo();
                    tmpPicInfo.setUploadTime(picInfo.getUploadTime());
                    tmpPicInfo.setPicType(picInfo.getPicType());
                    tmpPicInfo.setUploadStatus(picInfo.getUploadStatus());
                    tmpPicInfo.setPicId(picInfo.getPicId());
                    tmpPicInfo.setId(picInfo.getId());
                    tmpPicInfo.setPicFence(picInfo.getPicFence());

                    request.AddPic(tmpPicInfo);
                });
                addDisposable(disposable);


            }
        }

        @Override
        public void onError(final Throwable exception) {
            // The base observer's handling runs first and the failure is then logged; the
            // sub-presenters are not called.
            super.onError(exception);

            LogUtils.d(TAG, "VehicleDetailObserver onError: exception=" + exception);
        }
    }

    /**
     * The argument is dereferenced at once, so passing null throws NullPointerException. The
     * back-reference lets the sub-presenter reach this presenter and its shared request.
     */
    public void setAuditInvoicePresenter(AuditInvoicePresenter auditInvoicePresenter) {
        this.auditInvoicePresenter = auditInvoicePresenter;
        this.auditInvoicePresenter.setAuditPresenter(this);
    }

    /**
     * Same wiring as the invoice setter: stores the key presenter and points it back at this
     * presenter; null is not accepted.
     */
    public void setAuditKeyPresenter(AuditKeyPresenter auditKeyPresenter) {
        this.auditKeyPresenter = auditKeyPresenter;
        this.auditKeyPresenter.setAuditPresenter(this);
    }

    /**
     * Stores the document presenter and registers this presenter with it; the immediate call
     * rejects null.
     */
    public void setAuditDocPresenter(AuditDocPresenter auditDocPresenter) {
        this.auditDocPresenter = auditDocPresenter;
        this.auditDocPresenter.setAuditPresenter(this);
    }
    /**
     * The car presenter is the only one also asked to update its saved fence during
     * saveVehicleDetail.
     */
    public void setAuditCarPresenter(AuditCarPresenter auditCarPresenter) {
        this.auditCarPresenter = auditCarPresenter;
        this.auditCarPresenter.setAuditPresenter(this);
    }

    /**
     * The getters return the registered sub-presenters, which stay null until their setter has
     * been called.
     */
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
     * The flags are static on the sub-presenter classes, so clearing them affects every instance,
     * not just those registered with this presenter.
     */
    public void resetStatusChange(){
        AuditCarPresenter.carStatuschange   =false;
        AuditCarPresenter.keyMatchStatuschange =false;
        AuditDocPresenter.docStatuschange   =false;
        AuditKeyPresenter.keyStatuschange   =false;
    }

}
